/*
 * Acts as the common base for Struts2 actions. It holds per-request paging, sorting and id
 * selection for up to three tables on one page, plus shared export, FTP, report and lookup
 * helpers. Sort fields feed buildOrderBy, and paged rows are copied in through the
 * initPaginationSupport methods. Excel and PDF exports leave their output in the HTTP session, the
 * workbook under the operator id and the PDF bytes under current_pdf, then return a result name
 * such as tomsexcel or toPdfIndex. Database work goes through five static DAOs picked by a
 * daoIndex string: 2 to 5 select dao2 to dao5 and anything else selects dao. The query trcode map
 * and the page JS code are cached in static fields the first time they are built and are never
 * refreshed.
 */
package org.zt.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cnnct.entity.Sys_Action_Log;
import com.cnnct.entity.Sys_Err_Log;
import com.cnnct.entity.Sys_Report;
import com.cnnct.manager.common.BaseDaoManagerImpl;
import com.cnnct.manager.common.CommonManager;
import com.cnnct.manager.common.CommonManagerImpl;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.util.ValueStack;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ms.CreateWorkBook;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.reports.JasperReportsTools;
import org.apache.struts2.reports.ValueStackDataSource;
import org.springframework.aop.container.Service;
import org.springframework.web.context.ServletContextAware;
import org.zt.dao.CommonDAO;
import org.zt.dao.PaginationSupport;
import org.zt.entity.MessageEntity;
import org.zt.message.MessageService;
import org.zt.tools.DateUtil;
import org.zt.tools.Tools;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class Base extends ActionSupport implements ServletContextAware{

	public HttpServletRequest request;

	public HttpServletResponse response;

	/**
	 * Result-name strings an action method can return.
	 */
	public static final String JSON = "tojson";

	public static final String JSONP = "tojsonp";
	
	/**
	 * Shared by every action instance. The lookup runs once when the class loads and again in each
	 * constructor, so the latest successful lookup is the one in use.
	 */
	public static CommonDAO dao = (CommonDAO)Service.getService("dao");
	
	public static CommonManager commonManager = (CommonManager)Service.getService("commonManager");

	protected String messages;
	
	/**
	 * Set to 1 by the saveSysErrLog family once the error row is stored, and left unchanged when
	 * the logging itself fails.
	 */
	protected int messages_type;
	
	protected String messages_title;

	protected String keyvalue = "";

	/**
	 * 从二行属性的keyvalue
	 */
	protected String keyvalue2 = "";
	
	/**
	 * 从三行属性的keyvalue
	 */
	protected String keyvalue3 = "";
	
	
	/**
	 * Rows of the main table. The initPaginationSupport methods replace this list as a whole
	 * instead of adding to it.
	 */
	protected List entityList = new ArrayList();

	/**
	 * 从二行属性的list
	 */
	protected List entityList2 = new ArrayList();

	/**
	 * 从三行属性的list
	 */
	protected List entityList3 = new ArrayList();


	/**
	 *  起始页码 
	 */
	protected Integer start = 0;
	
	
	/**
	 *  从二行属性的起始页码 
	 */
	protected Integer start2 = 0;
	
	/**
	 *  从三行属性的起始页码 
	 */
	protected Integer start3 = 0;
	

	/**
	 *  每页行数 
	 */
	protected Integer pageSize = 10;
	
	/**
	 *  从二行属性的每页行数 
	 */
	protected Integer pageSize2 = 10;
	
	/**
	 *  从三行属性的每页行数 
	 */
	protected Integer pageSize3 = 10;

	/**
	 *  分页HTML代码 
	 */
	protected String psHtml = "";
	
	/**
	 *  从二行属性的分页HTML代码
	 */
	protected String psHtml2 = "";

	/**
	 *  从三行属性的分页HTML代码
	 */
	protected String psHtml3 = "";
	
	/**
	 *  排序字段 
	 */
	protected String orderbykey = "";

	/**
	 *  从二行属性的排序字段
	 */
	protected String orderbykey2 = "";
	
	/**
	 *  从三行属性的排序字段
	 */
	protected String orderbykey3 = "";
	

	/**
	 *  排序顺序 
	 */
	protected String orderbyvalue = "";
	/**
	 *  从二行属性的排序顺序 
	 */
	protected String orderbyvalue2 = "";
	/**
	 *  从三行属性的排序顺序 
	 */
	protected String orderbyvalue3 = "";
	
	/**
	 *  主键数组
	 */
	protected String[] idstr;
	
	/**
	 *  从二行属性的主键数组
	 */
	protected String[] idstr2;

	/**
	 *  从三行属性的主键数组
	 */
	protected String[] idstr3;
	
	/**
	 *  json对象 
	 */
	public JSONObject jsonObject;

	/**
	 *  json数组 
	 */
	public JSONArray jsonArray;
	

	/**
	 *  是否转向excel文件 
	 */
	protected boolean tomsexcel = false;
	
	/**
	 *  下载的excel文件
	 */
	public HSSFWorkbook workbook;
	
	/**
	 *  下载的excel文件名字
	 */
	public String excelfilename = "cardService";
	
	/**
	 *  下载的word文件
	 */
	public File _WEBWORD_FILE;
	
	/**
	 *  下载的word文件名字
	 */
	public String _WEBWORD_FILE_NAME = "";
	
	
	public BufferedImage image;
	
	/**
	 *  使用poi读取的url文件
	 */
	protected String openexcelfilebyurl = "";
	
	/**
	 *  使用poi读取的sql文件
	 */
	protected String openexcelfilebysql = "";
	
	/**
	 *  使用poi读取的excel文件里面的某个sheet名字
	 */
	protected String openexcelsheetname = "";
	
	/**
	 *  使用poi读取的excel文件关于数据库字段的定义，如果这个值不为空，就以他为准去关联key
	 */
	protected List openexcelheadkey = new ArrayList();
	
	/**
	 *  使用poi读取的excel是否是只读
	 */
	protected boolean openexcelreadonly = true;
	
	/**
	 * Stream handed to the filestream result by downloadfile. It is null when the requested name
	 * resolves outside /download.
	 */
	protected InputStream downFileStream;
	
	/**
	 * Default name only. setDownFileName passes any new value through Tools.strtoUTF8 before
	 * storing it.
	 */
	protected String downFileName = "card.txt";
	
	/**
	 * 主要使用于对下载excel的各行的高度
	 */
	public HashMap excelRowHeightMap = null;

	/**
	 * 主要使用于对下载excel的各列的宽度
	 */
	public HashMap excelColumnWidthMap = null;
	
	/**
	 * Freeze-pane settings in the order colSplit, rowSplit, leftColumn, topRow, filled by
	 * setExcelFreezePane. The next list export copies them into CreateWorkBook, and while the
	 * array is null no copy is made.
	 */
	public int[] excleFreezePane = null;
	
	/**
	 *  jasper报表pdf格式 
	 */
	public static String REPORT_PDF = "0";
	
	/**
	 *  jasper报表html格式 
	 */
	public static String REPORT_HTML = "1";
	
	/**
	 *  pdf的字节数组 
	 */
	public byte[] pdfbyte;
	
	/**
	 *  jasper报表的html报表标题 
	 */
	private String reportHtmlTitle = "";
	
	/**
	 *  jasper报表的html的地址 
	 */
	private String reportHtmlUrl = "";
	
	/**
	 *  jasper报表的返回地址 
	 */
	private String reportBackUrl = "";
	
	/**
	 *  页面初始化表格的查询背后对应的trdoe 
	 */
	private static volatile Map queryTrcodeMap = null;
	

	/**
	 * 页面js代码 
	 */
	public static String page_js_syscode = null;
	
	//常用属性获取
	protected ServletContext getServletContext(){
		return ServletActionContext.getServletContext();
	}
	protected ActionContext getActionContext(){return ActionContext.getContext();}
	protected PageContext getPageContext(){
	
		return ServletActionContext.getPageContext();
	}
	protected ServletConfig getServletConfig(){
		return  getPageContext().getServletConfig();
	}
	protected HttpServletRequest getRequest(){
		return ServletActionContext.getRequest();
	}
	protected HttpServletResponse getResponse(){
		return ServletActionContext.getResponse();
	}
	protected HttpSession getSession(){
		return  getRequest().getSession();
	}
	/**
	 * Left empty because the helpers read the context through ServletActionContext on each call
	 * instead of keeping the injected one.
	 */
	@Override
	public void setServletContext(ServletContext servletContext) {
		
	}
	
	public Base(){
		// Repeats the static service lookups for every new instance. A failed lookup is printed
		// and the earlier static values stay in place.
		try {
			dao = (CommonDAO)Service.getService("dao");
			commonManager = (CommonManager)Service.getService("commonManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public BufferedImage getImage() {
		return image;
	}
	
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public byte[] getPdfbyte() {
		return pdfbyte;
	}

	public void setPdfbyte(byte[] pdfbyte) {
		this.pdfbyte = pdfbyte;
	}

	public String getReportHtmlTitle() {
		return reportHtmlTitle;
	}

	public void setReportHtmlTitle(String reportHtmlTitle) {
		this.reportHtmlTitle = reportHtmlTitle;
	}

	public String getReportHtmlUrl() {
		return reportHtmlUrl;
	}

	public void setReportHtmlUrl(String reportHtmlUrl) {
		this.reportHtmlUrl = reportHtmlUrl;
	}

	public HSSFWorkbook getWorkbook() {
		return workbook;
	}
	
	public String getExcelfilename() {
		return excelfilename;
	}
    
	public void setExcelfilename(String excelfilename) {
		this.excelfilename = excelfilename;
	}

	public void setTomsexcel(boolean tomsexcel) {
		this.tomsexcel = tomsexcel;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		// A null page size becomes 30, not the field's initial 10. setPageSize2 and setPageSize3
		// store null as given.
		if (pageSize==null){
			pageSize = 30;
		}
		this.pageSize = pageSize;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		// A null start, as from a missing request parameter, is stored as 0, so getStart does not
		// return null after this setter runs.
		if (start == null) {
			start = 0;
		}
		this.start = start;
	}

	public String getPsHtml() {
		return psHtml;
	}

	public void setPsHtml(String psHtml) {
		this.psHtml = psHtml;
	}

	public String getOrderbykey() {
		return orderbykey;
	}

	public void setOrderbykey(String orderbykey) {
		this.orderbykey = orderbykey;
	}

	public String getOrderbyvalue() {
		return orderbyvalue;
	}

	public void setOrderbyvalue(String orderbyvalue) {
		this.orderbyvalue = orderbyvalue;
	}

	public String[] getIdstr() {
		return idstr;
	}

	public void setIdstr(String[] idstr) {
		this.idstr = idstr;
	}
	
	public String[] getIdstr2() {
		return idstr2;
	}

	public void setIdstr2(String[] idstr2) {
		this.idstr2 = idstr2;
	}

	public String[] getIdstr3() {
		return idstr3;
	}

	public void setIdstr3(String[] idstr3) {
		this.idstr3 = idstr3;
	}


	public String getKeyvalue2() {
		return keyvalue2;
	}

	public void setKeyvalue2(String keyvalue2) {
		this.keyvalue2 = keyvalue2;
	}

	public String getKeyvalue3() {
		return keyvalue3;
	}

	public void setKeyvalue3(String keyvalue3) {
		this.keyvalue3 = keyvalue3;
	}

	public String getOrderbykey2() {
		return orderbykey2;
	}

	public void setOrderbykey2(String orderbykey2) {
		this.orderbykey2 = orderbykey2;
	}

	public String getOrderbykey3() {
		return orderbykey3;
	}

	public void setOrderbykey3(String orderbykey3) {
		this.orderbykey3 = orderbykey3;
	}


	public String getOrderbyvalue2() {
		return orderbyvalue2;
	}

	public void setOrderbyvalue2(String orderbyvalue2) {
		this.orderbyvalue2 = orderbyvalue2;
	}

	public String getOrderbyvalue3() {
		return orderbyvalue3;
	}

	public void setOrderbyvalue3(String orderbyvalue3) {
		this.orderbyvalue3 = orderbyvalue3;
	}

	public Integer getPageSize2() {
		return pageSize2;
	}

	public void setPageSize2(Integer pageSize2) {
		this.pageSize2 = pageSize2;
	}

	public Integer getPageSize3() {
		return pageSize3;
	}

	public void setPageSize3(Integer pageSize3) {
		this.pageSize3 = pageSize3;
	}


	public String getPsHtml2() {
		return psHtml2;
	}

	public void setPsHtml2(String psHtml2) {
		this.psHtml2 = psHtml2;
	}

	public String getPsHtml3() {
		return psHtml3;
	}

	public void setPsHtml3(String psHtml3) {
		this.psHtml3 = psHtml3;
	}
	
	public Integer getStart2() {
		return start2;
	}

	public void setStart2(Integer start2) {
		if (start2 == null) {
			start2 = 0;
		}
		this.start2 = start2;
	}
	
	public Integer getStart3() {
		return start3;
	}

	public void setStart3(Integer start3) {
		if (start3 == null) {
			start3 = 0;
		}
		this.start3 = start3;
	}
	
	
	
	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public int getMessages_type() {
		return messages_type;
	}

	public void setMessages_type(int messages_type) {
		this.messages_type = messages_type;
	}

	public String getMessages_title() {
		return messages_title;
	}

	public void setMessages_title(String messages_title) {
		this.messages_title = messages_title;
	}

	
	public List getEntityList() {
		return entityList;
	}

	public void setEntityList(List entityList) {
		this.entityList = entityList;
	}

	public List getEntityList2() {
		return entityList2;
	}

	public void setEntityList2(List entityList2) {
		this.entityList2 = entityList2;
	}

	public List getEntityList3() {
		return entityList3;
	}

	public void setEntityList3(List entityList3) {
		this.entityList3 = entityList3;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getOrderByKeyvalue() {
		// Builds a query-string fragment that carries the current sort into links. For example,
		// key name with value desc gives &orderbykey=name&orderbyvalue=desc. Values are appended
		// as they are, with no URL encoding.
		return "&orderbykey="+getOrderbykey()+"&orderbyvalue="+getOrderbyvalue();
	}

	public String getOrderByKeyvalue2() {
		return "&orderbykey2="+getOrderbykey2()+"&orderbyvalue2="+getOrderbyvalue2();
	}

	public String getOrderByKeyvalue3() {
		return "&orderbykey3="+getOrderbykey3()+"&orderbyvalue3="+getOrderbyvalue3();
	}

	/**
	 * Accepts one or more comma-separated column names. Each name starts with a letter or
	 * underscore and continues with letters, digits, _, $, # or dots, so t.name, t.id passes while
	 * name;x or 1 does not.
	 */
	private static final Pattern ORDER_BY_KEY_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_$#.]*)*");

	/**
	 * Whole-string match of asc or desc, in any letter case.
	 */
	private static final Pattern ORDER_BY_VALUE_PATTERN = Pattern.compile("(?i)asc|desc");

	private static String buildOrderBy(String key, String value) {
		// Returns an empty string for a missing or non-matching key, so callers can always append
		// the result to their SQL. An empty or non-matching direction is dropped, not rejected.
		// For example, key t.name, t.id with DESC gives " order by t.name, t.id DESC", with up it
		// gives " order by t.name, t.id", and key 1=1 gives an empty string.
		if (key == null || key.equals("") || !ORDER_BY_KEY_PATTERN.matcher(key).matches()){
			return "";
		}
		if (value != null && !value.equals("") && ORDER_BY_VALUE_PATTERN.matcher(value).matches()){
			return " order by "+key+" "+value;
		}
		return " order by "+key;
	}

	public String getOrderBy() {
		// Each of the three getters pairs its own key field with its own value field; they share
		// no state.
		return buildOrderBy(orderbykey, orderbyvalue);
	}

	public String getOrderBy2() {
		return buildOrderBy(orderbykey2, orderbyvalue2);
	}

	public String getOrderBy3() {
		return buildOrderBy(orderbykey3, orderbyvalue3);
	}

	public String getEditId(){
		// Only a single selected id counts as the record being edited. No ids, or two or more,
		// give an empty string.
		if (idstr!=null&&idstr.length==1){
			return idstr[0];
		}else{
			return "";
		}
	}
	public String[] getSelectId(){
		// Both return the same array the request bound to idstr, which may be null.
		return idstr;
	}
	public String[] getDeleteId(){
		return idstr;
	}

	public HashMap getExcelRowHeightMap() {
		return excelRowHeightMap;
	}

	public void setExcelRowHeightMap(HashMap excelRowHeightMap) {
		this.excelRowHeightMap = excelRowHeightMap;
	}
    
	public void setExcelFreezePane(int colSplit,int rowSplit,int leftColumn,int topRow){
		excleFreezePane = new int[]{colSplit,rowSplit,leftColumn,topRow};
	}
	
	/**
	 * 初始化分页静态属性
	 * 
	 * @param ps
	 */
	protected void initPaginationSupport(PaginationSupport ps) {
		// Takes the rows and the paging HTML from the same PaginationSupport, passing the current
		// sort key and order into getHtml.
		this.entityList = ps.getItems();
		this.psHtml = ps.getHtml(getServletContext(), this.orderbykey, this.orderbyvalue);
	}
	
	/**
	 * 初始化从二行属性的分页静态属性
	 * 
	 * @param ps
	 */
	protected void initPaginationSupport2(PaginationSupport ps) {
		// The table index is set before getHtml is called, so the HTML is produced with it in
		// place. The second table uses 1, the third uses 2, and the main table leaves ps as given.
		ps.setDatatable_index(1);
		this.entityList2 = ps.getItems();
		this.psHtml2 = ps.getHtml(getServletContext(), this.orderbykey2, this.orderbyvalue2);
	}
	
	/**
	 * 初始化从三行属性的分页静态属性
	 * 
	 * @param ps
	 */
	protected void initPaginationSupport3(PaginationSupport ps) {
		ps.setDatatable_index(2);
		this.entityList3 = ps.getItems();
		this.psHtml3 = ps.getHtml(getServletContext(), this.orderbykey3, this.orderbyvalue3);
	}
	
	
	/**
	 * 初始化分页静态属性
	 * 
	 * @param sl
	 */
	protected void initPaginationSupport(List sl) {
		// The List overloads only replace the rows and leave psHtml unchanged.
		this.entityList = sl;
	}
	
	/**
	 * 初始化从二行属性的分页静态属性
	 * 
	 * @param sl
	 */
	protected void initPaginationSupport2(List sl) {
		this.entityList2 = sl;
	}
	
	/**
	 * 初始化从三行属性的分页静态属性
	 * 
	 * @param sl
	 */
	protected void initPaginationSupport3(List sl) {
		this.entityList3 = sl;
	}
	

	
	/**
	 * 获得日志对象
	 * @return
	 */
	protected Sys_Action_Log getSys_Action_Log(){
		// Returns whatever an earlier step stored under the request attribute Sys_Action_Log, or
		// null if nothing was stored.
		return (Sys_Action_Log)getRequest().getAttribute("Sys_Action_Log");
	}
	
	/**
	 * 获得session用户ID
	 * @return
	 */
	protected String getLoginUserId(){
		// Reads the same oper_Id session attribute as getSys_Oper_Id.
		return Tools.processNull(getSession().getAttribute("oper_Id"));
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog_base(CommonException exception,String daoIndex){
		// The error number comes from SEQ_ERR_NO, and the row is inserted through the same DAO
		// chosen by daoIndex: 2 to 5 pick dao2 to dao5, and 1, null or any other value pick dao.
		// If any step throws, the message is returned and messages_type is left unchanged.
		try{
			Sys_Err_Log err_log = new Sys_Err_Log();
			
			if (Tools.processNull(daoIndex).equals("2")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao2.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("3")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao3.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("4")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao4.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("5")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao5.getSequenceByName("SEQ_ERR_NO")));
			}else{
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao.getSequenceByName("SEQ_ERR_NO")));
			}
			
			err_log.setOper_Id(this.getLoginUserId());
			err_log.setMessage(exception.getMessage());
			// Messages longer than 255 characters are cut, so a 300-character message is stored as
			// its characters 0 to 254.
			if (Tools.processNull(exception.getMessage()).length()>255){
			    err_log.setMessage(Tools.processNull(exception.getMessage()).substring(0,255));	
			}
			err_log.setErr_Time(DateUtil.getNowTimestamp());
			// Stores the client address as the container reports it, so this needs a live request.
			err_log.setIp(this.getRequest().getRemoteAddr());
		    err_log.setErr_Type(Tools.processNull(exception.getErrorCode()));	
		    if (Tools.processNull(daoIndex).equals("2")){
				BaseDaoManagerImpl.dao2.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("3")){
				BaseDaoManagerImpl.dao3.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("4")){
				BaseDaoManagerImpl.dao4.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("5")){
				BaseDaoManagerImpl.dao5.insert(err_log);
			}else{
				BaseDaoManagerImpl.dao.insert(err_log);
			}
		}catch(Exception e){
			return Tools.processNull(exception.getMessage());
		}
		// Reached only after the insert has succeeded.
		this.messages_type = 1;
		return exception.getMessage();
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog(CommonException exception){
		// Index 1 falls into the default branch and so uses dao.
		return this.saveSysErrLog_base(exception, "1");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog2(CommonException exception){
		return this.saveSysErrLog_base(exception, "2");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog3(CommonException exception){
		return this.saveSysErrLog_base(exception, "3");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog4(CommonException exception){
		return this.saveSysErrLog_base(exception, "4");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog5(CommonException exception){
		return this.saveSysErrLog_base(exception, "5");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog_base(Exception exception,String daoIndex){
		// Same flow as the CommonException overload. A plain exception is stored through toString
		// with error type 0, while a CommonException keeps its message and its error code.
		try{
			Sys_Err_Log err_log = new Sys_Err_Log();
			
			if (Tools.processNull(daoIndex).equals("2")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao2.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("3")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao3.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("4")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao4.getSequenceByName("SEQ_ERR_NO")));
			}else if (Tools.processNull(daoIndex).equals("5")){
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao5.getSequenceByName("SEQ_ERR_NO")));
			}else{
				err_log.setErr_No(new Long(BaseDaoManagerImpl.dao.getSequenceByName("SEQ_ERR_NO")));
			}
			
			
			err_log.setOper_Id(this.getLoginUserId());
			if (exception instanceof CommonException){
				err_log.setMessage(((CommonException)exception).getMessage());
			}else{
				err_log.setMessage(Tools.processNull(exception.toString()));
			}
			// The length check and the cut use getMessage, not the toString stored above. A plain
			// exception whose message exceeds 255 characters is therefore stored as the first 255
			// characters of getMessage, without the class name.
			if (Tools.processNull(exception.getMessage()).length()>255){
			    err_log.setMessage(Tools.processNull(exception.getMessage()).substring(0,255));	
			}
			err_log.setErr_Time(DateUtil.getNowTimestamp());
			err_log.setIp(this.getRequest().getRemoteAddr());
		    err_log.setErr_Type(exception instanceof CommonException?Tools.processNull(((CommonException)exception).getErrorCode())+"":"0");	
		    if (Tools.processNull(daoIndex).equals("2")){
				BaseDaoManagerImpl.dao2.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("3")){
				BaseDaoManagerImpl.dao3.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("4")){
				BaseDaoManagerImpl.dao4.insert(err_log);
			}else if (Tools.processNull(daoIndex).equals("5")){
				BaseDaoManagerImpl.dao5.insert(err_log);
			}else{
				BaseDaoManagerImpl.dao.insert(err_log);
			}
		}catch(Exception e){
			// On failure the returned text matches what would have been stored, toString for plain
			// exceptions. The success path returns getMessage, which may be null.
			if (exception instanceof CommonException){
				return Tools.processNull(((CommonException)exception).getMessage());
			}else{
				return Tools.processNull(exception.toString());
			}
		}
		this.messages_type = 1;
		return exception.getMessage();
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog(Exception exception){
		return this.saveSysErrLog_base(exception, "1");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog2(Exception exception){
		return this.saveSysErrLog_base(exception, "2");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog3(Exception exception){
		return this.saveSysErrLog_base(exception, "3");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog4(Exception exception){
		return this.saveSysErrLog_base(exception, "4");
	}
	
	/**
	 * 底层异常信息记录
	 * @param exception
	 * @return
	 */
	protected String saveSysErrLog5(Exception exception){
		return this.saveSysErrLog_base(exception, "5");
	}
	
     

	
	
	/**
	 * 下载Excel文件
	 * @param book
	 * @return
	 */
	protected String downloadExcel(HSSFWorkbook book){
		// Hands the workbook over through the session under the operator id followed by workbook,
		// for example A01workbook for operator A01. Each operator has one slot, so a second export
		// before the first is fetched replaces it.
		this.getSession().setAttribute(this.getSys_Oper_Id()+"workbook", book);
		return "tomsexcel";
	}
	
	/**
	 * 下载Excel文件,定制名字
	 * @param book
	 * @return
	 */
	protected String downloadExcel(HSSFWorkbook book,String fileName){
		this.getSession().setAttribute(this.getSys_Oper_Id()+"workbook", book);
		try {
			// The name is URL-encoded as UTF-8. If encoding fails, the exception is swallowed and
			// the default excelfilename stays.
			if (!Tools.processNull(fileName).equals("")){
			   this.setExcelfilename(URLEncoder.encode(fileName,"UTF-8"));
			}
		} catch (Exception e) {}
		return "tomsexcel";
	}
	
	/**
	 * 下载Excel文件
	 * @param file
	 * @return
	 */
	protected String downloadExcel(File file){
		try{
		  // The file is parsed with HSSFWorkbook, so a file POI cannot read as .xls ends in a
		  // CommonException carrying the parser's message.
		  FileInputStream fis = new FileInputStream(file);
          this.getSession().setAttribute(this.getSys_Oper_Id()+"workbook", new HSSFWorkbook(fis));
		}catch(Exception e){throw new CommonException("生成Excel文件流发生错误："+e.getMessage());}
		return "tomsexcel";
	}
	
	/**
	 * 下载Excel文件,定制名字
	 * @param file
	 * @return
	 */
	protected String downloadExcel(File file,String fileName){
		try{
		  FileInputStream fis = new FileInputStream(file);
		  this.getSession().setAttribute(this.getSys_Oper_Id()+"workbook", new HSSFWorkbook(fis));
          if (!Tools.processNull(fileName).equals("")){
              this.setExcelfilename(URLEncoder.encode(fileName,"UTF-8"));
          }			
		}catch(Exception e){throw new CommonException("生成Excel文件流发生错误："+e.getMessage());}
		return "tomsexcel";
	}
	
	/**
	 * 下载Excel文件
	 * @param dataList
	 * @return
	 */
	protected String downloadExcel(List dataList){
		// All list overloads funnel into the six-argument version, passing empty titles and null
		// for the parts not given. The two-argument form also uses the sheet title as the file
		// name.
		return downloadExcel(dataList,"","");
	}
	
	/**
	 * 下载Excel文件
	 * @param dataList
	 * @param workSheetTitle
	 * @return
	 */
	protected String downloadExcel(List dataList,String workSheetTitle){
		return downloadExcel(dataList,workSheetTitle,workSheetTitle);
	}
	
	/**
	 * 下载Excel文件
	 * @param dataList
	 * @param workSheetTitle
	 * @param fileName
	 * @return
	 */
	protected String downloadExcel(List dataList,String workSheetTitle,String fileName){
		return downloadExcel(dataList,workSheetTitle,fileName,null);
	}
	
	/**
	 * 下载Excel文件
	 * @param dataList
	 * @param workSheetTitle
	 * @param fileName
	 * @param mergedRegions
	 * @return
	 */
	protected String downloadExcel(List dataList,String workSheetTitle,String fileName,List mergedRegions){
		return downloadExcel(dataList,workSheetTitle,fileName,mergedRegions,null);
	}
	
	/**
	 * 下载Excel文件
	 * @param dataList
	 * @param workSheetTitle
	 * @param fileName
	 * @param mergedRegions
	 * @param cellStyles
	 * @return
	 */
	protected String downloadExcel(List dataList,String workSheetTitle,String fileName,List mergedRegions,List cellStyles){
		return downloadExcel(dataList,workSheetTitle,fileName,mergedRegions,cellStyles,null);
	}
	
	protected synchronized String downloadExcel(List dataList,String workSheetTitle,String fileName,List mergedRegions,List cellStyles,List pictures){
		// Synchronized on this action instance. The workbook field is passed in, so fonts and
		// styles made earlier through getHSSFFont or getHSSFCellStyle belong to the workbook being
		// filled. The result then moves to the session and the field is cleared, so the next
		// export starts from a new workbook.
		try{
        	if (!Tools.processNull(fileName).equals("")){
        		this.setExcelfilename(URLEncoder.encode(fileName,"UTF-8"));
        	}
        	
        	// CreateWorkBook.excleFreezePane is a static field shared by all exports. It is
        	// written only when this action has set a freeze pane; otherwise any earlier value
        	// stays.
        	if (this.excleFreezePane != null){
        		CreateWorkBook.excleFreezePane = this.excleFreezePane;
        	}
        	
        	// The size maps go only through the longer overload. If either map is set, both are
        	// passed, and one of them may be null.
        	if (excelRowHeightMap!=null||excelColumnWidthMap!=null){
        		workbook = CreateWorkBook.getWorkBook(workbook, dataList, workSheetTitle, mergedRegions, cellStyles,pictures,excelRowHeightMap,excelColumnWidthMap);
        	}else{
        	    workbook = CreateWorkBook.getWorkBook(workbook, dataList, workSheetTitle, mergedRegions, cellStyles,pictures);
        	}
        	
        	this.getSession().setAttribute(this.getSys_Oper_Id()+"workbook", workbook);
        	workbook = null;
			 
		}catch(Exception e){throw new CommonException(e);}
		return "tomsexcel";
	}
	
	protected HSSFFont getHSSFFont(){
	   // Creates the workbook on demand, so a later downloadExcel call fills the same workbook
	   // this font belongs to. getHSSFCellStyle does the same for cell styles.
	   if (workbook==null){
	      workbook = new HSSFWorkbook();
	   } 
	   return workbook.createFont();
	}
	
	protected HSSFCellStyle getHSSFCellStyle(){
	   if (workbook==null){
	      workbook = new HSSFWorkbook();
	   } 
	   return workbook.createCellStyle();
	}
	
	
	/**
	 * 在服务器上创建Excel文件
	 * @param filePath 文件地址
	 * @return
	 */
	public boolean createExcelToServers(String filePath){
		try{
		   // Writes the workbook field, which the list export clears afterwards, so call this
		   // after building a workbook and before any list export. Any failure, including a null
		   // workbook, returns false.
		   FileOutputStream fos = new FileOutputStream(filePath);
           workbook.write(fos);
           fos.flush();
           fos.close();
           return true;
		}catch(Exception e){
		   return false;
		}
	}
	
	/**
	 * 在服务器上创建Excel文件
	 * @param filePath 文件地址
	 * @return
	 */
	public static boolean createExcelToServers(HSSFWorkbook book,String filePath){
		try{
		   FileOutputStream fos = new FileOutputStream(filePath);
           book.write(fos);
           fos.flush();
           fos.close();
           return true;
		}catch(Exception e){
		   return false;
		}
	}
	
	/**
	 * 在Ftp逐级创建目录：path的每一级各发一条MKD（已有的那几级回复失败，不影响），缺几级都能建成
	 * @param ftpClient 已登录的FTP连接
	 * @param path 目录地址
	 */
	static void makeFtpDirs(FtpClient ftpClient,String path) throws IOException{
		// Walks up the path with File.getParentFile and pushes each level to the front. For
		// example, /a/b/c sends MKD /a, then /a/b, then /a/b/c. The walk stops at the root, whose
		// name is empty.
		LinkedList dirs = new LinkedList();
		for (File dir = new File(path); dir != null && !dir.getName().equals(""); dir = dir.getParentFile()){
			dirs.addFirst(dir.getPath());
		}
		for (int i=0;i<dirs.size();i++){
			ftpClient.sendServer("MKD "+dirs.get(i)+"\r\n");
		}
	}
	
	/**
	 * 在Ftp创建Excel文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件地址
	 * @return
	 */
	public boolean createExcelToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath){
		TelnetOutputStream fos = null;
		try{
		   // Opens a new connection for each call and switches to binary mode, so the workbook
		   // bytes are sent unchanged.
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   
		   File file = new File(filePath);
		   // A filePath with no parent directory makes getParentFile return null. The resulting
		   // exception reaches the outer catch, and the method returns false.
		   String parent = file.getParentFile().getPath();
		   try{
		   	   // A failing cd is taken to mean the directory is absent, which triggers creation of
		   	   // every level.
		   	   ftpClient.cd(parent);
		   }catch(Exception e){
			   makeFtpDirs(ftpClient,parent);
		   }
		   
		   // Returns to the root so put resolves filePath from there, the same way the cd test
		   // above did.
		   ftpClient.cd("/");
           fos = ftpClient.put(filePath);
           workbook.write(fos);
           fos.close();
           ftpClient.closeServer();
           return true;
		}catch(Exception e){
			try {
				// On failure only the data stream is closed, and the false return is the only
				// signal of the error.
				if (fos!=null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    return false;
		}
	}
	
	/**
	 * 在Ftp创建Excel文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件地址
	 * @param book 文件实体
	 * @return
	 */
	public static boolean createExcelToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath,HSSFWorkbook book){
		TelnetOutputStream fos = null;
		try{
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   
		   File file = new File(filePath);
		   String parent = file.getParentFile().getPath();
		   try{
		   	   ftpClient.cd(parent);
		   }catch(Exception e){
			   makeFtpDirs(ftpClient,parent);
		   }
		   
		   ftpClient.cd("/");
           fos = ftpClient.put(filePath);
           book.write(fos);
           fos.close();
           ftpClient.closeServer();
           return true;
		}catch(Exception e){
			try {
				if (fos!=null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    return false;
		}
	}
	
	/**
	 * 在Ftp创建文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件地址
	 * @param bs 文件应用字节数组
	 * @return
	 */
	public static boolean createFileToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath,byte[] bs){
		TelnetOutputStream fos = null;
		try{
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   
		   File file = new File(filePath);
		   String parent = file.getParentFile().getPath();
		   try{
		   	   ftpClient.cd(parent);
		   }catch(Exception e){
			   makeFtpDirs(ftpClient,parent);
		   }
		   
		   ftpClient.cd("/");
           fos = ftpClient.put(filePath);
           // The bytes are written as given; the String overload below encodes with GBK instead.
           fos.write(bs);
           fos.close();
           ftpClient.closeServer();
           return true;
		}catch(Exception e){
			try {
				if (fos!=null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    return false;
		}
	}
	
	/**
	 * 在Ftp创建文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件地址
	 * @param content 文件内容
	 * @return
	 */
	public static boolean createFileToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath,String content){
		TelnetOutputStream fos = null;
		try{
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   
		   File file = new File(filePath);
		   String parent = file.getParentFile().getPath();
		   try{
		   	   ftpClient.cd(parent);
		   }catch(Exception e){
			   makeFtpDirs(ftpClient,parent);
		   }
		   
		   ftpClient.cd("/");
           fos = ftpClient.put(filePath);
           // The text is encoded as GBK before upload.
           fos.write(content.getBytes("GBK"));
           fos.close();
           ftpClient.closeServer();
           return true;
		}catch(Exception e){
			try {
				if (fos!=null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    return false;
		}
	}
	
	/**
	 * 使用多线程上传文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param fileMap key为文件地址,value为文件实际内容,可以是String也可以是byte[]
	 * @param threadCount 线程数
	 * @return
	 */
	public static boolean createFileToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,Map fileMap,int threadCount){
		try{
			if (fileMap==null) return false;
			
			// perCount is the slice each thread takes, and the do-while keeps starting tasks until
			// the slices cover the map, so a remainder adds one more thread. For example, 400
			// files with 3 threads give perCount 133 and tasks starting at 0, 133, 266 and 399:
			// four tasks, the last covering one file.
			int perCount = fileMap.size()/threadCount;
			int current = 0;
			
			List tasks = new ArrayList();
			
			do{
				// FtpUploadTask is an inner class, so a throwaway Base is built for each task,
				// which also reruns the constructor's service lookups.
				FtpUploadTask ftpUploadTask = new Base().new FtpUploadTask(ftpHost,ftpPort,ftpName,ftpPassword,fileMap,current,perCount);
			    tasks.add(ftpUploadTask);
				ftpUploadTask.start();
				current+=perCount;
			}while(current<fileMap.size());

			boolean hasError = false;
			
			// Tasks are joined in start order, and the loop stops at the first failure; tasks
			// after it are not waited for.
			for (int i=0;i<tasks.size();i++){
				FtpUploadTask ftpUploadTask = (FtpUploadTask)tasks.get(i);
				String result = ftpUploadTask.awaitResult();
				if (result.equals("1")){
					hasError = true;
					break;
				}
			}
			
			if (hasError) return false;
			
			// Only when every file shares one parent directory, the remote listing is compared
			// against the map. Each listed name is removed from fileMap, so the caller's map is
			// changed and any entry left means a file did not arrive.
			Iterator it = fileMap.keySet().iterator();
			String parent = "";
			boolean allsameParent = true;
			while(it.hasNext()){
			   File file = new File(Tools.processNull(it.next()));
			   String fileParent = file.getParentFile().getPath();
			   if (parent.equals("")){
				   parent = fileParent;
			   }else if (!parent.equals(Tools.processNull(fileParent))){
				   allsameParent = false;
				   break;
			   }
			}
		
			// When the files span several directories, the method returns true without the listing
			// check.
			if (allsameParent){
			   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
			   ftpClient.login(ftpName, ftpPassword);
			   ftpClient.cd("/");
			   ftpClient.binary();
			   
			   // nameList lists parent. A returned line may be a full path, so only the text after
			   // the last slash is kept.
			   DataInputStream data = new DataInputStream(ftpClient.nameList(parent));
			   String dirPrefix = "";
			   if (!parent.equals("")){
				   // dirPrefix is the first key up to and including its last slash, for example
				   // /out/2/a.txt gives /out/2/. It is put back in front of each listed name to
				   // rebuild the map key.
				   dirPrefix = Tools.processNull(fileMap.keySet().iterator().next());
				   dirPrefix = dirPrefix.substring(0, dirPrefix.lastIndexOf("/")+1);
			   }
			   
			   String line = null;  
	           while((line = data.readLine())!=null){   
		          String temp = line.substring(line.lastIndexOf("/")+1,line.length());
		          // Listed names arrive as ISO-8859-1 characters and their bytes are reread as
		          // GBK, so names in GBK match the keys in fileMap.
		          String ftpList = new String(temp.getBytes("ISO-8859-1"),"GBK");
		          if (dirPrefix.equals("")){
		              fileMap.remove(ftpList);
		          }else{
			          fileMap.remove(dirPrefix+ftpList);  
		          }
	           }   
		   
	           ftpClient.closeServer(); 
	           
	           // Any key not found in the listing turns the whole call into false through the
	           // catch below.
	           if (fileMap.size()>0){
	        	   throw new Exception("当前一部分写文件失败");
	           }
		   
			}
		   return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 在Ftp创建文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param fileMap key为文件地址,value为文件实际内容,可以是String也可以是byte[]
	 * @return
	 */
	public static boolean createFileToFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,Map fileMap){
		TelnetOutputStream fos = null;
		FtpClient ftpClient = null;
		try{
			if (fileMap==null) return false;
			
			// Above 150 files the work is split into ceil(size/150) threads, at most 30. For
			// example, 151 files give 2 threads, 300 give 2, 301 give 3, and 5000 give 34, capped
			// to 30.
			if (fileMap.size()>150){
				int threadCount = 0;
				if (fileMap.size()%150>0){
					threadCount = fileMap.size()/150+1;
				}else{
					threadCount = fileMap.size()/150;
				}
				
				if (threadCount>30) threadCount = 30;
				
				return createFileToFtp(ftpHost, ftpPort, ftpName, ftpPassword, fileMap, threadCount);
			}
			ftpClient = new FtpClient(ftpHost, ftpPort);
		    ftpClient.login(ftpName, ftpPassword);
		    ftpClient.cd("/");
		    ftpClient.binary();
		   
		    // All files go over one connection with one put per file. The directory test, and
		    // creation if needed, runs again for each file even when its parent matches the
		    // previous one.
		    Iterator it = fileMap.keySet().iterator();
		    while(it.hasNext()){
		       String filePath = Tools.processNull(it.next());  
		       File file = new File(filePath);
			   String parent = file.getParentFile().getPath();
			   try{
			   	   ftpClient.cd(parent);
			   }catch(Exception e){
				   makeFtpDirs(ftpClient,parent);
			   }
			
			   ftpClient.cd("/");
	           fos = ftpClient.put(filePath);
	           // String values are encoded as GBK and byte arrays are sent as they are. For any
	           // other value type the remote stream is opened and closed with nothing written.
	           if (fileMap.get(filePath) instanceof String){
	               fos.write(((String)fileMap.get(filePath)).getBytes("GBK"));
	           }else if (fileMap.get(filePath) instanceof byte[]){
	           	   fos.write((byte[])fileMap.get(filePath));
	           }
	           fos.close();
		    }
		    ftpClient.closeServer();
		    return true;
		}catch(Exception e){
			try {
				if (fos!=null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (ftpClient!=null) ftpClient.closeServer();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    return false;
		}
	}
	
	/**
	 * ftp服务器上重新命名
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param oldFileName 原文件名
	 * @param newFileName 新文件名
	 * @return
	 */
	public static boolean reNameInFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String oldFileName,String newFileName){
		try{
		   // The directory of the new name is created if it is missing before the rename, so a
		   // file can be moved into a new directory. The old name is used as given.
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   
		   File file = new File(newFileName);
		   String parent = file.getParentFile().getPath();
		   try{
		   	   ftpClient.cd(parent);
		   }catch(Exception e){
			   makeFtpDirs(ftpClient,parent);
		   }
		   
		   ftpClient.cd("/");
		   ftpClient.rename(oldFileName, newFileName);
		   ftpClient.closeServer();
           return true;
		}catch(Exception e){
		    return false;
		}
	}
	
	/**
	 * ftp服务器上重新命名
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param fileMap 原文件名，新文件名
	 * @return
	 */
	public static boolean reNameInFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,Map fileMap){
		try{
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   ftpClient.binary();
		   if (fileMap==null) return false;
		    Iterator it = fileMap.keySet().iterator();
		    while(it.hasNext()){
		       String oldFileName =Tools.processNull(it.next());  
		       // Each key is a current name and its value the new name. Entries are renamed one by
		       // one over one connection, and the first failure stops the rest and returns false.
		       String newFileName =Tools.processNull(fileMap.get(oldFileName));
		       File file = new File(newFileName);
			   String parent = file.getParentFile().getPath();
			   try{
			   	   ftpClient.cd(parent);
			   }catch(Exception e){
				   makeFtpDirs(ftpClient,parent);
			   }
			   ftpClient.cd("/");
			   ftpClient.rename(oldFileName, newFileName);
		    }
		    ftpClient.closeServer();
           return true;
		}catch(Exception e){
		    return false;
		}
	}
	

	/**
	 * 读取ftp某个txt文件
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件地址
	 * @return
	 */
	public static String readTxtFromFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath){
		try{
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   // Reads the file as GBK text and ends every line, including the last, with \r\n, so a
		   // two-line file a, b comes back as a\r\nb\r\n. Failures throw CommonException instead
		   // of returning a flag, unlike the upload helpers.
		   TelnetInputStream tis = ftpClient.get(filePath);
		   BufferedReader br = new BufferedReader(new InputStreamReader(tis, "GBK"));
		   String temp = br.readLine();
		   StringBuffer sb = new StringBuffer();
		   while(temp!=null){
			   sb.append(temp+"\r\n");
			   temp = br.readLine();
		   }
		   ftpClient.closeServer();
           return sb.toString();
		}catch(Exception e){
		    throw new CommonException("读取txt文件发生错误："+e.getMessage());
		}
	}
	
	/**把文件夹下边的所有文件读取出来，封装成Map
	 * @param ftpHost FTP主机名
	 * @param ftpPort FTP端口号
	 * @param ftpName FTP用户名
	 * @param ftpPassword FTP密码
	 * @param filePath 文件夹地址
	 * @return key文件名，Value文件内容
	 */
	public static Map readDirTxtFromFtp(String ftpHost,int ftpPort,String ftpName,String ftpPassword,String filePath){
		try{
		   Map fileContentMap = new HashMap();
		   FtpClient ftpClient = new FtpClient(ftpHost, ftpPort);
		   ftpClient.login(ftpName, ftpPassword);
		   ftpClient.cd("/");
		   // Lists the directory, then downloads each listed name over the same connection. The
		   // map key is the bare decoded file name, and the value is its text with \r\n line ends,
		   // as in readTxtFromFtp.
		   DataInputStream data = new DataInputStream(ftpClient.nameList(filePath));   
		   String line = null;  
           while((line = data.readLine())!=null){   
              String nt = line.substring(line.lastIndexOf("/")+1,line.length());
              String txtName = new String(nt.getBytes("ISO-8859-1"),"GBK");
               
 		      // Each path is rebuilt as filePath, a slash and the bare name, so a filePath ending
 		      // in a slash yields a double slash.
 		      TelnetInputStream tis = ftpClient.get(filePath+"/"+txtName);
 		      BufferedReader br = new BufferedReader(new InputStreamReader(tis, "GBK"));
 		      String temp = br.readLine();
 		      StringBuffer sb = new StringBuffer();
 		      while(temp!=null){
 			      sb.append(temp+"\r\n");
 			      temp = br.readLine();
 		      }
 		      fileContentMap.put(txtName, sb.toString());
           }   
		   
           ftpClient.closeServer();  
           return fileContentMap;
		}catch(Exception e){
		    throw new CommonException("读取"+filePath+"目录下的文件发生错误："+e.getMessage());	
		}
	}
	
 	

	public String getInputStreamToString(){
 		try {
			StringBuffer sb = new StringBuffer("");
			// Reads the request body as UTF-8 and joins the lines with no separator, so a body
			// with lines a and b becomes ab. A request body can be read only once, so a second
			// call sees nothing left.
			BufferedReader bf = new BufferedReader(new InputStreamReader(getRequest().getInputStream(),"UTF-8"));
			String line = null;
			while ((line = bf.readLine()) != null){
			   sb.append(line);
			}
			bf.close();
			return sb.toString();
		} catch (Exception e) {
			throw new CommonException("获取客户端输入流发生错误："+e.getMessage());
		}
	}
	

	public Date getDateBaseTime(){
		// Each numbered variant delegates to the DAO of the same number, and the unnumbered one
		// uses dao. The same holds for the Date and TimeStr families below.
		return BaseDaoManagerImpl.dao.getDateBaseTime();
	}
	
	public Date getDateBaseTime2(){
		return BaseDaoManagerImpl.dao2.getDateBaseTime();
	}
	
	public Date getDateBaseTime3(){
		return BaseDaoManagerImpl.dao3.getDateBaseTime();
	}
	
	public Date getDateBaseTime4(){
		return BaseDaoManagerImpl.dao4.getDateBaseTime();
	}
	
	public Date getDateBaseTime5(){
		return BaseDaoManagerImpl.dao5.getDateBaseTime();
	}
	
	public Date getDateBaseDate(){
		return BaseDaoManagerImpl.dao.getDateBaseDate();
	}
	
	public Date getDateBaseDate2(){
		return BaseDaoManagerImpl.dao2.getDateBaseDate();
	}
	
	public Date getDateBaseDate3(){
		return BaseDaoManagerImpl.dao3.getDateBaseDate();
	}
	
	public Date getDateBaseDate4(){
		return BaseDaoManagerImpl.dao4.getDateBaseDate();
	}
	
	public Date getDateBaseDate5(){
		return BaseDaoManagerImpl.dao5.getDateBaseDate();
	}
	
	public String getDateBaseTimeStr(String time){
		return BaseDaoManagerImpl.dao.getDateBaseTimeStr(time);
	}
	
	public String getDateBaseTimeStr2(String time){
		return BaseDaoManagerImpl.dao2.getDateBaseTimeStr(time);
	}
	
	public String getDateBaseTimeStr3(String time){
		return BaseDaoManagerImpl.dao3.getDateBaseTimeStr(time);
	}
	
	public String getDateBaseTimeStr4(String time){
		return BaseDaoManagerImpl.dao4.getDateBaseTimeStr(time);
	}
	
	public String getDateBaseTimeStr5(String time){
		return BaseDaoManagerImpl.dao5.getDateBaseTimeStr(time);
	}
	
	public File get_WEBWORD_FILE() {
		return _WEBWORD_FILE;
	}

	public void set_WEBWORD_FILE(File word_file) {
		_WEBWORD_FILE = word_file;
	}

	public String get_WEBWORD_FILE_NAME() {
		return _WEBWORD_FILE_NAME;
	}

	public void set_WEBWORD_FILE_NAME(String word_file_name) {
		_WEBWORD_FILE_NAME = word_file_name;
	}
	
	public String getOpenexcelfilebyurl() {
		return openexcelfilebyurl;
	}

	public void setOpenexcelfilebyurl(String openexcelfilebyurl) {
		this.openexcelfilebyurl = openexcelfilebyurl;
	}

	public String getOpenexcelfilebysql() {
		return openexcelfilebysql;
	}

	public void setOpenexcelfilebysql(String openexcelfilebysql) {
		this.openexcelfilebysql = openexcelfilebysql;
	}


	public List getOpenexcelheadkey() {
		return openexcelheadkey;
	}

	public void setOpenexcelheadkey(List openexcelheadkey) {
		this.openexcelheadkey = openexcelheadkey;
	}


	public String getOpenexcelsheetname() {
		return openexcelsheetname;
	}

	public void setOpenexcelsheetname(String openexcelsheetname) {
		this.openexcelsheetname = openexcelsheetname;
	}

	public boolean isOpenexcelreadonly() {
		return openexcelreadonly;
	}

	public void setOpenexcelreadonly(boolean openexcelreadonly) {
		this.openexcelreadonly = openexcelreadonly;
	}
	
	public InputStream getDownFileStream() {
		return downFileStream;
	}

	public void setDownFileStream(InputStream downFileStream) {
		this.downFileStream = downFileStream;
	}

	public String getDownFileName() {
		return downFileName;
	}

	public void setDownFileName(String downFileName) {
		this.downFileName = Tools.strtoUTF8(downFileName);
	}

	

	public String getReportBackUrl() {
		return reportBackUrl;
	}

	
    public String downloadfile(){
        try{
  		    // The stored name goes through Tools.UTF8tostr, and setDownFileName then passes that
  		    // result through Tools.strtoUTF8 before storing it.
  		    setDownFileName(Tools.UTF8tostr(downFileName));
		    //文件名走出 /download/ 目录（如 ../WEB-INF/web.xml）时不读
		    String path="/download/"+Tools.UTF8tostr(downFileName);
		    InputStream istr=Paths.get(path.replace('\\', '/')).normalize().startsWith("/download")?ServletActionContext.getServletContext().getResourceAsStream(path):null;
		    this.setDownFileStream(istr);
        }catch(Exception e){
      	  e.printStackTrace();
        }
        return "filestream";		    
    }
    
    public String getTopfunctiontitle() {
		// All menu lookups match the request URI against CommonManagerImpl.sysfunc; the
		// third-level variant passes level 3 explicitly.
		return TopFcuntionTitleTools.getTopTitle(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}

	
	public String getCurrentFuncId() {
		return TopFcuntionTitleTools.getCurrentFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}

	
	public String getParentFuncId() {
		return TopFcuntionTitleTools.getParentFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}

	
	public String getCurrentThirdFuncId() {
		return TopFcuntionTitleTools.getFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc,3);
	}

	/**
	 * 页面第三级初始化表格查询trcode
	 * @return
	 */
	public String getCurrentThirdQueryTrcode(){
		// Combines the level-3 function id of this URI with the cached trcode map.
		return getQueryTrcodeByFuncId(getCurrentThirdFuncId());
	}
	
	/**
	 * 页面初始化表格查询trcode
	 * @param funcId
	 * @return
	 */
	public String getQueryTrcodeByFuncId(String funcId){
		// Loaded once from sys_query_trcode and kept for the life of the class, so rows added
		// later are not seen. Two threads may both find the map null and both load it; each
		// publishes a complete map, and the last write wins.
		if (queryTrcodeMap==null){
			//先填满再发布，别的线程看不到半空的表
			Map map = new HashMap();
			List trcodeList = BaseDaoManagerImpl.dao.findBySql("select func_id,search_trcode from sys_query_trcode");
    		if (trcodeList!=null&&trcodeList.size()>0){
    			for (int i=0;i<trcodeList.size();i++){
    				Object[] row = (Object[])trcodeList.get(i);
    				map.put(Tools.processNull(row[0]), Tools.processNull(row[1]));
    			}
    		}
			queryTrcodeMap = map;
		}
		
		// A function id with no row gives an empty string.
		if (queryTrcodeMap.containsKey(funcId)){
			return (String)queryTrcodeMap.get(funcId);
		}else{
		    return "";
		}
	}
	
	/**
	 * 页面初始化表格查询trcode,直接选出值
	 * @return
	 */
	public String getCurrentQueryTrcode(){
		// Same lazy load as getQueryTrcodeByFuncId, repeated here. The lookup key is the function
		// id derived from the current request URI.
		if (queryTrcodeMap==null){
			//先填满再发布，别的线程看不到半空的表
			Map map = new HashMap();
			List trcodeList = BaseDaoManagerImpl.dao.findBySql("select func_id,search_trcode from sys_query_trcode");
    		if (trcodeList!=null&&trcodeList.size()>0){
    			for (int i=0;i<trcodeList.size();i++){
    				Object[] row = (Object[])trcodeList.get(i);
    				map.put(Tools.processNull(row[0]), Tools.processNull(row[1]));
    			}
    		}
			queryTrcodeMap = map;
		}
		
		if (queryTrcodeMap.containsKey(getCurrentFuncId())){
			return (String)queryTrcodeMap.get(getCurrentFuncId());
		}else{
		    return "";
		}
	}
	
	/**
	 * 获得session用户
	 * @return
	 */
	public String getSys_Oper_Id(){
		return Tools.processNull(this.getSession().getAttribute("oper_Id"));
	}

	/**
	 * 输出pdf report文件
	 * @param daoIndex
	 * @return
	 */
	public String reportMain_base(Sys_Report sys_Report,String returnUrl,String daoIndex){
		try{
		    // The report content must be a JSON object. Format 1, which is REPORT_HTML, skips all
		    // filling and only stores the title, file name, back URL and parsed object for the
		    // toHtmlReport result.
		    JSONObject ja = JSONObject.parseObject(sys_Report.getContent());
		    
		    if (Tools.processNull(sys_Report.getFormat()).equals(REPORT_HTML)){
		    	this.reportHtmlTitle = Tools.processNull(sys_Report.getRp_Titile());
		    	this.reportHtmlUrl = Tools.processNull(sys_Report.getFilename());
		    	// A non-empty returnUrl wins over the report's own return URL.
		    	this.reportBackUrl = Tools.processNull(returnUrl).equals("")?Tools.processNull(sys_Report.getReturn_Url()):Tools.processNull(returnUrl);
		    	this.jsonObject = ja;
		    	return "toHtmlReport";
		    }
		    
		    Map p = null;
			List d = null;
			List s = null;
			// Splits the content. Each top-level array adds one map per element, with nested
			// arrays inside elements dropped, and every other top-level value goes into p. For
			// example, {title:X, rows:[{a:1},{a:2}]} gives p={title:X} and two maps in d.
			for (String key:ja.keySet()){
				if (ja.get(key) instanceof JSONArray){
					JSONArray arr = ja.getJSONArray(key);
					if (d==null){
						d = new ArrayList();
					}
					
					for (int i=0;i<arr.size();i++){
						JSONObject jobj = arr.getJSONObject(i);
						Map dmap = new HashMap();
						for (String skey:jobj.keySet()){
							if (!(jobj.get(skey) instanceof JSONArray)){
								dmap.put(skey, jobj.get(skey));
							}
						}
						d.add(dmap);
					}
				}else{
					if (p==null){
						p = new HashMap();	
					}
					p.put(key, ja.get(key));
				}
			}

			// A sql entry overrides any arrays: d is discarded, and the rows come from that query
			// through the DAO chosen by daoIndex.
			if (p!=null&&p.containsKey("sql")){
				d = null;
				if (Tools.processNull(daoIndex).equals("2")){
				   s = BaseDaoManagerImpl.dao2.findJasperReportsBySql(Tools.processNull(ja.get("sql")), -1);
				}else if (Tools.processNull(daoIndex).equals("3")){
				   s = BaseDaoManagerImpl.dao3.findJasperReportsBySql(Tools.processNull(ja.get("sql")), -1);	
				}else if (Tools.processNull(daoIndex).equals("4")){
				   s = BaseDaoManagerImpl.dao4.findJasperReportsBySql(Tools.processNull(ja.get("sql")), -1);
				}else if (Tools.processNull(daoIndex).equals("5")){
				   s = BaseDaoManagerImpl.dao5.findJasperReportsBySql(Tools.processNull(ja.get("sql")), -1);
				}else{
				   s = BaseDaoManagerImpl.dao.findJasperReportsBySql(Tools.processNull(ja.get("sql")), -1);
				}
			}
			
			// The compiled report is loaded from the web app's real path of the name that
			// JasperReportsTools.JasperReportsLastLocation gives for the report's file name.
			JasperReport report = (JasperReport)JRLoader.loadObject(this.getServletContext().getRealPath(JasperReportsTools.JasperReportsLastLocation(sys_Report.getFilename())));
			JasperPrint jasperPrint = null;
			List jasperPrinterlist = null;
			
			// There are three fill modes. With array rows, one print is made per map, each filled
			// with that map alone, so values in p are not passed. With query rows, one print runs
			// over entityList with p as parameters. Otherwise one print is made from p only. In
			// the earlier example, this gives a two-print list in which title is not a parameter.
			if (d!=null&&d.size()!=0){
				jasperPrinterlist = new ArrayList();	
				for (int i=0;i<d.size();i++){
					jasperPrinterlist.add(JasperFillManager.fillReport(report, (Map)d.get(i))); 
				}
		    }else if (s!=null&&s.size()!=0){
		    	// The rows are put on the action's value stack under entityList, where
		    	// ValueStackDataSource reads them by that name.
		    	ValueStack valueStack = this.getActionContext().getActionInvocation().getStack();
		        valueStack.setValue("entityList", s);  
				jasperPrint = JasperFillManager.fillReport(report, p, new ValueStackDataSource(valueStack, "entityList")); 
		    }else{
		        jasperPrint = JasperFillManager.fillReport(report, p);
		    }
			
			JRExporter pdfExporter = new JRPdfExporter();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			
			// The exporter input must match the fill mode: a print list for array rows, a single
			// print otherwise.
			if (d!=null&&d.size()!=0){
				 pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrinterlist);
			}else{
				 pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			}
			
		    pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM,byteStream);     
		    pdfExporter.exportReport();  
		    byte[] bt = byteStream.toByteArray(); 
		    // The PDF bytes go to the session under current_pdf, one slot per session, before
		    // toPdfIndex is returned.
		    this.getSession().setAttribute("current_pdf", bt);
		    this.reportBackUrl = Tools.processNull(returnUrl).equals("")?Tools.processNull(sys_Report.getReturn_Url()):Tools.processNull(returnUrl);
		}catch(Exception e){
			// Any failure, including a null report or malformed JSON content, surfaces as a
			// CommonException.
			throw new CommonException(e);
		}
		return "toPdfIndex";
	}
	
	/**
	 * 输出pdf report文件
	 * @param sys_Report
	 * @return
	 */
	public String reportMain(Sys_Report sys_Report){
		// The overloads differ only in DAO index 1 to 5 and in whether a return URL is given. An
		// empty returnUrl falls back to the report's stored URL.
		return reportMain_base(sys_Report,"","1");
	}
	
	/**
	 * 输出pdf report文件
	 * @param sys_Report
	 * @return
	 */
	public String reportMain2(Sys_Report sys_Report){
		return reportMain_base(sys_Report,"","2");
	}
	
	/**
	 * 输出pdf report文件
	 * @param sys_Report
	 * @return
	 */
	public String reportMain3(Sys_Report sys_Report){
		return reportMain_base(sys_Report,"","3");
	}
	
	/**
	 * 输出pdf report文件
	 * @param sys_Report
	 * @return
	 */
	public String reportMain4(Sys_Report sys_Report){
		return reportMain_base(sys_Report,"","4");
	}
	
	/**
	 * 输出pdf report文件
	 * @param sys_Report
	 * @return
	 */
	public String reportMain5(Sys_Report sys_Report){
		return reportMain_base(sys_Report,"","5");
	}
	
	/**
	 * 输出pdf report文件,允许独立制定返回地址
	 * @param sys_Report
	 * @param returnUrl
	 * @return
	 */
	public String reportMain(Sys_Report sys_Report,String returnUrl){
		return reportMain_base(sys_Report,returnUrl,"1");
	}
	
	
	/**
	 * 输出pdf report文件,允许独立制定返回地址
	 * @param sys_Report
	 * @param returnUrl
	 * @return
	 */
	public String reportMain2(Sys_Report sys_Report,String returnUrl){
		return reportMain_base(sys_Report,returnUrl,"2");
	}
	
	
	/**
	 * 输出pdf report文件,允许独立制定返回地址
	 * @param sys_Report
	 * @param returnUrl
	 * @return
	 */
	public String reportMain3(Sys_Report sys_Report,String returnUrl){
		return reportMain_base(sys_Report,returnUrl,"3");
	}
	
	
	/**
	 * 输出pdf report文件,允许独立制定返回地址
	 * @param sys_Report
	 * @param returnUrl
	 * @return
	 */
	public String reportMain4(Sys_Report sys_Report,String returnUrl){
		return reportMain_base(sys_Report,returnUrl,"4");
	}
	
	
	/**
	 * 输出pdf report文件,允许独立制定返回地址
	 * @param sys_Report
	 * @param returnUrl
	 * @return
	 */
	public String reportMain5(Sys_Report sys_Report,String returnUrl){
		return reportMain_base(sys_Report,returnUrl,"5");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @param daoIndex
	 * @return
	 */
	public String reportMain_base(Long actionNo,String returnUrl,String daoIndex){
		try {
			Sys_Report sys_Report = null;
			if (Tools.processNull(daoIndex).equals("2")){
				// Looks the report up by action_No through the DAO of the given index, then
				// renders it with that same index.
				sys_Report = (Sys_Report)BaseDaoManagerImpl.dao2.findOnlyRowByHql("from Sys_Report where action_No="+actionNo);
			}else if (Tools.processNull(daoIndex).equals("3")){
				sys_Report = (Sys_Report)BaseDaoManagerImpl.dao3.findOnlyRowByHql("from Sys_Report where action_No="+actionNo);
			}else if (Tools.processNull(daoIndex).equals("4")){
				sys_Report = (Sys_Report)BaseDaoManagerImpl.dao4.findOnlyRowByHql("from Sys_Report where action_No="+actionNo);
			}else if (Tools.processNull(daoIndex).equals("5")){
				sys_Report = (Sys_Report)BaseDaoManagerImpl.dao5.findOnlyRowByHql("from Sys_Report where action_No="+actionNo);
			}else{
				sys_Report = (Sys_Report)BaseDaoManagerImpl.dao.findOnlyRowByHql("from Sys_Report where action_No="+actionNo);
			}
			return reportMain_base(sys_Report,returnUrl,daoIndex);
		} catch (Exception e) {
			throw new CommonException(e);
		}
	}
	
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @return
	 */
	public String reportMain(Long actionNo,String returnUrl){
		return reportMain_base(actionNo,returnUrl,"1");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @return
	 */
	public String reportMain2(Long actionNo,String returnUrl){
		return reportMain_base(actionNo,returnUrl,"2");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @return
	 */
	public String reportMain3(Long actionNo,String returnUrl){
		return reportMain_base(actionNo,returnUrl,"3");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @return
	 */
	public String reportMain4(Long actionNo,String returnUrl){
		return reportMain_base(actionNo,returnUrl,"4");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @param returnUrl
	 * @return
	 */
	public String reportMain5(Long actionNo,String returnUrl){
		return reportMain_base(actionNo,returnUrl,"5");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @return
	 */
	public String reportMain(Long actionNo){
		return reportMain_base(actionNo,"","1");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @return
	 */
	public String reportMain2(Long actionNo){
		return reportMain_base(actionNo,"","2");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @return
	 */
	public String reportMain3(Long actionNo){
		return reportMain_base(actionNo,"","3");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @return
	 */
	public String reportMain4(Long actionNo){
		return reportMain_base(actionNo,"","4");
	}
	
	/**
	 * 输出pdf report文件
	 * @param actionNo
	 * @return
	 */
	public String reportMain5(Long actionNo){
		return reportMain_base(actionNo,"","5");
	}
	
	/**
	 * 发送消息到角色
	 * @param content
	 * @param role_Desc
	 */
	public void sendMessageToRole(String content,String role_Desc){
		// 单引号转义，防止SQL注入
		List roleUsers = BaseDaoManagerImpl.dao.findBySql("select t.oper_id from sys_oper_role t,sys_role r where t.role_id=r.role_id and r.role_desc='"+String.valueOf(role_Desc).replace("'", "''")+"'");
		// The query selects one column, so each row is cast to String. Every user found receives a
		// separate message, and a role with no users sends nothing.
		for (int i=0;i<roleUsers.size();i++){
			String oper_id = (String)roleUsers.get(i);
			this.sendMessageToUser(content, oper_id);
		}
	}
	
	/**
	 * 发送消息到角色
	 * @param content
	 * @param role_Desc
	 */
	public void sendMessageToRole(String content,String role_Desc,Date endtime){
		// 单引号转义，防止SQL注入
		List roleUsers = BaseDaoManagerImpl.dao.findBySql("select t.oper_id from sys_oper_role t,sys_role r where t.role_id=r.role_id and r.role_desc='"+String.valueOf(role_Desc).replace("'", "''")+"'");
		for (int i=0;i<roleUsers.size();i++){
			String oper_id = (String)roleUsers.get(i);
			this.sendMessageToUser(content, oper_id,endtime);
		}
	}
	
	public void sendMessageToUser(String content,String sendUser){
		// The creator is the session operator, so this needs a live request. Delivery is left to
		// MessageService.send.
		MessageEntity message = new MessageEntity();
		message.setContent(content);
		message.setCreateuser(this.getSys_Oper_Id());
		message.setSenduser(sendUser);
		MessageService.send(message);
	}
	
	public void sendMessageToUser(String content,String sendUser,Date endtime){
		// Same as the two-argument form, with an end time added.
		MessageEntity message = new MessageEntity();
		message.setContent(content);
		message.setCreateuser(this.getSys_Oper_Id());
		message.setSenduser(sendUser);
		message.setEndtime(endtime);
		MessageService.send(message);
	}
	
	/**
	 * 获取框架页面初始化的js代码
	 * @return
	 */
	public String getPageFrameInitJsSysCode(){
		try {
			// Built once and cached in a static field shared by all users. A failed query for one
			// DAO is swallowed, leaving that variable declared but unassigned while the others
			// still fill. Each active sys_code row, in ord_no order, becomes a six-string array,
			// for example db_sys_code[0] = ["T","Type","1","One","0","1"];.
			if (page_js_syscode==null){
				StringBuffer sb = new StringBuffer("var db_sys_code,db_sys_code2,db_sys_code3,db_sys_code4,db_sys_code5;"); 
				List sysCodeList = null;
				try{
					sysCodeList = BaseDaoManagerImpl.dao.findBySql("select t.code_type,t.type_name,t.code_value,t.code_name,t.code_state,t.ord_no from sys_code t where t.code_state=0 order by t.ord_no");
					// The array length is written first from the row count, and then each index is
					// filled.
					sb.append("db_sys_code = new Array("+sysCodeList.size()+");");
					for (int i=0;i<sysCodeList.size();i++){
			        	Object[] z = (Object[])sysCodeList.get(i);
			        	sb.append("db_sys_code["+i+"] = [\""+z[0]+"\",\""+z[1]+"\",\""+z[2]+"\",\""+z[3]+"\",\""+z[4]+"\",\""+z[5]+"\"];");
			        }
			    }catch(Exception e){}
				try{
					sysCodeList = BaseDaoManagerImpl.dao2.findBySql("select t.code_type,t.type_name,t.code_value,t.code_name,t.code_state,t.ord_no from sys_code t where t.code_state=0 order by t.ord_no");
					sb.append("db_sys_code2 = new Array("+sysCodeList.size()+");");
					for (int i=0;i<sysCodeList.size();i++){
			        	Object[] z = (Object[])sysCodeList.get(i);
			        	sb.append("db_sys_code2["+i+"] = [\""+z[0]+"\",\""+z[1]+"\",\""+z[2]+"\",\""+z[3]+"\",\""+z[4]+"\",\""+z[5]+"\"];");
			        }
			    }catch(Exception e){}
				try{
					sysCodeList = BaseDaoManagerImpl.dao3.findBySql("select t.code_type,t.type_name,t.code_value,t.code_name,t.code_state,t.ord_no from sys_code t where t.code_state=0 order by t.ord_no");
					sb.append("db_sys_code3 = new Array("+sysCodeList.size()+");");
					for (int i=0;i<sysCodeList.size();i++){
			        	Object[] z = (Object[])sysCodeList.get(i);
			        	sb.append("db_sys_code3["+i+"] = [\""+z[0]+"\",\""+z[1]+"\",\""+z[2]+"\",\""+z[3]+"\",\""+z[4]+"\",\""+z[5]+"\"];");
			        }
			    }catch(Exception e){}
				try{
					sysCodeList = BaseDaoManagerImpl.dao4.findBySql("select t.code_type,t.type_name,t.code_value,t.code_name,t.code_state,t.ord_no from sys_code t where t.code_state=0 order by t.ord_no");
					sb.append("db_sys_code4 = new Array("+sysCodeList.size()+");");
					for (int i=0;i<sysCodeList.size();i++){
			        	Object[] z = (Object[])sysCodeList.get(i);
			        	sb.append("db_sys_code4["+i+"] = [\""+z[0]+"\",\""+z[1]+"\",\""+z[2]+"\",\""+z[3]+"\",\""+z[4]+"\",\""+z[5]+"\"];");
			        }
			    }catch(Exception e){}
				try{
					sysCodeList = BaseDaoManagerImpl.dao5.findBySql("select t.code_type,t.type_name,t.code_value,t.code_name,t.code_state,t.ord_no from sys_code t where t.code_state=0 order by t.ord_no");
					sb.append("db_sys_code5 = new Array("+sysCodeList.size()+");");
					for (int i=0;i<sysCodeList.size();i++){
			        	Object[] z = (Object[])sysCodeList.get(i);
			        	sb.append("db_sys_code5["+i+"] = [\""+z[0]+"\",\""+z[1]+"\",\""+z[2]+"\",\""+z[3]+"\",\""+z[4]+"\",\""+z[5]+"\"];");
			        }
			    }catch(Exception e){}
			    page_js_syscode = sb.toString();
			}
			return page_js_syscode;
		}catch(Exception e){return null;}
	}
	
	/**
	 * 使用sql语句拿到select类并返回JsonArray对象
	 * @param sql 执行的sql语句
	 * @param DaoIndex DAO的索引
	 * @return
	 */
	public JSONArray findBySqlFromPage(String sql,String DaoIndex){
		try{
			String querySql = Tools.processNull(sql);
			String index = Tools.processNull(DaoIndex);
			List resultList = null;
			// The field is replaced before the query, so on failure it holds the new empty array
			// while the method returns null.
			this.jsonArray = new JSONArray();
			// Index 1, empty, or any value other than 2 to 5 runs on dao. Rows are copied into
			// jsonArray, which is also returned.
			if (!index.equals("1")){
				if (index.equals("2")){
					resultList = BaseDaoManagerImpl.dao2.findBySql(querySql);
				}else if (index.equals("3")){
					resultList = BaseDaoManagerImpl.dao3.findBySql(querySql);
				}else if (index.equals("4")){
					resultList = BaseDaoManagerImpl.dao4.findBySql(querySql);
				}else if (index.equals("5")){
					resultList = BaseDaoManagerImpl.dao5.findBySql(querySql);
				}else{
					resultList = BaseDaoManagerImpl.dao.findBySql(querySql);
				}
			}else{
				resultList = BaseDaoManagerImpl.dao.findBySql(querySql);
			}
			
			for (int i=0;i<resultList.size();i++){
				this.jsonArray.add(resultList.get(i));
			}
			
			return this.jsonArray;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 使用sql语句拿到select单值类并返回JsonObject对象
	 * @param sql 执行的sql语句
	 * @param DaoIndex DAO的索引
	 * @return
	 */
	public JSONObject getOnlyFieldBySql(String sql,String DaoIndex){
		try{
			String querySql = Tools.processNull(sql);
			String index = Tools.processNull(DaoIndex);
			Object onlyField = null;
			this.jsonObject = new JSONObject();
			if (!index.equals("1")){
				if (index.equals("2")){
					onlyField = BaseDaoManagerImpl.dao2.findOnlyFieldBySql(querySql);
				}else if (index.equals("3")){
					onlyField = BaseDaoManagerImpl.dao3.findOnlyFieldBySql(querySql);
				}else if (index.equals("4")){
					onlyField = BaseDaoManagerImpl.dao4.findOnlyFieldBySql(querySql);
				}else if (index.equals("5")){
					onlyField = BaseDaoManagerImpl.dao5.findOnlyFieldBySql(querySql);
				}else{
					onlyField = BaseDaoManagerImpl.dao.findOnlyFieldBySql(querySql);
				}
			}else{
				onlyField = BaseDaoManagerImpl.dao.findOnlyFieldBySql(querySql);
			}
			
			// The single value is wrapped under the key result.
			this.jsonObject.put("result", onlyField);
			return this.jsonObject;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 上传fileMap中从current开始的step个文件的线程
	 */
	class FtpUploadTask extends Thread {

		private String ftp_host;
		
		private int ftp_port;
		
		private String ftp_name;
		
		private String ftp_pwd;
		
		private Map fileMap;
		
		/**
		 * current and step mark the slice [current, current+step) of the map's key order.
		 */
		private int current;
		
		private int step;
		
		/**
		 * Written by the task thread in run and read by awaitResult after join, which makes the
		 * write visible.
		 */
		private boolean ok = true;

		public FtpUploadTask(String ftp_host, int ftp_port, String ftp_name,
				String ftp_pwd,Map fileMap,int current,int step) {
			super();
			this.ftp_host = ftp_host;
			this.ftp_port = ftp_port;
			this.ftp_name = ftp_name;
			this.ftp_pwd = ftp_pwd;
			
			this.fileMap = fileMap;
			this.current = current;
			this.step = step;
		}

		public void run() {
			try{
				Map partMap = new HashMap();
				// Walks the whole key set counting positions and copies the slice. Every task must
				// see the same key order, so fileMap must not change while the tasks run.
				Iterator it = this.fileMap.keySet().iterator();
				int index = 0;
				while(it.hasNext()){
					Object key = it.next();
					if (index>=this.current&&index<this.current+this.step){
						partMap.put(key, this.fileMap.get(key));
					}
					index++;
				}
				// A slice of more than 150 files takes the threaded path again. For example, 6000
				// files capped at 30 threads give slices of 200, and each slice is split into two
				// further threads of 100.
				ok = createFileToFtp(this.ftp_host, this.ftp_port, this.ftp_name, this.ftp_pwd, partMap);
			}catch(Exception e){
				e.printStackTrace();
				ok = false;
			}
		}

		/**
		 * 等待线程结束，返回"1"表示上传失败
		 */
		private String awaitResult() {
			try {
				// join waits for run to finish. 0 means success and 1 means failure, and an
				// interrupt while waiting becomes a CommonException.
				this.join();
				return ok?"0":"1";
			} catch (InterruptedException e) {
				throw new CommonException(e.toString());
			}
		}
	   
	}
	
}
