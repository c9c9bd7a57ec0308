package com.velnotro.fk2;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.wayilib.WayiApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Host stand-in: the README's start command. Starts the Wayi API server stand-in on 127.0.0.1 and
 * MainActivity under Robolectric, waits for the billing setup and product query, and prints what
 * reached the engine stand-in (each call is also printed as it arrives, marked [engine]).
 * Not a test: surefire runs it only when named with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		WayiApiServer server = WayiApiServer.start();
		try {
			ActivityController<MainActivity> game = Host.launch();
			Host.until("the product query", () -> game.get().isProductReady());
			System.out.println("== What reached the engine:");
			for (String call : EngineLog.calls()) {
				System.out.println("   " + call);
			}
			System.out.println("== Product 0: " + game.get().getProductID(0) + " " + game.get().getPriceTag(0));
		} finally {
			server.stop();
		}
	}
}
