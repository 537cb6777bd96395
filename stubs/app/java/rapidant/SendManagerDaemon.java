/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): the receiving end, a
 * TCP server that every phone runs on PORT. FileSendClient is the sending end. Their protocol, one
 * connection per sender and batch:
 *   sender: UTF client name, then per file: boolean true, UTF fileId, UTF fileName, UTF fileTitle,
 *           UTF appPackagename, long fileSize, the file's bytes; after the last file: boolean false
 *   daemon: after each file saved whole, boolean true; closing the connection refuses the rest.
 * Files are saved into the folder given to startServer. The listener is called on the main thread,
 * and the daemon waits for the start and finish callbacks before it goes on, so a listener that
 * stops the session in alertFileReceiveStart keeps that file from being written.
 */
package rapidant;

import android.os.Handler;
import android.os.Looper;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;
import rapidant.listener.FileReceiveListener;

public class SendManagerDaemon {
	public static final int PORT = 16868;
	private static final long STATUS_INTERVAL = 200L;

	/** The daemon of this process that holds the port: a new one takes it over. */
	private static SendManagerDaemon current = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Socket> sessions = new ArrayList<Socket>();
	private volatile FileReceiveListener listener;
	private ServerSocket server;
	/** Open while startServer takes connections: the port is free once it is counted down. */
	private CountDownLatch serving = null;

	/** Reports one file's progress: FileSendClient's and the daemon's copy loops call it. */
	interface StatusSink {
		void status(FileStatusInfo status);
	}

	public void setFileReceiveListener(FileReceiveListener listener) {
		this.listener = listener;
	}

	/** Serves senders, each on a thread of its own, until stopServer; blocks the calling thread. */
	public void startServer(final String dir) throws IOException {
		new File(dir).mkdirs();
		synchronized (SendManagerDaemon.class) {
			if (current != null) {
				current.stopServer();
			}
			current = this;
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(PORT));
			serving = new CountDownLatch(1);
		}
		try {
			while (true) {
				final Socket socket = server.accept();
				synchronized (sessions) {
					sessions.add(socket);
				}
				Thread thread = new Thread("rapidant-receive") {
					@Override
					public void run() {
						receive(socket, dir);
					}
				};
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// stopServer closed the socket
		} finally {
			serving.countDown();
		}
	}

	/** Ends every transfer in progress; the server goes on taking new ones. */
	public void stopServerSession() {
		synchronized (sessions) {
			for (Socket socket : sessions) {
				close(socket);
			}
			sessions.clear();
		}
	}

	/** Ends the server and its transfers, and returns once the port is free. */
	public void stopServer() {
		CountDownLatch served;
		synchronized (SendManagerDaemon.class) {
			if (current == this) {
				current = null;
			}
			if (server != null) {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
			served = serving;
		}
		stopServerSession();
		// a close while accept() blocks takes effect when accept() returns
		try {
			if (served != null) {
				served.await();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void receive(Socket socket, String dir) {
		ClientAndFileInfo info = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String clientName = in.readUTF();
			while (in.readBoolean()) {
				info = new ClientAndFileInfo();
				info.fileId = in.readUTF();
				info.fileName = new File(in.readUTF()).getName();
				info.fileTitle = in.readUTF();
				info.appPackagename = in.readUTF();
				info.fileSize = in.readLong();
				info.clientName = clientName;
				info.clientAddr = socket.getInetAddress().getHostAddress();
				info.fileSrc = new File(dir, info.fileName).getPath();
				alert(info, true);
				if (socket.isClosed()) {
					return;
				}
				final String fileId = info.fileId;
				OutputStream file = new FileOutputStream(info.fileSrc);
				try {
					copy(in, file, info.fileSize, new StatusSink() {
						public void status(final FileStatusInfo status) {
							mainHandler.post(new Runnable() {
								public void run() {
									FileReceiveListener l = listener;
									if (l != null) {
										l.alertFileReceiveStatus(status, fileId);
									}
								}
							});
						}
					});
				} finally {
					file.close();
				}
				alert(info, false);
				info = null;
				out.writeBoolean(true);
				out.flush();
			}
		} catch (IOException e) {
			// A sender that went away leaves its file short: the listener is told, so it can
			// close the file's record. A session stopped here has been dealt with already.
			if (info != null && !socket.isClosed()) {
				try {
					alert(info, false);
				} catch (InterruptedIOException e2) {
				}
			}
		} finally {
			synchronized (sessions) {
				sessions.remove(socket);
			}
			close(socket);
		}
	}

	/** Calls the listener's start or finish on the main thread and waits until it has run. */
	private void alert(final ClientAndFileInfo info, final boolean start) throws InterruptedIOException {
		final CountDownLatch done = new CountDownLatch(1);
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					FileReceiveListener l = listener;
					if (l != null && start) {
						l.alertFileReceiveStart(info);
					} else if (l != null) {
						l.alertFileReceiveFinish(info);
					}
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	/** Moves exactly size bytes, reporting the progress every STATUS_INTERVAL ms and at the end. */
	static void copy(InputStream in, OutputStream out, long size, StatusSink sink) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		long start = System.currentTimeMillis();
		long last = start;
		long moved = 0;
		while (moved < size) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - moved));
			if (n < 0) {
				throw new IOException("the transfer ended early");
			}
			out.write(buffer, 0, n);
			moved += n;
			long now = System.currentTimeMillis();
			if (now - last >= STATUS_INTERVAL || moved == size) {
				last = now;
				FileStatusInfo status = new FileStatusInfo();
				status.progress = (int) (moved * 100 / size);
				status.speed = moved / 1024.0 / Math.max(now - start, 1) * 1000;
				sink.status(status);
			}
		}
	}

	static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
