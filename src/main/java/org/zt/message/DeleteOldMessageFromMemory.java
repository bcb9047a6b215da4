/*
 * Timer task, scheduled by InitMessage every 5 seconds outside db mode, that removes expired
 * entries from MessageService.messagelist.
 */
package org.zt.message;

import java.util.Date;
import java.util.TimerTask;

import org.springframework.aop.container.Service;
import org.zt.dao.CommonDAO;
import org.zt.entity.MessageEntity;

public class DeleteOldMessageFromMemory extends TimerTask {

    /**
     * Typed as Object because the "dao" service may implement either the org.zt.dao or the
     * org.zt.mybatis.dao CommonDAO; the expression below casts to whichever matches.
     */
    private static Object commonDao = null;

    @Override
    public void run() {

        // Looked up on the first run and kept for later runs; memory mode still needs this
        // service.
        if (commonDao == null)
            commonDao = Service.getService("dao");

//        取数据库系统时间，作为判断时间过期依据
        Date basetime = commonDao instanceof CommonDAO ? ((CommonDAO) commonDao).getDateBaseTime()
                : ((org.zt.mybatis.dao.CommonDAO) commonDao).getDateBaseTime();
//        从后往前遍历，便于边遍历边移除；send与getMessage同样锁住messagelist
        synchronized (MessageService.messagelist) {
            for (int i = MessageService.messagelist.size() - 1; i >= 0; i--) {
                MessageEntity message = (MessageEntity) MessageService.messagelist.get(i);
//                如果消息结束时间为空，则不会移除，保留在内存中
                if (message.getEndtime() != null
//                        判断结束时间小于基准时间，无需再发送，移除
                        && message.getEndtime().before(basetime))
                    MessageService.messagelist.remove(i);
            }
        }
    }

}
