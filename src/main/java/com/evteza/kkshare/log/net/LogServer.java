package com.evteza.kkshare.log.net;

import android.content.Context;
import android.util.Log;
import com.evteza.kkshare.R;
import com.evteza.kkshare.ui.activitys.SettingMenuActivity;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The update check: asks the update server (the setting update_server, or the system property
 * kkshare.update.server) to describe the newest version of the app, in properties form:
 * versionCode, filename, path (its download address, relative to the server), force (true when
 * it must be fetched at once) and content (its notes, lines parted by "%").
 */
public class LogServer {
	/** The newest version's file, when it is newer than this one; else null. */
	public static ArrayList<ProductInfo> productInfoList = null;

	public static class ProductInfo {
		private final String filename;
		private final String filepath;

		ProductInfo(String filename, String filepath) {
			this.filename = filename;
			this.filepath = filepath;
		}

		public String getFilename() {
			return filename;
		}

		/** The download address. */
		public String getFilepath() {
			return filepath;
		}
	}

	private final Context mContext;

	public LogServer(Context context) {
		mContext = context;
	}

	/**
	 * "1" when this version is the newest, "0" when the newest must be fetched at once, else the
	 * newest version's download address; null when the server could not be asked.
	 */
	public String postCheckUpdateVersionRequest() {
		String server = System.getProperty("kkshare.update.server", mContext.getString(R.string.update_server));
		try {
			URL url = new URL(new URL(server), "version?package=" + mContext.getPackageName());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			Properties newest = new Properties();
			try {
				InputStream in = conn.getInputStream();
				newest.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} finally {
				conn.disconnect();
			}
			int current = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (Integer.parseInt(newest.getProperty("versionCode").trim()) <= current) {
				productInfoList = null;
				return "1";
			}
			String address = new URL(url, newest.getProperty("path")).toString();
			productInfoList = new ArrayList<ProductInfo>();
			productInfoList.add(new ProductInfo(newest.getProperty("filename"), address));
			SettingMenuActivity.updatecontent = newest.getProperty("content", "");
			return Boolean.parseBoolean(newest.getProperty("force")) ? "0" : address;
		} catch (Exception e) {
			Log.w("LogServer", "update check failed: " + e);
			return null;
		}
	}
}
