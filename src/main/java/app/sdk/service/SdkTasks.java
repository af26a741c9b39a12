/*
 * Runs the SDK's background network jobs: server logout, attribution report, roll-message and
 * ranking fetches, and periodic event upload. The Rx requests go through ApiClients.getUserService
 * and answer in ResponseCallback subclasses that update static UI state in RollMsgView,
 * FloatBallState, RankDialog and FloatBallHelper. Event upload instead posts synchronously on the
 * shared scheduled executor. The logout, roll-message and ranking requests are sent only when a
 * token is saved.
 */
package app.sdk.service;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.AdjustData;
import com.zalnovio.sdk.bean.AdjustReportBean;
import com.zalnovio.sdk.bean.EventData;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.bean.RollMsgBean;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.floatball.floatballview.RollMsgView;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.Base64Util;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;
import com.zalnovio.sdk.util.xxeta.XXTeaUtil;

import app.dialog.RankDialog;

import app.sdk.core.SdkController;

import app.sdk.base.ResponseCallback;

import app.sdk.base.ResponseData;

import floatball.FloatBallState;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.http.ApiError;
import app.http.RxSchedulers;

public class SdkTasks {

    /**
     * Cleared after the first upload answered with 200, so the success line is logged once per
     * process.
     */
    public static boolean firstEventReport = true;
    public static boolean pollingStarted;

