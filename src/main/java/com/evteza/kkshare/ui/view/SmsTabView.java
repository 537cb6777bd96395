/*
 * Reads contacts from the phone-number table and messages from the SMS provider into two lists.
 * One PickAdapter shows one list at a time, switched by a two-tab strip. initUI builds the page,
 * loads both lists and shows tab 0; setAllSelected and refreshContactUIForImport return early
 * before it runs. Every change to the picks ends in pick, which gathers the checked items of one
 * tab and hands them to ConnectFriendActivity. isSelected and setSelected are reused to mean
 * "anything picked" and "clear every pick".
 */
package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.utils.PinyinUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The phone's contacts (tab 0, by the pinyin of their names) and its messages (tab 1, newest
 * first). The screen's onClickContactItem and onClickSmsItem take the picked ones.
 */
public class SmsTabView extends BaseTabView {
	/**
	 * loadContacts reads these columns by position: 0 contact id, 1 name, 2 number, 3 photo id, 4
	 * row id.
	 */
	private static final String[] PHONE_COLUMNS = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone._ID};
	private final ArrayList<Contact> contacts = new ArrayList<Contact>();
	private final ArrayList<Sms> messages = new ArrayList<Sms>();
	private TextView[] tabs;
	private PickAdapter adapter;
	/**
	 * 0 means contacts and 1 means messages, for showTab, pick and countPicked.
	 */
	private int current;

	public SmsTabView(Context context) {
		super(context);
	}

	public void initUI() {
		View page = LayoutInflater.from(getContext()).inflate(R.layout.tab_list, this, false);
		addView(page);
		// With two titles, tabStrip hides the third tab.
		tabs = PickAdapter.tabStrip(page, new int[] {R.string.tab_contact, R.string.tab_sms},
				new PickAdapter.TabListener() {
					public void onTab(int tab) {
						showTab(tab);
					}
				});
		adapter = new PickAdapter(getContext(), R.layout.item_file) {
			Boolean bind(Object item, ImageView icon, TextView name, TextView info) {
				icon.setImageResource(R.drawable.kc_item_file);
				// Contacts and messages pass through the same adapter, and instanceof tells them
				// apart.
				if (item instanceof Contact) {
					Contact contact = (Contact) item;
					name.setText(contact.getName());
					info.setText(contact.getPhone());
					return contact.getChecked();
				}
				Sms sms = (Sms) item;
				// The date text is parsed as a millisecond count; a message with no date shows
				// only its number.
				name.setText(sms.getDate() == null ? sms.getPhoneNum()
						: sms.getPhoneNum() + "  " + DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(sms.getDate())));
				info.setText(sms.getSmsbody());
				// Neither branch returns null, so every row shows a check mark.
				return sms.getIsChecked();
			}
		};
		ListView list = (ListView) page.findViewById(R.id.tab_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof Contact) {
					((Contact) item).setChecked(!((Contact) item).getChecked());
				} else {
					((Sms) item).setIsChecked(!((Sms) item).getIsChecked());
				}
				// The rows are repainted before the screen is told, so the new mark shows right
				// away.
				adapter.notifyDataSetChanged();
				// Taps only reach items of the shown tab, so only that tab's picks are sent.
				pick(current);
			}
		});
		loadContacts();
		loadMessages();
		showTab(0);
	}

	private void showTab(int tab) {
		current = tab;
		PickAdapter.markTab(tabs, tab);
		adapter.show(tab == 0 ? contacts : messages);
	}

	/** Hands the picked contacts (tab 0) or messages (tab 1) to the screen. */
	private void pick(int tab) {
		// Each call builds a new list of only the checked items; it is empty when nothing is
		// picked.
		if (tab == 0) {
			ArrayList<Contact> picked = new ArrayList<Contact>();
			for (Contact contact : contacts) {
				if (contact.getChecked()) {
					picked.add(contact);
				}
			}
			ConnectFriendActivity.instance.onClickContactItem(picked);
		} else {
			ArrayList<Sms> picked = new ArrayList<Sms>();
			for (Sms sms : messages) {
				if (sms.getIsChecked()) {
					picked.add(sms);
				}
			}
			ConnectFriendActivity.instance.onClickSmsItem(picked);
		}
	}

	/**
	 * One Contact per contact id, its numbers joined with "≡" as the screen's shared-contact code
	 * joins them; the ids in keep stay picked.
	 */
	private void loadContacts() {
		// Reloading makes new Contact objects, so picks carry over by contact id.
		HashSet<String> keep = new HashSet<String>();
		for (Contact contact : contacts) {
			if (contact.getChecked()) {
				keep.add(contact.getId());
			}
		}
		contacts.clear();
		// Sorting by contact id keeps a contact's rows together, and byId merges them whatever the
		// order.
		Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONE_COLUMNS, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		if (cursor != null) {
			try {
				HashMap<String, Contact> byId = new HashMap<String, Contact>();
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					Contact contact = byId.get(id);
					if (contact != null) {
						// A contact with numbers 111 and 222 ends up with the phone "111≡222".
						contact.setPhone(contact.getPhone() + "≡" + cursor.getString(2));
						continue;
					}
					contact = new Contact();
					contact.setId(id);
					contact.setName(cursor.getString(1));
					// The pinyin alias is the sort key used below.
					contact.setAlias(PinyinUtils.getPinYin(contact.getName()));
					contact.setPhone(cursor.getString(2));
					contact.setPhotoId(cursor.getLong(3));
					contact.setPhoneId(cursor.getLong(4));
					contact.setLocalFlag(true);
					contact.setChecked(keep.contains(id));
					byId.put(id, contact);
					contacts.add(contact);
				}
			} finally {
				cursor.close();
			}
		}
		// The sort is case-insensitive on the alias, so Latin and pinyin names interleave.
		Collections.sort(contacts, new Comparator<Contact>() {
			public int compare(Contact a, Contact b) {
				return a.getAlias().compareToIgnoreCase(b.getAlias());
			}
		});
	}

	/**
	 * Unlike loadContacts, this keeps no picks; every message starts unchecked.
	 */
	private void loadMessages() {
		messages.clear();
		// The provider returns messages newest first, so no sort is needed here.
		Cursor cursor = getContext().getContentResolver().query(Uri.parse("content://sms"),
				new String[] {"type", "protocol", "read", "body", "date", "address"}, null, null, "date DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Sms sms = new Sms();
					sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
					sms.setProtocol(cursor.getInt(cursor.getColumnIndex("protocol")));
					sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
					sms.setSmsbody(cursor.getString(cursor.getColumnIndex("body")));
					sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
					sms.setPhoneNum(cursor.getString(cursor.getColumnIndex("address")));
					messages.add(sms);
				}
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public boolean isSelected() {
		// Both tabs count; before initUI both lists are empty, so this is false.
		return countPicked(0) + countPicked(1) > 0;
	}

	/** false clears every pick (contacts and messages) and tells the screen; true keeps them. */
	@Override
	public void setSelected(boolean selected) {
		// The View's own selected state is still set.
		super.setSelected(selected);
		// This only runs when something is picked. Both tabs are cleared, so both are sent, each
		// as an empty list.
		if (!selected && isSelected()) {
			for (Contact contact : contacts) {
				contact.setChecked(false);
			}
			for (Sms sms : messages) {
				sms.setIsChecked(false);
			}
			adapter.notifyDataSetChanged();
			pick(0);
			pick(1);
		}
	}

	private int countPicked(int tab) {
		int count = 0;
		if (tab == 0) {
			for (Contact contact : contacts) {
				count += contact.getChecked() ? 1 : 0;
			}
		} else {
			for (Sms sms : messages) {
				count += sms.getIsChecked() ? 1 : 0;
			}
		}
		return count;
	}

	/** Whether the current tab has items and all of them are picked. */
	public boolean isAllSelected() {
		int size = current == 0 ? contacts.size() : messages.size();
		// An empty tab never counts as all selected.
		return size > 0 && countPicked(current) == size;
	}

	/** Picks or unpicks every item of the current tab. */
	public void setAllSelected(boolean selected) {
		if (adapter == null) {
			return;
		}
		if (current == 0) {
			for (Contact contact : contacts) {
				contact.setChecked(selected);
			}
		} else {
			for (Sms sms : messages) {
				sms.setIsChecked(selected);
			}
		}
		adapter.notifyDataSetChanged();
		// Only the current tab changed, so only its picks are sent.
		pick(current);
	}

	/** Reads the contacts again after an import, keeping the picks. */
	public void refreshContactUIForImport() {
		if (adapter == null) {
			return;
		}
		loadContacts();
		// If the messages tab is shown, the new contacts appear when showTab switches back.
		if (current == 0) {
			adapter.show(contacts);
		}
	}
}
