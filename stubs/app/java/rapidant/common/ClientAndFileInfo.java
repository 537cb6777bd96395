/* Stand-in for the outside rapidant transfer library: one file of a transfer and its sender. */
package rapidant.common;

public class ClientAndFileInfo {
	public String fileId;
	public String fileName;
	public String fileTitle;
	public long fileSize;
	public String fileSrc;
	public String clientAddr;
	public String clientName;
	public String appPackagename;
}
