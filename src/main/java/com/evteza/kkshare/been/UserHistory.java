package com.evteza.kkshare.been;

/**
 * One row of the transfer history. sendFlag 1 sent, 2 received; fileStatus is the transfer's
 * state code; dbFlag tells DBUtil to insert (1) or update (2) the row.
 */
public class UserHistory {
	public int dbId;
	public String fileId = "";
	public String startTime = "";
	public String finishTime = "";
	public int sendFlag;
	public String userAddr = "";
	public String userName = "";
	public String fileTitle = "";
	public int fileStatus;
	public long fileSize;
	public String fileName = "";
	public String fileSrc = "";
	public int fileType;
	public String appPackageName = "";
	public int contactCnt;
	public int dbFlag;
}
