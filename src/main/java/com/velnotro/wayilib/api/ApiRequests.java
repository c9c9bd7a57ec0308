/*
 * Every public call funnels into request(), which sends name/value pairs by POST (or a bare GET
 * when there are none), logs the raw reply body, parses it and hands it to an OnJson adapter.
 * plain() and login() are adapters shared by several calls; the rest build their own to fill one
 * data class. Transport failures reach the listener untouched, while non-1 codes and replies that
 * fail to parse are turned into a ResponseData first. hash() is a separate helper producing an MD5
 * hex string.
 */
package com.velnotro.wayilib.api;

import android.content.Context;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.CustomerServiceResponseData;
import com.velnotro.wayilib.classdef.FacebookBusinessIdsData;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.classdef.TimeResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayilib.object.RequestHelper;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各 API 的請求：參數以其名稱送到 WayiLibManager.basePath 下各自的路徑，
 * 伺服器回應 JSON（code 1 為成功，其餘為失敗並附 msg），轉成各資料類別交給 listener。
 */
public class ApiRequests {

    //伺服器回應 code 1 時的處理
    private abstract static class OnJson {
        /**
         * May throw when a required field is missing; request() catches that and reports a failure
         * with code 999 instead, so the listener never sees a half-filled object.
         */
        abstract void success(JSONObject json) throws JSONException;
        /**
         * Receives either the transport's own ResponseData unchanged or one built by request()
         * from the reply.
         */
        abstract void failure(ResponseData data);
    }

    //參數以 名稱, 值, 名稱, 值... 傳入；沒有參數時用 GET
    private static void request(String path, final OnJson onJson, String... nameValues) {
        RequestHelper helper = new RequestHelper(new CallbackListener.OnCallbackListener() {
            // Here success only means a body arrived; data.msg holds the raw reply text, which
            // still has to be parsed and checked.
            @Override
            public void success(ResponseData data) {
                WayiLibManager.setLog(data.msg);
                ResponseData fail = new ResponseData();
                try {
                    JSONObject json = new JSONObject(data.msg);
                    // optInt yields 0 when code is absent or not a number, so such a reply is
                    // reported as a failure with code 0.
                    if (json.optInt("code") == 1) {
                        onJson.success(json);
                        return;
                    }
                    fail.code = json.optInt("code");
                    fail.msg = json.optString("msg");
                } catch (JSONException e) {
                    // Reached both for a body that is not JSON and for a JSONException thrown by
                    // onJson.success, e.g. a login reply lacking uid.
                    fail.code = 999;
                    fail.msg = "伺服器回應格式錯誤";
                }
                onJson.failure(fail);
            }

            @Override
            public void failure(ResponseData data) {
                onJson.failure(data);
            }
        });
        // getTimestamp is the only caller with no pairs, so it alone goes out as GET.
        if (nameValues.length == 0) {
            helper.startGet(WayiLibManager.basePath + path);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // Pairs are read two at a time, so ("phone", "5", "smsType", "register") becomes
            // phone=5 and smsType=register; an odd count runs nameValues[i + 1] past the end.
            for (int i = 0; i < nameValues.length; i += 2) {
                params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
            }
            WayiLibManager.setLog(params);
            helper.startPost(WayiLibManager.basePath + path, params);
        }
    }

    /**
     * Adapter for replies that carry only a message: success gets code 1 and the reply's msg, or
     * an empty string when msg is absent. A null listener silently drops both outcomes.
     */
    private static OnJson plain(final CallbackListener.OnCallbackListener listener) {
        return new OnJson() {
            void success(JSONObject json) {
                ResponseData data = new ResponseData();
                data.code = 1;
                data.msg = json.optString("msg");
                if (listener != null) listener.success(data);
            }
            void failure(ResponseData data) {
                if (listener != null) listener.failure(data);
            }
        };
    }

    /**
     * uid, access_token and loginType are required (getString/getInt throw and turn the reply into
     * a 999 failure), while pid falls back to an empty string.
     */
    private static OnJson login(final CallbackListener.OnLoginListener listener) {
        return new OnJson() {
            void success(JSONObject json) throws JSONException {
                LoginResponseData data = new LoginResponseData();
                data.uid = json.getString("uid");
                data.access_token = json.getString("access_token");
                data.pid = json.optString("pid");
                data.loginType = json.getInt("loginType");
                if (listener != null) listener.success(data);
            }
            void failure(ResponseData data) {
                if (listener != null) listener.failure(data);
            }
        };
    }

    /**
     * No pairs are passed, so this is sent as GET; time is required in the reply.
     */
    public static void getTimestamp(final CallbackListener.OnGetTimeListener listener) {
        request("/api/time", new OnJson() {
            void success(JSONObject json) throws JSONException {
                TimeResponseData data = new TimeResponseData();
                data.time = json.getString("time");
                if (listener != null) listener.success(data);
            }
            void failure(ResponseData data) {
                if (listener != null) listener.failure(data);
            }
        });
    }

    /**
     * Like most calls, this appends client_id from WayiLibManager; getTimestamp and
     * getFacebookBusinessIds send none.
     */
    public static void checkAccount(String wayiAccount, CallbackListener.OnCallbackListener listener) {
        request("/api/account/check", plain(listener), "wayiAccount", wayiAccount, "client_id", WayiLibManager.client_id);
    }

