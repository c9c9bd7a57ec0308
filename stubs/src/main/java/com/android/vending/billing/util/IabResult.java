package com.android.vending.billing.util;

/** Store billing stand-in for the in-app billing helper's IabResult: a response code and its message. */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}

	public String toString() {
		return "IabResult: " + message;
	}
}
