/*
 * One error code and its text. CommonManagerImpl loads it by code and returns message.
 */
package com.cnnct.entity;

public class Sys_Err_Code {

	private Long err_Code;
	private String message;

	public Long getErr_Code() {
		return err_Code;
	}

	public void setErr_Code(Long err_Code) {
		this.err_Code = err_Code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
