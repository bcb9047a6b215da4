/*
 * Describes a rectangle of cells and the style to apply to it. CreateWorkBook's range-style step
 * sets that style on every existing cell from rowFrom to rowTo and from colFrom to colTo, both
 * ends included.
 */
package org.apache.poi.ms;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;

public class ZtCellStyle 
{
	/**
	 * Inclusive bounds: rowFrom 0 with rowTo 2 covers three rows.
	 */
	public  int rowFrom;
	public  short colFrom;
	
	public  int rowTo;
	public  short colTo;
	public  HSSFCellStyle style; 
	public  ZtCellStyle(int rowfrom,short colfrom,int rowto,short colto,HSSFCellStyle style)
	{
		this.rowFrom = rowfrom;
		this.colFrom = colfrom;
		
		this.rowTo = rowto;
		this.colTo = colto;
		this.style = style;
	}
	
	public short getColFrom() {
		return colFrom;
	}
	public void setColFrom(short colFrom) {
		this.colFrom = colFrom;
	}
	public short getColTo() {
		return colTo;
	}
	public void setColTo(short colTo) {
		this.colTo = colTo;
	}
	public int getRowFrom() {
		return rowFrom;
	}
	public void setRowFrom(int rowFrom) {
		this.rowFrom = rowFrom;
	}
	public int getRowTo() {
		return rowTo;
	}
	public void setRowTo(int rowTo) {
		this.rowTo = rowTo;
	}
	public HSSFCellStyle getStyle() {
		return style;
	}
	public void setStyle(HSSFCellStyle style) {
		this.style = style;
	}
	
	
	
}
