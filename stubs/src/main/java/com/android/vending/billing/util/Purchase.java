package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Store billing stand-in for the in-app billing helper's Purchase: an order as the store signed it. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	/** From the store's purchase data {"orderId", "productId", "developerPayload"} and its signature. */
	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		orderId = json.getString("orderId");
		sku = json.getString("productId");
		developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
