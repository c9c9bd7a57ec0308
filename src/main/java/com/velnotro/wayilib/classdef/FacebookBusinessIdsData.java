package com.velnotro.wayilib.classdef;

/**
 * Facebook business ids 的查詢結果
 */
public class FacebookBusinessIdsData {
	public String uid, appId;
}
