package com.evteza.kkshare.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/** The main pager; it stands still (no swiping) while the screen is locked for a transfer. */
public class ViewPagerCanFrozen extends ViewPager {

	public ViewPagerCanFrozen(Context context) {
		super(context);
	}

	public ViewPagerCanFrozen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !ConnectFriendActivity.Lock_history_view_flag && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !ConnectFriendActivity.Lock_history_view_flag && super.onTouchEvent(event);
	}
}
