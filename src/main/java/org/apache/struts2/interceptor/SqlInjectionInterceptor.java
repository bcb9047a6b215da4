/*
 * Screens request parameters for SQL keywords before the action runs. Two page-frame URLs take a
 * raw SQL string and are checked on every call, whatever the control setting. Unless the string is
 * a single select on data source 1 to 5 with none of a fixed list of fragments, an empty JSON
 * object is written and the action is skipped. For other URLs, when control is "true" and the
 * include/exclude lists select the method, each lowercased parameter is tested with sql_inj. If
 * any parameter fails, the browser is redirected to the same URL with the clean parameters kept,
 * the flagged ones stripped by filterContent, and a message added.
 */
package org.apache.struts2.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zt.tools.Tools;

/**
 * 功能描述：检验sql注入关键字的拦截器
 * @对URL进行encode
 * @SQL注入关键字拦截
 */
public class SqlInjectionInterceptor implements Interceptor {
	
	/**
	 * Each entry becomes a whole-word regex through wordPattern; spaces at either end of an entry
	 * are part of the keyword.
	 */
	private static String illegalCharacter="";//非法字符，用|隔开
	private static String includeLikeMethods ="";//该属性的方法必定过滤，models,fields
	private static String excludeLikeMethods ="";//该属性的方法必定不过滤，models命名空间下面的循环
	private static String control="false";//拦截器功能是否启动
	
	@Override
	public void init() {
		if (processNull(illegalCharacter).equals("")) {
			// The trailing "|" adds no empty keyword because String.split drops trailing empty
			// strings; an empty entry in the middle, as in "a||b", would compile to a pattern that
			// matches every value.
			illegalCharacter = "'| and|and | or|or |exec |insert |select |delete |update |truncate |declare | length(|";
		}
	}

	public String processNull(String value) {
		return value == null ? "" : value.trim();
	}
	
	/**
	 * 功能描述：对字符串进行UTF-8格式的URL编码
	 */
	public String encode4URL(String req){
		if (req==null || req.trim().length()==0) {
			return "";
		}else if(req.indexOf("=")<0){
			return req;
		}else {
			StringBuffer st=new StringBuffer();
			//请求串 欧阳锋=东邪&丘处机=全真对&黄药师=中神通
			try {
				//拆分成 "欧阳锋=东邪","丘处机=全真","黄药师=中神通"
				String[] pairs=req.split("&");
				for (int m=0;m<pairs.length;m++){
					String cur_Equation=pairs[m];
					if(cur_Equation==null || cur_Equation.trim().length()==0){
						continue;
					}
					// Only the text between the first and second "=" is kept as the value, a pair
					// like "a=" becomes "a=", and names are not encoded.
					String[] pair=cur_Equation.split("=");
					st.append(pair[0]).append("=").
					   append(pair.length==1?"":
					   URLEncoder.encode(pair[1],"UTF-8")
					   ).append("&");
				}
				// The result always ends with "&": "&a=1&b=x y" gives "a=1&b=x+y&", which lets
				// intercept join two results directly.
				return st.toString();
			} catch (Exception e) {
				return req;
			}
		}
	}
	
	/**
	 * 功能描述：判断字段是否包含SQL注入关键字
	 * @true表示包含
	 * @false表示不包含
	 */
	public boolean sql_inj(String str){
		//非法字符，用|隔开
		String[] inj_stra=illegalCharacter.split("\\|");
	 	// Patterns are case-sensitive lowercase, so callers must pass lowercased values, as
	 	// intercept does; the first keyword that matches returns true.
	 	for (int i=0;i<inj_stra.length;i++){
	 		if(Pattern.compile(wordPattern(inj_stra[i])).matcher(str).find()){
	 			return true;
	 		}
	 	}
	 	return false;
	}
	
	//过滤字段里面的非法字符
	public String filterContent(String content){
		String filterResult=content;
		//非法字符，用|隔开
		String[] inj_str=illegalCharacter.split("\\|");
	 	for (int i=0;i<inj_str.length;i++){
	 		// Removes every match of each keyword in list order: "a' or 1" first loses the
	 		// apostrophe (letter before, space after), then " or", giving "a 1".
	 		filterResult=filterResult.replaceAll(wordPattern(inj_str[i]),"");
	 	}
	 	return filterResult;
	}
	
