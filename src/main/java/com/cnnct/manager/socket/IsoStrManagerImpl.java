/*
 * An echo handler for both socket servers. deal returns the line unchanged, and the MINA message
 * callback sends each message through deal and writes the result back. Other events are ignored,
 * except idle and exception, which close the session at once.
 */
package com.cnnct.manager.socket;

import java.net.Socket;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.zt.socket.IsoStrManager;

import com.cnnct.entity.Sys_Func;
import com.cnnct.manager.common.CommonManager;

/**
 * Spring bean "isoStrManager": answers each request of the line-protocol server and of the MINA
 * server with the request itself, and closes a MINA session once it is idle or has failed.
 */
public class IsoStrManagerImpl implements IsoStrManager {

	private CommonManager commonManager;

	public void setCommonManager(CommonManager commonManager) {
		this.commonManager = commonManager;
	}

	public String deal(String msg, Socket socket) {
		return msg;
	}

	public void sessionCreated(IoSession iso) {
	}

	public void sessionOpened(IoSession iso) {
	}

	/** Writes the answer to the line back on the session. */
	public void messageReceived(IoSession iso, Object msg) {
		// MINA passes a decoded Object, and String.valueOf gives its text. This path has no
		// Socket, so null is passed.
		String response = deal(String.valueOf(msg), null);
		if (response != null) {
			iso.write(response);
		}
	}

	public void messageSent(IoSession iso, Object msg) {
	}

	public void sessionClosed(IoSession iso) {
	}

	public void inputClosed(IoSession iso) {
	}

	public void exceptionCaught(IoSession iso, Throwable cause) {
		// closeNow drops the session without waiting for pending writes to flush.
		iso.closeNow();
	}

	public void sessionIdle(IoSession iso, IdleStatus status) {
		iso.closeNow();
	}

	public String getErrMessageByCode(Integer code, String defaultMsg) {
		return commonManager.getErrMessageByCode(code, defaultMsg);
	}

	public Sys_Func geSys_FuncByUrl(String url) {
		return commonManager.geSys_FuncByUrl(url);
	}
}
