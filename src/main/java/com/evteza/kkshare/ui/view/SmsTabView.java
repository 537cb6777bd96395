package com.evteza.kkshare.ui.view;

import android.content.Context;
import com.evteza.kkshare.base.BaseTabView;

/** Contacts and messages (issue 3 fills it). */
public class SmsTabView extends BaseTabView {
	public SmsTabView(Context context) { super(context); }
	public void initUI() { }
	public boolean isSelected() { return false; }
	public void setSelected(boolean selected) { }
	public boolean isAllSelected() { return false; }
	public void setAllSelected(boolean selected) { }
	public void refreshContactUIForImport() { }
}
