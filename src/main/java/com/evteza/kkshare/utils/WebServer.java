package com.evteza.kkshare.utils;

import android.content.Context;
import android.util.Log;
import fi.iki.elonen.NanoHTTPD;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves this phone's own avatar picture on port 8888 to the friends whose bars show it:
 * "?type=avatar&id=…" the picture, "?type=modified" the time it last changed.
 */
public class WebServer extends NanoHTTPD {
	public static final int PORT = 8888;
	private final File avatar;

	public WebServer(Context context) {
		super(PORT);
		avatar = getAvatarFile(context);
	}

	/** The picture of the avatar index CustomerConfig.Avatar_Index_By_File. */
	public static File getAvatarFile(Context context) {
		return new File(context.getFilesDir(), "custom_avatar.png");
	}

	public void startServer() {
		try {
			start(SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			Log.e("WebServer", "cannot serve on " + PORT + ": " + e);
		}
	}

	public void stopServer() {
		stop();
	}

	@Override
	public Response serve(IHTTPSession session) {
		String type = session.getParms().get("type");
		if ("modified".equals(type)) {
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, String.valueOf(avatar.lastModified()));
		}
		if ("avatar".equals(type)) {
			try {
				return newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(avatar), avatar.length());
			} catch (FileNotFoundException e) {
				Log.d("WebServer", "no avatar picture");
			}
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
	}
}
