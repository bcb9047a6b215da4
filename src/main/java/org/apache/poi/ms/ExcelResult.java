/*
 * Serves as a Struts 2 result that streams an HSSF workbook to the browser as an .xls attachment.
 * The workbook comes from the setter, or else from the session under the operator id plus
 * "workbook". That session entry is removed once read, so each stored workbook is served once. Any
 * ${expression} in the file name is replaced with its value from the value stack before the header
 * is sent.
 */
package org.apache.poi.ms;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.ServletActionContext;
import org.zt.tools.Tools;

public class ExcelResult implements Result 
{
	private HSSFWorkbook workbook;
	private String filename;
	private String contenttype;

	@SuppressWarnings("deprecation")
	public void execute(ActionInvocation invocation) throws Exception 
	{
			
			// Defaults are written into the fields, so they remain set on this object after the
			// first run.
			if(contenttype==null) contenttype="application/ms-excel";
			if(workbook==null)
			{
				String loginName = Tools.processNull(
						invocation.getInvocationContext().getSession().get("oper_Id"));
			    workbook = (HSSFWorkbook)invocation.getInvocationContext().getSession().get(loginName+"workbook"); 
				if(workbook!=null)
					invocation.getInvocationContext().getSession().remove(loginName+"workbook");
			}
			HttpServletResponse response=ServletActionContext.getResponse();
			response.setContentType(contenttype);
			if(filename==null) filename="Excel";
			if(filename!=null)
			{
				int startPos = filename.indexOf("${");
				int endPos = filename.indexOf("}");
				// Replaces each ${...} in turn: "Report_${month}" with month evaluating to "05"
				// becomes "Report_05", and an expression with no value becomes an empty string.
				while(startPos!=-1 && endPos!=-1 && endPos>startPos)
				{
					
					String strPar = filename.substring(startPos,endPos+1);
					String strValue = (String)invocation.getStack().findValue(strPar.substring(2,strPar.length()-1), String.class);
					strValue = strValue==null?"":strValue;
					filename = filename.substring(0,startPos)+strValue+filename.substring(endPos+1);
					// The search goes on after the value, so a value holding "${" is not resolved again.
					startPos = filename.indexOf("${",startPos+strValue.length());
				    // When no further "${" exists, startPos is -1, which ends the loop whatever
				    // endPos is.
				    endPos = filename.indexOf("}",startPos);
				}
			}
			
			response.setHeader("Content-Disposition","attachment;Filename="+filename+".xls");  
			OutputStream out=response.getOutputStream();  
			// By this point a workbook must come from the setter or the session; if neither
			// supplied one, this call fails on a null reference.
			workbook.write(out);
			out.flush();  
			out.close();
	
	}

	public void setWorkbook(HSSFWorkbook workbook) 
	{
		this.workbook = workbook;
	}

	public void setFilename(String filename) 
	{
		this.filename = filename;
	}

	public void setContenttype(String contenttype) 
	{
		this.contenttype = contenttype;
	}
	
	
}
