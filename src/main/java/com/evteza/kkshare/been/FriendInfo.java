package com.evteza.kkshare.been;

/**
 * A phone linked over the hotspot: its address, nickname and avatar (an index, or
 * "custom_avatar" for a picture served by its WebServer).
 */
public class FriendInfo {
	private String ip;
	private String userName;
	private String avatar = "";
	private boolean checked;
	private boolean receiveFlag;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public boolean getChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public void setReceiveFlag(boolean receiveFlag) { this.receiveFlag = receiveFlag; }

	public FriendInfo duplicate() {
		FriendInfo copy = new FriendInfo();
		copy.ip = ip;
		copy.userName = userName;
		copy.avatar = avatar;
		copy.checked = checked;
		copy.receiveFlag = receiveFlag;
		return copy;
	}
}
