package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The installed apps (not the system's, nor this one) in a grid, each as the FileInfo of its APK:
 * label, APK path and size, icon. The order is ConfigInfo.getSortApp's (time: last update).
 */
public class AppTabView extends BaseTabView {
	private final ArrayList<FileInfo> apps = new ArrayList<FileInfo>();
	private final HashMap<FileInfo, Long> times = new HashMap<FileInfo, Long>();
	private PickAdapter adapter;

	public AppTabView(Context context) {
		super(context);
	}

	public void initUI() {
		AppGridView grid = (AppGridView) LayoutInflater.from(getContext()).inflate(R.layout.tab_app, this, false);
		addView(grid);
		// The screen's popup (showPopWin) shows the tip anchored on the grid.
		ConnectFriendActivity.instance.mPopView = grid;
		adapter = new PickAdapter(getContext(), R.layout.item_app) {
			Boolean bind(Object item, ImageView icon, TextView name, TextView info) {
				FileInfo app = (FileInfo) item;
				icon.setImageBitmap(app.getIcon());
				name.setText(app.getFileName());
				return app.getChecked();
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo app = apps.get(position);
				app.setChecked(!app.getChecked());
				ConnectFriendActivity.instance.onClickAppItem(apps);
			}
		});
		refreshUI();
	}

	/** Reads the installed apps again, unpicked, in the order of the sort setting. */
	public void refreshUI() {
		PackageManager pm = getContext().getPackageManager();
		apps.clear();
		times.clear();
		for (PackageInfo pkg : pm.getInstalledPackages(0)) {
			ApplicationInfo info = pkg.applicationInfo;
			if (info == null || info.sourceDir == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| pkg.packageName.equals(getContext().getPackageName())) {
				continue;
			}
			FileInfo app = new FileInfo();
			app.setFileName(info.loadLabel(pm).toString());
			app.setFilePath(info.sourceDir);
			app.setFileSize(new File(info.sourceDir).length());
			app.setExtraName("apk");
			app.setIcon(toBitmap(info.loadIcon(pm)));
			apps.add(app);
			times.put(app, pkg.lastUpdateTime);
		}
		PickAdapter.sort(apps, new ConfigInfo(getContext()).getSortApp(), times);
		if (adapter != null) {
			adapter.show(apps);
		}
	}

	private static Bitmap toBitmap(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 48, 48);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public void refreshUIForSend() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isSelect() {
		for (FileInfo app : apps) {
			if (app.getChecked()) {
				return true;
			}
		}
		return false;
	}

	public void unSelect() {
		for (FileInfo app : apps) {
			app.setChecked(false);
		}
		refreshUIForSend();
	}

	/** The hint that something must be picked first, in the screen's popup. */
	public void ShowPopWindown() {
		ConnectFriendActivity.instance.showPopWin();
	}

	public void HidePopWindown() {
		PopupWindow popup = ConnectFriendActivity.instance.mPopWin;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * The installed app whose label the shared text names (the longest such label), or null.
	 */
	public FileInfo CheckAppByName(String name) {
		if (apps.isEmpty()) {
			refreshUI();
		}
		FileInfo found = null;
		for (FileInfo app : apps) {
			if (name.contains(app.getFileName())
					&& (found == null || app.getFileName().length() > found.getFileName().length())) {
				found = app;
			}
		}
		return found;
	}
}
