package com.velnotro.wayilib.classdef;

/**
 * 伺服器回應：code 1 為成功，999 為失敗；msg 為回應內容或錯誤訊息
 */
public class ResponseData {
	public int code;
	public String msg;
}
