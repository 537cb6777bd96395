package com.evteza.kkshare.ui.view;

import android.content.Context;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.been.UserHistory;

/** The transfer history (issue 4 fills it). */
public class HistoryTabView extends BaseTabView {
	public HistoryTabView(Context context) { super(context); }
	public void initUI() { }
	public void refreshUI(int code) { }
	public int getLastHistoryIndex() { return 0; }
	public long getAval() { return 0; }
	public void addHistoryItemView(UserHistory history, boolean refresh) { }
	public void needShowWaitingDialog() { }
}
