/*
 * Builds the function list page and its exports on Base. list fills two separate paginations, and
 * excel reads the functions in func_id order and branches on kind. The private bar drawing serves
 * both the image page and the picture in the styled sheet. The freeze pane, row heights and column
 * widths are set on the action just before downloadExcel.
 */
package com.cnnct.action;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ms.CreateWorkBook;
import org.apache.poi.ms.ZtCellStyle;
import org.apache.poi.ms.ZtHSSFClientAnchor;
import org.apache.poi.ss.util.Region;
import org.zt.common.Base;
import org.zt.tools.ExcelUtil;
import org.zt.tools.Tools;

import com.alibaba.fastjson.JSONObject;

/**
 * The function list page (page_list.action) and its buttons: the list as Excel (page_excel.action), a bar
 * picture (page_image.action), a file of /download/ (page_downloadfile.action) and a JSON body read back
 * (page_body.action).
 */
public class PageAction extends Base {

	private static final String FUNC_SQL = "select func_id,title,url from sys_func";

	/** The functions and the operators, each in pages as the request's paging state asks. */
	public String list() {
		// Each list has its own paging fields and order (pageSize/start with getOrderBy,
		// pageSize2/start2 with getOrderBy2), so the two tables page independently.
		initPaginationSupport(dao.findPagination("select count(*) from sys_func", FUNC_SQL + getOrderBy(), pageSize, start, ""));
		initPaginationSupport2(dao.findPagination("select count(*) from sys_operator",
				"select oper_id,oper_name from sys_operator" + getOrderBy2(), pageSize2, start2, ""));
		return "list";
	}

	/**
	 * The functions as Excel. Request parameter kind: "" gives the rows alone, "styled" a titled sheet with
	 * a merged title, a bold head, the bar picture, frozen head rows, a row height and a column width, "book"
	 * a workbook built cell by cell with the export date, "file" a workbook saved on the server first.
	 */
	public String excel() throws Exception {
		List rows = dao.findBySql(FUNC_SQL + " order by func_id");
		String kind = Tools.processNull(getRequest().getParameter("kind"));
		if (kind.equals("book")) {
			HSSFWorkbook book = new HSSFWorkbook();
			HSSFSheet sheet = book.createSheet("功能");
			// Query row i becomes sheet row i and column j cell j, so this workbook has no head
			// row.
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[]) rows.get(i);
				HSSFRow line = sheet.createRow(i);
				for (short j = 0; j < row.length; j++) {
					ExcelUtil.setCellStringToAlignCenterStyle(book, ExcelUtil.setCellValue(sheet, j, line.createCell(j), row[j]));
				}
			}
			// The date goes in column 3 of the first row, just right of the three query columns 0
			// to 2.
			ExcelUtil.setCellDateStyle(book, HSSFCellStyle.ALIGN_CENTER,
					ExcelUtil.setCellValue(sheet, (short) 3, sheet.getRow(0).createCell(3), getDateBaseDate()));
			return downloadExcel(book, "book");
		}
		if (kind.equals("file")) {
			// The operator id in the name keeps concurrent exports of different operators in
			// separate temp files.
			File file = new File(System.getProperty("java.io.tmpdir"), getSys_Oper_Id() + "_func.xls");
			createExcelToServers(CreateWorkBook.getWorkBook(rows, "功能"), file.getPath());
			return downloadExcel(file, "file");
		}
		// Any kind other than book, file or styled, including an empty one, downloads the bare
		// rows.
		if (!kind.equals("styled")) {
			return downloadExcel(rows);
		}
		// Inserting at 0 twice puts the title first and the column heads second, so the data
		// starts at row 2.
		rows.add(0, new Object[] { "编号", "名称", "地址" });
		rows.add(0, new Object[] { "功能列表" });
		List merged = new ArrayList();
		// Rows 0 to 0, columns 0 to 2: the title cell spans the three data columns.
		merged.add(new Region(0, (short) 0, 0, (short) 2));
		HSSFFont font = getHSSFFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle head = getHSSFCellStyle();
		head.setFont(font);
		List styles = new ArrayList();
		// In the same row, column, row, column order as the Region, the bold style covers rows 0
		// to 1 and columns 0 to 2, the title and the heads.
		styles.add(new ZtCellStyle(0, (short) 0, 1, (short) 2, head));
		// Following HSSFClientAnchor's argument order, the picture spans columns 4 to 6 and rows 0
		// to 3, beside the data in columns 0 to 2.
		ZtHSSFClientAnchor picture = new ZtHSSFClientAnchor(0, 0, 0, 0, (short) 4, 0, (short) 6, 3);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The picture is bar(50), half blue, written as JPEG bytes.
		ImageIO.write(bar(50), "jpeg", jpeg);
		picture.setPhoto(jpeg.toByteArray());
		List pictures = new ArrayList();
		pictures.add(picture);
		// The 2s match the two rows inserted above, so the title and heads are the frozen rows.
		setExcelFreezePane(0, 2, 0, 2);
		excelRowHeightMap = new HashMap();
		// Only row 0, the title, gets a height here.
		excelRowHeightMap.put(0, 600);
		excelColumnWidthMap = new HashMap();
		// Column 2 holds url and is the only column widened.
		excelColumnWidthMap.put(2, 8000);
		return downloadExcel(rows, "功能", "functions", merged, styles, pictures);
	}

	/** A bar 100 by 20 pixels, blue for request parameter percent of its width and white after. */
	public String image() {
		// A missing or non-numeric percent throws NumberFormatException. Above 100 the whole bar
		// is blue, and zero or less leaves it white.
		setImage(bar(Integer.parseInt(getRequest().getParameter("percent"))));
		return "image";
	}

	/** The JSON object of the request body, read back. */
	public String body() {
		// A body that is not JSON throws out of this method, unlike MybatisPageAction.body, which
		// answers with a message.
		jsonObject = JSONObject.parseObject(getInputStreamToString());
		return JSON;
	}

	/**
	 * Paints white first, then a blue rectangle percent pixels wide from the left, so percent 30
	 * gives 30 blue columns and 70 white.
	 */
	private static BufferedImage bar(int percent) {
		BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 20);
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, percent, 20);
		g.dispose();
		return image;
	}
}
