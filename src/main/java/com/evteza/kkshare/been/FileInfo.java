package com.evteza.kkshare.been;

import android.graphics.Bitmap;

/**
 * One item that can be picked and sent: an app's APK, a media file, a file or an exported
 * message or contact file. The tab views fill it, the screen keeps the checked ones.
 */
public class FileInfo {
	private int fileId;
	private String fileName;
	private String extraName;
	private String filePath;
	private long fileSize;
	private long fileDuration;
	private Bitmap icon;
	private int userCnt;
	private boolean checked;

	public int getFileId() { return fileId; }
	public void setFileId(int fileId) { this.fileId = fileId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getExtraName() { return extraName; }
	public void setExtraName(String extraName) { this.extraName = extraName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	public long getFileDuration() { return fileDuration; }
	public void setFileDuration(long fileDuration) { this.fileDuration = fileDuration; }
	public Bitmap getIcon() { return icon; }
	public void setIcon(Bitmap icon) { this.icon = icon; }
	public void setUserCnt(int userCnt) { this.userCnt = userCnt; }
	public boolean getChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }

	/** A copy that the send lists can change without touching the tab's item. */
	public FileInfo duplicate() {
		FileInfo copy = new FileInfo();
		copy.fileId = fileId;
		copy.fileName = fileName;
		copy.extraName = extraName;
		copy.filePath = filePath;
		copy.fileSize = fileSize;
		copy.fileDuration = fileDuration;
		copy.icon = icon;
		copy.userCnt = userCnt;
		copy.checked = checked;
		return copy;
	}
}
