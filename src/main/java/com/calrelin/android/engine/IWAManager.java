package com.calrelin.android.engine;

/**
 * Wayi SDK calls that the engine makes through the platform context.
 */
public interface IWAManager {

	void wayiSendPayment(String json);

	void wayiOpenLoginUI();

	void wayiLogout();

	void wayiOpenBindingUI();

	void wayiOpenCSUI();

	void wayiOpenBillingUI(String roleID);

	void wayiSendTapjoyAction(String action);
}
