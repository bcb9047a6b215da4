/*
 * Turns each log event into a form-encoded HTTP POST. append formats the event with the configured
 * layout and hands the text and level name to execute. execute opens a fresh connection per event,
 * writes the body, waits for the response headers and disconnects. Failures and the elapsed time
 * are only printed to standard error, so logging never throws to the caller.
 */
package org.apache.log4j.jdbc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that sends each formatted event as an HTTP POST to actionURL. Driver, URL, user
 * and password are only stored and returned.
 */
public class DataBaseAppender extends AppenderSkeleton {

	public String driver;
	public String URL;
	public String user;
	public String password;
	/**
	 * Static, so every instance posts to the same address; calling setActionURL on any one
	 * instance changes it for all of them.
	 */
	public static  String  actionURL ="";


	/**
	 * Runs synchronously on the logging thread, so each log call waits for the HTTP round trip to
	 * finish.
	 */
	protected void execute(final String message,String level) {
		HttpURLConnection connection =null;
		Date start = new Date();
		try {
			URL url = new URL(this.getActionURL());
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// The body has the form messages=<encoded text>&level=<level>; only the message is
			// URL-encoded as UTF-8, and the level name is appended as is.
			String postparams = "messages=" + URLEncoder.encode(message,"UTF-8").toString();
			postparams+="&level="+level;
			connection.getOutputStream().write(postparams.getBytes());
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			// Asking for a response header makes HttpURLConnection send the request and read the
			// response status and headers, so the POST actually completes before disconnect.
			connection.getContentLength();
			connection.disconnect();
		} catch (Exception e) {
			// The exception is swallowed after printing, so a failed post drops that event and
			// logging carries on.
			System.err.println("can`t save log "+e);
		}finally{
			// Repeats the disconnect so the connection is also released when an exception skipped
			// the one in the try block.
			if(connection !=null) connection.disconnect();
		}
		
		Date end =new Date();
		// Prints the elapsed milliseconds for every event, including failed posts.
		System.err.println("消耗时间："+(end.getTime()-start.getTime()));
	}

	public DataBaseAppender() {

		super();
	}

	@Override
	public void append(LoggingEvent event) {
		// requiresLayout returns true, so log4j configuration is expected to supply the layout
		// used here.
		String message = this.getLayout().format(event);
		this.execute(message, event.getLevel().toString());
	}

	public void close() {
		// Only marks the appender closed; no connection is kept open between events, so there is
		// nothing else to release.
		this.closed = true;
	}

	public boolean requiresLayout() {
		return true;
	}

	public String getActionURL() {
		return actionURL;
	}

	public void setActionURL(String actionURL) {
		DataBaseAppender.actionURL = actionURL;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
