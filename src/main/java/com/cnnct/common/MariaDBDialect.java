/*
 * Overrides two MySQL dialect hooks so ids can come from sequences: sequence seq_a gives the query
 * select nextval(seq_a).
 */
package com.cnnct.common;

import org.hibernate.dialect.MySQL5InnoDBDialect;

/** MySQL's dialect with MariaDB's sequences, so that a mapping can take its id from one. */
public class MariaDBDialect extends MySQL5InnoDBDialect {

	public boolean supportsSequences() {
		return true;
	}

	public String getSequenceNextValString(String sequenceName) {
		return "select nextval(" + sequenceName + ")";
	}
}
