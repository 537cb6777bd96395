/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): the sending end.
 * It sends a batch of files over one connection to the SendManagerDaemon of the phone at the given
 * address, in the protocol described there.
 */
package rapidant;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;
import rapidant.listener.FileSendListener;

public class FileSendClient {
	private static final int CONNECT_TIMEOUT = 10000;

	private final String host;
	private final String clientName;
	private final FileSendListener listener;
	private volatile Socket socket = null;
	private volatile boolean stopped = false;

	public FileSendClient(String host, String clientName, FileSendListener listener) {
		this.host = host;
		this.clientName = clientName;
		this.listener = listener;
	}

	public String getHost() {
		return host;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Sends the files in order and returns when all are sent, the peer refused or stop was called.
	 * Every file gets alertFileSendFinish, those not received whole with false.
	 */
	public void send(List<ClientAndFileInfo> files) {
		int sent = 0;
		Socket s = new Socket();
		socket = s;
		try {
			if (stopped) {
				throw new IOException("stopped");
			}
			s.connect(new InetSocketAddress(host, SendManagerDaemon.PORT), CONNECT_TIMEOUT);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			DataInputStream in = new DataInputStream(s.getInputStream());
			out.writeUTF(text(clientName));
			for (final ClientAndFileInfo info : files) {
				out.writeBoolean(true);
				out.writeUTF(text(info.fileId));
				out.writeUTF(text(info.fileName));
				out.writeUTF(text(info.fileTitle));
				out.writeUTF(text(info.appPackagename));
				out.writeLong(info.fileSize);
				InputStream file = new FileInputStream(info.fileSrc);
				try {
					SendManagerDaemon.copy(file, out, info.fileSize, new SendManagerDaemon.StatusSink() {
						public void status(FileStatusInfo status) {
							listener.alertFileSendStatus(info, status);
						}
					});
				} finally {
					file.close();
				}
				out.flush();
				in.readBoolean();
				sent++;
				listener.alertFileSendFinish(info, true);
			}
			out.writeBoolean(false);
			out.flush();
		} catch (IOException e) {
			// refused, lost or stopped: the rest is reported below
		} finally {
			SendManagerDaemon.close(s);
		}
		for (int i = sent; i < files.size(); i++) {
			listener.alertFileSendFinish(files.get(i), false);
		}
	}

	/** Ends the transfer from any thread. */
	public void stop() {
		stopped = true;
		Socket s = socket;
		if (s != null) {
			SendManagerDaemon.close(s);
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
