/*
 * Serves export, echo and report pages on MybatisBase. excel reads every function once and hands
 * the rows to one of three download paths chosen by kind. body parses the request body, and report
 * passes the numbered report to reportMain.
 */
package com.cnnct.action;

import java.io.File;
import java.util.List;

import org.apache.poi.ms.CreateWorkBook;
import org.zt.common.MybatisBase;
import org.zt.tools.Tools;

import com.alibaba.fastjson.JSONObject;

/**
 * Pages of the MyBatis stack open to every logged-in operator: the functions as Excel (nofunc_excel.action, request
 * parameter kind "book" for a workbook, "file" for a workbook saved on the server first), a JSON request body read
 * back (nofunc_body.action) and a report of sys_report by its number (nofunc_report.action?actionNo=n).
 */
public class MybatisPageAction extends MybatisBase {

	public String excel() {
		List rows = dao.findBySql("select func_id,title,url from sys_func order by func_id");
		String kind = Tools.processNull(getRequest().getParameter("kind"));
		if (kind.equals("book")) {
			return downloadExcel(CreateWorkBook.getWorkBook(rows, "功能"), "book");
		}
		if (kind.equals("file")) {
			// The file name carries the operator id, so two operators exporting at once write
			// different files in the temp directory.
			File file = new File(System.getProperty("java.io.tmpdir"), getSys_Oper_Id() + "_mybatis_func.xls");
			createExcelToServers(CreateWorkBook.getWorkBook(rows, "功能"), file.getPath());
			return downloadExcel(file, "file");
		}
		return downloadExcel(rows, "功能", "functions");
	}

	/** A body that is not JSON is saved in the error log, and its message returned. */
	public String body() {
		try {
			jsonObject = JSONObject.parseObject(getInputStreamToString());
		} catch (Exception e) {
			jsonObject = new JSONObject();
			// The reply keeps its JSON form, holding only messages with what saveSysErrLog
			// returned.
			jsonObject.put("messages", saveSysErrLog(e));
		}
		return JSON;
	}

	public String report() {
		// A missing or non-numeric actionNo throws NumberFormatException here.
		return reportMain(Long.valueOf(getRequest().getParameter("actionNo")));
	}
}
