package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's own threads run in real time while the main looper runs along in step (its clock
 * moved on as much), until done holds.
 */
final class Waits {
	private Waits() {
	}

	static void until(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.nanoTime() + ms * 1000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("not done within " + ms + " ms");
			}
			Thread.sleep(20);
		}
	}
}
