/*
 * Pairs a country code with its display name; both fields are public.
 */
package com.velnotro.wayisdk.classdef;

/**
 * 國碼的資訊
 * 
 */
public class CountryInfo {

	public String code, name;

	public CountryInfo(String code, String name) {
		this.code = code;
		this.name = name;
	}
}
