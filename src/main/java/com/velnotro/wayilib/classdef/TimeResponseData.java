/*
 * Carries the time string that getTimestamp copies unchanged from the reply's time field.
 */
package com.velnotro.wayilib.classdef;

/**
 * 伺服器時間
 */
public class TimeResponseData {
	public String time;
}
