package com.evteza.kkshare.wifihotspot.net;

import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The link between phones (issue 6 fills it). */
public class NetFriendStatusThread {
	private final Map<String, FriendInfo> users = new HashMap<String, FriendInfo>();
	public static NetFriendStatusThread newInstance() { return new NetFriendStatusThread(); }
	public void startLister() { }
	public void stopLister() { }
	public void connectServer(String apIp) { }
	public void setMyAvatarIndex(int index) { }
	public void addUser(String ip, String name, String avatar) { }
	public void removeUser(String ip, String name) { }
	public Map<String, FriendInfo> getUsers() { return users; }
	public void refreshUsers() { }
	public void notifyAllRefersh() { }
	public void sendTcpData(String data, InetAddress address, int port) { }
	public void noticeLeave(String ip) { }
	public void sendSms(String ip, ArrayList<Sms> smsList) { }
	public boolean sendHistory(ArrayList<UserHistory> historyList, String ip) { return false; }
}
