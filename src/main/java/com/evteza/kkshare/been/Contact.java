/*
 * Holds one address-book contact as plain fields behind getters and setters. No value is checked
 * or converted when it is set.
 */
package com.evteza.kkshare.been;

/** A contact of the phone's address book, as the SMS tab lists it. */
public class Contact {
	/**
	 * The id is kept as text, unlike phoneId and photoId, which are numbers.
	 */
	private String id;
	private String name;
	private String alias;
	private String phone;
	private long phoneId;
	private long photoId;
	private boolean localFlag;
	/**
	 * Tells whether the user has selected this contact in the list; it stays false until
	 * setChecked is called.
	 */
	private boolean checked;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAlias() { return alias; }
	public void setAlias(String alias) { this.alias = alias; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setPhoneId(long phoneId) { this.phoneId = phoneId; }
	public void setPhotoId(long photoId) { this.photoId = photoId; }
	public void setLocalFlag(boolean localFlag) { this.localFlag = localFlag; }
	public boolean getChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