    public static void startRollMsgPolling() {
        // Polling starts only if the view flag is already set when this is called; nothing retries
        // later.
        if (!RollMsgView.isShownFlag) {
            return;
        }
        // The first run is immediate, then every 600 seconds (300 * 2). The fetch itself is
        // asynchronous, so the delay counts from sending the request, not from its answer. Each
        // call adds another schedule.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            fetchRollMsg(false);
        }, 0, 300 * 2, TimeUnit.SECONDS);
    }

    public static void logoutWithServer(int type) {
        String token = SPUtils.getToken();
        // Without a token no request is made, but the app logout below still runs. It also runs
        // without waiting for the server reply.
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            ApiClients.getUserService().logout(params)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(new ResponseCallback<ResponseData>() {
                        @Override
                        public void onSuccess(ResponseData data) {
                            ProgressDialogUtil.getInstance().close();
                        }

                        @Override
                        public void onError(ApiError error) {
                            handleError(error, false);
                        }
                    });
        }
        // associated app logout
        SdkController.logout(type);
    }

    public static void reportAdjustData(AdjustData data) {
        if (data == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("adid", data.adid);
        params.put("idfa", data.idfa);
        params.put("app_id", Constants.APP_ID);
        params.put("package_name", data.package_name);
        params.put("tracker_token", data.tracker_token);
        params.put("tracker_name", data.tracker_name);
        params.put("network", data.network);
        params.put("campaign", data.campaign);
        params.put("ad_group", data.ad_group);
        params.put("creative", data.creative);
        params.put("click_label", data.click_label);
        params.put("ad_id", data.ad_id);
        params.put("cost_type", data.cost_type);
        params.put("device_id", Constants.OAID);
        // A null cost_amount becomes an empty string; otherwise its string form is sent.
        params.put("cost_amount", data.cost_amount == null ? "" : data.cost_amount + "");
        params.put("cost_currency", data.cost_currency);
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // Retrofit's @FieldMap refuses null values: the other missing fields go empty as well.
        params.replaceAll((k, v) -> v == null ? "" : v);

        // add sign
        String key = HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY;
        // The sign is the MD5 of all parameters, sorted by key and joined by HttpUtil.getParamStr,
        // followed by APP_KEY. It is added only after hashing, so it does not sign itself, and any
        // parameter added later would not be covered.
        String md5Encode = MD5Util.md5Encode(key);
        params.put("sign", md5Encode);
        ApiClients.getUserService().adjustDataReport(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ResponseCallback<AdjustReportBean>() {
                    @Override
                    public void onSuccess(AdjustReportBean response) {
                        ProgressDialogUtil.getInstance().close();
                        if (response.data != null) {
                            // The server's channel_id is appended as text to the manifest
                            // AW_CHANNEL_ID value, e.g. "10" and "5" give "105".
                            Constants.CHANNEL_ID = Kits.Package.getAppMetaData("AW_CHANNEL_ID") + response.data.channel_id;
                        }
                    }

                    // On failure CHANNEL_ID keeps its prior value and there is no retry.
                    @Override
                    public void onError(ApiError error) {
                    }
                });
    }

    public static void fetchRollMsg(boolean isSelf) {
        String token = SPUtils.getToken();
        if (Kits.Empty.check(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        if (isSelf) {
            // isSelf both adds self=1 here and, on success, reopens a view the user closed.
            params.put("self", "1");
        }
        ApiClients.getUserService().getRollMsg(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ResponseCallback<RollMsgBean>() {

                    @Override
                    public void onSuccess(RollMsgBean data) {
                        // A response without data is treated like a failure: the list is cleared
                        // and the roll message hidden.
                        if (data.data == null) {
                            RollMsgView.msgList = null;
                            FloatBallState.instance.hideRollMsg();
                            return;
                        }
                        RollMsgView.msgList = data.data.list;
                        if (isSelf) {
                            RollMsgView.isClosed = false;
                        }
                        // Each new list restarts display from index 0.
                        RollMsgView.msgIndex = 0;
                        FloatBallState.instance.showRollMsg(true);
                    }

                    @Override
                    public void onError(ApiError error) {
                        RollMsgView.msgList = null;
                        FloatBallState.instance.hideRollMsg();
                    }
                });
    }

    /**
     * Sends all stored events in one POST on the calling thread, the report schedule's, so the
     * next run starts only after this POST has answered and cleared what it sent. It is skipped
     * when no entry holds any events.
     */
    public static void reportLocalEvents(SdkConfigBean.DataBean dataBean) {
        if (shouldSkipReport(dataBean)) {
            return;
        }

        List<EventData> localEventList = SPUtils.getLocalEventList();
        if (Kits.Empty.check(localEventList)) {
            return;
        }

        boolean shouldReport = false;
        for (EventData eventData : localEventList) {
            if (!Kits.Empty.check(eventData.events)) {
                shouldReport = true;
                break;
            }
        }
        if (!shouldReport) {
            return;
        }
        String json = FastJsonUtils.toJson(localEventList);
        if (Kits.Empty.check(json)) {
            LogTool.e("json is null!");
            return;
        }

        LogTool.v("aw_event", "开始上报数据：" + json);
        // The event signing key is stored XXTEA-encrypted in the config and decrypted with APP_KEY
        // on every run.
        String key = XXTeaUtil.decryptBase64StringToString(dataBean.dc.key, Constants.APP_KEY);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String headerParams = dataBean.dc.alias + "_" + timestamp + "_";
        // The header is Base64 of "alias_time_" followed by the MD5 of "alias_time_" + json + "_"
        // + key, with time in epoch seconds.
        String sign = MD5Util.md5Encode(headerParams + json + "_" + key);
        String code = HttpUtil.sendPost(ApiClients.eventServerUrl + "/api/v1/event", Base64Util.encode(headerParams + sign), json);
        LogTool.v("aw_event", "上报请求返回code:" + code);
        // Only a "200" reply clears the events that were sent; any other code leaves them stored,
        // so the next run sends them again together with newer ones.
        if (code.equals("200")) {
            if (firstEventReport) {
                LogTool.w("数据中心上报成功");
                firstEventReport = false;
            }
            SPUtils.clearEventData(localEventList);
        }
    }

    public static void startEventReporting() {
        // The config is read once, and every scheduled run reuses this snapshot, so later config
        // changes are not seen. Each call adds another 3-second schedule.
        final SdkConfigBean.DataBean dataBean = SPUtils.getSdkConfig();
        if (shouldSkipReport(dataBean)) {
            return;
        }
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> reportLocalEvents(dataBean),
                0, 3000L, TimeUnit.MILLISECONDS);
    }

    public static boolean shouldSkipReport(SdkConfigBean.DataBean dataBean) {
        // reportLocalEvents repeats this check on each run; for the scheduled runs that matters
        // only for eventServerUrl, since the config snapshot never changes.
        return Kits.Empty.check(ApiClients.eventServerUrl) || dataBean == null || dataBean.dc == null;
    }

    public static void fetchRanking() {
        // The flag is set before any request, so repeat calls return at once. It is cleared
        // again when no banner comes of the request.
        if (RankDialog.isShowing) {
            return;
        }
        RankDialog.isShowing = true;
        String token = SPUtils.getToken();
        if (Kits.Empty.check(token)) {
            LogTool.e("未登录");
            RankDialog.isShowing = false;
            return;
        }
        // The list is cleared before the request, so a failed or empty reply leaves no stale list
        // from an earlier fetch.
        FloatBallHelper.rankList = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("os", "android");
        params.put("sdk_version", "1.3.4");
        ApiClients.getUserService().getRanking(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ResponseCallback<RankingBean>() {
                    @Override
                    public void onSuccess(RankingBean data) {
                        ProgressDialogUtil.getInstance().close();
                        // On a non-empty list the flag stays set, so later calls return at once
                        // until something else clears RankDialog.isShowing.
                        if (data == null || Kits.Empty.check(data.data)) {
                            RankDialog.isShowing = false;
                            return;
                        }
                        FloatBallHelper.rankList = data.data;
                        RankDialog.showBanner(0);
                    }

                    @Override
                    public void onError(ApiError error) {
                        RankDialog.isShowing = false;
                        handleError(error, false);
                    }
                });
    }
}
