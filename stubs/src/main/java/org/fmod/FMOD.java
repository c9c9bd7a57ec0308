package org.fmod;

import android.content.Context;

/** Stand-in for the Java part of the FMOD sound library: plain init and close. */
public class FMOD {
	public static void init(Context context) {
	}

	public static void close() {
	}
}
