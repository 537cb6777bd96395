/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): one file of a
 * transfer and the phone that sends it. fileSrc is the file's path on the phone that holds it.
 */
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
