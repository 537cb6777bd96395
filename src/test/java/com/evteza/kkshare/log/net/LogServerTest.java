/*
 * Checks the update request against a local UpdateServer that serves a temporary folder of APK
 * files. The kkshare.update.server property points LogServer at that server. While the server
 * runs, the answer and the first product's file path are checked; after it stops, the same
 * LogServer instance is asked again.
 */
package com.evteza.kkshare.log.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evteza.kkshare.host.UpdateServer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update answers past "1" and the address (see UpdateCheckTest): "0", and null unreachable. */
@RunWith(RobolectricTestRunner.class)
public class LogServerTest {

	@Test
	public void forcedNewestIsFetchedAtOnceAndNoServerGivesNoAnswer() throws Exception {
		Path folder = Files.createTempDirectory("updates");
		// Port 0 is passed, and the port actually in use is read back through getPort once the
		// server has started.
		UpdateServer server = new UpdateServer(folder.toFile(), 0);
		server.start();
		String base = "http://localhost:" + server.getPort();
		System.setProperty("kkshare.update.server", base + "/");
		LogServer check = new LogServer(RuntimeEnvironment.getApplication());
		try {
			// The files are written after the server has started, so the test expects the folder
			// to be read when each request arrives.
			Files.write(folder.resolve("com.evteza.kkshare-3.apk"), new byte[1]);
			Files.write(folder.resolve("com.evteza.kkshare-12.apk"), new byte[1]);
			Files.write(folder.resolve("com.evteza.kkshare-12.force"), new byte[0]);
			assertEquals("0", check.postCheckUpdateVersionRequest());
			// Version 12 beats version 3 and also has a .force marker, so the file path points at
			// the version-12 APK under /apk/.
			assertEquals(base + "/apk/com.evteza.kkshare-12.apk", LogServer.productInfoList.get(0).getFilepath());
		} finally {
			server.stop();
		}
		// The property still names the stopped server's address, so this request cannot reach it.
		assertNull(check.postCheckUpdateVersionRequest());
		System.clearProperty("kkshare.update.server");
	}
}
