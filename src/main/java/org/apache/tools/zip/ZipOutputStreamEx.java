/*
 * Builds a zip archive entirely in memory: a ZipOutputStream writes into a ByteArrayOutputStream,
 * addFile copies each input stream into its own entry, and getInputStream closes the zip and
 * returns the finished bytes as a stream. Entries must be added before getInputStream, since that
 * call closes the zip stream. The copy buffer and byte count are instance fields shared by every
 * addFile call.
 */
package org.apache.tools.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.zt.tools.FileIO;
import org.zt.tools.Tools;

/** 
 * 压缩文件处理类，可向压缩文件中添加文件 
 */ 
public class ZipOutputStreamEx { 
     
    private ZipOutputStream zipOut; 
    private ByteArrayOutputStream byteOut; 
    /**
     * Copy buffer reused for every entry; each read is capped at its 1024-byte size.
     */
    private byte buffer[] = new byte[1024]; 
    private int bytesRead = 0; 
     
    public ZipOutputStreamEx() { 
        this.byteOut = new ByteArrayOutputStream(); 
        this.zipOut = new ZipOutputStream(this.byteOut); 
    } 
     
    /**
     * Builds the same in-memory pair as the no-argument constructor; the encoding is applied to
     * entry names only when Tools.processNull of it is not the empty string.
     */
    public ZipOutputStreamEx(String characterEncoding)  { 
        this.byteOut = new ByteArrayOutputStream(); 
        this.zipOut = new ZipOutputStream(this.byteOut); 
        if(!Tools.processNull(characterEncoding).equals("")){ 
            this.zipOut.setEncoding(characterEncoding);
        }
    } 
     
     
    /** 
     * 向压缩文件中添加文件 
     * @param inputStream 需要压缩的文件对应的输入流 
     * @param fileName 压缩文件包里面的压缩文件的名字 
     */ 
    public void addFile(InputStream inputStream, String fileName) throws IOException { 
        try { 
            // 如果无传入文件名，则以当前毫秒为文件名 
            if(fileName == null) fileName = System.currentTimeMillis() + ""; 
            // aix系统的编码信息设定 
            String osName = System.getProperty("os.name"); 
            String OSName = osName.toUpperCase(); 
            // On systems whose os.name contains AIX or UNIX in any case, the name is turned into
            // GBK bytes and each byte is read back as one ISO8859_1 character, so a two-character
            // Chinese name becomes a four-character string.
            if(OSName.indexOf("AIX") != -1 || OSName.indexOf("UNIX") != -1){ 
                fileName = new String( fileName.getBytes("GBK"),"ISO8859_1"); 
            } 
            this.zipOut.putNextEntry(new ZipEntry(fileName)); 
            // Copies in chunks of up to 1024 bytes until read returns -1; the input stream is then
            // closed here, so callers must not reuse it.
            while ((this.bytesRead = inputStream.read(this.buffer, 0, 1024)) != -1) { 
                this.zipOut.write(this.buffer, 0, this.bytesRead); 
            } 
            // 关闭输入流 
            inputStream.close(); 
        } catch (Exception e) { 
            // Any failure, including in putNextEntry, closes the input stream and is then
            // rethrown to the caller.
            try { 
                inputStream.close(); 
            } catch (IOException e1) { 
            } 
            throw e; 
        } 
    } 
     
    /** 
     * 获取压缩文件压缩包对应的文件输入流 
     * @return InputStream 
     */ 
    public InputStream getInputStream() { 
        try { 
            // Flushing and closing finish the archive so byteOut holds complete zip data, after
            // which no more entries can be added; any failure yields null instead of an exception.
            this.zipOut.flush(); 
            this.zipOut.close(); 
            return new ByteArrayInputStream(this.byteOut.toByteArray()); 
        } catch (Exception e) { 
            return null; 
        } 
    } 
     
    public static void main(String[] args) { 
        try { 
            // Demonstration: one entry whose name is rebuilt from its GBK bytes with the platform
            // charset, then the finished archive is copied to a local file in 1024-byte chunks.
            ZipOutputStreamEx zipOut = new ZipOutputStreamEx();
            
            byte[] buf = "中国".toString().getBytes("GBK");
            InputStream outfile = FileIO.ByteToInputStream(buf);
            String outfileName = "中文明文件";
            
            zipOut.addFile(outfile, new String(outfileName.getBytes("GBK")) + ".txt"); 
             
            InputStream inputStream = zipOut.getInputStream(); 
            OutputStream out = new FileOutputStream("d:/总文件.zip"); 
            byte[] buffer = new byte[1024]; 
            int start=0,bytesRead=0; 
            while((bytesRead = inputStream.read(buffer)) != -1) { 
                out.write(buffer,0,bytesRead); 
                start = start + bytesRead; 
            } 
            inputStream.close(); 
            out.close(); 
        } catch (final Exception e) { 
            e.printStackTrace(); 
        } 
    } 
}
