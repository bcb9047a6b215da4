/*
 * Holds the parts of one rule file: a request code, lists of import lines, global lines and
 * RuleEntity rules, and an encoding that defaults to UTF-8. Each add method appends to the list
 * currently set, so replacing a list with a setter redirects later adds to it. Setting a list to
 * null makes the matching add throw.
 */
package org.zt.drools;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Title: RuleFile.java
 * @Description: TODO(规则文件对象)
 */
public class RuleFile {
	private String req_Code;
	/**
	 * Raw list; addImp places only strings here, while setImp_Java accepts any list.
	 */
	private List imp_Java = new ArrayList();
	private List global_Field = new ArrayList();
	private List rule_List = new ArrayList();
	private String file_Encode = "UTF-8";

	public String getReq_Code() {
		return req_Code;
	}

	public void setReq_Code(String req_Code) {
		this.req_Code = req_Code;
	}

	public List getImp_Java() {
		return imp_Java;
	}

	public void setImp_Java(List imp_Java) {
		this.imp_Java = imp_Java;
	}

	public void addImp(String imp) {
		getImp_Java().add(imp);
	}

	public List getGlobal_Field() {
		return global_Field;
	}

	public void setGlobal_Field(List global_Field) {
		this.global_Field = global_Field;
	}

	public void addGlobal(String global) {
		getGlobal_Field().add(global);
	}

	public List getRule_List() {
		return rule_List;
	}

	public void setRule_List(List rule_List) {
		this.rule_List = rule_List;
	}

	public void addRule(RuleEntity rule) {
		getRule_List().add(rule);
	}

	public String getFile_Encode() {
		return file_Encode;
	}

	public void setFile_Encode(String file_Encode) {
		this.file_Encode = file_Encode;
	}
}
