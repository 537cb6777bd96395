/* Stand-in for the outside rapidant transfer library (issue 7 fills it). */
package rapidant;

import rapidant.listener.FileReceiveListener;

public class SendManagerDaemon {
	public void setFileReceiveListener(FileReceiveListener listener) { }
	public void startServer(String dir) { }
	public void stopServerSession() { }
	public void stopServer() { }
}
