/*
 * Replaces CommonManagerImpl's two database reads with mapper calls and keeps its URL lookup over
 * the same static sysfunc list.
 */
package com.cnnct.manager.common;

/** The bean "commonManager" of the MyBatis stack: CommonManagerImpl reading through CommonMapper. */
public class MybatisCommonManagerImpl extends CommonManagerImpl {

	private CommonMapper commonMapper;

	public void setCommonMapper(CommonMapper commonMapper) {
		this.commonMapper = commonMapper;
	}

	public void init() {
		sysfunc = commonMapper.getSysFuncs();
	}

	public String getErrMessageByCode(Integer code, String defaultMsg) {
		String message = code == null ? null : commonMapper.getErrMessage(code);
		// A null message, from a null or unknown code, gives defaultMsg.
		return message == null ? defaultMsg : message;
	}
}
