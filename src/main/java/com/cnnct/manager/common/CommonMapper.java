/*
 * MyBatis reads for the login action and the common service, each binding its single parameter as
 * operId or code.
 */
package com.cnnct.manager.common;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Select;

import com.cnnct.entity.Sys_Func;
import com.cnnct.entity.Sys_Operator;

/** The MyBatis stack's reads of operators, functions and error texts (Spring bean "commonMapper"). */
public interface CommonMapper {

	/**
	 * Returns null when no operator has the id; funcs is not among the columns, so it stays unset.
	 */
	@Select("select oper_id, oper_name, pwd, org_id, brch_id from sys_operator where oper_id = #{operId}")
	Sys_Operator getOperator(String operId);

	/** The functions granted to the operator. */
	@Select("select f.func_id, f.parent_id, f.title, f.url, f.func_type from sys_func f, sys_oper_func o where o.func_id = f.func_id and o.oper_id = #{operId}")
	Set<Sys_Func> getFuncs(String operId);

	@Select("select func_id, parent_id, title, url, func_type from sys_func order by func_id")
	List<Sys_Func> getSysFuncs();

	/**
	 * Null when the code has no row, which the caller turns into its default message.
	 */
	@Select("select message from sys_err_code where err_code = #{code}")
	String getErrMessage(Integer code);
}
