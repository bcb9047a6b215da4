/*
 * Stores one message as a row of MessageService.messagetable with a single insert built as text.
 * MessageService.send calls it in db mode under the class lock that getMessageFromDb also holds.
 */
package org.zt.message;

import org.springframework.aop.container.Service;
import org.zt.dao.CommonDAO;
import org.zt.entity.MessageEntity;
import org.zt.tools.DateUtil;

public class MessageDb {

    private static CommonDAO commonDao = null;

    public static void storemessage(MessageEntity message) {
        try {
            if (commonDao == null)
                commonDao = (CommonDAO) Service.getService("dao");

            StringBuilder sb = new StringBuilder();

            sb.append("insert into ").append(MessageService.messagetable);
            sb.append(" (id,CONTENT, CREATEUSER, CREATETIME, ENDTIME, ");
            sb.append("SENDUSER, ISSUBSCRIBE)");
            sb.append("values (SEQ_SYS_NOTE_ID.Nextval,");
            // escapeSql turns it's into it''s; a null value is appended as the text null, so the
            // column gets 'null'.
            sb.append("'").append(escapeSql(message.getContent())).append("', ");
            sb.append("'").append(escapeSql(message.getCreateuser())).append("', ");
            sb.append("sysdate, ");
            // A null endtime becomes SQL null, and the cleanup task never deletes such a message.
            sb
                    .append(message.getEndtime() == null ? "null"
                            : ("to_date('"
                            + DateUtil.formatDate(message
                            .getEndtime(),
                            "yyyy-MM-dd HH:mm:ss") + "', 'yyyy-MM-dd hh24:mi:ss')"));
            sb.append(", ");
            sb.append("'").append(escapeSql(message.getSenduser())).append("', '0')");

            commonDao.doSql(sb.toString());

        } catch (Exception e) {
            // Errors are only printed, so send cannot tell whether the row was stored.
            System.out.println(e.getMessage());
        }
    }

    // 转义SQL字符串字面量中的单引号，null原样返回
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
