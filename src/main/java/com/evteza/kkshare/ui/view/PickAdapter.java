package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.utils.PinyinUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the picking tabs: an icon, a name, a line of detail and the checked mark. bind
 * fills a row and answers the item's checked state, or null for a row that cannot be picked.
 */
abstract class PickAdapter extends BaseAdapter {
	final ArrayList<Object> items = new ArrayList<Object>();
	private final Context context;
	private final int layout;

	PickAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	abstract Boolean bind(Object item, ImageView icon, TextView name, TextView info);

	/** A tap on a tab of a page's tab strip. */
	interface TabListener {
		void onTab(int tab);
	}

	/** Names the page's tab strip, one title a tab (the third hidden when there are two). */
	static TextView[] tabStrip(View page, int[] titles, final TabListener listener) {
		int[] ids = {R.id.tab_0, R.id.tab_1, R.id.tab_2};
		TextView[] tabs = new TextView[titles.length];
		for (int i = 0; i < ids.length; i++) {
			final int tab = i;
			TextView view = (TextView) page.findViewById(ids[i]);
			if (i >= titles.length) {
				view.setVisibility(View.GONE);
				continue;
			}
			tabs[i] = view;
			view.setText(titles[i]);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onTab(tab);
				}
			});
		}
		return tabs;
	}

	/** Marks the tab shown in the highlight colour. */
	static void markTab(TextView[] tabs, int tab) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(tabs[i].getResources().getColor(i == tab ? R.color.chartreuse : R.color.title_text));
		}
	}

	void show(List<?> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		ImageView check = (ImageView) view.findViewById(R.id.item_check);
		Boolean checked = bind(items.get(position), (ImageView) view.findViewById(R.id.item_icon),
				(TextView) view.findViewById(R.id.item_name), (TextView) view.findViewById(R.id.item_info));
		check.setVisibility(checked == null ? View.GONE : View.VISIBLE);
		check.setImageResource(Boolean.TRUE.equals(checked) ? R.drawable.kc_item_check_on : R.drawable.kc_item_check_off);
		return view;
	}

	/**
	 * Orders files by the sort code that ConfigInfo keeps: 1 by name (Chinese names by their
	 * pinyin), 2 by size, largest first, 3 by time, newest first (times holds each item's time).
	 */
	static void sort(List<FileInfo> list, final int code, final Map<FileInfo, Long> times) {
		final Map<FileInfo, String> names = new HashMap<FileInfo, String>();
		for (FileInfo info : list) {
			names.put(info, PinyinUtils.getPinYin(info.getFileName()));
		}
		Collections.sort(list, new Comparator<FileInfo>() {
			public int compare(FileInfo a, FileInfo b) {
				if (code == 2) {
					return Long.compare(b.getFileSize(), a.getFileSize());
				}
				if (code == 3) {
					return Long.compare(time(b), time(a));
				}
				return names.get(a).compareToIgnoreCase(names.get(b));
			}

			private long time(FileInfo info) {
				Long time = times.get(info);
				return time == null ? 0 : time;
			}
		});
	}

	static String extension(String name) {
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}
}
