package com.evteza.kkshare.utils;

import android.content.Context;

/** Serves this phone's avatar on port 8888 (issue 6 fills it). */
public class WebServer {
	public WebServer(Context context) { }
	public void startServer() { }
	public void stopServer() { }
}
