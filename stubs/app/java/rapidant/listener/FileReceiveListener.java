/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): the receiving side's
 * callbacks. SendManagerDaemon calls them on the main thread.
 */
package rapidant.listener;

import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;

public interface FileReceiveListener {
	void alertFileReceiveStart(ClientAndFileInfo clientAndFileInfo);

	void alertFileReceiveStatus(FileStatusInfo fileStatusInfo, String fileid);

	void alertFileReceiveFinish(ClientAndFileInfo clientAndFileInfo);
}
