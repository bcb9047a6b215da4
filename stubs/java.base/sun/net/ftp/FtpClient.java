/*
 * Each call sends one command and reads its reply over the control socket opened by the
 * constructor. Transfers open a new data socket through PASV, and a PASV failure is thrown. The
 * JDK 6 class fell back to an active PORT connection instead.
 */
package sun.net.ftp;

/*
 * Stand-in (stubs/): the JDK 6 sun.net.ftp.FtpClient API that Base, MybatisBase, FtpUploadTask
 * and MybatisFtpUploadTask call, written anew as a small FTP client over sockets (passive mode).
 * It is compiled as a patch of java.base (see pom.xml) and replaces the JDK 17 class of that name.
 * Only the called members are here. Replies are read as ISO-8859-1, commands are sent as GBK.
 */

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;

public class FtpClient {

    private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private final Socket control;
    private final BufferedReader in;
    private final OutputStream out;
    /** Replies still owed by the server to raw commands from sendServer. */
    private int pending;

    /** Connects and reads the server's greeting. */
    public FtpClient(String host, int port) throws IOException {
        control = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
        out = control.getOutputStream();
        check(readReply());
    }

    public void login(String user, String password) throws IOException {
        String reply = command("USER " + user);
        if (reply.startsWith("331")) {
            reply = command("PASS " + password);
        }
        check(reply);
    }

    /** Throws when the directory does not exist. */
    public void cd(String dir) throws IOException {
        check(command("CWD " + dir));
    }

    public void binary() throws IOException {
        check(command("TYPE I"));
    }

    public void rename(String from, String to) throws IOException {
        String reply = command("RNFR " + from);
        if (!reply.startsWith("350")) {
            throw new IOException(reply);
        }
        check(command("RNTO " + to));
    }

    /** Sends a raw command line; its reply is not read here. */
    public void sendServer(String cmd) throws IOException {
        drain();
        out.write(cmd.getBytes(Charset.forName("GBK")));
        out.flush();
        pending++;
    }

    /** The stream stores the file; closing it ends the transfer and reads the server's reply, so a failed store throws there. */
    public TelnetOutputStream put(String path) throws IOException {
        Socket data = openData("STOR " + path);
        return new TelnetOutputStream(data.getOutputStream(), true) {
            private boolean closed;

            public void close() throws IOException {
                if (!closed) {
                    closed = true;
                    super.close();
                    check(readReply());
                }
            }
        };
    }

    /**
     * The JDK 6 class streamed from the data socket. This one reads the whole file into memory and
     * checks the closing reply before returning, so a failed download throws here rather than
     * while the caller reads.
     */
    public TelnetInputStream get(String path) throws IOException {
        return new TelnetInputStream(new ByteArrayInputStream(readData("RETR " + path)), true);
    }

    public TelnetInputStream nameList(String path) throws IOException {
        return new TelnetInputStream(new ByteArrayInputStream(readData("NLST " + path)), true);
    }

    public void closeServer() throws IOException {
        try {
            command("QUIT");
        } finally {
            control.close();
        }
    }

    private byte[] readData(String cmd) throws IOException {
        try (Socket data = openData(cmd); InputStream is = data.getInputStream()) {
            byte[] bytes = is.readAllBytes();
            check(readReply());
            return bytes;
        }
    }

    private Socket openData(String cmd) throws IOException {
        String reply = command("PASV");
        check(reply);
        Matcher m = PASV.matcher(reply.substring(4));
        if (!m.find()) {
            throw new IOException(reply);
        }
        Socket data = new Socket(control.getInetAddress(),
                Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
        reply = command(cmd);
        if (!reply.startsWith("1")) {
            data.close();
            throw new IOException(reply);
        }
        return data;
    }

    private String command(String cmd) throws IOException {
        drain();
        out.write((cmd + "\r\n").getBytes(Charset.forName("GBK")));
        out.flush();
        return readReply();
    }

    private void drain() throws IOException {
        for (; pending > 0; pending--) {
            readReply();
        }
    }

    private String readReply() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("FTP connection closed");
        }
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            String next = line;
            while (next != null && !next.startsWith(end)) {
                next = in.readLine();
            }
        }
        return line;
    }

    private static void check(String reply) throws IOException {
        if (reply.length() < 1 || reply.charAt(0) > '3') {
            throw new IOException(reply);
        }
    }
}
