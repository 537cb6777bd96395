/*
 * Lists nearby access points whose SSID contains WifiAdmin.AP_MARKER, with the marker cut from the
 * shown name. onCreate registers for scan-result broadcasts, turns Wi-Fi on if needed and starts a
 * scan. Each broadcast rebuilds the list through showHotspots, and onDestroy unregisters the
 * receiver.
 */
package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi and lists the friends' hotspots (SSID holding WifiAdmin.AP_MARKER). A tap
 * returns RESULT_OK with around_scan_result 3, result_ssid and result_bssid; the create button
 * returns around_scan_result 1.
 */
public class WifiAroundActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private WifiManager mWifiManager;
	/**
	 * Kept in step with the adapter's rows, so a list position is also the index of its ScanResult
	 * in onItemClick.
	 */
	private final ArrayList<ScanResult> mHotspots = new ArrayList<ScanResult>();
	private ArrayAdapter<String> mAdapter;
	private TextView mTxtEmpty;
	/**
	 * Chooses the empty text: false shows "searching", true shows "none found".
	 */
	private boolean mScanned = false;

	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mScanned = true;
			showHotspots();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_around);
		mTxtEmpty = (TextView) findViewById(R.id.around_empty);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.around_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.around_create).setOnClickListener(this);

		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The receiver is registered before the scan starts, so a quick result is not missed.
		registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// When startScan refuses, no broadcast may follow, so the scan counts as done at once and
		// only the results the system already holds are shown.
		mScanned = !mWifiManager.startScan();
		showHotspots();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScanReceiver);
	}

	private void showHotspots() {
		mHotspots.clear();
		mAdapter.clear();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID != null && result.SSID.contains(WifiAdmin.AP_MARKER)) {
					mHotspots.add(result);
					// Every occurrence of the marker is cut from the label; the full SSID stays in
					// mHotspots and is what a tap returns.
					mAdapter.add(result.SSID.replace(WifiAdmin.AP_MARKER, ""));
				}
			}
		}
		mTxtEmpty.setVisibility(mHotspots.isEmpty() ? View.VISIBLE : View.GONE);
		mTxtEmpty.setText(mScanned ? R.string.around_none : R.string.around_searching);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanResult hotspot = mHotspots.get(position);
		setResult(RESULT_OK, new Intent().putExtra("around_scan_result", 3)
				.putExtra("result_ssid", hotspot.SSID).putExtra("result_bssid", hotspot.BSSID));
		finish();
	}

	public void onClick(View v) {
		setResult(RESULT_OK, new Intent().putExtra("around_scan_result", 1));
		finish();
	}
}
