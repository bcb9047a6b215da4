package org.zt.message;

import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.container.Service;
import org.zt.dao.CommonDAO;
import org.zt.entity.MessageEntity;

/**
 * Static facade over message storage: "db" uses the table, and any other messagestore value uses
 * messagelist.
 */
public class MessageService {

	private static CommonDAO commonDao = null;

	private static MessageService instance = null;

	public static String messagestore = "memory";

	/**
	 * Memory capacity kept as text and parsed on each send. With the default "0", no message is
	 * added until setMessagesize raises it.
	 */
	private static String messagesize = "0";

	public static String messagetable = "messages";

	public static List messagelist = null;

	public static boolean start = false;


	public synchronized static MessageService getInstance() {
		if (instance == null) {
			instance = new MessageService();
		}

		return instance;
	}

	public static void send(MessageEntity message) {
        // Initialization also creates messagelist, which the size check below relies on.
        if (!MessageService.start) {
            InitMessage.initialize();
        }

		if (messagestore.equalsIgnoreCase("memory")) {
			// Messages over the limit are dropped without notice. With a limit of "100" and 100
			// messages held, the 101st is discarded. A non-numeric value throws
			// NumberFormatException.
			synchronized (messagelist) {
				if (messagelist.size() < Integer.valueOf(messagesize).intValue())
					messagelist.add(message);
			}
		} else if (messagestore.equalsIgnoreCase("db")) {
			synchronized (MessageService.class) { // getMessageFromDb holds this lock from its select to its delete
				MessageDb.storemessage(message);
			}
		}else{
            synchronized (messagelist) {
                if (messagelist.size() < Integer.valueOf(messagesize).intValue())
                    messagelist.add(message);
            }
        }
	}

	/**
	 * Reading consumes the messages: returned entries are removed from the store, so a second call
	 * for the same user gets only newer ones.
	 */
	public static List getMessage(String username) {
		if (messagestore.equalsIgnoreCase("memory"))
			return getMessageFromMemory(username);
		else if (messagestore.equalsIgnoreCase("db"))
			return getMessageFromDb(username);
        else
            return getMessageFromMemory(username);
	}

	private static List getMessageFromMemory(String username) {
		List msgslist = new ArrayList();
		if (messagelist != null) {
			// Walking backwards keeps the indexes valid while removing, and returns the newest
			// entries first because send appends to the end. The list is locked as send and the
			// cleanup task lock it.
			synchronized (messagelist) {
				for (int i = messagelist.size() - 1; i >= 0; i--) {
					MessageEntity msgEntity = (MessageEntity) messagelist.get(i);
					if (msgEntity.getSenduser().equals(username)) {
						msgslist.add(msgEntity.getContent());
						messagelist.remove(i);
					}
				}
			}
			return msgslist;
		} else {
			return msgslist;
		}
	}

	private static synchronized List getMessageFromDb(String username) {
		// Stays null if the query or the delete throws, whereas the memory path always returns a
		// list.
		List list = null;
		try {
			if (commonDao == null)
				commonDao = (CommonDAO) Service.getService("dao");

			StringBuilder sb = new StringBuilder();
			sb.append("select content from ").append(
					MessageService.messagetable);
			sb.append(" where senduser=").append("'").append(MessageDb.escapeSql(username)).append(
					"'");

			list = commonDao.findBySql(sb.toString());

			// The delivered rows are deleted so the next call does not return them again; send's insert
			// waits for this method's lock, so no row is deleted unread.
			sb = new StringBuilder();
			sb.append("delete from ").append(
					MessageService.messagetable);
			sb.append(" where senduser=").append("'").append(MessageDb.escapeSql(username)).append(
					"'");
			commonDao.doSql(sb.toString());

		} catch (Exception e) {
        }
		return list;
	}

	public static void setMessagesize(String aMessagesize) {
		messagesize = aMessagesize;
	}

	public static void setMessagestore(String aMessagestore) {
		messagestore = aMessagestore;
	}

	public static void setMessagetable(String aMessagetable) {
		messagetable = aMessagetable;
	}

}
