/*
 * Shows an adapter's rows as children placed side by side. setAdapter moves the data-set observer
 * to the new adapter and calls rebuild, which drops all children and builds a fresh view for every
 * adapter position. Any change or invalidation the adapter reports runs the same full rebuild.
 * onMeasure gives each child unbounded width and at most this view's height, and onLayout places
 * the children edge to edge from x = 0 at the top.
 */
package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A list laid out from left to right, one child a row of its adapter; a tap is an item click. */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;

	/**
	 * It is registered only on the current adapter, and both callbacks rebuild every child, so no
	 * row view is reused.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter first keeps its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// This also runs for a null adapter, which leaves the view empty.
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final int position = i;
				// convertView is passed as null, so the adapter creates a new row view on each
				// rebuild.
				final View child = mAdapter.getView(i, null, this);
				child.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// position is copied to a final local so each listener reports its own
						// row.
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				});
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Passing true skips a layout request per child; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Rows may not be taller than this view: with a measured height of 120 px, a row asking
		// for 150 gets at most 120.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.UNSPECIFIED, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Widths 80 and 120 put child 0 at 0..80 and child 1 at 80..200, even if that passes
			// this view's right edge.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
