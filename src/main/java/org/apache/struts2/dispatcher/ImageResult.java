/*
 * Writes the BufferedImage that the action exposes as "image" to the response as a JPEG, with
 * headers that stop browsers and proxies from caching it.
 */
package org.apache.struts2.dispatcher;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class ImageResult implements Result
{
  public void execute(ActionInvocation actionInvocation)
    throws Exception
  {
    HttpServletResponse response = (HttpServletResponse)actionInvocation.getInvocationContext().get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

    response.setHeader("Pragma", "No-cache");
    response.setHeader("Cache-Control", "no-cache");
    response.setDateHeader("Expires", 0L);
    OutputStream out = response.getOutputStream();
    BufferedImage image = (BufferedImage)actionInvocation.getStack().findValue("image");

    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(response.getOutputStream());

    encoder.encode(image);

    out.flush();
    out.close();
  }
}
