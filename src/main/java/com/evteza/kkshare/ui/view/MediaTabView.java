package com.evteza.kkshare.ui.view;

import android.content.Context;
import com.evteza.kkshare.base.BaseTabView;

/** Images, music and video (issue 3 fills it). */
public class MediaTabView extends BaseTabView {
	public MediaTabView(Context context) { super(context); }
	public void initUI() { }
	public int getCurrentTab() { return 0; }
	public void refreshImageUI(boolean reload) { }
	public void refreshMusicUI(boolean reload) { }
	public void refreshVideoUI(boolean reload) { }
	public void refreshImageUIForSend() { }
	public void refreshMusicUIForSend() { }
	public void refreshVideoUIForSend() { }
	public boolean isSelect() { return false; }
	public void unSelect() { }
}
