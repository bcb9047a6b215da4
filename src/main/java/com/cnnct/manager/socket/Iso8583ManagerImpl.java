/*
 * Echoes each ISO 8583 request back as its own response, turning the same object around in place.
 * The error and function lookups only delegate to the common service.
 */
package com.cnnct.manager.socket;

import org.zt.socket.tcp.iso8583.Iso8583Manager;
import org.zt.socket.tcp.iso8583.IsoMessage;

import com.cnnct.entity.Sys_Func;
import com.cnnct.manager.common.CommonManager;

/**
 * Spring bean "iso8583Manager": answers each request with its own fields under the response
 * message type (0200 is answered by 0210), the TPDU destination and source swapped.
 */
public class Iso8583ManagerImpl implements Iso8583Manager {

	private CommonManager commonManager;

	public void setCommonManager(CommonManager commonManager) {
		this.commonManager = commonManager;
	}

	public IsoMessage deal(IsoMessage iso8583) {
		String des = iso8583.getTpdu_des_str();
		iso8583.setTpdu_des_str(iso8583.getTpdu_src_str());
		iso8583.setTpdu_src_str(des);
		// Adds 10 to the type as a number and pads it to four digits: 0200 becomes 210, then 0210.
		// A non-numeric type throws NumberFormatException.
		iso8583.setMsg_type_id(String.format("%04d", Integer.parseInt(iso8583.getMsg_type_id()) + 10));
		return iso8583;
	}

	public String getErrMessageByCode(Integer code, String defaultMsg) {
		return commonManager.getErrMessageByCode(code, defaultMsg);
	}

	public Sys_Func geSys_FuncByUrl(String url) {
		return commonManager.geSys_FuncByUrl(url);
	}
}
