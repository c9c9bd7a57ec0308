/*
 * The nested interfaces differ only in their success type. ApiRequests calls one of the two
 * methods per finished request and calls neither when handed a null listener.
 */
package com.velnotro.wayilib.object;

import com.velnotro.wayilib.classdef.CustomerServiceResponseData;
import com.velnotro.wayilib.classdef.FacebookBusinessIdsData;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.classdef.TimeResponseData;

/**
 * 各 API 的回呼介面；失敗時皆回傳 ResponseData
 */
public class CallbackListener {

	/**
	 * Used by calls whose reply carries only a message; the success data then has code 1 and msg
	 * set.
	 */
	public interface OnCallbackListener {
		void success(ResponseData data);
		void failure(ResponseData data);
	}

	public interface OnLoginListener {
		void success(LoginResponseData data);
		void failure(ResponseData data);
	}

	public interface OnGetTimeListener {
		void success(TimeResponseData data);
		void failure(ResponseData data);
	}

	public interface OnFacebookBusinessIdsListener {
		void success(FacebookBusinessIdsData data);
		void failure(ResponseData data);
	}

	public interface OnCustomerServiceCenterListener {
		void success(CustomerServiceResponseData data);
		void failure(ResponseData data);
	}
}
