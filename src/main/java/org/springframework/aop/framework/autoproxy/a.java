/*
 * Declares a final package-private class with only an empty public constructor.
 */
package org.springframework.aop.framework.autoproxy;

final class a  {

	public a() { }
}
