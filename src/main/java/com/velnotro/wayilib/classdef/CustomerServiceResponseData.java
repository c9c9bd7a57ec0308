package com.velnotro.wayilib.classdef;

/**
 * 客服中心回應；retval "K" 表示已受理
 */
public class CustomerServiceResponseData {
	public String retval, msg;
}
