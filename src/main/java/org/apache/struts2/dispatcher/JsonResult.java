/*
 * Writes the fastjson object and array that the action exposes as "jsonObject" and "jsonArray" to
 * the response as GBK-encoded JSON that scripts on any origin may read.
 */
package org.apache.struts2.dispatcher;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletResponse;

public class JsonResult implements Result
{
  public void execute(ActionInvocation actionInvocation)
    throws Exception
  {
    JSONObject jsonObject = (JSONObject)actionInvocation.getStack().findValue("jsonObject");

    JSONArray jsarray = (JSONArray)actionInvocation.getStack().findValue("jsonArray");

    HttpServletResponse response = (HttpServletResponse)actionInvocation.getInvocationContext().get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

    response.addHeader("Access-Control-Allow-Origin", "*");

    response.setContentType("application/json;charset=GBK");

    response.setDateHeader("Expires", 0L);

    // The writer's charset must match the charset declared in the content type, or non-ASCII text
    // would be misread.
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), "GBK"));

    // Each value is written only if present. With both set, the object text is followed directly
    // by the array text; with neither, the body is empty.
    if (jsonObject != null) {
      out.write(jsonObject.toString());
    }
    if (jsarray != null) {
      out.write(jsarray.toString());
    }
    out.flush(); out.close();
  }
}
