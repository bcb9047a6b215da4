package com.cnnct.manager.common;

import com.cnnct.entity.Sys_Func;

/** The application's common service, Spring bean "commonManager". */
public interface CommonManager {

	/** The message of an error code, or defaultMsg when the code is unknown. */
	String getErrMessageByCode(Integer code, String defaultMsg);

	/** The function whose url is this request URI, or null. */
	Sys_Func geSys_FuncByUrl(String url);
}
