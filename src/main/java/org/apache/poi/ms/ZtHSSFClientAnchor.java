/*
 * Pairs a client anchor with picture bytes. CreateWorkBook adds the bytes as a JPEG picture placed
 * at the anchor.
 */
package org.apache.poi.ms;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;

public class ZtHSSFClientAnchor 
{
	public HSSFClientAnchor anchor;
	public byte[] photo;
	
	/**
	 * Only the anchor is built here; setPhoto must be called before this object is passed to
	 * getWorkBook.
	 */
	public ZtHSSFClientAnchor(int dx1,int dy1,int dx2,int dy2,short col1,int row1,short col2,int row2)
	{
		anchor = new HSSFClientAnchor(dx1,dy1,dx2,dy2,col1,row1,col2,row2);
	}
	
	public HSSFClientAnchor getAnchor() {
		return anchor;
	}
	public void setAnchor(HSSFClientAnchor anchor) {
		this.anchor = anchor;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	
	
}
