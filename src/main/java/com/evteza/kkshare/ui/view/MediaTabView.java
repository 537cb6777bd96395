/*
 * Loads image, audio and video entries from the MediaStore into three lists that live as long as
 * the view. One PickAdapter shows one list at a time, and the tab strip switches it. initUI must
 * run first: it builds the page, loads all three tabs and shows tab 0, and refresh and redraw do
 * nothing before it. A tap flips the file's checked flag and passes that tab's list to the
 * matching ConnectFriendActivity callback. times holds each loaded file's date modified, which the
 * time sort reads.
 */
package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
 * Images, music and video from the MediaStore, each in its own tab (0, 1, 2), ordered by the sort
 * setting of that tab (time: date modified).
 */
public class MediaTabView extends BaseTabView {
	/**
	 * Indexed by tab, so the order must match TITLES and lists.
	 */
	private static final Uri[] URIS = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
	private static final int[] TITLES = {R.string.tab_image, R.string.tab_music, R.string.tab_video};
	private final ArrayList<ArrayList<FileInfo>> lists = new ArrayList<ArrayList<FileInfo>>();
	/**
	 * The entries for a tab are removed whenever that tab is reloaded, so the map holds only files
	 * in the current lists.
	 */
	private final HashMap<FileInfo, Long> times = new HashMap<FileInfo, Long>();
	private TextView[] tabs;
	private ListView list;
	private PickAdapter adapter;
	private int current;

	public MediaTabView(Context context) {
		super(context);
		// The lists are created here, so lists.get(tab) is valid even before initUI.
		for (int i = 0; i < 3; i++) {
			lists.add(new ArrayList<FileInfo>());
		}
	}

	public void initUI() {
		View page = LayoutInflater.from(getContext()).inflate(R.layout.tab_list, this, false);
		addView(page);
		tabs = PickAdapter.tabStrip(page, TITLES, new PickAdapter.TabListener() {
			public void onTab(int tab) {
				showTab(tab);
			}
		});
		adapter = new PickAdapter(getContext(), R.layout.item_file) {
			Boolean bind(Object item, ImageView icon, TextView name, TextView info) {
				FileInfo file = (FileInfo) item;
				icon.setImageResource(R.drawable.kc_item_file);
				name.setText(file.getFileName());
				String detail = Formatter.formatFileSize(getContext(), file.getFileSize());
				long seconds = file.getFileDuration() / 1000;
				// A duration of 185000 ms gives 185 s and shows "3:05" after the size; under one
				// second, only the size is shown.
				info.setText(seconds > 0 ? detail + "  " + String.format("%d:%02d", seconds / 60, seconds % 60) : detail);
				// The result is never null, so every row shows a check mark.
				return file.getChecked();
			}
		};
		list = (ListView) page.findViewById(R.id.tab_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo file = (FileInfo) adapter.getItem(position);
				file.setChecked(!file.getChecked());
				// The tab's whole list, checked and unchecked files alike, goes to the screen.
				ArrayList<FileInfo> items = lists.get(current);
				if (current == 0) {
					ConnectFriendActivity.instance.onClickImageItem(items);
				} else if (current == 1) {
					ConnectFriendActivity.instance.onClickAudioItem(items);
				} else {
					ConnectFriendActivity.instance.onClickVideoItem(items);
				}
			}
		});
		for (int i = 0; i < 3; i++) {
			load(i);
		}
		showTab(0);
	}

	private void showTab(int tab) {
		current = tab;
		PickAdapter.markTab(tabs, tab);
		// show copies the list into the adapter, so a later load is not visible until show runs
		// again.
		adapter.show(lists.get(tab));
	}

	/** Reads one tab's files from the MediaStore again, unpicked, and sorts them. */
	private void load(int tab) {
		// Reloading creates new FileInfo objects, so any picks in this tab are lost.
		ArrayList<FileInfo> files = lists.get(tab);
		for (FileInfo file : files) {
			times.remove(file);
		}
		files.clear();
		// No projection, selection or sort order is passed; all columns come back and the sort is
		// applied below.
		Cursor cursor = getContext().getContentResolver().query(URIS[tab], null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					FileInfo file = new FileInfo();
					file.setFileId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
					file.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
					String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					// If DISPLAY_NAME is null, the name is the last path segment.
					file.setFileName(name != null ? name : new File(file.getFilePath()).getName());
					file.setExtraName(PickAdapter.extension(file.getFileName()));
					file.setFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
					// getColumnIndex returns -1 when the table has no duration column; the
					// duration is then left as FileInfo sets it.
					int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
					if (duration >= 0) {
						file.setFileDuration(cursor.getLong(duration));
					}
					files.add(file);
					// DATE_MODIFIED counts seconds, and the time sort reads it from times.
					times.put(file, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
				}
			} finally {
				cursor.close();
			}
		}
		ConfigInfo config = new ConfigInfo(getContext());
		// Tab 0 uses the image sort setting, tab 1 the music setting and tab 2 the video setting.
		int sort = tab == 0 ? config.getSortImage() : tab == 1 ? config.getSortMusic() : config.getSortVideo();
		PickAdapter.sort(files, sort, times);
	}

	/** 0 images, 1 music, 2 video. */
	public int getCurrentTab() {
		return current;
	}

	/**
	 * Reloads and re-sorts a tab; toTop (a sort the user chose) scrolls its list back to the top.
	 * Before initUI there is nothing shown yet: initUI loads it.
	 */
	private void refresh(int tab, boolean toTop) {
		// Before initUI there is no adapter, and initUI will do the load itself.
		if (adapter == null) {
			return;
		}
		load(tab);
		// A hidden tab only gets new data; showTab displays it later.
		if (current == tab) {
			adapter.show(lists.get(tab));
			if (toTop) {
				list.setSelection(0);
			}
		}
	}

	public void refreshImageUI(boolean toTop) {
		refresh(0, toTop);
	}

	public void refreshMusicUI(boolean toTop) {
		refresh(1, toTop);
	}

	public void refreshVideoUI(boolean toTop) {
		refresh(2, toTop);
	}

	/**
	 * The ForSend variants only repaint the rows from the flags they already hold; nothing is
	 * reloaded.
	 */
	public void refreshImageUIForSend() {
		redraw(0);
	}

	public void refreshMusicUIForSend() {
		redraw(1);
	}

	public void refreshVideoUIForSend() {
		redraw(2);
	}

	private void redraw(int tab) {
		// Only the shown tab has rows on screen to repaint.
		if (adapter != null && current == tab) {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isSelect() {
		for (ArrayList<FileInfo> files : lists) {
			for (FileInfo file : files) {
				if (file.getChecked()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This clears all three tabs but repaints only the shown one; the others pick up the change
	 * when showTab calls show.
	 */
	public void unSelect() {
		for (ArrayList<FileInfo> files : lists) {
			for (FileInfo file : files) {
				file.setChecked(false);
			}
		}
		redraw(current);
	}
}
