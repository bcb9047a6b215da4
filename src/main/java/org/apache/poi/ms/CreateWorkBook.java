/*
 * Builds an HSSF workbook with one new sheet from a list of rows, each row an Object array. The
 * overloads fill in nulls and end at the eight-argument method, which runs fixed steps in order.
 * It writes centered cell values, adds merged regions, overrides styles over cell ranges, places
 * JPEG pictures, sets explicit row heights and column widths, and applies a one-shot freeze pane.
 * Later steps override earlier ones, so explicit widths and range styles win over the automatic
 * width and the default centering.
 */
package org.apache.poi.ms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.Region;
import org.zt.tools.Tools;

public class CreateWorkBook 
{
	/**
	 * When not null it must hold four values for createFreezePane: column split, row split,
	 * leftmost column and top row. It is static and cleared after one use, so it affects only the
	 * next workbook built.
	 */
	public static int[] excleFreezePane = null; // 是否冻结表头 参考HSSFSheet.

	public static HSSFWorkbook getWorkBook(List rows) 
	{
		return getWorkBook(rows, "ChairmanZheng");
	}

	public static HSSFWorkbook getWorkBook(List rows, String sheetname) 
	{
		return getWorkBook(rows, sheetname, null);
	}

	public static HSSFWorkbook getWorkBook(List rows, String sheetname, List mergedRegions) 
	{
		return getWorkBook(null, rows, sheetname, mergedRegions, null, null);
	}

	public static HSSFWorkbook getWorkBook(HSSFWorkbook wb, List rows,String sheetname, List cellstyles) 
	{
		return getWorkBook(wb, rows, sheetname, null, cellstyles, null);
	}
	
	public static HSSFWorkbook getWorkBook(HSSFWorkbook wb, List rows,String sheetname, List mergedRegions, List cellstyles, List colorstyles) 
	{
		return getWorkBook(wb, rows, sheetname, mergedRegions, cellstyles, colorstyles, null, null);
	}

	/**
	 * Static synchronized, so concurrent builds run one at a time and the read-and-clear of
	 * excleFreezePane happens inside a single call.
	 */
	@SuppressWarnings("deprecation")
	public static synchronized HSSFWorkbook getWorkBook(HSSFWorkbook wb, 
			List rows,String sheetname, 
			List mergedRegions, 
			List cellstyles, 
			List colorstyles,
			HashMap  rowHeight,
			HashMap  columnWidth) 
	{
		if (wb == null)
			wb = new HSSFWorkbook();  //创建工作簿
		try 
		{
			HSSFCellStyle cellstyle = wb.createCellStyle();// 定义样式
			cellstyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 设置居中
			HSSFSheet sheet = wb.createSheet();  //创建工作表
			// Index 0 is renamed, which is the newly created sheet only when the workbook passed
			// in had no sheets yet.
			if (sheetname == null || sheetname.equals(""))//找不到sheetname  给定默认值
				wb.setSheetName(0, "ChairmanZheng"); // 工作表名
			else
				wb.setSheetName(0, sheetname); // 工作表名
			
			HSSFRow row = null;
			HSSFCell cell = null;
			ZtCellStyle cstyle = null;
			ZtHSSFClientAnchor canchor=null;
			if (rows != null && rows.size() > 0) 
			{
				for (int i = 0; i < rows.size(); i++) 
				{  //获取每行
					row = sheet.createRow(i); //一行一行的创建
					// Each list element must be an Object array; any other type makes the cast
					// fail, and the failure is rethrown wrapped in a RuntimeException.
					Object[] datas = (Object[]) rows.get(i); //一行的单元格集合
					for (int j = 0; j < datas.length; j++) 
					{  //获取一行的每一列
						cell = row.createCell((short) j);//给当前行的每一列创建单元格
						cell.setCellValue(Tools.processNull(datas[j]));//取出每一列的字段设置到单元格
						cell.setCellStyle(cellstyle);//定义居中
						// The column is only ever widened, to 250 units per byte of the value plus
						// 1000. For example, "abc" gives 3*250+1000 = 1750. Above 127 bytes the
						// short cast wraps negative, so 128 bytes gives -32536 and no widening
						// happens.
						if(sheet.getColumnWidth((short) j)<(short)(Tools.processNull(datas[j]).getBytes().length*250+1000))
							sheet.setColumnWidth((short) j, (short)(Tools.processNull(datas[j]).getBytes().length*250+1000));//设置列宽
					}
				}
			}

			if (mergedRegions != null && mergedRegions.size() > 0) 
			{
				for (int i = 0; i < mergedRegions.size(); i++) 
				{
					sheet.addMergedRegion((Region) mergedRegions.get(i));//合并单元格
				}
			}

			if (cellstyles != null && cellstyles.size() > 0) 
			{
				for (int i = 0; i < cellstyles.size(); i++) 
				{//为多个单元格范围设置样式
					cstyle = (ZtCellStyle) cellstyles.get(i);
					// Both row and column bounds are inclusive; cells that were never created are
					// skipped, and a later entry overrides an earlier one on shared cells.
					for (int j = cstyle.getRowFrom(); j <= cstyle.getRowTo(); j++) 
					{
						for (int k = cstyle.getColFrom(); k <= cstyle.getColTo();
								k++) 
						{
							if (sheet.getRow(j) == null
									|| sheet.getRow(j).getCell((short) k) == null)
								continue;
							sheet.getRow(j).getCell((short) k).setCellStyle(
									cstyle.getStyle());
						}
					}
				}
			}
			
			if(colorstyles!=null && colorstyles.size()>0)
			{
				// The drawing is created on sheet 0, and each picture is added as JPEG and stays
				// fixed in place when cells move or resize.
				HSSFPatriarch patriarch = wb.getSheetAt(0)
						.createDrawingPatriarch();
		         for(int i=0;i<colorstyles.size();i++)
		         {
		        	 canchor = (ZtHSSFClientAnchor)colorstyles.get(i);
		        	 HSSFClientAnchor anchor =canchor.getAnchor();
		        	 anchor.setAnchorType(HSSFClientAnchor.DONT_MOVE_AND_RESIZE);
		        	 patriarch.createPicture(anchor,
		        	 wb.addPicture(canchor.getPhoto(), HSSFWorkbook.PICTURE_TYPE_JPEG));
		         }
			}
			
			if(rowHeight!=null && rowHeight.size()>0)
			{
				Iterator it = rowHeight.keySet().iterator();
				while(it.hasNext())
				{
					// The try sits inside the loop, so a key for a row that does not exist fails
					// on its own and the other entries still apply.
					try{
						int rowno = (Integer)it.next();
						int height = (Integer)rowHeight.get(rowno);
						sheet.getRow(rowno).setHeight((short)height); 
					}catch(Exception e){}
				}
			}
			
			if(columnWidth!=null)
			{
				Iterator it = columnWidth.keySet().iterator();
				while(it.hasNext())
				{
					try{
						int columnNo = (Integer)it.next();
						int width = (Integer)columnWidth.get(columnNo);
						sheet.setColumnWidth(columnNo, width);
						}catch(Exception e){}
				}
			}
			if(excleFreezePane!=null)
			{
				// The array is indexed directly, so it needs at least four entries.
				sheet.createFreezePane(
						CreateWorkBook.excleFreezePane[0], 
						CreateWorkBook.excleFreezePane[1], 
						CreateWorkBook.excleFreezePane[2], 
						CreateWorkBook.excleFreezePane[3]);
				CreateWorkBook.excleFreezePane = null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return wb;
	}

}
