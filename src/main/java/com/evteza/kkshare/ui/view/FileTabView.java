/*
 * Fills one ListView through a shared PickAdapter: tab 0 from a breadth-first walk of the kkshare
 * folder, tab 1 from the storage folder being browsed. A file or message tap flips its pick and
 * hands the whole list of that kind to ConnectFriendActivity.instance; a folder tap browses into
 * it. Picks live on the FileInfo and Sms objects, so loadInbox and browse reuse the object already
 * known for a path.
 */
package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.utils.FileManagerUtils;
import com.evteza.kkshare.utils.SmsUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Tab 0: what was received, the files under external storage/kkshare (newest first), with the
 * messages of received message files listed on their own. Tab 1: a browser of external storage,
 * whose picks stay while the user goes from folder to folder.
 */
public class FileTabView extends BaseTabView {
	/**
	 * Both lists are rebuilt from disk by every loadInbox, and tab 0 shows the messages before the
	 * files.
	 */
	private final ArrayList<Sms> inboxSms = new ArrayList<Sms>();
	private final ArrayList<FileInfo> inboxFiles = new ArrayList<FileInfo>();
	/**
	 * Maps a path to the FileInfo of a storage file met while browsing. browse drops the unpicked
	 * entries, so a pick survives leaving its folder, and the insertion order is the order handed
	 * to the screen.
	 */
	private final LinkedHashMap<String, FileInfo> sdcardFiles = new LinkedHashMap<String, FileInfo>();
	private TextView[] tabs;
	private TextView path;
	private PickAdapter adapter;
	/**
	 * The storage folder tab 1 shows, kept across tab switches; bind compares items against its
	 * parent to label the up row.
	 */
	private File folder;
	private int current;

	public FileTabView(Context context) {
		super(context);
	}

