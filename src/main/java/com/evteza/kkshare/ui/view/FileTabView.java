package com.evteza.kkshare.ui.view;

import android.content.Context;
import com.evteza.kkshare.base.BaseTabView;

/** Received files and the storage card (issue 3 fills it). */
public class FileTabView extends BaseTabView {
	public FileTabView(Context context) { super(context); }
	public void initUI() { }
	public int getCurrentTab() { return 0; }
	public void showSizeTip() { }
	public void refreshUI() { }
	public void refreshUIInboxForSend() { }
	public void refreshUISdcardForSend() { }
	public boolean isSelect() { return false; }
	public void unSelect() { }
}
