/*
 * Robolectric tests of in-app purchases made through IabHelper. The static IabHelper.payment field
 * decides the result of a purchase. Left null, the purchase ends as cancelled. Set to a function,
 * it returns the order id for a SKU and payload. Each paid purchase is reported as a
 * PROC_IAB_ORDER event, and requestProductData reports it again until consumePurchase removes it.
 * tearDown resets payment because the field is static.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	static final String CASH1 = "com.velnotro.fk2.android.inapp.cash1", CASH2 = "com.velnotro.fk2.android.inapp.cash2";

	@Before
	public void setUp() {
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		IabHelper.payment = null;
	}

	static List<JSONObject> orders() {
		return EngineLog.events("PROC_IAB_ORDER");
	}

	@Test
	public void purchaseIsReportedUntilConsumed() throws Exception {
		MainActivity a = Host.launch().get();
		a.purchaseProduct(CASH1, 7, "r1");
		Host.until("unpaid end", () -> EngineLog.events("BUY_CASH_FAIL").size() == 1);
		// With payment null, the purchase fails with the cancelled flag set.
		assertTrue(EngineLog.events("BUY_CASH_FAIL").get(0).getBoolean("cancelled"));

		IabHelper.payment = (sku, payload) -> "order-" + sku; // the buyer pays
		a.purchaseProduct(CASH1, 7, "r1");
		Host.until("paid order", () -> orders().size() == 1);
		JSONObject order = orders().get(0);
		assertEquals("order-" + CASH1, order.getString("orderID"));
		assertEquals(CASH1, order.getString("productID"));
		// The accMOID and rn arguments are carried into jsonPayload as a JSON object.
		assertEquals("{\"accMOID\":7,\"rn\":\"r1\"}", order.getString("jsonPayload"));
		a.requestProductData();
		// An order that has not been consumed is reported again when product data is refreshed.
		Host.until("unconsumed order again", () -> orders().size() == 2);

		a.consumePurchase(CASH1);
		a.purchaseProduct(CASH2, 8, "r2");
		Host.until("second order", () -> orders().size() == 3);
		a.requestProductData();
		// cash1 comes before cash2 in the product list, so had it stayed it would come first
		Host.until("second order again", () -> orders().size() >= 4);
		// Index 3 is the first order reported by the refresh. Since cash1 was consumed, that order
		// is cash2.
		assertEquals(CASH2, orders().get(3).getString("productID"));
		a.consumePurchase(CASH2);
		shadowOf(Looper.getMainLooper()).idle();

		// a second game whose billing setup has not answered yet
		Robolectric.buildActivity(MainActivity.class).create().get().purchaseProduct(CASH1, 7, "r1");
		assertTrue(EngineLog.events("BUY_CASH_FAIL").get(1).getBoolean("billNotAvail"));
	}

	@Test
	public void productInfoComesFromTheStore() {
		MainActivity a = Host.launch().get();
		Host.until("products", a::isProductReady);
		// Index 1 in the store's product list is CASH2, priced at US$4.99.
		assertEquals("US$4.99", a.getPriceTag(1));
		assertEquals(CASH2, a.getProductID(1));
		assertEquals(4.99f, a.getProductPrice(1), 1e-6);
		assertEquals(1, a.getProductIndex(CASH2));
		// A product id that is not in the list returns -1.
		assertEquals(-1, a.getProductIndex("cash9"));
		// cash5 is not sold by the store
		assertEquals("", a.getPriceTag(4));
		assertEquals(0f, a.getProductPrice(4), 0);
	}
}
