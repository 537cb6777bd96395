/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): the sending side's
 * callbacks, called on FileSendClient's thread.
 */
package rapidant.listener;

import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;

public interface FileSendListener {
	void alertFileSendStatus(ClientAndFileInfo clientAndFileInfo, FileStatusInfo fileStatusInfo);

	/** success is false for a file the peer refused or that the session lost. */
	void alertFileSendFinish(ClientAndFileInfo clientAndFileInfo, boolean success);
}
