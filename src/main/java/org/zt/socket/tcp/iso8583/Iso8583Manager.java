/*
 * Takes one IsoMessage and returns an IsoMessage, extending CommonManager.
 */
package org.zt.socket.tcp.iso8583;

import com.cnnct.manager.common.CommonManager;

public interface Iso8583Manager extends CommonManager{
	
	public IsoMessage deal(IsoMessage iso8583) ;
	 
	
}
