/*
 * Serves one accepted client connection: it reads one request frame, parses it with
 * MessageFactory, hands it to Server.manager.deal, and writes back the packed reply if deal
 * returns one. In long-connection mode the socket is registered in Server's shared maps and left
 * open; otherwise it is closed when done.
 */
package org.zt.socket.tcp.iso8583;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

final class SocketHandler implements Runnable
{
    private Socket clientSocket;
    
    /**
     * @param socket
     *            客户端连接
     */
    public SocketHandler(Socket socket)
    {
        this.clientSocket = socket;
    }
    
    /**
     * 线程运行后执行的方法
     * 
     */
    public final void run()
    {
        try
        {
            // The key is InetAddress.toString() followed directly by the port; a key already
            // present keeps its socket and first recorded time.
            if (ConfigParser.longConnection)
            {
                // 长连接
                if (Server.socket_map.get(clientSocket.getInetAddress().toString() + clientSocket.getPort()) == null)
                {
                    Server.socket_map.put(clientSocket.getInetAddress().toString() + clientSocket.getPort(), clientSocket);
                    Server.socket_map_time.put(clientSocket.getInetAddress().toString() + clientSocket.getPort(),
                            Server.dateFormat.format(new Date()));
                }
            }
            InputStream input = clientSocket.getInputStream();
            IsoMessage message = new IsoMessage();
            byte[] msgcontext = IsoTools.readSocket(input);
            message.setBody(msgcontext);
            message = MessageFactory.UnPackRequest(message);
            // A null result from deal means no reply is written, and the socket still follows the
            // close rule in finally.
            message = Server.manager.deal(message);
            if (message != null)
            {
                message = MessageFactory.PackResponse(message);
                OutputStream output = clientSocket.getOutputStream();
                IsoTools.writeSocket(output, message.getBody());
            }
        }
        catch (Exception e)
        {
            // Errors from reading, parsing, deal or writing are only logged, and the finally block
            // still runs.
            System.err.println("请求地址：" + clientSocket.getInetAddress().toString() + ",端口：" + clientSocket.getPort() + "发生错误："
                    + e.getMessage());
        }
        finally
        {
            try
            {
                // Only short connections are closed here; long ones stay open and remain in
                // Server's maps.
                if (!ConfigParser.longConnection)
                {
                    if (clientSocket != null)
                    {
                        clientSocket.close();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
