/*
 * Two static strings shared application-wide, null until assigned.
 */
package com.cnnct.common;

/** Values read from conf/parameter/chairmanzheng.properties when the container starts. */
public class GlobalConst {

	public static String APP_WEBSERVICE_ADDRESS;

	public static String APP_REPORT_TITLE;
}
