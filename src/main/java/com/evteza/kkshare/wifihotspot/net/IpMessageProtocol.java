package com.evteza.kkshare.wifihotspot.net;

/** The link's message (issue 6 fills it). */
public class IpMessageProtocol {
	public void setVersion(String version) { }
	public void setSenderName(String name) { }
	public void setSenderAvatar(String avatar) { }
	public void setCommandNo(int commandNo) { }
	public void setConnectedUserEntry(String entry) { }
	public String getProtocolString() { return ""; }
}
