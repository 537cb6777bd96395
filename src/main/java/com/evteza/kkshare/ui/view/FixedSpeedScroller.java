package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose every scroll takes the same time, for the pager's page changes. */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
