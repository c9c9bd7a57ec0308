package com.velnotro.wayilib.classdef;

/**
 * 登入資訊；loginType 0 取消，1 Wayi 帳號，2 Facebook，3 快速登入（訪客）
 */
public class LoginResponseData {
	public String uid, access_token, pid;
	public int loginType;
}
