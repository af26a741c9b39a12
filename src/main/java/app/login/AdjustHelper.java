/*
 * Starts the Adjust SDK once, reports its install attribution to the backend a single time, and
 * sends named events with optional revenue. initAdjust either re-reports attribution cached in
 * SPUtils or waits for it through both the SDK listener and a repeating poll. Whichever delivers
 * first wins in onAttributionReceived, which cancels the poll, caches the data and reports it.
 * trackEvent depends on initialized, on the event name fields and on eventTokenMap, all static
 * state that must be set before use.
 */
package app.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.AdjustData;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.DeviceUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;

import app.sdk.service.SdkTasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdjustHelper {
    /**
     * Set on the first report in this process; with the copy cached in SPUtils, it stops a second
     * report.
     */
    public static boolean attributionReported;
    /**
     * newPayAmountEvent and revenueEvent are compared with the token after the eventTokenMap
     * lookup, so they must match that value and not the unmapped name.
     */
    public static String newPayAmountEvent;
    public static String revenueEvent;
    public static String bootstrapEvent;
    public static String registerEvent;
    public static String chargePageEvent;
    public static String loginEvent;
    public static boolean initialized;
    /**
     * Handle of the repeating attribution poll; it is written by initAdjust and cleared from the
     * scheduler thread or the listener, hence volatile.
     */
    public static volatile ScheduledFuture<?> attributionPoll;
    /**
     * Maps event names to Adjust tokens; a name with no entry, or with an empty entry, is sent as
     * its own token.
     */
    public static volatile HashMap<String, String> eventTokenMap = new HashMap<>();

    /**
     * Forwards resume and pause to Adjust so that sessions follow the foreground activity;
     * initAdjust registers it once.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Shared sink for the listener and the poll, synchronized so that only one of them can report.
     * Any non-null attribution stops the poll, even when nothing is reported because data is
     * already cached or sent. The data is saved before reportAdjustData, so later launches reuse
     * it instead of waiting for Adjust.
     */
    public static synchronized void onAttributionReceived(AdjustAttribution attribution) {
        if (attribution == null) {
            return;
        }
        if (attributionPoll != null) {
            attributionPoll.cancel(true);
            attributionPoll = null;
        }
        if (!Kits.Empty.check(SPUtils.getAdjustData())) {
            return;
        }
        if (attributionReported) {
            return;
        }
        attributionReported = true;
        LogTool.d(FastJsonUtils.toJson(attribution));
        AdjustData data = new AdjustData();
        // adid holds this SDK's OAID, while ad_id holds Adjust's own id from the attribution.
        data.adid = Constants.OAID;
        data.package_name = DeviceUtil.getPackageName();
        data.tracker_token = attribution.trackerToken;
        data.tracker_name = attribution.trackerName;
        data.network = attribution.network;
        data.campaign = attribution.campaign;
        data.ad_group = attribution.adgroup;
        data.creative = attribution.creative;
        data.click_label = attribution.clickLabel;
        data.ad_id = attribution.adid;
        data.cost_type = attribution.costType;
        data.cost_amount = attribution.costAmount;
        data.cost_currency = attribution.costCurrency;
        SPUtils.setAdjustData(FastJsonUtils.toJson(data));
        SdkTasks.reportAdjustData(data);
    }

    /**
     * Runs once per process, because initialized flips before the SDK is created and later calls
     * return at once.
     */
    public static void initAdjust(String appToken) {
        if (initialized) {
            return;
        }
        initialized = true;
        String localAdjustData = SPUtils.getAdjustData();
        LogTool.d("本地Adjust数据：" + localAdjustData);
        AdjustConfig adjustConfig = new AdjustConfig(AwInSDK.mApplication, appToken, "production");
        // With cached attribution, the listener and poll are never set up, and the cached data is
        // reported again on each start.
        if (!Kits.Empty.check(localAdjustData)) {
            //有缓存的数据直接使用
            SdkTasks.reportAdjustData(FastJsonUtils.toObj(localAdjustData, AdjustData.class));
        } else {
            adjustConfig.setOnAttributionChangedListener(attribution -> {
                LogTool.w("Adjust回调Attribution：" + FastJsonUtils.toJson(attribution));
                onAttributionReceived(attribution);
            });
            // The first poll runs 4 s after init, then 15 s after each finished run; a null
            // attribution is ignored, so polling goes on.
            attributionPoll = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
                AdjustAttribution attribution = Adjust.getAttribution();
                LogTool.w("延迟获取Attribution：" + FastJsonUtils.toJson(attribution));
                onAttributionReceived(attribution);
            }, 4, 15, TimeUnit.SECONDS);
        }
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        adjustConfig.setSendInBackground(true);
        adjustConfig.setNeedsCost(true);
        Adjust.onCreate(adjustConfig);
        Adjust.setEnabled(true);
        AwInSDK.mApplication.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // Tracked after initialized is set, so trackEvent accepts it; a null bootstrapEvent is
        // only logged.
        trackEvent(bootstrapEvent, null);
    }

    /**
     * Maps the name to a token and sends it. With no custom map, the event goes out bare. For
     * revenue events only the amount and amount_unit entries are used and all other keys are
     * dropped; for every other event, each entry becomes a callback parameter.
     */
    public static void trackEvent(String eventName, Map<String, String> customMap) {
        if (!initialized) {
            LogTool.e("Adjust 未初始化!");
            return;
        }
        if (Kits.Empty.check(eventName)) {
            LogTool.e("eventName is null!");
            return;
        }
        String eventToken = eventName;
        if (!Kits.Empty.check(eventTokenMap)) {
            String mappedToken = eventTokenMap.get(eventName);
            if (!Kits.Empty.check(mappedToken)) {
                eventToken = mappedToken;
            }
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        if (Kits.Empty.check(customMap)) {
            Adjust.trackEvent(event);
            return;
        }
        String amountStr = "";
        String currencyStr = "";
        double amount = 0.0;
        for (Map.Entry<String, String> e : customMap.entrySet()) {
            // Revenue is set as soon as both keys have been seen, and set again with the same
            // values for each later entry. Example: {amount=9.99, amount_unit=USD} gives
            // setRevenue(9.99, "USD"); an amount that fails to parse leaves amount at 0.0.
            if (eventToken.equals(newPayAmountEvent) || eventToken.equals(revenueEvent)) {
                //金额事件：取出金额和货币设置收入
                String key = e.getKey();
                if (key.equals("amount")) {
                    amountStr = e.getValue();
                }
                if (key.equals("amount_unit")) {
                    currencyStr = e.getValue();
                }
                if (Kits.Empty.check(amountStr) || Kits.Empty.check(currencyStr)) {
                    continue;
                }
                try {
                    amount = Double.parseDouble(amountStr);
                } catch (Exception ignored) {
                }
                event.setRevenue(amount, currencyStr);
            } else {
                //其他事件直接添加参数
                event.addCallbackParameter(e.getKey(), e.getValue());
            }
        }
        Adjust.trackEvent(event);
    }

}
