/*
 * Holds one text message as plain fields behind getters and setters. SmsInfoDB.insertSMSInfo
 * copies every field except the selection flag into its table, with the body going to the body
 * column and the number to the address column.
 */
package com.evteza.kkshare.been;

/** A text message as content://sms holds it. */
public class Sms {
	private int type;
	private int protocol;
	private int read;
	private String smsbody;
	/**
	 * The date is held as text, so whatever form the caller stores is written as it is to
	 * SmsInfoDB's TEXT date column.
	 */
	private String date;
	private String phoneNum;
	/**
	 * Marks the message as selected in a list; SmsInfoDB never stores it.
	 */
	private boolean isChecked;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getProtocol() { return protocol; }
	public void setProtocol(int protocol) { this.protocol = protocol; }
	public int getRead() { return read; }
	public void setRead(int read) { this.read = read; }
	public String getSmsbody() { return smsbody; }
	public void setSmsbody(String smsbody) { this.smsbody = smsbody; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getPhoneNum() { return phoneNum; }
	public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
	public boolean getIsChecked() { return isChecked; }
	public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
}
