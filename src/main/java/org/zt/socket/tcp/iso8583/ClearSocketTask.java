/*
 * Timer task that, on each scheduled run, calls Server.ClearNotUseSocket once.
 */
package org.zt.socket.tcp.iso8583;

import java.util.TimerTask;

/**
 * @ClassName ClearSocketTask
 * @Description 定时清除线程
 */
final class ClearSocketTask extends TimerTask
{
    @Override
    public final void run()
    {
        Server.ClearNotUseSocket();
    }
}