    public static void sendRegisterSms(String phone, String smsType, CallbackListener.OnCallbackListener listener) {
        request("/api/sms/send", plain(listener), "phone", phone, "smsType", smsType, "client_id", WayiLibManager.client_id);
    }

    //phone 為收簡訊的號碼，verifyCode 為該號碼收到的驗證碼
    public static void registerWayiAccount(String wayiAccount, String pwd, String phone, String verifyCode, CallbackListener.OnCallbackListener listener) {
        request("/api/account/register", plain(listener), "wayiAccount", wayiAccount, "pwd", pwd, "phone", phone, "verifyCode", verifyCode, "client_id", WayiLibManager.client_id);
    }

    public static void wayiLogin(String wayiAccount, String pwd, CallbackListener.OnLoginListener listener) {
        request("/api/login", login(listener), "wayiAccount", wayiAccount, "pwd", pwd, "client_id", WayiLibManager.client_id);
    }

    public static void getFacebookBusinessIds(String accessToken, String region, final CallbackListener.OnFacebookBusinessIdsListener listener) {
        // Sends only the token and region; uid and appId are both required in the reply.
        request("/api/facebook/business_ids", new OnJson() {
            void success(JSONObject json) throws JSONException {
                FacebookBusinessIdsData data = new FacebookBusinessIdsData();
                data.uid = json.getString("uid");
                data.appId = json.getString("appId");
                if (listener != null) listener.success(data);
            }
            void failure(ResponseData data) {
                if (listener != null) listener.failure(data);
            }
        }, "access_token", accessToken, "region", region);
    }

    public static void thirdPartyLogin(Context context, String source, String uid, String time, String sign, String region, CallbackListener.OnLoginListener listener) {
        // time and sign are forwarded as given; hash() is not applied here, so the caller supplies
        // the sign already computed.
        request("/api/login/third_party", login(listener), "source", source, "uid", uid, "time", time, "sign", sign, "region", region, "client_id", WayiLibManager.client_id);
    }

    public static void verifyAccessToken(String accessToken, CallbackListener.OnLoginListener listener) {
        request("/api/token/verify", login(listener), "access_token", accessToken, "client_id", WayiLibManager.client_id);
    }

    public static void easyRegisterVerifyAccessToken(String accessToken, String time, String sign, String region, CallbackListener.OnLoginListener listener) {
        request("/api/easy_register/verify", login(listener), "access_token", accessToken, "time", time, "sign", sign, "region", region, "client_id", WayiLibManager.client_id);
    }

    public static void getEasyRegisterUserInfo(String time, String sign, CallbackListener.OnLoginListener listener) {
        request("/api/easy_register/create", login(listener), "time", time, "sign", sign, "client_id", WayiLibManager.client_id);
    }

    //eid 為訪客帳號 uid，checksum 為要綁定的帳號的 access_token
    public static void bindEasyRegisterUserInfo(String eid, String checksum, CallbackListener.OnCallbackListener listener) {
        request("/api/easy_register/bind", plain(listener), "eid", eid, "checksum", checksum, "client_id", WayiLibManager.client_id);
    }

    public static void setUserLoginServerId(String wayiId, String server, CallbackListener.OnCallbackListener listener) {
        request("/api/log/server_id", plain(listener), "wayiId", wayiId, "server", server, "client_id", WayiLibManager.client_id);
    }

    public static void transactionLog(String orderId, String platform, String productId, String price, String currency, String server, String wayiId, String memo, String clientId, String checksum, String service, String companyId, CallbackListener.OnCallbackListener listener) {
        // Unlike the other calls, client_id here comes from the clientId argument rather than
        // WayiLibManager.client_id.
        request("/api/log/transaction", plain(listener), "orderId", orderId, "platform", platform, "productId", productId, "price", price, "currency", currency,
                "server", server, "wayiId", wayiId, "memo", memo, "client_id", clientId, "checksum", checksum, "service", service, "companyId", companyId);
    }

    public static void customerServiceCenter(String name, String email, String tel, String customerType, String memType, String bonusCat, String msg, String server, String mail, final CallbackListener.OnCustomerServiceCenterListener listener) {
        // Both retval and msg must be present for success; msg is taken with getString here, so a
        // reply without it becomes a 999 failure.
        request("/api/customer_service", new OnJson() {
            void success(JSONObject json) throws JSONException {
                CustomerServiceResponseData data = new CustomerServiceResponseData();
                data.retval = json.getString("retval");
                data.msg = json.getString("msg");
                if (listener != null) listener.success(data);
            }
            void failure(ResponseData data) {
                if (listener != null) listener.failure(data);
            }
        }, "name", name, "email", email, "tel", tel, "customerType", customerType, "memType", memType, "bonusCat", bonusCat,
                "msg", msg, "server", server, "mail", mail, "client_id", WayiLibManager.client_id);
    }

    //簽章用的雜湊：MD5，小寫十六進位
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Text is encoded as UTF-8 before hashing; & 0xff turns a negative byte such as -1
            // into 255, printed as ff, and %02x pads 10 to 0a, so the result is always 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from MessageDigest or the encoding lookup are rethrown unchecked,
            // so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static void printLog(String msg) {
        // Writes to standard output with a fixed prefix; it does not go through
        // WayiLibManager.setLog.
        System.out.println("VendorSDK: " + msg);
    }
}
