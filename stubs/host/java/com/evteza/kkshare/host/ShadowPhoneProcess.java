/*
 * Stand-in for the end of the app's process under Robolectric: Robolectric ends each run by
 * calling the application's onTerminate, where a phone's process would die with its threads. The
 * hotspot work that the run's screen left running (its SetWifiAPTask) ends there with the run, so
 * that no hotspot call of an earlier run reaches the phone of a later one. Named in
 * robolectric.properties beside the hotspot stand-in.
 */
package com.evteza.kkshare.host;

import android.app.Application;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ShadowPhoneProcess extends ShadowApplication {

	@Implementation
	protected void onTerminate() {
		ConnectFriendActivity screen = ConnectFriendActivity.instance;
		BaseTask task = screen == null ? null : screen.setaptask;
		if (task == null) {
			return;
		}
		task.cancel(true);
		try {
			Field worker = BaseTask.class.getDeclaredField("worker");
			worker.setAccessible(true);
			Thread thread = (Thread) worker.get(task);
			if (thread != null) thread.join(10000);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
