/*
 * Static entry points for an account SDK. Each public request first checks that initSDK stored a
 * client id and secret, then checks connectivity, and then forwards the call to ApiRequests with
 * the caller's listener. If the SDK is not initialised, the method returns and the listener is
 * never called. If there is no network, the listener's failure receives a locally built code-999
 * ResponseData. Third-party login and the easy-register calls first fetch a server timestamp, hash
 * a string built from the client id and that time into a signature, check the network again inside
 * the callback, and then send the signed request. All state is static and shared by every caller,
 * so initSDK must run before any request, and log output depends on a flag set with showLog and
 * hideLog.
 */
package com.velnotro.wayilib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnotro.wayilib.api.ApiRequests;
import com.velnotro.wayilib.classdef.FacebookBusinessIdsData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.classdef.TimeResponseData;
import com.velnotro.wayilib.object.CallbackListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WayiLibManager {
    /**
     * Public and non-final, so runTest reassigns it for every code that reads it afterwards.
     */
    public static String basePath = "https://mapi.sdk.example";
    /**
     * Both credentials start null, and isInit treats either one being null as uninitialised.
     * client_id is also part of every signature built here and is passed to transactionLog.
     */
    public static String client_id;
    public static String client_secret;
    /**
     * Off by default, and it only gates the setLog overloads. isInit prints through
     * ApiRequests.printLog regardless of this flag.
     */
    private static boolean isCanShowLog = false;

    /**
     * Calling it again replaces the credentials for all callers. Passing null for either one
     * leaves the SDK uninitialised as far as isInit is concerned. The setLog call runs before the
     * assignments and prints only if showLog was called earlier.
     */
    public static void initSDK(String id, String secret){
        setLog("initSDK");

        client_id = id;
        client_secret = secret;
    }

    //重打post測試路徑
    public static void runTest()
    {
        // Overwrites the shared basePath permanently; nothing in this class restores the earlier
        // value.
        basePath = "http://10.0.1.87";
    }

    /**
     * Every request method calls this as its first gate. A false result makes the request return
     * without invoking its listener, so callers must not depend on a callback before initSDK has
     * run.
     */
    private static boolean isInit(){
        if(client_id == null || client_secret == null){
            ApiRequests.printLog("SDK not init");
            return false;
        }
        else{
            return true;
        }
    }

    //設定是否顯示Log
    public static void hideLog(){
        isCanShowLog = false;
    }
    public static void showLog(){
        isCanShowLog = true;
    }

    //Address
    public static String getApplyFormembershipConsent(){return "https://my.sdk.example/registry/rules.html";};

    //Address
    public static String getPersonalInfoProtectionUrl(){ return "https://my.sdk.example/registry/law.html";};

    //版本號
    public static String getVersion(){
        return "1.0.0";
    }

    /**
     * 取得網路狀態
     */
    public static boolean hasNetwork(Context context) {
        // Returns false when there is no active network, because getActiveNetworkInfo then yields
        // null, and also when the active network reports itself unavailable.
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isAvailable()){
            return true;
        }else{
            return false;
        }
    }

    //回傳無網路狀態
    public static ResponseData getNoNetworkResponseData(){
        // A new instance is built on each call, so a listener that changes the object does not
        // affect later failures. Code 999 is set here on the client side, not returned by the
        // server.
        ResponseData data = new ResponseData();
        data.code = 999;
        data.msg = "沒有網路";
        return data;
    }

    //取得系統時間
    public static void getTimestamp(CallbackListener.OnGetTimeListener listener){
        // Unlike the other requests, this skips both the isInit and the network checks. The signed
        // flows below call it as their first step.
        ApiRequests.getTimestamp(listener);
    }

    //檢查帳號格式是否有效及該帳號是否存在，並檢查是否可以註冊
    public static void checkAccount(final Context context, String wayiAccount, final CallbackListener.OnCallbackListener listener){
        // The pattern repeated by the plain requests: the init check, then the network check, then
        // delegation. The listener is null-checked only on the no-network path; on the online path
        // it is handed to ApiRequests as is.
        if(isInit()) {
            setLog("checkAccount");

            if (hasNetwork(context)) {
                ApiRequests.checkAccount(wayiAccount, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    /**
     * 發送簡訊
     */
    public static void sendRegisterSms(final Context context, String phone, String smsType, final CallbackListener.OnCallbackListener listener){
        if(isInit()) {
            setLog("sendRegisterSms");

            if (hasNetwork(context)) {
                ApiRequests.sendRegisterSms(phone, smsType, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    public static void registerWayiAccount(final Context context, String wayiAccount, String pwd, String phone, String verifyCode, final CallbackListener.OnCallbackListener listener){
        if(isInit()) {
            setLog("registerWayiAccount");

            if (hasNetwork(context)) {
                ApiRequests.registerWayiAccount(wayiAccount, pwd, phone, verifyCode, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    //自己的帳號登入
    public static void wayiLogin(final Context context, String wayiAccount, String pwd, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("wayiLogin");

            if (hasNetwork(context)) {
                ApiRequests.wayiLogin(wayiAccount, pwd, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    //Facebook 登入 or 註冊
    public static void facebookLogin(final Context context, final String fbAccessToken, final String region, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("facebookLogin");

            if (hasNetwork(context)) {
                // Login is a two-step chain. The access token is exchanged for a uid and an appId,
                // and the success callback passes them to facebookLoginByBusinessIds, which
                // repeats the init and network checks before signing. A failure from the lookup
                // reaches the caller's listener unchanged.
                ApiRequests.getFacebookBusinessIds(fbAccessToken, region, new CallbackListener.OnFacebookBusinessIdsListener() {
                    @Override
                    public void success(FacebookBusinessIdsData d) {
                        facebookLoginByBusinessIds(context, d.uid, d.appId, listener);
                    }

                    @Override
                    public void failure(ResponseData d) {
                        if (listener != null) {
                            listener.failure(d);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }
    /**
     * Package-private step of facebookLogin. It signs with source, uid, client id and server time
     * in that order. For example, source "facebook", uid "123", client id "abc" and time "1700"
     * give "facebook123abc1700", which is hashed by ApiRequests.hash. Changing the concatenation
     * order changes the signature.
     */
    static void facebookLoginByBusinessIds(final Context context, final String fbUid, final String appId, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("facebookLoginByBusinessIds");

            if (hasNetwork(context)) {
                getTimestamp(new CallbackListener.OnGetTimeListener() {
                    @Override
                    public void success(TimeResponseData d) {
                        final String thirdPartySource = "facebook";
                        String checkSign = thirdPartySource + fbUid + client_id + d.time;
                        checkSign = ApiRequests.hash(checkSign);
                        // Connectivity is checked again because the timestamp round trip happens
                        // asynchronously and the network can drop before the login request is
                        // sent.
                        if (hasNetwork(context)) {
                            ApiRequests.thirdPartyLogin(context, thirdPartySource, fbUid, d.time, checkSign, appId, listener);
                        } else {
                            if (listener != null) {
                                listener.failure(getNoNetworkResponseData());
                            }
                        }
                    }

                    @Override
                    public void failure(ResponseData d) {
                        if (listener != null) {
                            listener.failure(d);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }
    //Google 登入 or 註冊
    public static void googleLogin(final Context context, final String googleUid, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("googleLogin");

            if (hasNetwork(context)) {
                // Same signed flow as facebookLoginByBusinessIds, but there is no lookup step
                // first: googleUid is signed directly with the source "google".
                getTimestamp(new CallbackListener.OnGetTimeListener() {
                    @Override
                    public void success(TimeResponseData d) {
                        final String thirdPartySource = "google";
                        String checkSign = thirdPartySource + googleUid + client_id + d.time;
                        checkSign = ApiRequests.hash(checkSign);
                        if (hasNetwork(context)) {
                            // A constant string fills the appId position here, where the Facebook
                            // path passes the appId returned by the business-id lookup.
                            ApiRequests.thirdPartyLogin(context, thirdPartySource, googleUid, d.time, checkSign, "YOUR_GOOGLE_PROJECT_ID", listener);
                        } else {
                            if (listener != null) {
                                listener.failure(getNoNetworkResponseData());
                            }
                        }
                    }

                    @Override
                    public void failure(ResponseData d) {
                        if (listener != null) {
                            listener.failure(d);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    //使用accessToken取得用戶資訊
    public static void verifyAccessToken(final Context context, String accessToken, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("verifyAccessToken");

            if (hasNetwork(context)) {
                ApiRequests.verifyAccessToken(accessToken, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    public static void easyRegisterVerifyAccessToken(final Context context, final String accessToken, final String region, final CallbackListener.OnLoginListener listener) {
        if (isInit()) {
            setLog("easyRegisterVerifyAccessToken");

            if (hasNetwork(context)) {
                getTimestamp(new CallbackListener.OnGetTimeListener() {
                    @Override
                    public void success(TimeResponseData d) {
                        // The order here is client id, time, token, then a constant key. With
                        // client id "abc", time "1700" and token "t" the hashed input is
                        // "abc1700t" followed by the key. This differs from the third-party login
                        // order, and each request keeps its own sequence.
                        String checkSign = ApiRequests.hash(client_id + d.time + accessToken + "YOUR_SIGN_KEY");
                        if (hasNetwork(context)) {
                            ApiRequests.easyRegisterVerifyAccessToken(accessToken, d.time, checkSign, region, listener);
                        } else {
                            if (listener != null) {
                                listener.failure(getNoNetworkResponseData());
                            }
                        }
                    }

                    @Override
                    public void failure(ResponseData d) {
                        if (listener != null) {
                            listener.failure(d);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    public static void getEasyRegisterUserInfo(final Context context, final CallbackListener.OnLoginListener listener){
        if(isInit()) {
            setLog("getEasyRegisterUserInfo");

            if (hasNetwork(context)) {
                getTimestamp(new CallbackListener.OnGetTimeListener() {
                    @Override
                    public void success(TimeResponseData d) {
                        // Same scheme as easyRegisterVerifyAccessToken without the token, so the
                        // hashed input is client id, time, then the key.
                        String checkSign = ApiRequests.hash(client_id + d.time + "YOUR_SIGN_KEY");
                        if (hasNetwork(context)) {
                            ApiRequests.getEasyRegisterUserInfo(d.time, checkSign, listener);
                        } else {
                            if (listener != null) {
                                listener.failure(getNoNetworkResponseData());
                            }
                        }
                    }

                    @Override
                    public void failure(ResponseData d) {
                        if (listener != null) {
                            listener.failure(d);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }

    }

    public static void bindEasyRegisterUserInfo(final Context context, String eid, String checksum, final CallbackListener.OnCallbackListener listener){
        if(isInit()) {
            setLog("bindEasyRegisterUserInfo");

            if (hasNetwork(context)) {
                // The caller supplies the checksum, and unlike the easy-register calls above, no
                // timestamp or signature is computed here.
                ApiRequests.bindEasyRegisterUserInfo(eid, checksum, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    //伺服器使用，將用戶Login資訊送上我們的伺服器
    public static void setUserLoginServerId(final Context context, String server, String wayiId, final CallbackListener.OnCallbackListener listener){
        if(isInit()) {
            setLog("setUserLoginServerId");

            if (hasNetwork(context)) {
                // ApiRequests takes wayiId before server, so the two arguments are passed in the
                // reverse order of this method's own parameters.
                ApiRequests.setUserLoginServerId(wayiId, server, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    //提交org到我們的伺服器
    public static void transactionLog(final Context context, String orderId, String productId, String price, String currency, String server, String wayiId, String memo, String checksum, String service, String companyId, CallbackListener.OnCallbackListener listener){
        if(isInit()) {
            setLog("transactionLog");

            if (hasNetwork(context)) {
                // The platform string "android" and the stored client_id are added here. The
                // checksum comes from the caller unchanged. This listener is not final because it
                // is used only in this method body, not in an inner class.
                ApiRequests.transactionLog(orderId, "android", productId, price, currency, server, wayiId, memo, client_id, checksum, service, companyId, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    /**
     * 客服中心
     * @param name 姓名
     * @param email 回信的Email
     * @param tel 聯絡電話
     * @param customerType 客戶特性
     * @param memType 會員身份
     * @param bonusCat 會員注意事項
     * @param msg 描述
     * @param server 遊戲名
     * @param mail 問題接收信箱
     */
    public static void customerServiceCenter(final Context context, String name, String email, String tel, String customerType, String memType, String bonusCat, String msg, String server, String mail, final CallbackListener.OnCustomerServiceCenterListener listener){
        if(isInit()) {
            setLog("customerServiceCenter");

            if (hasNetwork(context)) {
                // Every form field is forwarded unvalidated, and the
                // OnCustomerServiceCenterListener is handed to ApiRequests directly.
                ApiRequests.customerServiceCenter(name, email, tel, customerType, memType, bonusCat, msg, server, mail, listener);
            } else {
                if (listener != null) {
                    listener.failure(getNoNetworkResponseData());
                }
            }
        }
    }

    /**
     * When the flag is on, each message goes both to the Android log under a fixed tag and to
     * ApiRequests.printLog. When it is off, neither is written.
     */
    public static void setLog(String msg){
        if(isCanShowLog) {
            Log.d("VendorSDK", msg);

            ApiRequests.printLog(msg);
        }
    }

    /**
     * Joins the pairs into a query-style string for logging. For example, pairs (a,"1") and
     * (b,"2") give "a=1&b=2". Values are not encoded, and an empty list logs an empty string. The
     * flag is checked before the string is built, so nothing is built while logging is off.
     */
    public static void setLog(ArrayList<NameValuePair> nameValuePairs){
        if(isCanShowLog) {
            String logString = "";

            for (NameValuePair nameValuePair : nameValuePairs) {
                // Because every appended piece contains "=", logString is empty only before the
                // first pair. This check therefore only decides whether the "&" separator is
                // added.
                if (logString.equals("")) {
                    logString = nameValuePair.getName() + "=" + nameValuePair.getValue();
                }
                else {
                    logString += "&" + nameValuePair.getName() + "=" + nameValuePair.getValue();
                }
            }
            // Delegates to the String overload, which checks the flag again and writes to both log
            // outputs.
            WayiLibManager.setLog(logString);
        }
    }
}
