/*
 * Struts actions on Base: execute only names the forbidden-function page, and the two query
 * methods pass the request's sql and data_source to Base's overloads of the same names before
 * choosing the reply form.
 */
package com.cnnct.action;

import org.zt.common.Base;
import org.zt.tools.Tools;

/** Actions open to everyone: the page for a forbidden function, and the page frame's SQL queries. */
public class CommonAction extends Base {

	public String execute() {
		return "nopopedom";
	}

	/** Rows of request parameter sql on database data_source, as a JSON array. */
	public String findBySqlFromPage() {
		findBySqlFromPage(getRequest().getParameter("sql"), getRequest().getParameter("data_source"));
		return jsonResult();
	}

	/** The first field of request parameter sql on database data_source, as {"result": value}. */
	public String getOnlyFieldBySql() {
		getOnlyFieldBySql(getRequest().getParameter("sql"), getRequest().getParameter("data_source"));
		return jsonResult();
	}

	private String jsonResult() {
		// An empty callback parameter chooses the JSON result, any other value the JSONP one.
		return Tools.processNull(getRequest().getParameter("callback")).equals("") ? JSON : JSONP;
	}
}
