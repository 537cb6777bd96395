package com.evteza.kkshare.ui.view;

import android.content.Context;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.been.FileInfo;

/** The installed apps (issue 3 fills it). */
public class AppTabView extends BaseTabView {
	public AppTabView(Context context) { super(context); }
	public void initUI() { }
	public void refreshUI() { }
	public void refreshUIForSend() { }
	public boolean isSelect() { return false; }
	public void unSelect() { }
	public void ShowPopWindown() { }
	public void HidePopWindown() { }
	public FileInfo CheckAppByName(String name) { return null; }
}
