/*
 * Writes the URL and parameters of each selected request to a log file, then always lets the
 * action run. intercept takes the method name from the URL with getMethondFromUrl and checks it
 * against the comma-separated include and exclude lists. If the request is selected, it joins the
 * parameters into one string and appends it to a file under saveUrl. All settings are static, so
 * every instance shares them, and nothing is logged until control is set to exactly "true".
 */
package org.apache.struts2.interceptor;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.zt.tools.DateUtil;

/**
 * 功能描述：过滤所有请求，把请求参数保存到文件里面
 */
public class LoggingInterceptor implements Interceptor {

	/**
	 * A method is matched when its name contains one of the trimmed comma-separated fragments, so
	 * an empty entry such as the middle one in "a,,b" matches every name.
	 */
	private static String includeLikeMethods = "";// 该属性的方法必定过滤，models,fields
	private static String excludeLikeMethods = "";// 该属性的方法必定不过滤，models命名空间下面的循环
	/**
	 * Compared with equals("true"), so "TRUE" or " true" leave logging off.
	 */
	private static String control = "false";// 拦截器功能是否启动
	/**
	 * Directory for the log files; when it is blank, the file name alone is used, relative to the
	 * working directory.
	 */
	private static String saveUrl = "";

	@Override
	public void init() {
		if (saveUrl == null) {
			saveUrl = "";
		}
	}

	public String processNull(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * 功能描述：从URL路径中获取方法名
	 */
	public static String getMethondFromUrl(String url) {
		int m;
		try {
			if ((m = url.lastIndexOf(".")) == -1) {
				m = url.length();
			} else {
				// m ends at the index of the last dot (length minus the tail starting at the dot),
				// or at the end of the URL when there is no dot.
				m = url.length() - url.substring(m, url.length()).length();
			}
			// Start is just after the last "!", else just after the last "/":
			// "/app/models!list.action" gives "list", "/app/userQuery.action" gives "userQuery";
			// if the start falls after the dot, substring throws and the catch returns "".
			return url.substring(url.lastIndexOf("!") != -1 ? url.lastIndexOf("!") + 1 : url.lastIndexOf("/") + 1, m);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		ActionContext ctx = invocation.getInvocationContext();
		HttpServletRequest request = (HttpServletRequest) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		String url = request.getRequestURL().toString();
		StringBuffer strBuff = new StringBuffer();

		if (control.equals("true")) {
			try {
				String nowMethodName = getMethondFromUrl(url);
				// 根据包含/排除的方法名判断是否记录本次请求
				int isInclude = 0;
				// Net rule of the passes below: an exclude hit means skip, otherwise an include
				// hit means log, and with no hit it logs only when the include list is blank; e.g.
				// include "models", exclude "Loop" logs "modelsList" but not "modelsLoop" or
				// "fieldsList".
				int matchCount = 0;
				if (!processNull(this.getIncludeLikeMethods()).equals("")) {
					String[] include_methods = this.getIncludeLikeMethods().split(",");
					for (int m = 0; m < include_methods.length; m++) {
						if (nowMethodName.indexOf(processNull(include_methods[m])) != -1) {
							isInclude = 1;
							matchCount++;
							break;
						}
					}
				}
				if (!processNull(this.getExcludeLikeMethods()).equals("")) {
					String[] exclude_methods = this.getExcludeLikeMethods().split(",");
					for (int m = 0; m < exclude_methods.length; m++) {
						if (nowMethodName.indexOf(processNull(exclude_methods[m])) != -1) {
							// Runs after the include pass, so an exclude hit overrides an include
							// hit.
							isInclude = 0;
							matchCount++;
							break;
						}
					}
				}
				// These four cases apply only when nothing matched and depend solely on which
				// lists are blank.
				if (matchCount == 0 && !processNull(this.getIncludeLikeMethods()).equals("")
						&& processNull(this.getExcludeLikeMethods()).equals("")) {
					isInclude = 0;
				}
				if (matchCount == 0 && processNull(this.getIncludeLikeMethods()).equals("")
						&& !processNull(this.getExcludeLikeMethods()).equals("")) {
					isInclude = 1;
				}
				if (matchCount == 0 && !processNull(this.getIncludeLikeMethods()).equals("")
						&& !processNull(this.getExcludeLikeMethods()).equals("")) {
					isInclude = 0;
				}
				if (matchCount == 0 && processNull(this.getIncludeLikeMethods()).equals("")
						&& processNull(this.getExcludeLikeMethods()).equals("")) {
					isInclude = 1;
				}
				if (isInclude == 1) {
					String temp_value;
					// Builds "&name=value" for each parameter in the container's order, with only
					// the first value of each name, lowercased.
					for (Enumeration temp_enum = request.getParameterNames(); temp_enum.hasMoreElements();) {
						temp_value = temp_enum.nextElement().toString();
						strBuff.append("&")
								.append(temp_value)
								.append("=")
								.append(request.getParameter(temp_value).toLowerCase());
					}

					temp_value = strBuff.toString();
					// AIX 系统下把参数串从GBK转为ISO8859_1
					if ((System.getProperty("os.name").toUpperCase(Locale.ENGLISH)).indexOf("AIX") != -1) {
						try {
							// Re-reads the GBK bytes as ISO8859_1, one char per byte.
							temp_value = new String(temp_value.getBytes("GBK"), "ISO8859_1");
						} catch (Exception e) {
							System.out.println(e);
						}
					}
					try {
						String temp_file = processNull(saveUrl).equals("") ? ""
								: saveUrl + File.separator;
						// The file name is DateUtil.getNowDate() and FileWriter opens in append
						// mode, so requests with the same date string add to one file.
						File logFile = new File(temp_file + DateUtil.getNowDate());
						FileWriter logWriter = new FileWriter(logFile, true);
						/* 请求时间：xxx。请求路径：/models:aaa */
						logWriter.write("请求时间：" + DateUtil.getNowTime() + "。请求路径：" + url
								+ "\r\n");
						/* 请求参数：&city=beijing */
						logWriter.write("请求参数：" + temp_value + "\r\n");
						logWriter.write("------------\r\n");
						logWriter.close();
					} catch (FileNotFoundException ee) {
						System.out.println(ee);
					} catch (IOException ee) {
						System.out.println(ee);
					} catch (Exception ee) {
						System.out.println(ee);
					}
				}
			} catch (Exception e) {
			}
		}

		// Reached whether logging was off, skipped or failed inside the try blocks, so logging
		// never decides whether the action runs.
		return invocation.invoke();
	}

	@Override
	public void destroy() {
	}

	public String getExcludeLikeMethods() {
		return excludeLikeMethods;
	}

	public void setExcludeLikeMethods(String excludeLikeMethods) {
		// Instance setter writing a static field, so setting it on one instance changes it for
		// all.
		LoggingInterceptor.excludeLikeMethods = excludeLikeMethods;
	}

	public String getIncludeLikeMethods() {
		return includeLikeMethods;
	}

	public void setIncludeLikeMethods(String includeLikeMethods) {
		LoggingInterceptor.includeLikeMethods = includeLikeMethods;
	}

	public static String getControl() {
		return control;
	}

	public static void setControl(String control) {
		LoggingInterceptor.control = control;
	}

	public static String getSaveurl() {
		return saveUrl;
	}

	public static void setSaveurl(String saveurl) {
		saveUrl = saveurl;
	}

}
