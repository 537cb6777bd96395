package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.UserHistoryDB;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The transfer history, newest (highest dbId) first: each row shows the file, the peer, the size,
 * the state and, while the file moves, its progress and speed. The state is fileStatus % 10:
 * 1 moving, 2 done, 3 failed, any other waiting. The screen sets 11 when a receive or a message
 * batch starts, 2 and 12 when a send and a receive end, 3 and 13 when they fail, and 15 for a file
 * listed in a received manifest that has not started. sendFlag 1 is a send, 2 a receive. In delete
 * mode every row has a check box and the picks go to the screen.
 */
public class HistoryTabView extends BaseTabView {
	private final UserHistoryDB mHistoryDB = new UserHistoryDB();
	private final ArrayList<UserHistory> mRows = new ArrayList<UserHistory>();
	// dbId -> {percent, KB/s} of the rows that move
	private final HashMap<Integer, double[]> mProgress = new HashMap<Integer, double[]>();
	// rows added while the table is read, kept when the read ends
	private final HashSet<Integer> mAddedWhileLoading = new HashSet<Integer>();
	private ArrayList<UserHistory> mSelected = new ArrayList<UserHistory>();
	private boolean mDeleteMode;
	private boolean mLoading;
	private boolean mWaitShown;
	private HistoryAdapter mAdapter;

	public HistoryTabView(Context context) {
		super(context);
	}

