/*
 * A Properties subtype that adds no members, so it loads and looks up keys exactly as Properties
 * does.
 */
package org.zt.tools;

import java.util.Properties;

public class ZtProperties extends Properties {
}
