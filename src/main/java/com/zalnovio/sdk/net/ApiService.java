/*
 * Declares the SDK server endpoints for Retrofit, which turns each method into a form POST of its
 * map and parses the answer into the bean type. Each Observable is cold: the request goes out on
 * subscribe, and again for every further subscriber.
 */
package com.zalnovio.sdk.net;

import com.zalnovio.sdk.bean.AdjustReportBean;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.bean.PayResultBean;
import com.zalnovio.sdk.bean.QueryUserInfoBean;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.bean.RollMsgBean;
import com.zalnovio.sdk.bean.SdkConfigBean;

import java.util.Map;

import app.sdk.base.ResponseData;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * SDK server API. Every call is a form POST of the given parameters, answered with a JSON bean.
 * Paths are relative to the base URL of the Retrofit that creates the service (ApiClients).
 */
public interface ApiService {

    /**
     * SDK config for this app and channel.
     */
    @FormUrlEncoded
    @POST("api/v1/sdk/config")
    Observable<SdkConfigBean> getSdkConfig(@FieldMap Map<String, Object> map);

    /**
     * Login with the stored token (auto-login).
     */
    @FormUrlEncoded
    @POST("api/v1/user/refresh_token")
    Observable<LoginResultBean> refreshToken(@FieldMap Map<String, Object> map);

    /**
     * Login with account and password, phone and code, or as a visitor.
     */
    @FormUrlEncoded
    @POST("api/v1/user/login")
    Observable<LoginResultBean> getLoginResult(@FieldMap Map<String, String> map);

    /**
     * Login with a Facebook or Google token.
     */
    @FormUrlEncoded
    @POST("api/v1/user/channel_login")
    Observable<LoginResultBean> channelLogin(@FieldMap Map<String, String> map);

    /**
     * Retrofit rejects a null key or value in the field map with an IllegalArgumentException
     * before sending, so every parameter here must be set. The answer is the bare ResponseData,
     * with no data bean.
     */
    @FormUrlEncoded
    @POST("api/v1/user/logout")
    Observable<ResponseData> logout(@FieldMap Map<String, String> map);

    /**
     * The signed-in user's fields are read from QueryUserInfoBean. As with every call here,
     * nothing is sent until the Observable is subscribed.
     */
    @FormUrlEncoded
    @POST("api/v1/user/info")
    Observable<QueryUserInfoBean> queryUserInfo(@FieldMap Map<String, String> map);

    /**
     * Answered with the base ResponseData, so a caller learns only what that class carries and
     * gets no user bean.
     */
    @FormUrlEncoded
    @POST("api/v1/user/alias")
    Observable<ResponseData> setAlias(@FieldMap Map<String, String> map);

    /**
     * Change password (old_pwd, new_pwd, re_pwd).
     */
    @FormUrlEncoded
    @POST("api/v1/user/password")
    Observable<LoginResultBean> alterPW(@FieldMap Map<String, String> map);

    /**
     * Reset a forgotten password with a verify code.
     */
    @FormUrlEncoded
    @POST("api/v1/user/forget_pwd")
    Observable<LoginResultBean> forgetPwd(@FieldMap Map<String, String> map);

    /**
     * Also answered with the base ResponseData. The verify code it uses is requested with
     * sendVerifyCodeBindPhone.
     */
    @FormUrlEncoded
    @POST("api/v1/user/bind_phone")
    Observable<ResponseData> bindPhone(@FieldMap Map<String, String> map);

    /**
     * Verify code for phone login.
     */
    @FormUrlEncoded
    @POST("api/v1/sms/login")
    Observable<ResponseData> sendVerifyCodePhoneRegister(@FieldMap Map<String, String> map);

    /**
     * Verify code for resetting a forgotten password.
     */
    @FormUrlEncoded
    @POST("api/v1/sms/forget_pwd")
    Observable<ResponseData> sendVerifyCodeFindPwd(@FieldMap Map<String, String> map);

    /**
     * Verify code for binding a phone.
     */
    @FormUrlEncoded
    @POST("api/v1/sms/bind_phone")
    Observable<ResponseData> sendVerifyCodeBindPhone(@FieldMap Map<String, String> map);

    /**
     * Retrofit URL-encodes the form fields, so values go into the map raw and callers do not
     * encode them.
     */
    @FormUrlEncoded
    @POST("api/v1/notice")
    Observable<NoticeBean> getNotice(@FieldMap Map<String, String> map);

    /**
     * Values are passed as strings here. Only getSdkConfig and refreshToken take Object values,
     * which Retrofit sends in their toString form.
     */
    @FormUrlEncoded
    @POST("api/v1/ranking")
    Observable<RankingBean> getRanking(@FieldMap Map<String, String> map);

    /**
     * Each of these three list calls has its own answer bean, so a change to the server's answer
     * means a change to that bean's fields.
     */
    @FormUrlEncoded
    @POST("api/v1/roll_msg")
    Observable<RollMsgBean> getRollMsg(@FieldMap Map<String, String> map);

    /**
     * Adjust attribution of this device; the answer carries the channel id.
     */
    @FormUrlEncoded
    @POST("api/v1/report/adjust")
    Observable<AdjustReportBean> adjustDataReport(@FieldMap Map<String, String> map);

    /**
     * Creates the SDK order for a payment; the answer carries ORDER_NO.
     */
    @FormUrlEncoded
    @POST("api/v1/pay/order")
    Observable<PayResultBean> createOrder(@FieldMap Map<String, String> map);

    /**
     * Google Play purchase (signedData, sign) for the server to check and deliver.
     */
    @FormUrlEncoded
    @POST("api/v1/pay/google/notify")
    Observable<ResponseData> googlePayNotifyServer(@FieldMap Map<String, String> map);
}