	public void initUI() {
		LayoutInflater.from(getContext()).inflate(R.layout.history_list, this, true);
		ListView list = (ListView) findViewById(R.id.history_list);
		list.setEmptyView(findViewById(R.id.history_empty));
		mAdapter = new HistoryAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDeleteMode) {
					togglePick(mRows.get(position));
				}
			}
		});
		loadHistory();
	}

	/**
	 * 1 the tab is shown, 2 the table changed (read again; delete mode ends unless the screen
	 * still shows its delete bar), 4 delete mode ends, 5 delete mode starts, 6 every row is picked.
	 */
	public void refreshUI(int code) {
		switch (code) {
		case 2:
			View bar = ConnectFriendActivity.instance.findViewById(R.id.view_menu_history_bar);
			if (bar.getVisibility() != View.VISIBLE) {
				setDeleteMode(false);
			}
			loadHistory();
			break;
		case 4:
			setDeleteMode(false);
			break;
		case 5:
			setDeleteMode(true);
			break;
		case 6:
			setDeleteMode(true);
			mSelected.addAll(mRows);
			ConnectFriendActivity.instance.manageHistoryMenuBar(mSelected);
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	private void setDeleteMode(boolean on) {
		mDeleteMode = on;
		// the screen keeps and clears the list it was given, so each mode starts a new one
		mSelected = new ArrayList<UserHistory>();
	}

	private int indexOf(ArrayList<UserHistory> list, int dbId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).dbId == dbId) {
				return i;
			}
		}
		return -1;
	}

	private void togglePick(UserHistory history) {
		int index = indexOf(mSelected, history.dbId);
		if (index >= 0) {
			mSelected.remove(index);
		} else {
			mSelected.add(history);
		}
		ConnectFriendActivity.instance.manageHistoryMenuBar(mSelected);
		mAdapter.notifyDataSetChanged();
	}

	private void loadHistory() {
		mLoading = true;
		mAddedWhileLoading.clear();
		BaseTask.run(new BaseTask.TaskListener() {
			public void onTaskPrepare(int taskId, Object data) {
			}

			public Object onTaskRunning(int taskId, Object data) {
				return mHistoryDB.getUserHistoryList(getContext());
			}

			public void onTaskProgress(int taskId, Object... values) {
			}

			@SuppressWarnings("unchecked")
			public void onTaskResult(int taskId, Object data, Object result) {
				ArrayList<UserHistory> read = (ArrayList<UserHistory>) result;
				for (UserHistory h : mRows) {
					if (mAddedWhileLoading.contains(h.dbId) && indexOf(read, h.dbId) < 0) {
						insertRow(read, h);
					}
				}
				mRows.clear();
				mRows.addAll(read);
				mLoading = false;
				if (mWaitShown) {
					mWaitShown = false;
					ConnectFriendActivity.instance.hideWaitDialog();
				}
				mAdapter.notifyDataSetChanged();
			}

			public void onTaskCancelled(int taskId) {
			}
		});
	}

	private static void insertRow(ArrayList<UserHistory> list, UserHistory history) {
		int i = 0;
		while (i < list.size() && list.get(i).dbId > history.dbId) {
			i++;
		}
		list.add(i, history);
	}

	/** The highest dbId in the tab or the table. */
	public int getLastHistoryIndex() {
		int last = mHistoryDB.getLastDbId(getContext());
		for (UserHistory h : mRows) {
			last = Math.max(last, h.dbId);
		}
		return last;
	}

	/** Free space on the external storage, in KB. */
	public long getAval() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
	}

	/**
	 * Shows the row in place of the one with its dbId; with replace false a row not shown yet is
	 * added, with replace true it is left out (its row was deleted).
	 */
	public void addHistoryItemView(UserHistory history, boolean replace) {
		int index = indexOf(mRows, history.dbId);
		if (index >= 0) {
			mRows.set(index, history);
		} else if (!replace) {
			insertRow(mRows, history);
			if (mLoading) {
				mAddedWhileLoading.add(history.dbId);
			}
		}
		if (history.fileStatus % 10 != 1) {
			mProgress.remove(history.dbId);
		}
		mAdapter.notifyDataSetChanged();
	}

	/** A moving row's progress (percent, or -1 when unknown) and speed. */
	public void setProgress(int dbId, int progress, double speed) {
		double[] p = mProgress.get(dbId);
		if (p == null) {
			p = new double[2];
			mProgress.put(dbId, p);
		}
		if (progress >= 0) {
			p[0] = progress;
		}
		p[1] = speed;
		mAdapter.notifyDataSetChanged();
	}

	/** While the table is still read, the screen's wait dialog shows until it is. */
	public void needShowWaitingDialog() {
		if (mLoading && !mWaitShown) {
			mWaitShown = true;
			ConnectFriendActivity.instance.showWaitDialog();
		}
	}

	private String statusText(UserHistory h) {
		boolean send = h.sendFlag == 1;
		switch (h.fileStatus % 10) {
		case 1:
			String moving = getContext().getString(send ? R.string.history_sending : R.string.history_receiving);
			double[] p = mProgress.get(h.dbId);
			return p == null ? moving : getContext().getString(R.string.history_speed, moving, p[1]);
		case 2:
			return getContext().getString(send ? R.string.history_sent : R.string.history_received);
		case 3:
			return getContext().getString(R.string.history_failed);
		default:
			return getContext().getString(R.string.history_waiting);
		}
	}

	private class HistoryAdapter extends BaseAdapter {
		public int getCount() {
			return mRows.size();
		}

		public Object getItem(int position) {
			return mRows.get(position);
		}

		public long getItemId(int position) {
			return mRows.get(position).dbId;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.history_list_item, parent, false);
			}
			UserHistory h = mRows.get(position);
			CheckBox check = (CheckBox) view.findViewById(R.id.history_item_check);
			check.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);
			check.setChecked(indexOf(mSelected, h.dbId) >= 0);
			((TextView) view.findViewById(R.id.history_item_name))
					.setText(TextUtils.isEmpty(h.fileTitle) ? h.fileName : h.fileTitle);
			String peer = TextUtils.isEmpty(h.userName) ? h.userAddr : h.userName;
			((TextView) view.findViewById(R.id.history_item_peer)).setText(getContext()
					.getString(h.sendFlag == 1 ? R.string.history_to : R.string.history_from, peer));
			((TextView) view.findViewById(R.id.history_item_size))
					.setText(Formatter.formatFileSize(getContext(), h.fileSize));
			((TextView) view.findViewById(R.id.history_item_status)).setText(statusText(h));
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.history_item_progress);
			double[] p = mProgress.get(h.dbId);
			bar.setVisibility(h.fileStatus % 10 == 1 ? View.VISIBLE : View.GONE);
			bar.setProgress(p == null ? 0 : (int) p[0]);
			return view;
		}
	}
}
