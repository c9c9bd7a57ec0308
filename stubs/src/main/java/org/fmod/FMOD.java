package org.fmod;

import android.content.Context;

/** Stand-in for the Java part of the FMOD sound library: holds the context between init and close. */
public class FMOD {
	private static Context context;

	public static void init(Context context) {
		FMOD.context = context;
	}

	public static void close() {
		context = null;
	}
}
