package org.zt.common;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 类名称：EncodeFilter.java
 * 包名：org.zt.common
 * 类描述：WEB-INF/web.xml自定义过滤器EncodeFilter，做全局编码用处
 */
public class EncodeFilter implements Filter{

	private FilterConfig filterConfig;

	/**
	 * doFilter
	 * @param request 
	 * @param response 
	 * @param chain
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// This cast assumes an HTTP request; any other request type fails here.
		HttpServletRequest hrequest = (HttpServletRequest)request;
		// The encode init-param is read on every request; if it is absent, the wrapper's
		// re-decoding throws and it returns parameters unchanged.
		EncodingRequestWrapper wrappedrequest = new EncodingRequestWrapper(this,hrequest,filterConfig.getInitParameter("encode"));//生成代理request
		chain.doFilter(wrappedrequest,response);
	}

	/**
	 * init
	 * @param config
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) {
		this.filterConfig = config;
	}

	/**
	 * destroy
	 * @see javax.servlet.Filter#destroy
	 */
	public void destroy() {
		this.filterConfig = null;
	}
	
}
