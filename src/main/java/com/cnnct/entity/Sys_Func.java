/*
 * One function of sys_func. CommonManagerImpl caches every one at start and matches request URIs
 * against url, and CommonMapper selects these columns to fill it.
 */
package com.cnnct.entity;

public class Sys_Func {

	private String func_Id;
	private String parent_Id;
	private String title;
	private String url;
	private String func_Type;

	public String getFunc_Id() {
		return func_Id;
	}

	public void setFunc_Id(String func_Id) {
		this.func_Id = func_Id;
	}

	public String getParent_Id() {
		return parent_Id;
	}

	public void setParent_Id(String parent_Id) {
		this.parent_Id = parent_Id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFunc_Type() {
		return func_Type;
	}

	public void setFunc_Type(String func_Type) {
		this.func_Type = func_Type;
	}
}
