/*
 * Timer task, scheduled by InitMessage in db mode every 10 seconds, that deletes message rows
 * whose end time has passed by the database clock.
 */
package org.zt.message;

import java.util.TimerTask;

import org.springframework.aop.container.Service;
import org.zt.dao.CommonDAO;

public class DeleteOldMessageFromDb extends TimerTask {

    private static CommonDAO commonDao = null;

    @Override
    public void run() {

        try {
            if (commonDao == null)
                commonDao = (CommonDAO) Service.getService("dao");

            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(
                    MessageService.messagetable);
            // A row with a null endtime never satisfies this comparison, so it is kept.
            sb.append(" where endtime <sysdate");
            commonDao.doSql(sb.toString());

        }catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
