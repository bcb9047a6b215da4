/*
 * Gives the plugin's data source a two-argument constructor that always passes true as its third
 * argument.
 */
package org.apache.struts2.reports;

import com.opensymphony.xwork2.util.ValueStack;

/** The plugin's data source over the value stack expression, with iterable fields wrapped. */
public class ValueStackDataSource extends org.apache.struts2.views.jasperreports.ValueStackDataSource {

	public ValueStackDataSource(ValueStack valueStack, String dataSource) {
		super(valueStack, dataSource, true);
	}
}
