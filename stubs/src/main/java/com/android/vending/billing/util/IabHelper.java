package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store billing stand-in for the in-app billing helper (IabHelper) over the store's billing
 * service. Setup succeeds. The store lists the products of the catalogue iab-catalogue.json on the
 * class path. Nobody pays: a purchase ends as cancelled by the user, unless test code sets
 * {@link #payment}; a paid purchase is owned (listed by queryInventory, on every helper, as the
 * store keeps it) until consumed. Answers come on the main looper, as the service's do.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The buyer's payment step: the order id of a paid purchase, or null when the buyer does not pay. */
	public interface Payment {
		String pay(String sku, String developerPayload);
	}

	/** Test hook: null (unpaid) unless test code sets a paying implementation. */
	public static Payment payment;

	/** The store's owned purchases by sku. */
	private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey, OnIabPurchaseFinishedListener purchaseListener,
			int requestCode, String itemType) {
		this.purchaseListener = purchaseListener;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	/** The store answers without an activity, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public void launchPurchaseFlow(Activity activity, String sku, String developerPayload) {
		Payment paying = payment;
		String orderId = paying == null ? null : paying.pay(sku, developerPayload);
		handler.post(() -> {
			if (orderId == null) {
				purchaseListener.onIabPurchaseFinished(
						new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
				return;
			}
			try {
				String json = new JSONObject().put("orderId", orderId).put("productId", sku)
						.put("developerPayload", developerPayload).toString();
				Purchase purchase = new Purchase(json, sign(json));
				owned.put(sku, purchase);
				purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Blocks while the store answers: details of the asked products it lists, and every owned purchase. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IOException, JSONException {
		Inventory inventory = new Inventory();
		inventory.purchases.putAll(owned);
		if (querySkuDetails) {
			JSONArray catalogue = new JSONArray(read("/iab-catalogue.json"));
			for (int i = 0; i < catalogue.length(); i++) {
				SkuDetails details = new SkuDetails(catalogue.getJSONObject(i));
				if (moreSkus.contains(details.getSku())) {
					inventory.details.put(details.getSku(), details);
				}
			}
		}
		return inventory;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		handler.post(() -> listener.onConsumeFinished(purchase, owned.remove(purchase.getSku(), purchase)
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku())));
	}

	private static String read(String resource) throws IOException {
		try (InputStream in = IabHelper.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("no " + resource + " on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/** The store's mark on a purchase: a digest of its data (the stand-in holds no signing key). */
	private static String sign(String json) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
