/*
 * Thread that uploads entries of a path-to-content map to an FTP server in binary mode. The
 * constructor connects and logs in. run walks the map keys, skips the first skipCount, uploads up
 * to limit files, and sets result to "0" on success or "1" on failure. Another thread calls
 * awaitResult, which polls that volatile field until it leaves "-1".
 */
package org.zt.common;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.zt.tools.Tools;

import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

/**
 * 类名称：FtpUploadTask.java
 * 包名：org.zt.common
 * 类描述：在后台线程中把文件内容上传到FTP服务器
 */
final class FtpUploadTask extends Thread {
    @SuppressWarnings("unchecked")
	private Map files;

    @SuppressWarnings("unchecked")
	public FtpUploadTask(Base configManager, String ip,int port,String username,String passwd, Map files,int skipCount,int limit) {
        try {
            ftpClient = new FtpClient(ip, port);
            ftpClient.login(username, passwd);
            ftpClient.cd("/");
            ftpClient.binary();
            this.files = files;
            this.skipCount = skipCount;
            this.limit = limit;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String awaitResult(){
    	// Checks every two seconds and blocks until run has finished, with no timeout.
    	while (result.equals("-1")){
    		try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }

    public final void run() {

    	try{
            int skip = 0;
            @SuppressWarnings("unchecked")
			Iterator it = files.keySet().iterator();
            while (it.hasNext()) {
            	// Example: skipCount 2 and limit 3 over ten keys uploads the third, fourth and
            	// fifth keys in iteration order, then stops once limit reaches 0.
            	if (skip < this.skipCount){
            		skip++;
            		it.next();
            	}

                else{
                	// A negative limit never reaches zero, so every remaining key is uploaded.
                	if (this.limit == 0){
                		break;
                	}

                	String path = Tools.processNull(it.next());
                	File f = new File(path);
                	// 只有文件名时就在根目录
                	String dir = f.getParentFile() == null ? "/" : f.getParentFile().getPath();
                	try{
                		ftpClient.cd(dir);
                	}catch (Exception e){
	        			// 目录不存在时逐级创建
	        			Base.makeFtpDirs(ftpClient, dir);
	
                	}
	        			outputStream = ftpClient.put(path);
	
	
                	// Strings are sent as GBK bytes and byte arrays are sent unchanged. Any other
                	// value type gets a stream that is opened and closed with nothing written.
                	if (files.get(path) instanceof String){
	        			outputStream.write(((String) files.get(path)).getBytes("GBK"));
                	}
                	else if (files.get(path) instanceof byte[]){
					   outputStream.write((byte[]) files.get(path));
                	}
				    outputStream.close();
					skip++;
					this.limit -= 1;
                }
            }
            ftpClient.closeServer();
			result = "0";
    	}catch (Exception e) {
        result = "1";
    	try {
        	if (outputStream != null)
			   outputStream.close();
			ftpClient.closeServer();
    	} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
    }

    private FtpClient ftpClient;
    private TelnetOutputStream outputStream;
    private volatile String result = "-1";
    private int skipCount;
    private int limit; // 每次最大上传数
}
