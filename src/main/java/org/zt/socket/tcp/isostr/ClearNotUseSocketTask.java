/*
 * Timer task that, on every scheduled run, only calls Server.ClearNotUseSocket.
 */
package org.zt.socket.tcp.isostr;

import java.util.TimerTask;

/**
 * 标题：ClearNotUseSocketTask <br>
 * 描述：定时清理未使用的Socket<br>
 */
final class ClearNotUseSocketTask extends TimerTask {


	@Override
	public final void run(){
		Server.ClearNotUseSocket();
	}
}
