/*
 * A plain bean of one message, with getters and setters and no logic. The expiry in the class
 * comment is not applied here; endtime is only stored.
 */
package org.zt.entity;

import java.util.Date;

/** A message: its text, who sent it (createuser), who receives it (senduser) and when it expires (null: never). */
public class MessageEntity {

	private String content;
	private String createuser;
	private String senduser;
	/**
	 * A java.util.Date, so it carries a time of day as well as the date.
	 */
	private Date endtime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public String getSenduser() {
		return senduser;
	}

	public void setSenduser(String senduser) {
		this.senduser = senduser;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
}
