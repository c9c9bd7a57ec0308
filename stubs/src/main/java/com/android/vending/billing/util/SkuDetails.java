package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Store billing stand-in for the in-app billing helper's SkuDetails: a product's store listing. */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceAmountMicros;

	/** From a catalogue entry {"productId", "price", "price_amount_micros"}. */
	public SkuDetails(JSONObject json) throws JSONException {
		sku = json.getString("productId");
		price = json.getString("price");
		priceAmountMicros = json.getLong("price_amount_micros");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
