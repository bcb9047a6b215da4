/*
 * Static helpers that style and fill HSSF cells. The style methods set a string type, an alignment
 * or a built-in date format through CellUtil, and setCellValue writes a String or Date and widens
 * the sheet column to fit it. Each method returns the same cell it was given, and no state is kept
 * between calls.
 */
package org.zt.tools;

import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellUtil;

public class ExcelUtil {
	
	/**
	 * 设置文字居中
	 * 
	 */
	public static HSSFCell setCellStringToAlignCenterStyle(
			HSSFWorkbook workbook, HSSFCell cell) {
		// CellUtil reuses a workbook style of the same properties and creates one only when none matches.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		CellUtil.setAlignment(cell, workbook, HSSFCellStyle.ALIGN_CENTER);
		return cell;
	}
	
	/**
	 * 设置文字对齐
	 * 
	 */
	public static HSSFCell setCellStringStyle(
			HSSFWorkbook workbook,short cellStyleAlign, HSSFCell cell) {
		// Forces the string type first, then applies whatever alignment code the caller passes,
		// such as HSSFCellStyle.ALIGN_CENTER.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		CellUtil.setAlignment(cell, workbook, cellStyleAlign);
		return cell;
	}
	
	/**
	 * 设置时间格式，居中对齐
	 * 
	 */
	public static HSSFCell setCellTimeStyle(
			HSSFWorkbook workbook,short cellStyleAlign, HSSFCell cell) {
		// The format index is looked up from POI's built-in list by its pattern, so no custom
		// format is added to the workbook.
		short df = HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm");
		CellUtil.setCellStyleProperty(cell, workbook, CellUtil.DATA_FORMAT, df);
		CellUtil.setAlignment(cell, workbook, HSSFCellStyle.ALIGN_CENTER);
		return cell;
	}
	
	/**
	 * 设置日期格式，居中对齐
	 * 
	 */
	public static HSSFCell setCellDateStyle(
			HSSFWorkbook workbook,short cellStyleAlign, HSSFCell cell) {
		// Same steps as the time variant, but with the date-only built-in pattern.
		short df = HSSFDataFormat.getBuiltinFormat("m/d/yy");
		CellUtil.setCellStyleProperty(cell, workbook, CellUtil.DATA_FORMAT, df);
		CellUtil.setAlignment(cell, workbook, HSSFCellStyle.ALIGN_CENTER);
		return cell;
	}
	
	/**
	 * 自动适应列宽
	 */
	public static HSSFCell setCellValue(HSSFSheet sheet,
			short columnIndex, HSSFCell cell, Object value) {
		// Values that are neither String nor Date are not written, and the cell comes back
		// unchanged.
		if (value instanceof String) {
			cell.setCellValue(Tools.processNull(value));
			//计算出ｃｅｌｌ宽度
			if (sheet.getColumnWidth(columnIndex)< (short) (Tools.processNull(value).length() * 500)) {
				// The column only ever widens: for "abc" the target is 3 * 500 = 1500 units, set
				// only when the current width is below that.
				sheet.setColumnWidth(columnIndex,
						(short) (Tools.processNull(value).length() * 500));
			}
		}else if (value instanceof Date) {
			cell.setCellValue((Date) value);
			//计算日期宽度
			if (sheet.getColumnWidth(columnIndex)< (short) (DateUtil.formatDate((Date)value).length() * 180)) {
				// Dates use 180 units per character of their formatted text, so a 10-character
				// result gives 1800.
				sheet.setColumnWidth(columnIndex,
						(short) (DateUtil.formatDate((Date)value).length() * 180));
			}
		}
		return cell;
	}
	
}
