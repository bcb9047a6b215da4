/*
 * Input that RuleTools.getContent renders into DRL text. The output has these sections in order:
 * the import lines, the fixed imports and globals it adds, the global lines, the function lines,
 * and then one rule block per RuleEntity. Import, global and function strings are copied verbatim,
 * each followed by CRLF. rule_List entries are cast to RuleEntity there, so any other element type
 * makes the conversion return null. A null or empty request code also makes getContent return
 * null.
 */
package org.zt.drools;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Title: RuleFileEntity.java
 * @Description: TODO(规则文件对象)
 */
public class RuleFileEntity {
	/**
	 * 
	 * 描述：业务编码#String#如无请设置为"" 示例：000001
	 */
	private String req_Code;
	/**
	 * 
	 * 描述： Java的导入包语句structure 示例：import java.util.Vector
	 */
	private List imp_Java = new ArrayList();
	/**
	 * 
	 * 描述：全局变量定义语句structure 示例：global java.util.HashMap maps
	 */
	private List global_Field = new ArrayList();
	/**
	 * 
	 * 描述：全局函数定义语句structure 示例：function void test(String str){}
	 */
	private List global_Function = new ArrayList();
	/**
	 * 
	 * 描述：全部的规则集合structure 示例：rule ...
	 */
	private List rule_List = new ArrayList();
	/**
	 * 
	 * 描述：规则文件编码#String#UTF-8
	 */
	private String file_Encode = "UTF-8";

	public String getReq_Code() {
		return req_Code;
	}

	public void setReq_Code(String req_Code) {
		this.req_Code = req_Code;
	}

	/**
	 * Returns the live list, so changes made through it show up in the rendered text.
	 */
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

	public List getGlobal_Function() {
		return global_Function;
	}

	public void setGlobal_Function(List global_Function) {
		this.global_Function = global_Function;
	}

	public void addFunction(String function) {
		getGlobal_Function().add(function);
	}

	public List getRule_List() {
		return rule_List;
	}

	public void setRule_List(List rule_List) {
		this.rule_List = rule_List;
	}

	/**
	 * Rules are rendered in the order they were added, which also sets their order in the file.
	 */
	public void addRule(RuleEntity rule) {
		getRule_List().add(rule);
	}

	/**
	 * Used by getContent to encode the whole text; an unknown name makes getContent return null.
	 */
	public String getFile_Encode() {
		return file_Encode;
	}

	public void setFile_Encode(String file_Encode) {
		this.file_Encode = file_Encode;
	}
}
