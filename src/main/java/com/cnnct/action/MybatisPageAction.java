package com.cnnct.action;

import org.zt.common.MybatisBase;

import com.alibaba.fastjson.JSONObject;

/** Pages of the MyBatis stack open to every logged-in operator: the functions as Excel (nofunc_excel.action) and a JSON request body read back (nofunc_body.action). */
public class MybatisPageAction extends MybatisBase {

	public String excel() {
		return downloadExcel(dao.findBySql("select func_id,title,url from sys_func order by func_id"), "功能", "functions");
	}

	/** A body that is not JSON is saved in the error log, and its message returned. */
	public String body() {
		try {
			jsonObject = JSONObject.parseObject(getInputStreamToString());
		} catch (Exception e) {
			jsonObject = new JSONObject();
			jsonObject.put("messages", saveSysErrLog(e));
		}
		return JSON;
	}
}
