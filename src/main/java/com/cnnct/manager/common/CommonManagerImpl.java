/*
 * The Hibernate-backed common service. init caches every Sys_Func in the static sysfunc list,
 * which geSys_FuncByUrl scans, and error texts come from sys_err_code by primary key. init must
 * run before the first URL lookup, or the list is still empty.
 */
package com.cnnct.manager.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zt.dao.CommonDAO;
import org.zt.tools.Tools;
import org.zt.tools.ZtProperties;

import com.cnnct.entity.Sys_Err_Code;
import com.cnnct.entity.Sys_Func;

public class CommonManagerImpl implements CommonManager {

	/** Every Sys_Func, read when the container starts. */
	public static List sysfunc = new ArrayList();

	/** The last action log of each operator, by oper_Id. */
	public static Map sysActionLogHash = Collections.synchronizedMap(new HashMap());

	public static ZtProperties chairmanzhengProperties;

	private CommonDAO dao;

	public void setDao(CommonDAO dao) {
		this.dao = dao;
	}

	public void init() {
		sysfunc = dao.findByHql("from Sys_Func order by func_Id");
	}

	public String getErrMessageByCode(Integer code, String defaultMsg) {
		// A null code skips the database; code 5 is looked up as Long 5.
		Sys_Err_Code errCode = code == null ? null : (Sys_Err_Code) dao.getEntityById(Sys_Err_Code.class, Long.valueOf(code));
		return errCode == null ? defaultMsg : errCode.getMessage();
	}

	public Sys_Func geSys_FuncByUrl(String url) {
		for (Object func : sysfunc) {
			// A linear scan: the first function in func_Id order whose url equals the given one
			// wins.
			if (Tools.processNull(((Sys_Func) func).getUrl()).equals(url)) {
				return (Sys_Func) func;
			}
		}
		return null;
	}
}
