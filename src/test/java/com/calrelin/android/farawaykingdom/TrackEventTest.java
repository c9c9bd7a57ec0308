/*
 * Checks how the game activity's event hook sends events to two log tags, reading them back
 * through Robolectric's log shadow. logged keeps one tag's messages that start with a prefix, in
 * logged order, so each expectation is an exact ordered list.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;

import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

	static List<String> logged(String tag, String prefix) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void eventsGoToAttributionAndLevelsToAnalytics() {
		MainActivity a = Host.launch().get();
		a.FK_AF_TrackEvent(1, null, null, null);
		a.FK_AF_TrackEvent(10, "5", null, null);
		a.FK_AF_TrackEvent(20, "SSR", "3", "40");
		// Id 99 appears in neither expected list, so it must log nothing under either tag.
		a.FK_AF_TrackEvent(99, "1", "2", "3");
		// Expected JSON has sorted keys, numeric strings such as "5" and "40" become numbers while
		// "SSR" stays a string, and id 1 with null arguments gives an empty object.
		assertEquals(Arrays.asList("trackEvent af_login {}", "trackEvent af_level_achieved {\"af_level\":5}",
				"trackEvent af_knight_combine {\"af_grade\":\"SSR\",\"af_kn_enh_bonus\":40,\"af_kn_enh_star\":3}"),
				logged("AppsFlyer", "trackEvent"));
		// Only the level event, id 10, also reaches analytics, as level_up with key level.
		assertEquals(Arrays.asList("logEvent level_up {\"level\":5}"), logged("FirebaseAnalytics", "logEvent"));
	}
}
