/*
 * Sends the action's "jsonObject" and "jsonArray" as GBK text, like the plain JSON result, but
 * wraps each one in a JSONP call when the request has a "callback" parameter. The callback name is
 * filtered first, and a missing or empty name gives bare JSON.
 */
package org.apache.struts2.dispatcher;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonpResult
  implements Result
{
  public void execute(ActionInvocation actionInvocation)
    throws Exception
  {
    JSONObject jsonObject = (JSONObject)actionInvocation.getStack().findValue("jsonObject");

    JSONArray jsarray = (JSONArray)actionInvocation.getStack().findValue("jsonArray");

    HttpServletRequest request = (HttpServletRequest)actionInvocation.getInvocationContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

    HttpServletResponse response = (HttpServletResponse)actionInvocation.getInvocationContext().get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

    response.addHeader("Access-Control-Allow-Origin", "*");
    response.setContentType("application/json;charset=GBK");

    response.setDateHeader("Expires", 0L);

    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), "GBK"));

    String callback = request.getParameter("callback");
    if (callback != null) {
      // keep only characters valid in a JavaScript function reference
      callback = callback.replaceAll("[^\\w$.]", "");
    }

    // without a callback the JSON goes out as it is
    String open = callback == null || callback.equals("") ? "" : callback + "(";
    // Example: callback "cb<x>" is filtered to "cbx", so open is "cbx(" and close is ")", giving
    // "cbx({...})". A callback made only of stripped characters becomes "" and gets no wrapping.
    String close = open.equals("") ? "" : ")";
    if (jsonObject != null) {
      out.write(open + jsonObject.toString() + close);
    }
    // With both values present, each gets its own wrapper, e.g. "cbx({...})cbx([...])".
    if (jsarray != null) {
      out.write(open + jsarray.toString() + close);
    }
    out.flush(); out.close();
  }
}
