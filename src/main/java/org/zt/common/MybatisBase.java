/*
 * Serves as a base for Struts2 actions: it holds per-request state that pages post and read back,
 * and offers helpers for action methods to call. That state covers up to three independent paged
 * lists with their sort keys, selected ids, messages, and upload and download fields. Listing goes
 * through initPaginationSupport, which copies a PaginationSupport's items and pager HTML into the
 * matching entityList/psHtml pair, while getOrderBy turns the posted sort key and direction into
 * an order-by clause. Excel exports build a POI workbook in the workbook field, park it in the
 * session under the operator id plus "workbook" and return the "tomsexcel" result. Reports are
 * filled with JasperReports into session-held PDF bytes or passed to an HTML result. Static FTP
 * helpers write, rename and read files through sun.net.ftp, and error logging, query-code lookup
 * and messaging go through the shared dao and MessageService.
 */
package org.zt.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cnnct.entity.Sys_Action_Log;
import com.cnnct.entity.Sys_Err_Log;
import com.cnnct.entity.Sys_Report;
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
import org.zt.dao.PaginationSupport;
import org.zt.entity.MessageEntity;
import org.zt.message.MessageService;
import org.zt.mybatis.dao.BaseDaoImpl;
import org.zt.mybatis.dao.CommonDAO;
import org.zt.mybatis.dao.CommonDAOImpl;
import org.zt.tools.DateUtil;
import org.zt.tools.Tools;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

/**
 * Pages and actions reach the paging, selection and export fields through the public getters and
 * setters. Every instance fetches dao from Service when it is constructed, including the throwaway
 * instances made for threaded FTP uploads.
 */
public class MybatisBase  extends ActionSupport implements ServletContextAware{
	public HttpServletRequest request;
	public HttpServletResponse response;
	/**
	 * Result-name constants for JSON and JSONP responses; nothing in this class returns them.
	 */
	public static final String JSON = "tojson";
	public static final String JSONP = "tojsonp";

	//获取调用 
	public CommonDAO dao=(CommonDAO) Service.getService("dao");


	//页面消息
	protected String messages;
	/**
	 * Set to 1 by saveSysErrLog only after the error row was written; a failed log write leaves it
	 * unchanged.
	 */
	protected int messages_type;
	protected String messages_title;

	//下拉框选择的查询值
	protected String keyvalue="";
	//分页所需的查询字段  第二个
	protected String keyvalue2="";
	//分页所需的查询字段  第三个
	protected String keyvalue3="";

	//分页所需的对象  第一个
	protected List entityList=new ArrayList();
	//分页所需的对象  第二个
	protected List entityList2=new ArrayList();
	//分页所需的对象  第三个
	protected List entityList3=new ArrayList();

	//分页所需的起始位置引索
	protected Integer start=0;
	//分页所需的起始位置引索  第二个
	protected Integer start2=0;
	//分页所需的起始位置引索  第三个
	protected Integer start3=0;


	//默认分页数
	protected Integer pageSize=10;
	//第二个默认分页数
	protected Integer pageSize2=10;
	//第三个默认分页数
	protected Integer pageSize3=10;

	//分页时所需的对象
	protected String psHtml="";
	protected String psHtml2="";
	protected String psHtml3="";

	//查询时排序的key 和  value
	protected String orderbykey="";
	protected String orderbykey2="";
	protected String orderbykey3="";
	protected String orderbyvalue="";
	protected String orderbyvalue2="";
	protected String orderbyvalue3="";

	//编辑  查询  删除时所需的对象 
	protected String[] idstr ;
	//编辑  查询  删除时所需的对象2 
	protected String[] idstr2 ;
	//编辑  查询  删除时所需的对象3 
	protected String[] idstr3 ;
	//json 返回字符串
	public JSONObject jsonObject;
	public JSONArray jsonArray;

	//转成excel所需的strutsresultType名称
	protected boolean tomsexcel=false;
	//excel 文件对象
	public HSSFWorkbook workbook=null;
	//excel 文件名称
	public  String excelfilename="cardService";
	//上传的文件
	public File _WEBWORD_FILE;
	//上传的文件名
	public String _WEBWORD_FILE_NAME="";


	//验证码
	public BufferedImage image;

	//-------------------------打开excel 和 操作excel 专用变量-----------------------------------
	//打开的excel的地址
	protected String openexcelfilebyurl="";
	//打开的excel的查询sql
	protected String openexcelfilebysql="";
	//打开的excel的sheet名称
	protected String openexcelsheetname="";
	//打开的excel的列头的key组成的集合
	protected List openexcelheadkey=new ArrayList();
	//打开的excel是否只读
	protected boolean openexcelreadonly=true;
	//-------------------------------------------------------------------------

	//--------------------------文件下载专用变量-----------------------------
	//下载文件流 和 文件名
	protected InputStream downFileStream;
	/**
	 * Default name used by downloadfile when no name is posted; the setter passes any new name
	 * through Tools.strtoUTF8.
	 */
	protected String downFileName="card.txt";
	//--------------------------------------------------------------------------
	//--有些excel 定制行的高度----------------------
	public HashMap excelRowHeightMap=null;
	//--有些excel 定制列宽度----------------------
	public HashMap excelColumnWidthMap=null;
	//excel 冻结滚动行
	public int [] excleFreezePane=null;
	//------------report 专用属性-------------------
	//pdf
	public static String REPORT_PDF = "0";
	//html
	public static String REPORT_HTML = "1";
	//报表pdf内容
	public byte[] pdfbyte;
	//----------------------------
	private String reportHtmlTitle="";
	private  String reportHtmlUrl="";
	/**
	 * Where the report page leads back to: reportMain prefers its returnUrl argument and falls
	 * back to the Sys_Report row's return_Url. It has a getter but no setter.
	 */
	private String reportBackUrl="";


	//取得servletContext
	protected ServletContext getServletContext(){
		// setServletContext ignores the injected context, so the context is read from the current
		// Struts request context instead.
		return ServletActionContext.getServletContext();
	}



	//获得ActionContext。
	protected ActionContext getActionContext(){
		return ActionContext.getContext();
	}

	//获得pageContext。
	protected PageContext getPageContext(){
		return ServletActionContext.getPageContext();
	}

	//获得servletConfig。
	protected ServletConfig getServletConfig(){
		return ServletActionContext.getPageContext().getServletConfig();
	}

	//获得request。
	protected HttpServletRequest getRequest(){
		return ServletActionContext.getRequest();
	}

