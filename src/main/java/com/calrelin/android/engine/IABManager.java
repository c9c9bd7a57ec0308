/*
 * Declares in-app purchase operations for the platform layer: loading product data, buying and
 * consuming, and lookups mapping between product index, id and price.
 */
package com.calrelin.android.engine;

public interface IABManager {

	void requestProductData();
	
	void purchaseProduct(String productID, int productIdx, String ctxData);
	
	void consumePurchase(String productPurchaseToken);

	// fetch the product id by product index
	String getProductID(int productIdx);
	
	String getPriceTag(int productIdx);
	
	float getProductPrice(int productIdx);

	boolean isProductReady();
	
	int getProductIndex(String productID);
	
}