	/**
	 * 功能描述：非法字符的正则，只匹配整词：以字母开头或结尾的关键字前后不能紧挨字母（color、brand、orange 不算），
	 * 撇号夹在两个字母中间时（O'Brien）也不算
	 */
	private static String wordPattern(String keyword){
		String quoted = Pattern.quote(keyword);
		// An apostrophe is flagged unless letters stand on both sides: "o'brien" passes, but "x'"
		// and "'1" do not.
		if (keyword.equals("'")) {
			return "(?<![a-z])'|'(?![a-z])";
		}
		// A lookbehind is added only when the keyword starts with a letter and a lookahead only
		// when it ends with one, so " and" needs a space before and no letter after; "brand new"
		// is not flagged by " and" or "and ".
		return (keyword.matches("(?s)[a-z].*") ? "(?<![a-z])" : "") + quoted + (keyword.matches("(?s).*[a-z]") ? "(?![a-z])" : "");
	}
	
	/**
	 * Each parameter goes into exactly one buffer: unchanged into resultStr when clean, or
	 * filtered into errorMessages when flagged.
	 */
	public void judgeSql(String paramName,String paramValue,StringBuffer resultStr,StringBuffer errorMessages){
		if(sql_inj(paramValue)){//不合法
			//过滤非法字符之后拼接到errorMessages中
			errorMessages.append("&").append(paramName).append("=").append(filterContent(paramValue));
		} else {//正常
			resultStr.append("&").append(paramName).append("=").append(paramValue);
		}
	}

