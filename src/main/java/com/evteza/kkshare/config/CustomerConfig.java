package com.evteza.kkshare.config;

import com.evteza.kkshare.R;

public class CustomerConfig {
	/** The avatars a user can pick; an avatar index points into this array. */
	public static final int[] AVATARS_ARRAY = {
			R.drawable.friend_avatar_1, R.drawable.friend_avatar_2,
			R.drawable.friend_avatar_3, R.drawable.friend_avatar_4
	};
	/** The avatar index of a picture of the user's own, served by WebServer. */
	public static final int Avatar_Index_By_File = 100;
	/** A first-start status that has not been cleared yet. */
	public static final int First_Time = 1;
}