	public void initUI() {
		View page = LayoutInflater.from(getContext()).inflate(R.layout.tab_list, this, false);
		addView(page);
		path = (TextView) page.findViewById(R.id.tab_path);
		tabs = PickAdapter.tabStrip(page, new int[] {R.string.tab_inbox, R.string.tab_sdcard},
				new PickAdapter.TabListener() {
					public void onTab(int tab) {
						showTab(tab);
						if (tab == 1) {
							showSizeTip();
						}
					}
				});
		adapter = new PickAdapter(getContext(), R.layout.item_file) {
			Boolean bind(Object item, ImageView icon, TextView name, TextView info) {
				// A File item is a folder row, a subfolder or the up row, and returns null because
				// it cannot be picked.
				if (item instanceof File) {
					icon.setImageResource(R.drawable.kc_item_folder);
					name.setText(item.equals(folder.getParentFile()) ? getContext().getString(R.string.parent_folder)
							: ((File) item).getName());
					info.setText("");
					return null;
				}
				icon.setImageResource(R.drawable.kc_item_file);
				if (item instanceof Sms) {
					name.setText(((Sms) item).getPhoneNum());
					info.setText(((Sms) item).getSmsbody());
					return ((Sms) item).getIsChecked();
				}
				FileInfo file = (FileInfo) item;
				name.setText(file.getFileName());
				info.setText(Formatter.formatFileSize(getContext(), file.getFileSize()));
				return file.getChecked();
			}
		};
		ListView list = (ListView) page.findViewById(R.id.tab_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof File) {
					browse((File) item);
				} else if (item instanceof Sms) {
					((Sms) item).setIsChecked(!((Sms) item).getIsChecked());
					ConnectFriendActivity.instance.onClickSmsInboxItem(inboxSms);
				} else {
					((FileInfo) item).setChecked(!((FileInfo) item).getChecked());
					if (current == 0) {
						ConnectFriendActivity.instance.onClickFileInboxItem(inboxFiles);
					} else {
						// On tab 1 the screen gets a copy of every kept storage entry, including
						// picks made in other folders.
						ConnectFriendActivity.instance.onClickFileSdcardItem(new ArrayList<FileInfo>(sdcardFiles.values()));
					}
				}
			}
		});
		folder = Environment.getExternalStorageDirectory();
		loadInbox();
		showTab(0);
	}

	private void showTab(int tab) {
		current = tab;
		PickAdapter.markTab(tabs, tab);
		if (tab == 0) {
			path.setVisibility(View.GONE);
			ArrayList<Object> rows = new ArrayList<Object>(inboxSms);
			rows.addAll(inboxFiles);
			adapter.show(rows);
		} else {
			browse(folder);
		}
	}

	private static FileInfo fileInfo(File file, FileInfo known) {
		// Reusing the known object keeps its pick, while name, path, extension and size are read
		// fresh from disk.
		FileInfo info = known != null ? known : new FileInfo();
		info.setFileName(file.getName());
		info.setFilePath(file.getPath());
		info.setExtraName(PickAdapter.extension(file.getName()));
		info.setFileSize(file.length());
		return info;
	}

	/** Reads the received files again; files still there keep their picks. */
	private void loadInbox() {
		// Old inbox entries by path, so a received file that is still there keeps its FileInfo and
		// its pick; messages are parsed anew and lose theirs.
		HashMap<String, FileInfo> known = new HashMap<String, FileInfo>();
		for (FileInfo info : inboxFiles) {
			known.put(info.getFilePath(), info);
		}
		inboxFiles.clear();
		inboxSms.clear();
		HashMap<FileInfo, Long> times = new HashMap<FileInfo, Long>();
		ArrayList<File> pending = new ArrayList<File>();
		pending.add(new File(Environment.getExternalStorageDirectory() + "/kkshare"));
		// pending works as a queue: subfolders go to its end, so the walk reaches every depth,
		// breadth first.
		while (!pending.isEmpty()) {
			File[] children = pending.remove(0).listFiles();
			// listFiles gives null for a missing or unreadable folder, which is taken as empty, so
			// an absent kkshare folder yields an empty inbox.
			for (File child : children != null ? children : new File[0]) {
				if (child.isDirectory()) {
					pending.add(child);
				} else if (FileManagerUtils.getFileType(child) == FileManagerUtils.TYPE_SMS) {
					inboxSms.addAll(SmsUtils.parseSmsXml(child.getPath()));
				} else if (!child.getName().contains("history_")) {
					// a transfer's "history_" manifest lands here too: it is no file to send
					FileInfo info = fileInfo(child, known.get(child.getPath()));
					inboxFiles.add(info);
					times.put(info, child.lastModified());
				}
			}
		}
		PickAdapter.sort(inboxFiles, 3, times);
	}

	/** Shows a folder of the storage card: its parent, then its folders and files by name. */
	private void browse(File dir) {
		folder = dir;
		// Unpicked entries are dropped first, so sdcardFiles holds only the picks plus the files
		// of the folder now shown.
		for (Iterator<FileInfo> it = sdcardFiles.values().iterator(); it.hasNext();) {
			if (!it.next().getChecked()) {
				it.remove();
			}
		}
		path.setVisibility(View.VISIBLE);
		path.setText(dir.getPath());
		ArrayList<Object> rows = new ArrayList<Object>();
		if (!dir.equals(Environment.getExternalStorageDirectory())) {
			rows.add(dir.getParentFile());
		}
		File[] children = dir.listFiles();
		children = children != null ? children : new File[0];
		// File sorts by path, which within one folder means by name; folders go straight into rows
		// while files wait in files, so every folder comes before every file.
		Arrays.sort(children);
		ArrayList<Object> files = new ArrayList<Object>();
		for (File child : children) {
			if (child.isDirectory()) {
				rows.add(child);
			} else {
				// A file picked before its folder was left gets back its own FileInfo and so shows
				// its pick.
				FileInfo info = fileInfo(child, sdcardFiles.get(child.getPath()));
				sdcardFiles.put(child.getPath(), info);
				files.add(info);
			}
		}
		rows.addAll(files);
		adapter.show(rows);
	}

	/** 0 received files, 1 storage card. */
	public int getCurrentTab() {
		return current;
	}

	/** A toast telling the storage card's free space. */
	public void showSizeTip() {
		File root = Environment.getExternalStorageDirectory();
		Toast.makeText(getContext(), getContext().getString(R.string.size_tip,
				Formatter.formatFileSize(getContext(), root.getUsableSpace()),
				Formatter.formatFileSize(getContext(), root.getTotalSpace())), Toast.LENGTH_SHORT).show();
	}

	/** After files changed: both tabs are read again; files that are gone drop out of the picks. */
	public void refreshUI() {
		if (adapter == null) {
			return;
		}
		// Gone paths are gathered first and removed afterwards, since removing during the key-set
		// loop would throw.
		ArrayList<String> gone = new ArrayList<String>();
		for (String file : sdcardFiles.keySet()) {
			if (!new File(file).isFile()) {
				gone.add(file);
			}
		}
		sdcardFiles.keySet().removeAll(gone);
		// A deleted folder is left for its nearest existing ancestor, e.g. a deleted /sdcard/a/b
		// leaves folder at /sdcard/a.
		while (!folder.isDirectory()) {
			folder = folder.getParentFile();
		}
		loadInbox();
		showTab(current);
	}

	public void refreshUIInboxForSend() {
		redraw(0);
	}

	public void refreshUISdcardForSend() {
		redraw(1);
	}

	private void redraw(int tab) {
		// Only the tab on screen is redrawn; the other gets fresh rows when showTab next switches
		// to it.
		if (adapter != null && current == tab) {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isSelect() {
		for (Sms sms : inboxSms) {
			if (sms.getIsChecked()) {
				return true;
			}
		}
		ArrayList<FileInfo> files = new ArrayList<FileInfo>(inboxFiles);
		// Storage picks in folders not on screen count too, since sdcardFiles keeps them.
		files.addAll(sdcardFiles.values());
		for (FileInfo info : files) {
			if (info.getChecked()) {
				return true;
			}
		}
		return false;
	}

	public void unSelect() {
		for (Sms sms : inboxSms) {
			sms.setIsChecked(false);
		}
		for (FileInfo info : inboxFiles) {
			info.setChecked(false);
		}
		for (FileInfo info : sdcardFiles.values()) {
			info.setChecked(false);
		}
		redraw(current);
	}
}
