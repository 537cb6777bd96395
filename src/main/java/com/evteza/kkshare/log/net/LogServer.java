package com.evteza.kkshare.log.net;

import android.content.Context;
import java.util.ArrayList;

/** The update check (issue 8 fills it). */
public class LogServer {
	public static ArrayList<ProductInfo> productInfoList = null;

	public static class ProductInfo {
		public String getFilename() { return ""; }
		public String getFilepath() { return ""; }
	}

	public LogServer(Context context) { }
	public String postCheckUpdateVersionRequest() { return null; }
}