	@Override
	public String intercept(ActionInvocation actionInvocation) throws Exception {
		ActionContext ctx = actionInvocation.getInvocationContext();
		HttpServletRequest request = (HttpServletRequest) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		HttpServletResponse response = (HttpServletResponse) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");
		String url = request.getRequestURL().toString();
		StringBuffer strBuff = new StringBuffer();//请求参数
		StringBuffer resultStr = new StringBuffer();//合法请求
		StringBuffer errorMessages = new StringBuffer();//错误信息
		/*增加对pageFramefindBySqlFromPage这个方法的特殊处理
		 *当这个方法调用时，不对请求串里面的非法字符进行判断
		 *检查Sql语句，只要不符合要求，直接返回空json数据
		 * */
		if(url.endsWith("pageFramefindBySqlFromPage.action") 
				|| url.endsWith("pageFramegetOnlyFieldBySql.action"))
		{
			/*对sql语句进行检测，防止以下情况：
			 *1.非select语句执行
			 *2.select语句后面附带其它语句
			 * 例如：select table_id from tableinfotb;update user set password='xxxx' where usercode='admin'
			 * */
			try {
				//获取sql和data_source值
				String user_sql = Tools.processNull(request.getParameter("sql")).toLowerCase().replaceAll("\\s", " ");
				// A data_source that is not an integer makes Integer.valueOf throw, landing in the
				// same catch as the explicit rejections.
				String user_data_source_id = Tools.processNull(request.getParameter("data_source")).toLowerCase();
				
				//检测sql语句（空白都按空格算），只要包含这些字样，就直接返回空json数据；
				//分号隔开的第二条语句、into（写文件、变量）和能藏住关键字的注释也不行
				String[] key = new String[]{";","/*","#","-- ","insert ","into ","replace ","delete ","update ","truncate ","declare ","drop ",
						"call ","exec ","create ","alter ","procedure ","function ","script","alert"};
				//data_source只允许1到5，且只允许select语句
				if(Integer.valueOf(user_data_source_id)<=0 || Integer.valueOf(user_data_source_id)>5 
						|| !Tools.leftTrim(user_sql).startsWith("select ")){
					throw new Exception();
				}
				//select语句里面不能包含关键字
				for (int i=0;i<key.length;i++){
					// This is a plain substring test on the whole statement, so a key inside a
					// string literal also rejects it, e.g. "select a from t where n='into x'".
					if(user_sql.indexOf(key[i])>=0){
						throw new Exception();
					}
				}
			} catch (Exception e) {
				//返回空json数据
	    		response.addHeader("Access-Control-Allow-Origin", "*");
	    		response.setContentType("application/json;charset=GBK");
	    		response.setDateHeader("Expires", 0);
	    		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(),"GBK"));
				// fastjson's empty object serialises as "{}"; returning "success" without calling
				// invoke means the action never runs.
				out.write(new JSONObject().toString());
				out.flush();
				out.close();
	    		return "success";
			}
			// Reached only when every check above held; control and the include/exclude lists play
			// no part for these two URLs.
			return actionInvocation.invoke();
		}
		//非pageFramefindBySqlFromPage方法调用时 的其它情况
		else
		{
			if(control.equals("true")){
				try {
					String nowMethodName = LoggingInterceptor.getMethondFromUrl(url);
					// 根据包含/排除的方法名判断是否检查本次请求
					int isInclude = 0;
					// Same decision as in LoggingInterceptor: an exclude hit skips, an include hit
					// checks, and with no hit the request is checked only when the include list is
					// blank.
					int matchCount = 0;
					if (!processNull(this.getIncludeLikeMethods()).equals("")) {
						String[] include_methods = this.getIncludeLikeMethods().split(",");
						for (int m = 0; m < include_methods.length; m++) {
							if (nowMethodName.indexOf(processNull(include_methods[m])
									) != -1) {
								isInclude = 1;
								matchCount++;
								break;
							}
						}
					}
					if (!processNull(this.getExcludeLikeMethods()).equals("")) {
						String[] exclude_methods = this.getExcludeLikeMethods().split(",");
						for (int m = 0; m < exclude_methods.length; m++) {
							if (nowMethodName.indexOf(processNull(exclude_methods[m])
									) != -1) {
								isInclude = 0;
								matchCount++;
								break;
							}
						}
					}
					if (matchCount == 0&&!processNull(this.getIncludeLikeMethods()).equals("")&&processNull(this.getExcludeLikeMethods()).equals("")) {
						isInclude = 0;
					}
					if (matchCount == 0&&processNull(this.getIncludeLikeMethods()).equals("")&&!processNull(this.getExcludeLikeMethods()).equals("")) {
						isInclude = 1;
					}
					if (matchCount == 0&&!processNull(this.getIncludeLikeMethods()).equals("")&&!processNull(this.getExcludeLikeMethods()).equals("")) {
						isInclude = 0;
					}
					if (matchCount == 0&&processNull(this.getIncludeLikeMethods()).equals("")&&processNull(this.getExcludeLikeMethods()).equals("")) {
						isInclude = 1;
					}
					if (isInclude == 1) {
						String temp_value;
						// Both strBuff and the judgeSql check use the lowercased first value of
						// each parameter, so redirected values come back lowercased.
						for (Enumeration temp_enum = request.getParameterNames();temp_enum.hasMoreElements();){
							temp_value = temp_enum.nextElement().toString();
							strBuff.append("&")
							.append(temp_value)
							.append("=")
							.append(request.getParameter(temp_value).toLowerCase());
							//合法参数拼接到resultStr中，含非法字符的参数过滤后拼接到errorMessages中
							this.judgeSql(temp_value, request.getParameter(temp_value).toLowerCase(),resultStr,errorMessages);
						}
					}
					// For example, a=1 and b=x' give resultStr "&a=1" and errorMessages "&b=x", so
					// the redirect is url?a=1&b=x&messages=...& and the action is not invoked.
					if(!errorMessages.toString().equals("")){//有非法字符
						errorMessages.append("&messages=").append("当前操作有非法字符，请去掉非法字符重新操作");
						response.sendRedirect(url + "?"+ encode4URL(resultStr.toString()) + encode4URL(errorMessages.toString()));
						return "success";
					}
				} catch (Exception e) {
				}
			}
			// Also reached when control is off, the method is not selected, or anything inside the
			// try throws.
			return actionInvocation.invoke();
		}
	}

	@Override
	public void destroy() {
		
	}

	public String getExcludeLikeMethods() {
		return excludeLikeMethods;
	}

	public void setExcludeLikeMethods(String excludeLikeMethods) {
		// Written through this, but the field is static, so every instance shares the value.
		this.excludeLikeMethods = excludeLikeMethods;
	}

	public String getIncludeLikeMethods() {
		return includeLikeMethods;
	}

	public void setIncludeLikeMethods(String includeLikeMethods) {
		this.includeLikeMethods = includeLikeMethods;
	}

	public static String getIllegalCharacter() {
		return illegalCharacter;
	}

	public static void setIllegalCharacter(String illegalCharacter) {
		SqlInjectionInterceptor.illegalCharacter = illegalCharacter;
	}

	public static String getControl() {
		return control;
	}

	public static void setControl(String control) {
		SqlInjectionInterceptor.control = control;
	}
	

	public static void main(String[] args) {
		
	}

}
