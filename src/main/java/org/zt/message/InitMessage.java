/*
 * Prepares the message store chosen by MessageService.messagestore, starts the timer task that
 * purges expired messages, and then sets MessageService.start so send stops calling initialize.
 * Memory mode creates the shared list. Db mode checks for the Oracle table and, if it is absent,
 * creates it along with its ID sequence and column comments. When db setup throws, the timer is
 * cancelled and start is set to false.
 */
package org.zt.message;

import java.util.ArrayList;
import java.util.Timer;

import org.springframework.aop.container.Service;
import org.zt.dao.CommonDAO;

public class InitMessage {
    private static CommonDAO commonDao = null;

    //初始化消息存储并启动过期消息清理任务
    static synchronized void initialize() {

        // Each call creates its own Timer, whose thread runs the task scheduled below.
        Timer timer = new Timer();

        if(MessageService.messagestore.equalsIgnoreCase("memory")){
            // The list must exist before the task starts, because the task and MessageService
            // synchronize on it.
            if (MessageService.messagelist == null)
                MessageService.messagelist = new ArrayList();

            timer.schedule(new DeleteOldMessageFromMemory(), 3000, 5000);
            MessageService.start = true;
        }else if (MessageService.messagestore.equalsIgnoreCase("db")) {
            try {
                if (commonDao == null)
                    commonDao = (CommonDAO) Service.getService("dao");
                // Oracle keeps unquoted table names in upper case in user_tables, so messages is
                // looked up as MESSAGES.
                String str = "select 1 from user_tables t where t.table_name='"
                        + MessageService.messagetable.toUpperCase() + "'";
                int amount = commonDao.findBySql(str).size();
                // Zero rows means the table is absent; the sequence is created only here,
                // alongside the table.
                if (amount == 0) {
                    str = "create sequence SEQ_SYS_NOTE_ID minvalue 1 maxvalue 999999999999999999999999999 start with 1 increment by 1 cache 20";
                    commonDao.doSql(str);

                    str = "create table " + MessageService.messagetable
                            + "(ID VARCHAR2(20),content VARCHAR2(2000),createuser VARCHAR2(20),createtime DATE,endtime DATE,senduser VARCHAR2(20),issubscribe CHAR(1))";
                    commonDao.doSql(str);

                    commonDao.doSql("comment on column " + MessageService.messagetable + ".ID is '主键取(SEQ_SYS_NOTE_ID)'");
                    commonDao.doSql("comment on table " + MessageService.messagetable + " is '系统消息提示表'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".CONTENT is '消息内容'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".CREATEUSER is '消息发送人'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".CREATETIME is '消息创建时间'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".ENDTIME is '消息销毁时间，如果为空，表示消息不销毁'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".SENDUSER is '消息接收人'");
                    commonDao.doSql("comment on column " + MessageService.messagetable + ".ISSUBSCRIBE is '是否已订阅（0未订阅，1订阅）'");


                }
                MessageService.start = true;
                // First run after 3000 ms, then every 10000 ms.
                timer.schedule(new DeleteOldMessageFromDb(),3000,10000);
            }catch (Exception e) {
                // Leaving start false makes the next send run initialize again, with a new Timer.
                timer.cancel();
                MessageService.start = false;
                System.out.println("have't to create table :"
                        + MessageService.messagetable);
                System.out.println(e.getMessage());
                return;
            }
        }else{
            // Any store value other than memory or db gets memory behaviour; send and getMessage
            // make the same choice.
            if (MessageService.messagelist == null)
                MessageService.messagelist = new ArrayList();

            timer.schedule(new DeleteOldMessageFromMemory(), 3000, 5000);
            MessageService.start = true;
        }

    }
}
