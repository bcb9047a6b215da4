/*
 * Streams a PDF byte array to the response. It prefers "pdfbyte" from the value stack and falls
 * back to the session's "current_pdf" when the action set none.
 */
package org.apache.struts2.dispatcher;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class PdfResult implements Result
{
  public void execute(ActionInvocation actionInvocation)
    throws Exception
  {
    HttpServletResponse response = (HttpServletResponse)actionInvocation.getInvocationContext().get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

    response.setContentType("application/pdf");
    response.setDateHeader("Expires", 0L);
    OutputStream out = response.getOutputStream();
    byte[] pdfByte = (byte[])actionInvocation.getStack().findValue("pdfbyte");
    if (pdfByte == null) // reportMain leaves its PDF in the session
      pdfByte = (byte[])actionInvocation.getInvocationContext().getSession().get("current_pdf");

    // Declaring the exact byte count tells the client where the document ends.
    response.setContentLength(pdfByte.length);
    out.write(pdfByte);
    out.flush();
    out.close();
  }
}