	//获得response
	protected HttpServletResponse getResponse(){
		return ServletActionContext.getResponse();
	}

	//获取httpsession。
	protected HttpSession getSession(){
		// getSession() with no argument creates a session when the request has none, so every
		// helper that keys data by operator id works on some session.
		return getRequest().getSession();
	}



	//设置servletContext对象 不做处理
	public void setServletContext(ServletContext context) {		
	}



	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}


	//get方法
	public byte[] getPdfbyte() {
		return pdfbyte;
	}
	
	//set方法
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


	//获取  workbook对象
	public HSSFWorkbook getWorkbook(){
		return workbook;
	}

	//获取excel 文件名
	public String getExcelfilename() {
		return excelfilename;
	}

	//设置excel 的文件名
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
		// A null page size becomes 30, not the field's default of 10; setPageSize2 and
		// setPageSize3 have no such fallback and store null.
		if(pageSize==null)pageSize=30;
		this.pageSize = pageSize;
	}

	public Integer getStart() {
		return start;
	}


	public void setStart(Integer start) {
		// A null start becomes 0, so later arithmetic never unboxes null; setStart2 and setStart3
		// do the same.
		if(start==null)start=0;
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

	public  void setIdstr(String[] idstr) {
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
		if(start2==null)start2=0;
		this.start2 = start2;
	}

	public Integer getStart3() {
		return start3;
	}

	public void setStart3(Integer start3) {
		if(start3==null)start3=0;
		this.start3 = start3;
	}

	//get set 提示消息
	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}
	//提示消息类型  1异常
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
	//分页所需的结果集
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
	//获得带有查询排序  的查询字符串
	public String getOrderByKeyvalue(){
		// Builds a query-string tail for pager links without URL-encoding: key name and value desc
		// give "&orderbykey=name&orderbyvalue=desc", and a null key appears as the text null.
		return "&orderbykey="+getOrderbykey()+"&orderbyvalue="+getOrderbyvalue();
	}
	//获得第二个带有查询排序  的查询方法
	public String getOrderByKeyvalue2(){
		return "&orderbykey2="+getOrderbykey2()+"&orderbyvalue2="+getOrderbyvalue2();
	}
	//获得第三个带有查询排序  的查询方法
	public String getOrderByKeyvalue3(){
		return "&orderbykey3="+getOrderbykey3()+"&orderbyvalue3="+getOrderbyvalue3();
	}
	//排序字段：列名（可带表别名），多个以逗号分隔
	private static final Pattern ORDER_BY_KEY_PATTERN=Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*)*$");
	//排序方向
	private static final Pattern ORDER_BY_VALUE_PATTERN=Pattern.compile("^(?i)(asc|desc)$");

	//拼接排序语句
	private static String buildOrderBy(String key,String value){
		// Returns a clause only for keys that match ORDER_BY_KEY_PATTERN (identifiers with dots,
		// comma lists), and appends the direction only when it is asc or desc in any case. Key "
		// t.name, id " with value "DESC" gives " order by t.name, id DESC". Value "up" gives "
		// order by t.name, id". A blank key or "name;x" gives "".
		String k=key==null?"":key.trim();
		String v=value==null?"":value.trim();
		if(k.equals("")||!ORDER_BY_KEY_PATTERN.matcher(k).matches())return "";
		if(!v.equals("")&&ORDER_BY_VALUE_PATTERN.matcher(v).matches())return " order by "+k+" "+v;
		else return " order by "+k;
	}
	//获得排序hql方法
	public String getOrderBy(){
		// The clause starts with a space so it can be appended straight to a query, and it is
		// empty when no valid key was posted.
		return buildOrderBy(orderbykey,orderbyvalue);
	}
	//获得排序hql方法
	public String getOrderBy2(){
		return buildOrderBy(orderbykey2,orderbyvalue2);
	}
	//获得排序hql方法
	public String getOrderBy3(){
		return buildOrderBy(orderbykey3,orderbyvalue3);
	}
	//获得编辑 id
	public String getEditId(){
		// Yields an id only when exactly one was selected; no selection or several selections give
		// "".
		if(idstr!=null&&idstr.length==1){
			return idstr[0];
		}else{
			return "";
		}
	}
	//获得选择 多个id
	public String[] getSelectId(){
		// getSelectId and getDeleteId both return the posted idstr array itself, which may be
		// null.
		return idstr;
	}
	//获得删除 多个id
	public String[] getDeleteId(){
		return idstr;
	}

	//----excel 定制行的高度------
	public HashMap getExcelRowHeightMap() {
		return excelRowHeightMap;
	}
	public void setExcelRowHeightMap(HashMap excelRowHeightMap) {
		this.excelRowHeightMap = excelRowHeightMap;
	}
	//exvel 冻结
	public void setExcelFreezePane(int colSplit,int rowSplit,int leftColumn,int topRow){
		// Stored in the order colSplit, rowSplit, leftColumn, topRow. downloadExcel hands this
		// array to CreateWorkBook, and it stays set on this action for later exports.
		excleFreezePane=new int []{colSplit,rowSplit,leftColumn,topRow};
	}

	//初始化分页数据
	protected void initPaginationSupport(PaginationSupport ps) {
		// Fills the first list and its pager HTML together; getHtml also receives the current sort
		// key and direction.
		entityList=ps.getItems();
		psHtml=ps.getHtml(getServletContext(),orderbykey,orderbyvalue);
	}
	//初始化第二个分页数据
	protected void initPaginationSupport2(PaginationSupport ps) {
		// Marks the pager as the second table (index 1) before rendering its HTML, and the third
		// overload uses 2; the first overload never sets an index.
		ps.setDatatable_index(1);
		entityList2=ps.getItems();
		psHtml2=ps.getHtml(getServletContext(),orderbykey2,orderbyvalue2);
	}
	//初始化第三个分页数据
	protected void initPaginationSupport3(PaginationSupport ps) {
		ps.setDatatable_index(2);
		entityList3=ps.getItems();
		psHtml3=ps.getHtml(getServletContext(),orderbykey3,orderbyvalue3);
	}

	//初始化分页数据
	protected void initPaginationSupport(List list) {
		// The List overloads replace only the rows and leave psHtml untouched, so HTML from an
		// earlier PaginationSupport call remains.
		this.entityList=list;
	}
	//初始化第二个分页数据
	protected void initPaginationSupport2(List list) {
		this.entityList2=list;
	}
	//初始化第三个分页数据
	protected void initPaginationSupport3(List list) {
		this.entityList3=list;
	}

	protected Sys_Action_Log getSys_Action_Log(){
		// Returns whatever was stored as the "Sys_Action_Log" request attribute earlier in this
		// request, or null if nothing was.
		return (Sys_Action_Log) getRequest().getAttribute("Sys_Action_Log");
	}

	protected String getLoginUserId(){
		// Reads the same "oper_Id" session attribute as getSys_Oper_Id.
		return Tools.processNull(getSession().getAttribute("oper_Id"));
	}

	//保存错误信息
	protected String saveSysErrLog(CommonException ce){
		try{
			// Builds the row from sequence SEQ_ERR_NO, the session operator and the client
			// address. The err_Time set here is not written, because the insert uses the database
			// clock.
			Sys_Err_Log sys_Err_Log=new Sys_Err_Log();
			sys_Err_Log.setErr_No(new Long(dao.getSequenceByName("SEQ_ERR_NO")));
			sys_Err_Log.setOper_Id(getLoginUserId());
			sys_Err_Log.setMessage(ce.getMessage());
			// Messages longer than 255 characters are cut: a 300-character message keeps
			// characters 0 to 254.
			if(Tools.processNull(ce.getMessage()).length()>255){
				sys_Err_Log.setMessage(Tools.processNull(ce.getMessage()).substring(0, 255));
			}
			sys_Err_Log.setErr_Time(DateUtil.getNowTimestamp());
			sys_Err_Log.setIp(getRequest().getRemoteAddr());
			sys_Err_Log.setErr_Type(Tools.processNull(ce.getErrorCode()));
			saveSysErrLog(sys_Err_Log);
		}catch(Exception e){
			// If the sequence, session or insert fails, the message is still returned but
			// messages_type keeps its old value.
			return Tools.processNull(ce.getMessage());
		}
		messages_type=1;
		return ce.getMessage();
	}
	//保存错误信息
	protected String saveSysErrLog(Exception e){
		try{
			Sys_Err_Log sys_Err_Log=new Sys_Err_Log();
			sys_Err_Log.setErr_No(new Long(dao.getSequenceByName("SEQ_ERR_NO")));
			sys_Err_Log.setOper_Id(getLoginUserId());
			// A CommonException keeps its message; any other exception is stored as toString(),
			// which starts with its class name.
			sys_Err_Log.setMessage(e instanceof CommonException ? ((CommonException)e).getMessage() :Tools.processNull(e.toString()));
			// The length test and the cut use getMessage(). So a non-CommonException whose message
			// exceeds 255 characters is stored as its cut message, without the class name.
			if(Tools.processNull(e.getMessage()).length()>255){
				sys_Err_Log.setMessage(Tools.processNull(e.getMessage()).substring(0, 255));
			}
			sys_Err_Log.setErr_Time(DateUtil.getNowTimestamp());
			sys_Err_Log.setIp(getRequest().getRemoteAddr());
			// The error type is the CommonException's error code, or "0" for every other
			// exception.
			sys_Err_Log.setErr_Type(e instanceof CommonException ? Tools.processNull(((CommonException)e).getErrorCode())+"" :"0");
			saveSysErrLog(sys_Err_Log);
		}catch(Exception e2){
			// On a logging failure the returned text mirrors what would have been stored: the
			// message for a CommonException, toString() otherwise. On success getMessage() is
			// returned instead.
			if( e instanceof CommonException ){
				return Tools.processNull(((CommonException)e).getMessage());
			}else{
				return Tools.processNull(e.toString());
			}
		}
		messages_type=1;
		return e.getMessage();
	}

	//转义sql字符串中的单引号
	private static String escapeSql(Object value){
		// Doubles single quotes so the value stays inside one SQL literal: O'Neil becomes O''Neil.
		// A null becomes the text null because of String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	//保存错误信息
	protected void saveSysErrLog(Sys_Err_Log sys_Err_Log){
		//将错误记录在日志表中
		if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_ORACLE)){
			// Only the Oracle, MySQL and DB2 settings write a row; any other DATEBASE_CURRENTLY
			// value writes nothing. The three inserts differ only in the current-time expression,
			// and err_No goes in unquoted as a number.
			dao.doSql("insert into Sys_Err_Log(err_No,oper_Id,message,err_Time,ip,err_Type)values("+sys_Err_Log.getErr_No()+",'"+escapeSql(sys_Err_Log.getOper_Id())+"','"+escapeSql(sys_Err_Log.getMessage())+"',sysdate,'"+escapeSql(sys_Err_Log.getIp())+"','"+escapeSql(sys_Err_Log.getErr_Type())+"')");
		}else if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_MYSQL)){
			dao.doSql("insert into Sys_Err_Log(err_No,oper_Id,message,err_Time,ip,err_Type)values("+sys_Err_Log.getErr_No()+",'"+escapeSql(sys_Err_Log.getOper_Id())+"','"+escapeSql(sys_Err_Log.getMessage())+"',now(),'"+escapeSql(sys_Err_Log.getIp())+"','"+escapeSql(sys_Err_Log.getErr_Type())+"')");
		}else if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_DB2)){
			dao.doSql("insert into Sys_Err_Log(err_No,oper_Id,message,err_Time,ip,err_Type)values("+sys_Err_Log.getErr_No()+",'"+escapeSql(sys_Err_Log.getOper_Id())+"','"+escapeSql(sys_Err_Log.getMessage())+"',current timestamp,'"+escapeSql(sys_Err_Log.getIp())+"','"+escapeSql(sys_Err_Log.getErr_Type())+"')");
		}
	}

	//下载excel文件
	protected String downloadExcel(HSSFWorkbook workbook ){
		// Parks the workbook in the session under operator id plus "workbook", so operator A01
		// gives A01workbook. A later export by the same operator in the same session overwrites
		// it.
		getSession().setAttribute(getSys_Oper_Id()+"workbook", workbook);
		return "tomsexcel";
	}
	//下载excel文件
	protected String downloadExcel(HSSFWorkbook workbook ,String fileName){
		getSession().setAttribute(getSys_Oper_Id()+"workbook", workbook);
		try{
			// The name is URL-encoded into excelfilename. An encoding failure is swallowed and the
			// previous file name stays.
			if(!Tools.processNull(fileName).equals(""))setExcelfilename(URLEncoder.encode(fileName,"UTF-8"));
		}catch(Exception e){;}
		return "tomsexcel";
	}
	//根据excel文件下载
	protected String downloadExcel(File file){
		try{			
			// Reads the file as an HSSF (.xls) workbook; any read or parse failure becomes a
			// CommonException carrying the cause's message.
			getSession().setAttribute(getSys_Oper_Id()+"workbook", new HSSFWorkbook(new FileInputStream(file)));			
		}catch(Exception e){
			throw new CommonException("生成Excel文件流发生错误："+e.getMessage());
		}
		return "tomsexcel";
	}
	//根据excel文件下载
	protected String downloadExcel(File file,String fileName){
		try{			
			getSession().setAttribute(getSys_Oper_Id()+"workbook", new HSSFWorkbook(new FileInputStream(file)));
			if(!Tools.processNull(fileName).equals(""))setExcelfilename(URLEncoder.encode(fileName,"UTF-8"));
		}catch(Exception e){
			throw new CommonException("生成Excel文件流发生错误："+e.getMessage());
		}
		return "tomsexcel";
	}

	//下载excel文件只带内容
	protected String downloadExcel(List fieldList ){
		// The shorter overloads fill missing arguments with "" or null and all end in the
		// synchronized six-argument version. The overload that takes one sheet name also uses it
		// as the file name.
		return downloadExcel(fieldList,"","");
	}
	//下载excel文件只带内容
	protected String downloadExcel(List fieldList ,String	sheetName){
		return downloadExcel(fieldList, sheetName,sheetName);
	}

	//下载excel文件只带内容
	protected String downloadExcel(List fieldList,String sheetName,String headinfo){
		return  downloadExcel(fieldList, sheetName, headinfo, null);
	}
	//下载excel文件  带合并单元格
	protected String downloadExcel(List fieldList,String sheetName,String headinfo,List mergedRegions){
		return  downloadExcel(fieldList, sheetName, headinfo, mergedRegions, null);
	}
	//下载excel文件  带合并单元格和单元格样式
	protected String downloadExcel(List fieldList,String sheetName,String headinfo,List mergedRegions,List cellStyles ){
		return  downloadExcel(fieldList, sheetName, headinfo, mergedRegions, cellStyles,null);
	}
	//下载excel文件  headinfo 作为文件名
	protected synchronized String downloadExcel(List fieldList,String sheetName,String headinfo,List mergedRegions,List cellStyles,List pictures ){
		try{			
			// A non-empty headinfo becomes the URL-encoded download name, so "report 1" becomes
			// report+1; an empty one keeps the current excelfilename.
			if(!Tools.processNull(headinfo).equals("")){
				setExcelfilename(URLEncoder.encode(headinfo,"UTF-8"));
			}
			if(excleFreezePane!=null){
				// The freeze settings go into a static field of CreateWorkBook that every caller
				// shares. A null excleFreezePane leaves whatever value that field already holds.
				CreateWorkBook.excleFreezePane=excleFreezePane;
			}

			// The extended builder is used as soon as either size map is set. The workbook field
			// is passed in, so fonts and styles obtained earlier from getHSSFFont or
			// getHSSFCellStyle belong to the workbook being built.
			if(excelRowHeightMap==null && excelColumnWidthMap==null){
				workbook=CreateWorkBook.getWorkBook(workbook, fieldList, sheetName,mergedRegions,cellStyles,pictures);
			}else{
				workbook=CreateWorkBook.getWorkBook(workbook, fieldList, sheetName,mergedRegions,cellStyles,pictures,excelRowHeightMap,excelColumnWidthMap);
			}
			//按当前操作员保存到session
			getSession().setAttribute(getSys_Oper_Id()+"workbook", workbook);
			// Clearing the field makes the next getHSSFFont or getHSSFCellStyle start a fresh
			// workbook instead of reusing the one just exported.
			workbook=null;
		}catch(Exception e){
			throw new CommonException(e);
		}
		return "tomsexcel";
	}

	protected HSSFFont getHSSFFont(){
		// Creates the scratch workbook on first use. Call these before downloadExcel so the font
		// or style belongs to the workbook it will build.
		if(workbook==null)workbook=new HSSFWorkbook();
		return workbook.createFont();
	}

	protected HSSFCellStyle getHSSFCellStyle(){
		if(workbook==null)workbook=new HSSFWorkbook();
		return workbook.createCellStyle();
	}

	//创建到服务器excel 文件
	public boolean createExcelToServers(String fileUrl){
		try{		
			// Writes the workbook field, so a workbook must already be there. Any failure,
			// including a null workbook or a bad path, returns false rather than throwing.
			FileOutputStream fout=new FileOutputStream( fileUrl);
			workbook.write(fout);
			fout.flush();
			fout.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	//创建到服务器excel 文件
	public static boolean createExcelToServers(HSSFWorkbook workbook,String fileUrl){
		try{		
			FileOutputStream fout=new FileOutputStream( fileUrl);
			workbook.write(fout);
			fout.flush();
			fout.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	//在ftp服务器逐级创建目录：每一级各发一条MKD（已有的那几级回复失败，不影响），缺几级都能建成
	static void makeFtpDirs(FtpClient ftpClient,String path) throws IOException{
		// Collects every ancestor from the path up to the root, adding each at the front, so MKD
		// goes shallowest first. /data/out/x gives /data, /data/out, /data/out/x, and the walk
		// stops at / because its name is empty. A relative a/b gives a, a/b.
		LinkedList dirs=new LinkedList();
		for(File dir=new File(path);dir!=null && !dir.getName().equals("");dir=dir.getParentFile()){
			dirs.addFirst(dir.getPath());
		}
		for(int i=0;i<dirs.size();i++){
			// Server replies are not read, so an MKD refused because the directory exists is
			// ignored, like any other refusal.
			ftpClient.sendServer("MKD " + dirs.get(i)+"\r\n");
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public boolean createExcelToFtp (String ip ,int port, String username, String password,String fileUrl){
		FtpClient ftpClient=null;
		TelnetOutputStream fout=null;
		try{
			// Each call opens its own connection, logs in, starts at / and switches to binary so
			// the workbook bytes are sent unchanged.
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			// A fileUrl with no directory part has no parent, so this throws and the method
			// returns false.
			String mfile=new File(fileUrl).getParentFile().getPath();
			try{
				// Any cd failure is taken to mean the directory is missing and triggers
				// makeFtpDirs. The cd back to / makes put resolve fileUrl from the root.
				ftpClient.cd(mfile);
			}catch(Exception e){
				makeFtpDirs(ftpClient,mfile);
			}
			ftpClient.cd("/");
			fout=ftpClient.put(fileUrl);
			workbook.write(fout);
			fout.close();
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			try{
				// On failure only the data stream is closed here; the control connection is left
				// as it is.
				if(fout!=null)fout.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public static boolean createExcelToFtp (String ip ,int port, String username, String password,String fileUrl,HSSFWorkbook workbook){
		FtpClient ftpClient=null;
		TelnetOutputStream fout=null;
		try{
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			String mfile=new File(fileUrl).getParentFile().getPath();
			try{
				ftpClient.cd(mfile);
			}catch(Exception e){
				makeFtpDirs(ftpClient,mfile);
			}
			ftpClient.cd("/");
			fout=ftpClient.put(fileUrl);
			workbook.write(fout);
			fout.close();
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			try{
				if(fout!=null)fout.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public static boolean createFileToFtp (String ip ,int port, String username, String password,String fileUrl,byte[] content){
		FtpClient ftpClient=null;
		TelnetOutputStream fout=null;
		try{	
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			String mfile=new File(fileUrl).getParentFile().getPath();
			try{
				ftpClient.cd(mfile);
			}catch(Exception e){
				makeFtpDirs(ftpClient,mfile);
			}
			ftpClient.cd("/");
			fout=ftpClient.put(fileUrl);
			fout.write(content);
			fout.close();
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			try{
				if(fout!=null)fout.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public static boolean createFileToFtp (String ip ,int port, String username, String password,String fileUrl,String content){
		FtpClient ftpClient=null;
		TelnetOutputStream fout=null;
		try{	
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			String mfile=new File(fileUrl).getParentFile().getPath();
			try{
				ftpClient.cd(mfile);
			}catch(Exception e){
				makeFtpDirs(ftpClient,mfile);
			}
			ftpClient.cd("/");
			fout=ftpClient.put(fileUrl);			
			// Text content is sent as GBK bytes; the byte[] overload writes its content unchanged.
			fout.write(content.getBytes("GBK"));
			fout.close();
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			try{
				if(fout!=null)fout.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public static boolean createFileToFtp (String ip ,int port, String username, String password,Map fileMap,int threadCount){
		try{
			// Reached from the map overload when more than 150 files are queued, and each upload
			// task gets its own fresh MybatisBase.
			if(fileMap==null){
				return false;
			}
			int fileCurrentIndex=0;
			// Each task takes threadMaxCount files from its offset, and tasks start until the
			// offset reaches the map size. 151 files over 2 threads give 75 per task and offsets
			// 0, 75 and 150, so three tasks run. 4600 files over 30 threads give 153 per task and
			// 31 tasks, the last at 4590.
			int threadMaxCount=fileMap.size()/threadCount;//每个线程写文件数
			List<MybatisFtpUploadTask> muList=new ArrayList<MybatisFtpUploadTask>();
			MybatisFtpUploadTask mu=null;
			do{
				mu=new MybatisFtpUploadTask(new MybatisBase(),ip ,port, username, password,fileMap,fileCurrentIndex,threadMaxCount);
				muList.add(mu);
				mu.start();
				fileCurrentIndex+=threadMaxCount;
			}while(fileCurrentIndex<fileMap.size());
			for(int i=0;i<muList.size();i++){
				MybatisFtpUploadTask mu2=muList.get(i);
				// Waits on the tasks in start order; the first result of "1" makes the method
				// return false without waiting for the rest.
				if(mu2.awaitResult().equals("1")  ){
					return false;
				}
			}
			//执行验证工作
			Iterator it=fileMap.keySet().iterator();
			// Verification runs only when all keys share one parent directory. Files spread over
			// several directories return true on the tasks' results alone.
			String cdDir="";
			boolean isOneDir=true;
			while(it.hasNext()){
				String fileUrl=Tools.processNull(it.next());
				String mfile=new File(fileUrl).getParentFile().getPath();
				if(cdDir.equals("")){
					cdDir=mfile;
				}else if(!cdDir.equals(Tools.processNull(mfile))){
					isOneDir=false;
					break;
				}
			}
			//一个目录通过ftp 验证 全目录是否写入成功	
			if(isOneDir){
				FtpClient ftpClient=new FtpClient(ip ,port );
				ftpClient.login(username, password);
				ftpClient.cd("/");
				ftpClient.binary();

				// Lists the shared directory and removes each listed file from fileMap, so the
				// caller's map loses every entry the server reports. Entries left over mean some
				// uploads are missing, and the method returns false.
				DataInputStream d=new DataInputStream(ftpClient.nameList(cdDir));
				String fromFile="";
				if(!cdDir.equals("")){
					fromFile=Tools.processNull(fileMap.keySet().iterator().next());
					fromFile=fromFile.substring(0,fromFile.lastIndexOf("/")+1);
				}
				String line2;
				while((line2 = d.readLine()) != null){
					String line = line2.substring(line2.lastIndexOf("/")+1,line2.length());
					// Listed names are turned back into ISO-8859-1 bytes and re-read as GBK, so
					// non-ASCII names can match the keys.
					line=new String(line.getBytes("ISO-8859-1"),"GBK");
					if(fromFile.equals("")){
						fileMap.remove(line);
					}else{
						fileMap.remove(fromFile+line);
					}					
				}
				ftpClient.closeServer();
				if(fileMap.size()>0){
					throw new Exception(	"当前一部分写文件失败");
				}

			}

			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	//创建到ftp服务器创建目录  返回true false
	public static boolean createFileToFtp (String ip ,int port, String username, String password,Map fileMap){
		FtpClient ftpClient=null;
		TelnetOutputStream fout=null;
		try{	
			if(fileMap==null){
				return false;
			}
			// Above 150 files the work is split into ceil(size/150) threads, capped at 30. 301
			// files give 3 threads; 10000 files would give 67 and are capped at 30.
			if(fileMap.size()>150){
				int threadCount=fileMap.size()%150>0 ? (fileMap.size()/150+1) : fileMap.size()/150;
				if(threadCount>30){
					threadCount=30;
				}
				return createFileToFtp(ip ,port, username, password,fileMap,threadCount);
			}
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			Iterator it=fileMap.keySet().iterator();
			while(it.hasNext()){
				String fileUrl=Tools.processNull(it.next());
				// Each file gets its own directory check and put on the one connection. One error
				// stops the loop and returns false, with the earlier files already sent.
				String mfile=new File(fileUrl).getParentFile().getPath();
				try{
					ftpClient.cd(mfile);
				}catch(Exception e){
					makeFtpDirs(ftpClient,mfile);
				}
				ftpClient.cd("/");
				fout=ftpClient.put(fileUrl);	
				// Strings go out as GBK bytes and byte arrays unchanged; a value of any other type
				// leaves an empty file on the server.
				if(fileMap.get(fileUrl) instanceof String ){
					fout.write(	((String)fileMap.get(fileUrl)).getBytes("GBK"));
				}else if(fileMap.get(fileUrl) instanceof byte[] ){
					fout.write((byte[])fileMap.get(fileUrl));
				}
				fout.close();
			}
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			try{
				if(fout!=null)fout.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			try{
				// Unlike the single-file helpers, this one also closes the control connection on
				// failure.
				if(ftpClient!=null)ftpClient.closeServer();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	
	//重命名ftp文件
	public static boolean reNameInFtp (String ip ,int port, String username, String password,String oldName,String newName){
		FtpClient ftpClient=null;		
		try{
			ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			ftpClient.binary();
			// The directory of newName is created if missing, so a rename can move a file into a
			// new directory.
			String mfile=new File(newName).getParentFile().getPath();
			try{
				ftpClient.cd(mfile);
			}catch(Exception e){
				makeFtpDirs(ftpClient,mfile);
			}
			ftpClient.cd("/");
			ftpClient.rename(oldName, newName);
			ftpClient.closeServer();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	//重命名ftp文件
	public static boolean reNameInFtp (String ip ,int port, String username, String password,Map fileNameMap){
		FtpClient ftpClient=null;
			try{
				ftpClient=new FtpClient(ip ,port );
				ftpClient.login(username, password);
				ftpClient.cd("/");
				ftpClient.binary();
				// A null map is rejected only after logging in. Each entry renames its key to its
				// value, and the first failing rename stops the loop, keeping the earlier renames.
				if(fileNameMap==null)return false;
				Iterator it=fileNameMap.keySet().iterator();
				while(it.hasNext()){
					String oldName=Tools.processNull(it.next());
					String newName=Tools.processNull(fileNameMap.get(oldName));
					String mfile=new File(newName).getParentFile().getPath();
					try{
						ftpClient.cd(mfile);
					}catch(Exception e){
						makeFtpDirs(ftpClient,mfile);
					}
					ftpClient.cd("/");
					ftpClient.rename(oldName, newName);
				}
				ftpClient.closeServer();
			return true;
			}catch(Exception e){
			return false;
		}
	}

	//读取ftp上的txt文件内容
	public static String readTxtFromFtp (String ip ,int port, String username, String password,String file)  {
		try{
			FtpClient ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			TelnetInputStream telnetInputStream=ftpClient.get(file);
			// Decodes the file as GBK and ends every line, including the last, with CRLF; an empty
			// file gives "". Unlike the writers, no binary mode is set.
			BufferedReader breader = new BufferedReader(new InputStreamReader(telnetInputStream, "GBK"));
			String line = breader.readLine();
			StringBuffer result = new StringBuffer();
			while (line != null) {
				result.append(line+"\r\n");
				line = breader.readLine();
			}
			ftpClient.closeServer();
			return result.toString();
		}catch(Exception e){
			throw new CommonException("读取txt文件发生错误："+e.getMessage());
		}
	}

	//用于读取ftp某个路径下的全部txt内容
	public static  Map readDirTxtFromFtp (String ip ,int port, String username, String password,String dir){
		try{
			Map<String,String> map=new HashMap<String,String>();
			FtpClient ftpClient=new FtpClient(ip ,port );
			ftpClient.login(username, password);
			ftpClient.cd("/");
			// Fetches every name the server lists under dir and keys the result by bare file name,
			// without the directory. Each body is decoded as GBK with CRLF line ends.
			DataInputStream d=new DataInputStream(ftpClient.nameList(dir));
			String line2;
			while((line2 = d.readLine()) != null){
				String line = line2.substring(line2.lastIndexOf("/")+1,line2.length());
				// Names are re-read from ISO-8859-1 as GBK before being used both as the map key
				// and in the download path.
				line=new String(line.getBytes("ISO-8859-1"),"GBK");
				TelnetInputStream telnetInputStream=ftpClient.get(dir+"/"+line);
				BufferedReader breader = new BufferedReader(new InputStreamReader(telnetInputStream, "GBK"));
				String line3 = breader.readLine();
				StringBuffer result = new StringBuffer();
				while (line3 != null) {
					result.append(line3+"\r\n");
					line3 = breader.readLine();
				}
				map.put(line, result.toString());
			}
			ftpClient.closeServer();
			return map;
		}catch(Exception e){
			throw new CommonException("读取"+dir+"目录下的文件发生错误："+e.getMessage());	
		}
	}

	//返回 请求输入流的内容
	public String getInputStreamToString() {
		try{
			StringBuffer result=new StringBuffer("");
			HttpServletRequest req= getRequest();
			// Reads the raw request body as UTF-8. readLine drops line breaks, so a body of two
			// lines a and b comes back as ab. The servlet body stream can be consumed only once
			// per request.
			BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream(),"UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
			return result.toString();
		}catch(Exception ex){
			throw new CommonException("获取客户端输入流发生错误："+ex.getMessage());
		}
	}	


	//返回数据库 当前时间
	public java.util.Date getDateBaseTime(){
		// These three time helpers take the time from the database through dao, not from the
		// application server clock.
		return dao.getDateBaseTime();
	}

	//返回数据库 当前日期
	public java.util.Date getDateBaseDate(){
		return dao.getDateBaseDate();
	}

	//返回数据库 当前时间  按指定格式
	public String getDateBaseTimeStr(String pattern){
		return dao.getDateBaseTimeStr(pattern);
	}


	//获取当前上传的文件
	public File get_WEBWORD_FILE() {
		return _WEBWORD_FILE;
	}

	public void set_WEBWORD_FILE(File _WEBWORD_FILE) {
		this._WEBWORD_FILE = _WEBWORD_FILE;
	}

	//获取当前上传的文件名
	public String get_WEBWORD_FILE_NAME() {
		return _WEBWORD_FILE_NAME;
	}

	public void set_WEBWORD_FILE_NAME(String _WEBWORD_FILE_NAME) {
		this._WEBWORD_FILE_NAME = _WEBWORD_FILE_NAME;
	}
	//--------------打开文件用的属性------------
	//打开的excel的地址
	public String getOpenexcelfilebyurl() {
		return openexcelfilebyurl;
	}
	public void setOpenexcelfilebyurl(String openexcelfilebyurl) {
		this.openexcelfilebyurl = openexcelfilebyurl;
	}

	///////打开的excel的查询sql/////////////////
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
			// The stored name goes through Tools.UTF8tostr and back through the setter before the
			// path is built.
			setDownFileName(Tools.UTF8tostr(downFileName));
			//文件名走出 /download/ 目录（如 ../WEB-INF/web.xml）时不读
			String path="/download/"+Tools.UTF8tostr(downFileName);
			// Path.startsWith compares whole name elements. /download/a.txt passes, while
			// /download/../WEB-INF/web.xml normalizes to /WEB-INF/web.xml and fails, leaving the
			// stream null.
			setDownFileStream(Paths.get(path.replace('\\', '/')).normalize().startsWith("/download")?ServletActionContext.getServletContext().getResourceAsStream(path):null);
		}catch(Exception e){
			// Errors are only printed; "filestream" is returned either way, with whatever stream
			// was last set.
			e.printStackTrace();
		}
		return "filestream";
	}

	//获取当前菜单顶头标题
	public String getTopfunctiontitle(){
		// The function lookups match the request URI against the table held in
		// CommonManagerImpl.sysfunc; getCurrentThirdFuncId asks for level 3.
		return TopFcuntionTitleTools.getTopTitle(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}
	
	//获取当前功能号
	public String getCurrentFuncId(){
		return TopFcuntionTitleTools.getCurrentFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}
	
	//获取当前功能号的parent_id
	public String getParentFuncId(){
		return TopFcuntionTitleTools.getParentFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc);
	}

	//获取当前三级菜单功能id
	public String getCurrentThirdFuncId(){
		return TopFcuntionTitleTools.getFuncId(getRequest().getRequestURI(),CommonManagerImpl.sysfunc,3);
	}
	//获取当前三级菜单查询函数
	public String getCurrentThirdQueryTrcode(){
		return getQueryTrcodeByFuncId(getCurrentThirdFuncId());
	}
	
	//功能与查询交易关联表
	private static volatile Map queryTrcodeMap=null;
	public String getQueryTrcodeByFuncId(String funcId){
		// Loads sys_query_trcode on first use into a static map from func_id to search_trcode and
		// never reloads it. Table changes are not seen while the class stays loaded. Concurrent
		// first calls may each run the query, and each publishes a complete map.
		if(queryTrcodeMap==null){
			//先填满再发布，别的线程看不到半空的表
			Map map=new HashMap();
			List queryTrcodeList=dao.findBySql("select func_id,search_trcode from sys_query_trcode");
			if(queryTrcodeList!=null && queryTrcodeList.size()>0){
				for(int i=0;i<queryTrcodeList.size();i++){
					Object[] cobj=(Object[]) queryTrcodeList.get(i);
					map.put(Tools.processNull(cobj[0]), Tools.processNull(cobj[1]));
				}
			}
			queryTrcodeMap=map;
		}
		if(queryTrcodeMap.containsKey(funcId)){
			return (String) queryTrcodeMap.get(funcId);
		}
		// An unknown function id gives "".
		return "";		
	}
	
	//获取当前功能的查询交易码
	public String getCurrentQueryTrcode(){
		if(queryTrcodeMap==null){
			//先填满再发布，别的线程看不到半空的表
			Map map=new HashMap();
			List queryTrcodeList=dao.findBySql("select func_id,search_trcode from sys_query_trcode");
			if(queryTrcodeList!=null && queryTrcodeList.size()>0){
				for(int i=0;i<queryTrcodeList.size();i++){
					Object[] cobj=(Object[]) queryTrcodeList.get(i);
					map.put(Tools.processNull(cobj[0]), Tools.processNull(cobj[1]));
				}
			}
			queryTrcodeMap=map;
		}
		// Shares the cache with getQueryTrcodeByFuncId but keys it by the function id derived from
		// the request URI.
		if(queryTrcodeMap.containsKey(getCurrentFuncId())){
			return (String) queryTrcodeMap.get(getCurrentFuncId());
		}
		return "";
	}
	

	//获取当前操作用户号
	public String getSys_Oper_Id(){
		// This session operator id prefixes the workbook session key and becomes createuser on
		// sent messages.
		return Tools.processNull(getSession().getAttribute("oper_Id"));
	}

	//报表引擎入口
	public String reportMain(Sys_Report sysreport){
		return reportMain(sysreport,"");
	}
	
	//报表引擎入口
	public String reportMain(Sys_Report sysreport,String returnUrl){
		try{
			// Content must parse as a JSON object. Every format other than "1", including
			// REPORT_PDF "0", takes the PDF path.
			JSONObject jsonobj=JSONObject.parseObject(sysreport.getContent());
			// HTML reports are not filled here: title, template name and back URL go to the
			// "toHtmlReport" result, with the parsed JSON in jsonObject.
			if(Tools.processNull(sysreport.getFormat()).equals(REPORT_HTML) ){
				reportHtmlTitle=Tools.processNull(sysreport.getRp_Titile());
				reportHtmlUrl=Tools.processNull(sysreport.getFilename());
				reportBackUrl= Tools.processNull(returnUrl).equals("")?Tools.processNull(sysreport.getReturn_Url()):Tools.processNull(returnUrl);
				this.jsonObject=jsonobj;
				return "toHtmlReport";
			}

			Map map=null;
			List jsonList=null,sqlList=null;
			Iterator it = jsonobj.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				// Each top-level array yields one parameter map per element, keeping only that
				// element's non-array fields, while scalars go into the shared map.
				// {"title":"X","rows":[{"a":1},{"a":2}]} gives two prints with parameters {a=1}
				// and {a=2}, and title is not passed to them.
				if(jsonobj.get(key) instanceof JSONArray){
					JSONArray jsonArr=jsonobj.getJSONArray(key);
					if(jsonList==null)jsonList=new ArrayList();
					for(int i=0;i<jsonArr.size();i++){
						JSONObject jsonObjcurret=jsonArr.getJSONObject(i);
						Map map2=new HashMap();
						Iterator it2=jsonObjcurret.keySet().iterator();
						while (it2.hasNext()) {
							String key2 = it2.next().toString();
							if(!(jsonObjcurret.get(key2) instanceof JSONArray)){
								map2.put(key2, jsonObjcurret.get(key2));
							}
						}
						jsonList.add(map2);
					}
				}else{
					if(map==null)map=new HashMap();
					map.put(key, jsonobj.get(key));
				}
			}
			// A top-level sql key overrides any arrays: the arrays are dropped and rows come from
			// findJasperReportsBySql(sql, -1).
			if(map!=null && map.containsKey("sql")){
				jsonList=null;
				sqlList=dao.findJasperReportsBySql(Tools.processNull(jsonobj.get("sql")),-1);
			}
			// The compiled template is found by passing the Sys_Report filename through
			// JasperReportsTools and the servlet context's real path.
			JasperReport jasperReport=(JasperReport)JRLoader.loadObject(getServletContext().getRealPath(JasperReportsTools.JasperReportsLastLocation(sysreport.getFilename())));			
			JasperPrint print=null;
			List printList=null;
			if(jsonList!=null && jsonList.size()!=0){
				printList=new ArrayList();
				for(int i=0;i<jsonList.size();i++){
					print=JasperFillManager.fillReport(jasperReport,(Map) jsonList.get(i));
					printList.add(print);
				}
			}else if(sqlList!=null && sqlList.size()!=0){
				// SQL rows are put on the action's value stack under entityList and read back
				// through ValueStackDataSource, while the scalar map supplies the parameters.
				ActionContext ctx =getActionContext();
				ValueStack vs = ctx.getActionInvocation().getStack();
				vs.setValue("entityList", sqlList);
				print=JasperFillManager.fillReport(jasperReport, map, new ValueStackDataSource(vs,"entityList"));
			}else{
				// With neither arrays nor rows, the report is filled from parameters alone; map is
				// null if the content had no scalar keys.
				print=JasperFillManager.fillReport(jasperReport, map);
			}
			JRExporter exporter=new JRPdfExporter();
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			// Several prints are exported as one PDF through JASPER_PRINT_LIST; otherwise the
			// single print is exported.
			if(jsonList!=null && jsonList.size()!=0){
				exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, printList);
			}else{
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			}
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, bout);
			exporter.exportReport();
			byte[] bytes=bout.toByteArray();

			// The PDF bytes go into the session as current_pdf for the "toPdfIndex" result,
			// replacing any earlier report in this session; pdfbyte is not set.
			getSession().setAttribute("current_pdf", bytes);
			reportBackUrl= Tools.processNull(returnUrl).equals("")?Tools.processNull(sysreport.getReturn_Url()):Tools.processNull(returnUrl);
			return "toPdfIndex";
		}catch(Exception e){
			throw new CommonException(e);
		}
	}


	//报表引擎入口
	public String reportMain(Long action_No,String returnUrl){
		try{
			String sql="";
			// The three queries differ only in how the current time is formatted as yyyy-mm-dd
			// HH:mm:ss, and that time becomes Oper_Date. Their column order must stay in step with
			// obj[0] to obj[8] below.
			if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_ORACLE)){
				sql="select action_No,rp_Titile,content,format,filename,return_Url,oper_Id,to_char(sysdate,'yyyy-mm-dd HH24:mi:ss'),reprint_Flag from Sys_Report where action_No="+action_No;	
			}else if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_MYSQL)){
				sql="select action_No,rp_Titile,content,format,filename,return_Url,oper_Id,DATE_FORMAT(now(),'%Y-%m-%d %T'),reprint_Flag from Sys_Report where action_No="+action_No;
			}else if(CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_DB2)){
				sql="select action_No,rp_Titile,content,format,filename,return_Url,oper_Id,to_char(current timestamp,'yyyy-mm-dd HH24:mi:ss'),reprint_Flag from Sys_Report where action_No="+action_No;
			}
			Sys_Report sysReport=new Sys_Report();
			// action_No is concatenated as a Long, so only digits or the text null can enter the
			// query.
			Object[] obj=(Object[])dao.findOnlyRowBySql(sql);
			sysReport.setAction_No(new Long(Tools.processNull(obj[0])));
			sysReport.setRp_Titile(Tools.processNull(obj[1]));
			sysReport.setContent(Tools.processNull(obj[2]));
			sysReport.setFormat(Tools.processNull(obj[3]));
			sysReport.setFilename(Tools.processNull(obj[4]));
			sysReport.setReturn_Url(Tools.processNull(obj[5]));
			sysReport.setOper_Id(Tools.processNull(obj[6]));
			sysReport.setOper_Date(DateUtil.formatDateTime(Tools.processNull(obj[7]),"yyyy-MM-dd HH:mm:ss"));
			sysReport.setReprint_Flag(Tools.processNull(obj[8]));
			return reportMain(sysReport,returnUrl);
		}catch(Exception e){
			throw new CommonException(e);
		}
	}
	
	//报表引擎入口
	public String reportMain(Long action_No){
		return reportMain(action_No,"");
	}
	
	//发送消息给某一个角色
	public void sendMessageToRole(String message,String roleDesc){
		// The role is matched by its description text, quoted through escapeSql, and each operator
		// holding that role gets a separate message.
		List user=dao.findBySql("select t.oper_id from sys_oper_role t,sys_role r where t.role_id=r.role_id and r.role_desc='"+escapeSql(roleDesc)+"'");
		for(int i=0;i<user.size();i++){
			// Each row is an Object array whose first element must be a String operator id, or the
			// cast throws.
			sendMessageToUser(message,(String)((Object[])user.get(i))[0]);
		}
	}

	//发送消息给某一个角色 并设置需要处理的时间
	public void sendMessageToRole(String message,String roleDesc,Date endTime){
		List user=dao.findBySql("select t.oper_id from sys_oper_role t,sys_role r where t.role_id=r.role_id and r.role_desc='"+escapeSql(roleDesc)+"'");
		
		for(int i=0;i<user.size();i++){
			sendMessageToUser(message,(String)((Object[])user.get(i))[0],endTime);
		}
	}
	
	//发送消息给某一个人
	public void sendMessageToUser(String message,String oper_Id){
		MessageEntity me=new MessageEntity();
		me.setContent(message);
		// The sender is the operator of the current session, so this needs a request context; the
		// recipient is oper_Id.
		me.setCreateuser(getSys_Oper_Id());
		me.setSenduser(oper_Id);
		MessageService.send(me);
	}
	
	//发送消息给某一个人 并设置需要处理的时间
	public void sendMessageToUser(String message,String oper_Id,Date endTime){
		MessageEntity me=new MessageEntity();
		me.setContent(message);
		me.setCreateuser(getSys_Oper_Id());
		me.setSenduser(oper_Id);
		me.setEndtime(endTime);
		MessageService.send(me);
	}
}
