/*
 * Runtime exception that carries an optional integer error code and a message. The message is
 * either given directly, copied from a wrapped exception, or looked up by code through a shared
 * CommonManager. Whatever message is stored, getMessage returns it on one line, with double quotes
 * turned into single quotes.
 */
package org.zt.common;

import com.cnnct.manager.common.CommonManager;

import org.springframework.aop.container.Service;
import org.zt.tools.Tools;

/**
 * 类名称：CommonException.java
 * 包名：org.zt.common
 * 类描述：该类为系统异常错误处理类，基本所有的系统错误都转化成此类并抛出
 */
public class CommonException extends RuntimeException {

	protected Integer  errorCode;
	
	protected String  message="";

	/**
	 * Looked up once when the class loads; only the two code-based constructors use it.
	 */
	private static CommonManager  commonManager = (CommonManager)Service.getService("commonManager");


	public CommonException() {}

	/**
	 * 该构造方法可基本适用所有的系统错误
	 * 
	 * @param e
	 *            系统异常类
	 */
	public CommonException(Exception e) {
		// A wrapped CommonException passes on its cleaned message. Any other exception passes on
		// its toString, which is its class name plus its message.
		super((e instanceof CommonException ? Tools.processNull(((CommonException) e).getMessage()) : Tools.processNull(e
				.toString())), (e instanceof CommonException ? ((CommonException) e) : e));
		if(e instanceof CommonException){
			this.errorCode = ((CommonException) e).getErrorCode();
			this.message   = ((CommonException) e).getMessage();
		}
	}

	/**
	 * 该构造方法主要获得更细致的排错日志(运行时被包装过的异常)
	 * 
	 * @param commexception
	 *            被包装过的异常对象
	 */
	public CommonException(CommonException commexception) {
		super(Tools.processNull(commexception.getMessage()), commexception);
		this.errorCode = commexception.getErrorCode();
		this.message   = commexception.getMessage();
	}

	/**
	 * 构造方法，根据异常码得到异常描述，方便记录日志
	 * 
	 * @param errorCode
	 */
	public CommonException(Integer errorCode) {
		super(commonManager.getErrMessageByCode(errorCode,""));
		this.message = commonManager.getErrMessageByCode(errorCode,"");
		this.errorCode = errorCode;
	}

	/**
	 * 该构造方法主要进行需要抛出自定义异常时使用
	 * 
	 * @param msg
	 *            异常信息
	 */
	public CommonException(String msg) {
		super(msg);
		this.message = msg;
	}


    /**
	 * 构造方法，根据异常码、默认描述得到异常描述，方便记录日志
     * @param errorCode
     * @param msg
     */

	public CommonException(Integer errorCode, String msg){
		// The lookup runs twice, once for the superclass message and once for the field, with msg
		// as its second argument.
		super(commonManager.getErrMessageByCode(errorCode,msg));
		this.errorCode = errorCode;
		this.message = commonManager.getErrMessageByCode(errorCode,msg);
	}

	public Integer getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String getMessage() {
		String msg = "";
		// An empty stored message falls back to the one given to the superclass.
		if (Tools.processNull(this.message).equals("")){
			msg = Tools.processNull(super.getMessage());
		}else {
			msg = this.message;
		}
		
		// CR LF pairs are removed first, then lone LF; a lone CR stays. Example: say "hi" followed
		// by CR LF becomes say 'hi'.
		msg = msg.replaceAll("\r\n","").replaceAll("\n","").replaceAll("\"","'");
	
	    return Tools.replace(msg,"\"","'");
	}
	
}
