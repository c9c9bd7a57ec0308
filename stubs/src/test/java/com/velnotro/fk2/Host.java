package com.velnotro.fk2;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Host stand-in: starts the game under Robolectric the way a device does. A device always gives
 * the installed package a signature (FKBaseActivity.keyHash reads it), so the host gives one too.
 * Robolectric's main looper is paused: until() idles it while background work finishes.
 */
public final class Host {

	private Host() {
	}

	/** Gives the package a signature, then creates, starts and resumes MainActivity. */
	public static ActivityController<MainActivity> launch() {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.signatures = new Signature[] { new Signature("3082019f30820108a003020102") };
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
