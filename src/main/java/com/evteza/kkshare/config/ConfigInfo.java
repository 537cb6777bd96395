/*
 * Reads and writes the user's settings as named entries in one private SharedPreferences file.
 * Each getter gives a default when its entry was never written, and each setter saves its single
 * value at once. Nothing is cached here, so a value set through one ConfigInfo is seen by any
 * other ConfigInfo built on the same file.
 */
package com.evteza.kkshare.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The user's settings, kept in SharedPreferences: nickname and avatar, the tips and sounds that
 * are on, the sort order of each list (1, 2 or 3 as the sort dialog writes them).
 */
public class ConfigInfo {
	private static final String PREFS = "kkshare_config";
	private final SharedPreferences prefs;

	public ConfigInfo(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	private void putInt(String key, int value) {
		// commit writes synchronously before it returns, so a later read, even from a new
		// ConfigInfo, sees the value; the calling thread waits for the write.
		prefs.edit().putInt(key, value).commit();
	}

	public String getNickName() {
		// Until a name is set, the device's model string serves as the nickname.
		return prefs.getString("nick_name", Build.MODEL);
	}

	public void setNickName(String name) {
		prefs.edit().putString("nick_name", name).commit();
	}

	public int getAvatarIndex() {
		return getInt("avatar_index", 0);
	}

	public void setAvatarIndex(int index) {
		putInt("avatar_index", index);
	}

	public void setOtherAvatarIndex(String key, int index) {
		// Each key gets an entry of its own: for example, key "x" is stored as other_avatar_x.
		putInt("other_avatar_" + key, index);
	}

	/**
	 * The receive, connect, create-hotspot and other tips, and the alarm bell, all read as 1 when
	 * they were never set.
	 */
	public int getRecieveTip() {
		return getInt("recieve_tip", 1);
	}

	public void setRecieveTip(int value) {
		putInt("recieve_tip", value);
	}

	public int getAppConnectTip() {
		return getInt("app_connect_tip", 1);
	}

	public int getAppCreateApTip() {
		return getInt("app_create_ap_tip", 1);
	}

	public int getAppOtherTip() {
		return getInt("app_other_tip", 1);
	}

	public void setAppOtherTip(int value) {
		putInt("app_other_tip", value);
	}

	public int getDeviceAlarmBell() {
		return getInt("device_alarm_bell", 1);
	}

	public int getLocalAppFirstStartStatus() {
		// Reads CustomerConfig.First_Time, which is 1, until some other value is written under
		// this key.
		return getInt("local_app_first_start", CustomerConfig.First_Time);
	}

	public int getLocalShareFirstStartStatus() {
		return getInt("local_share_first_start", CustomerConfig.First_Time);
	}

	public String getMyId() {
		// Your own id, name and telephone read as the empty string until they are saved.
		return prefs.getString("my_id", "");
	}

	public String getMyName() {
		return prefs.getString("my_name", "");
	}

	public String getMyTelephone() {
		return prefs.getString("my_telephone", "");
	}

	public int getSortApp() {
		// Each list's sort order reads as 1 until the sort dialog writes another value.
		return getInt("sort_app", 1);
	}

	public void setSortApp(int sort) {
		putInt("sort_app", sort);
	}

	public int getSortImage() {
		return getInt("sort_image", 1);
	}

	public void setSortImage(int sort) {
		putInt("sort_image", sort);
	}

	public int getSortMusic() {
		return getInt("sort_music", 1);
	}

	public void setSortMusic(int sort) {
		putInt("sort_music", sort);
	}

	public int getSortVideo() {
		return getInt("sort_video", 1);
	}

	public void setSortVideo(int sort) {
		putInt("sort_video", sort);
	}

	public void setUpdateVersionDate(long time) {
		// Saved as a long, without conversion, under its own key.
		prefs.edit().putLong("update_version_date", time).commit();
	}
}
