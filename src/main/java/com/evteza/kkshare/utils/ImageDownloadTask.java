/*
 * Works in the background. It fetches the time stamp text, names a cache file after the friend's
 * name, address and that stamp, downloads the picture into that file only when the file is not
 * there yet, and decodes it. onPostExecute then sets the bitmap on the view on the UI thread. A
 * changed stamp gives a new file name, and that is what forces a new download.
 */
package com.evteza.kkshare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows a friend's own avatar picture, fetched from its WebServer. Parameters: the friend's name,
 * its address, the URL of the picture's time stamp and the URL of the picture. A picture is
 * fetched again only when its time stamp changed.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private final Context context;
	private final ImageView view;

	public ImageDownloadTask(Context context, ImageView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			String stamp = new String(read(params[2]), "UTF-8").trim();
			File cached = new File(context.getCacheDir(),
					"avatar_" + URLEncoder.encode(params[0] + "_" + params[1] + "_" + stamp, "UTF-8"));
			if (!cached.isFile()) {
				byte[] picture = read(params[3]);
				OutputStream out = new FileOutputStream(cached);
				try {
					out.write(picture);
				} finally {
					out.close();
				}
			}
			// decodeFile gives null when the file is not a picture; like any network or file
			// error, this leaves the view's current image as it is.
			return BitmapFactory.decodeFile(cached.getPath());
		} catch (IOException e) {
			Log.w("ImageDownloadTask", e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap picture) {
		if (picture != null) {
			view.setImageBitmap(picture);
		}
	}

	private static byte[] read(String url) throws IOException {
		// Both timeouts are 5000 ms, and the whole body is kept in memory.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
