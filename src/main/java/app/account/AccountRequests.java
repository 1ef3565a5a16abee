/*
 * Sends account and payment calls to a remote module API and hands the replies back to callers.
 * Each static entry point wraps its arguments in a ModuleRequest and passes it to
 * ModuleApiClient.fetchModule. Each request supplies a module name and a JSON body through toJson,
 * then gets the reply in onResult. There it may update stored login and VIP state before handing
 * the result to the caller's callback. A successful login stores uid and token in PayPrefs, and
 * the delete, user-info, order, exchange-code and gift requests read them back while building
 * their bodies. User-info requests are rate-limited through the shared lastUserInfoTime field.
 */
package app.account;

import android.text.TextUtils;
import android.util.Log;

import app.log.Logger;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.ModuleRequest;
import app.remoteconfig.ResultCallback;
import app.util.Callback;
import app.util2.DeviceInfo;
import app.util2.GsonUtils;

import com.talrobex.gallara.network.model.LoginImageAuthCodeResponse;
import com.talrobex.gallara.network.model.LoginVerifyCodeResponse;
import com.talrobex.gallara.network.model.PayMethodsResponse;
import com.talrobex.gallara.network.model.SliderAuthCodeResponse;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequests {

    /**
     * Epoch milliseconds of the last user-info request sent by fetchUserInfo, which reads and
     * writes it while holding the class lock. The starting value of 0 means the first unforced
     * call is never throttled.
     */
    public static long lastUserInfoTime = 0;

    /**
     * Ends the session on this device. The module API has no logout call, so nothing is sent:
     * uid, token and the VIP state are cleared, then the callback (may be null) runs.
     */
    public static void logout(Callback<Void, Void> callback) {
        PayManager.getInstance().clearVipData();
        if (callback != null) {
            callback.apply(null);
        }
    }

    /**
     * The body carries the stored uid and token. The caller receives the raw reply whether or not
     * the call succeeded.
     */
    public static void deleteAccount(Callback<JSONObject, Void> callback) {
        ModuleApiClient.getInstance().fetchModule(new DeleteAccountRequest(callback));
    }

    /**
     * The reply reaches the caller as onSuccess with the server's true/false verdict, or as
     * onFailure.
     */
    public static void checkInviteCode(String inviteCode, ResultCallback<Boolean> callback) {
        ModuleApiClient.getInstance().fetchModule(new CheckInviteCodeRequest(inviteCode, callback));
    }

    /**
     * The request body is empty. The callback receives the parsed captcha response, or null when
     * the call fails.
     */
    public static void genCaptcha(Callback<LoginImageAuthCodeResponse, Void> callback) {
        ModuleApiClient.getInstance().fetchModule(new GenCaptchaRequest(callback));
    }

    /**
     * onResult forwards whatever arrived, including null, without looking at isSuccess or errno,
     * so the caller must judge the outcome itself.
     */
    public static class DeleteAccountRequest implements ModuleRequest {
        public static final String ACTION_NAME = "deleteAccount";
        public Callback<JSONObject, Void> callback;

        public DeleteAccountRequest(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // PayPrefs is read when toJson runs, not when the request object is created, so a
                // login finishing in between changes what is sent.
                jsonObject.put("uid", PayPrefs.getLoginUid());
                jsonObject.put("token", PayPrefs.getVipVerifyToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            if (response != null) {
                Logger.debug("Account", response.toString());
            }
            if (callback != null) {
                callback.apply(response);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

    public static class GenCaptchaRequest implements ModuleRequest {
        public Callback<LoginImageAuthCodeResponse, Void> callback;

        public GenCaptchaRequest(Callback<LoginImageAuthCodeResponse, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            // Only a successful, non-null reply is parsed. Every other outcome delivers null, so
            // null is the caller's failure signal.
            if (isSuccess && response != null) {
                LoginImageAuthCodeResponse data =
                        GsonUtils.fromJson(response.toString(), LoginImageAuthCodeResponse.class);
                if (callback != null) {
                    callback.apply(data);
                }
            } else {
                if (callback != null) {
                    callback.apply(null);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "genCaptcha";
        }
    }

    public static class GetPayWayListRequest implements ModuleRequest {
        public Callback<PayMethodsResponse, Void> callback;

        public GetPayWayListRequest(Callback<PayMethodsResponse, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            PayMethodsResponse payWayListRes = null;
            if (isSuccess && response != null) {
                // The raw reply is written to PayPrefs only on success, so a failed fetch leaves
                // any earlier stored list untouched.
                PayPrefs.setPayMethods(response.toString());
                payWayListRes = GsonUtils.fromJson(response.toString(), PayMethodsResponse.class);
            }
            if (callback != null) {
                callback.apply(payWayListRes);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "getPayWayList";
        }
    }

    /**
     * Sends the phone, the verification code and an optional invite code, plus a phone_is_owner
     * flag derived from the device's SIM state. On success it stores the new uid and token and
     * updates VIP status.
     */
    public static class LoginOrRegisterRequest implements ModuleRequest {
        public static final String ACTION_NAME = "loginOrRegV2";
        public Callback<JSONObject, Void> callback;
        public String phone;
        public String code;
        public String inviteCode;
        public boolean isPhone;
        public boolean simReady;
        public String[] simPhoneNumbers;

        public LoginOrRegisterRequest(Callback<JSONObject, Void> callback, String phone, String code, String inviteCode) {
            this.callback = callback;
            this.phone = phone;
            this.code = code;
            this.inviteCode = inviteCode;
            // SIM readiness, telephony support and SIM numbers are captured here at construction,
            // so toJson reports the device state of that moment rather than of send time.
            this.simReady = DeviceInfo.isSimReady();
            this.isPhone = DeviceInfo.hasTelephony();
            this.simPhoneNumbers = DeviceInfo.getPhoneNumbers();

            Logger.debug("SimCheck", "isPhone:" + isPhone);
            Logger.debug("SimCheck", "sim ready:" + simReady);
            if (simPhoneNumbers != null) {

                for (String simPhoneNumber : simPhoneNumbers) {
                    Logger.debug("SimCheck", "sim phoneNum:" + simPhoneNumber);
                }
            } else {
                Logger.debug("SimCheck", "can not get sim num");
            }

        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", code);
                // The invite_code key is omitted entirely when the code is null or empty, rather
                // than being sent as an empty value.
                if (!TextUtils.isEmpty(inviteCode)) {
                    jsonObject.put("invite_code", inviteCode);
                }

                // Owner if any SIM number is empty or contains the entered phone
                boolean simIsOwner = true;
                // When the SIM number array is null or empty the loop never runs, so simIsOwner
                // stays true. Example: numbers {"+15550001", "+15550002"} with phone "5550002":
                // the first sets false, the second contains the phone, sets true and breaks.
                if (simPhoneNumbers != null) {
                    for (String simPhoneNumber : simPhoneNumbers) {

                        if (!TextUtils.isEmpty(simPhoneNumber) && !simPhoneNumber.contains(phone)) {
                            simIsOwner = false;
                        } else {
                            simIsOwner = true;
                        }
                        if (simIsOwner) {
                            break;
                        }
                    }
                }

                // All three conditions must hold. A device without telephony, or with a SIM that
                // is not ready, always reports false whatever the numbers matched.
                boolean isOwner = isPhone && simReady && simIsOwner;
                Logger.debug("SimCheck", "isOwner:" + isOwner);
                jsonObject.put("phone_is_owner", isOwner);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {

            if (isSuccess && response != null) {
                // optInt yields 0 when errno is absent, so a reply without errno is treated as a
                // success here.
                int errno = response.optInt("errno");
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        Logger.debug("PayManager", "登录状态：" + data.toString());
                        // These stored values are what later requests read in their toJson bodies.
                        // optString gives "" for a missing field, so a data object lacking uid or
                        // token stores empty strings.
                        PayPrefs.setLoginUid(data.optString("uid"));
                        PayPrefs.setVipVerifyToken(data.optString("token"));
                        // This is the same status code 0 call that GetUserInfoRequest makes when
                        // the server returns VIP data.
                        PayManager.getInstance().updateVipStatus(0, data);
                    }
                }

            }

            if (callback != null) {
                callback.apply(response);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

    public static void exchangeGiftVip(Callback<JSONObject, Void> callback, String giftCode) {
        ExchangeGiftVipRequest request = new ExchangeGiftVipRequest(callback, giftCode);
        ModuleApiClient.getInstance().fetchModule(request);
    }

    public static void getExchangeCode(Callback<JSONObject, Void> callback) {
        GetExchangeCodeRequest request = new GetExchangeCodeRequest(callback);
        ModuleApiClient.getInstance().fetchModule(request);
    }

    public static void createOrder(Callback<JSONObject, Void> callback, String goodsId, String payWay, String type) {
        CreateOrderRequest request = new CreateOrderRequest(callback, goodsId, payWay, type);
        ModuleApiClient.getInstance().fetchModule(request);
    }

    public static void getPayWayList(Callback<PayMethodsResponse, Void> callback) {
        GetPayWayListRequest request = new GetPayWayListRequest(callback);
        ModuleApiClient.getInstance().fetchModule(request);
    }

    public static void loginOrRegister(Callback<JSONObject, Void> callback, String phone, String code, String inviteCode) {
        ModuleApiClient.getInstance().fetchModule(new LoginOrRegisterRequest(callback, phone, code, inviteCode));
    }

    /**
     * Throttled variant: it is skipped if a user-info request was sent less than three seconds
     * ago.
     */
    public static synchronized void refreshUserInfo(Callback<JSONObject, Void> callback) {
        fetchUserInfo(false, callback);
    }

    public static synchronized void fetchUserInfo(boolean force, Callback<JSONObject, Void> callback) {
        // Without a stored token nothing is sent and the callback is never invoked, so callers
        // cannot rely on hearing back.
        if (TextUtils.isEmpty(PayPrefs.getVipVerifyToken())) {
            return;
        }
        if (!force) {
            // Example: with lastUserInfoTime at 8000 and the clock at 10000, 2000 < 3000, so the
            // call returns without a callback. force skips this check.
            if (System.currentTimeMillis() - lastUserInfoTime < TimeUnit.SECONDS.toMillis(3)) {
                return;
            }
        }
        GetUserInfoRequest request = new GetUserInfoRequest(callback);
        ModuleApiClient.getInstance().fetchModule(request);
        // The timestamp is taken after dispatch, forced calls included, so the three-second window
        // always counts from the most recently sent request.
        lastUserInfoTime = System.currentTimeMillis();

    }

    public static void getVerifyCode(String phone, SliderAuthCodeResponse slider, Callback<LoginVerifyCodeResponse, Void> callback) {
        ModuleApiClient.getInstance().fetchModule(new GetVerifyCodeRequest(phone, slider, callback));
    }

    public static class CheckInviteCodeRequest implements ModuleRequest {
        public String inviteCode;

        public ResultCallback<Boolean> callback;

        public CheckInviteCodeRequest(String inviteCode, ResultCallback<Boolean> callback) {
            this.inviteCode = inviteCode;
            this.callback = callback;
        }

        /**
         * Unlike the other requests here, a JSONException from toJson propagates to the caller
         * instead of being caught and logged.
         */
        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invite_code", inviteCode);
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            // Every outcome reaches one callback, so a login waiting on the check never stalls.
            if (isSuccess && response != null) {
                Logger.print("check invite code:" + response.toString());
                if (response.optInt("errno") == 0) {
                    try {

                        // If data is missing, optJSONObject returns null and this line throws
                        // NullPointerException, which the catch below turns into onFailure. A
                        // missing result field reads as false.
                        boolean valid = response.optJSONObject("data").optBoolean("result", false);
                        if (callback != null) {
                            callback.onSuccess(valid);
                        }

                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onFailure(new Exception(e.getMessage()));
                        }

                        Logger.error("request failed:", e);
                    }
                } else if (callback != null) {
                    // The server rejected the code: its msg is the failure's message.
                    callback.onFailure(new Exception(response.optString("msg")));
                }
            } else if (callback != null) {
                callback.onFailure(new Exception("deal response isSuccess = false"));
            }

            return false;
        }

        @Override
        public String getModuleName() {
            return "checkInviteCode";
        }
    }

    /**
     * 获得验证码
     */
    public static class GetVerifyCodeRequest implements ModuleRequest {

        /**
         * Sends the phone number and, when a slider check was passed, its session, token,
         * signature and scene, so the server can send a verification code.
         */
        public static final String ACTION_NAME = "getVerifyCode";
        public Callback<LoginVerifyCodeResponse, Void> callback;
        public SliderAuthCodeResponse sliderAuth;
        public String phone;
        public String code;
        public String tag;

        public GetVerifyCodeRequest(String phone, SliderAuthCodeResponse sliderAuth, Callback<LoginVerifyCodeResponse, Void> callback) {
            this.phone = phone;
            this.callback = callback;
            this.sliderAuth = sliderAuth;
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);

                // Without slider data only the phone is sent. With it, the keys are sessionid,
                // token, sig and scene.
                if (sliderAuth != null) {
                    jsonObject.put("sessionid", sliderAuth.getSession());
                    jsonObject.put("token", sliderAuth.getToken());
                    jsonObject.put("sig", sliderAuth.getSign());
                    jsonObject.put("scene", sliderAuth.getScene());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {

            if (isSuccess && response != null) {
                Log.d("basic", response.toString());
                int errno = response.optInt("errno");
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        Logger.debug("PayManager", "获取验证码：" + data.toString());
                    }
                }
            }
            // The parsed reply reaches the callback whenever one arrived, even if isSuccess is
            // false or errno is nonzero, unlike GenCaptchaRequest. The caller must check the
            // fields, and gets null only when no response exists.
            if (callback != null) {
                LoginVerifyCodeResponse res = null;
                if (response != null) {
                    res = GsonUtils.fromJson(response.toString(), LoginVerifyCodeResponse.class);
                }
                callback.apply(res);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }

    }

    /**
     * Queries the server for the current user's VIP state using the stored uid and token, then
     * applies the answer to PayManager.
     */
    public static class GetUserInfoRequest implements ModuleRequest {
        public static final String ACTION_NAME = "getUserInfoV2";
        public Callback<JSONObject, Void> callback;

        public GetUserInfoRequest(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", PayPrefs.getLoginUid());
                jsonObject.put("token", PayPrefs.getVipVerifyToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            // fallback stays true unless the reply produced a definite outcome: either usable VIP
            // data or a 403 rejection.
            boolean fallback = true;
            if (isSuccess && response != null) {
                int errno = response.optInt("errno");
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        fallback = false;
                        Logger.debug("PayManager", "从服务端检测VIP：" + data.toString());
                        PayManager.getInstance().updateVipStatus(0, data);
                    }
                } else if (response.optInt("errno") == 403) {
                    fallback = false;
                    PayPrefs.setVipVerifyToken("");
                    PayManager.getInstance().updateVipStatus(HttpURLConnection.HTTP_FORBIDDEN, (JSONObject) null);
                }

            }
            // Reached on transport failure, on any other nonzero errno, or on errno 0 with empty
            // data. PayManager is asked to refresh instead of being given new status.
            if (fallback) {
                PayManager.getInstance().notifyVipRefresh();
            }

            if (callback != null) {
                callback.apply(response);
            }

            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

    /**
     * Creates a purchase order for a goods id and pay way, sending the stored uid and token along
     * with them.
     */
    public static class CreateOrderRequest implements ModuleRequest {
        public static final String ACTION_NAME = "createOrder";
        public Callback<JSONObject, Void> callback;
        public String goodsId;
        public String type;
        public String payWay;

        public CreateOrderRequest(Callback<JSONObject, Void> callback, String goodsId, String payWay, String type) {
            this.callback = callback;
            this.goodsId = goodsId;
            this.payWay = payWay;
            this.type = type;
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("type", type);
                data.put("goods_id", goodsId);
                data.put("payway", payWay);
                // Credentials are read at send time, so an order built before login carries empty
                // or earlier values.
                data.put("uid", PayPrefs.getLoginUid());
                data.put("token", PayPrefs.getVipVerifyToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            // The raw reply goes to the callback unexamined, null included, without checking
            // isSuccess.
            callback.apply(response);
            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

    /**
     * Requests an exchange code for the logged-in user. The caller receives the raw reply,
     * including null, and must judge success itself.
     */
    public static class GetExchangeCodeRequest implements ModuleRequest {
        public static final String ACTION_NAME = "getExchangeCode";
        public Callback<JSONObject, Void> callback;

        public GetExchangeCodeRequest(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("uid", PayPrefs.getLoginUid());
                data.put("token", PayPrefs.getVipVerifyToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            if (callback != null) {
                callback.apply(response);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

    /**
     * Redeems a gift code for VIP, sending it as "code" along with the stored uid and token.
     */
    public static class ExchangeGiftVipRequest implements ModuleRequest {
        public static final String ACTION_NAME = "exchangeGiftVip";
        public String giftCode;
        public Callback<JSONObject, Void> callback;

        public ExchangeGiftVipRequest(Callback<JSONObject, Void> callback, String giftCode) {
            this.callback = callback;
            this.giftCode = giftCode;
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("uid", PayPrefs.getLoginUid());
                data.put("token", PayPrefs.getVipVerifyToken());
                data.put("code", giftCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            // Every non-null reply is logged at error level whatever its errno, and is then passed
            // on unchanged.
            if (response != null) {
                Logger.error("AdMgr", response.toString());
            }
            if (callback != null) {
                callback.apply(response);
            }

            return true;
        }

        @Override
        public String getModuleName() {
            return ACTION_NAME;
        }
    }

}
