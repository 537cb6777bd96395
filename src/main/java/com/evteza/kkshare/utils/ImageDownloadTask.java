package com.evteza.kkshare.utils;

import android.content.Context;
import android.widget.ImageView;

/** Fetches a friend's avatar (issue 6 fills it). */
public class ImageDownloadTask {
	public ImageDownloadTask(Context context, ImageView view) { }
	public void execute(String... params) { }
}
