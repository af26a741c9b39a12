/*
 * Reads and writes one private SharedPreferences file through short-lived editors; apply() updates
 * the in-memory values at once and writes to disk later. Each list (accounts, socket messages,
 * events) is stored as one JSON string, so every change reads the whole list, edits a copy and
 * writes it back. The methods that do this are synchronized on the class so two threads cannot
 * overwrite each other's changes. Every call needs AwInSDK.mApplication to be set. Login saves
 * write the current user, its token and the account list in one edit so they stay consistent.
 */
package com.zalnovio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.EventData;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.bean.SocketMessageProtocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Local store of the SDK in the app's SharedPreferences, beans kept as fastjson JSON: the current
 * user and its token, the saved accounts (latest login first), report flags, socket messages
 * waiting for their ack, analytics events waiting for upload, the last SDK config and a few
 * single values.
 */
public class SPUtils {

    private static final String SP_NAME = "aw_sdk";

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_INFO_LIST = "user_info_list";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NEED_ACTIVE_REPORT = "need_active_report";
    private static final String KEY_NEED_FIRST_START_REPORT = "need_first_start_report";
    private static final String KEY_SOCKET_DATA = "socket_data";
    private static final String KEY_EVENT_DATA = "event_data";
    private static final String KEY_CLICK_ROLL_CLOSE_NUM = "click_roll_close_num";
    private static final String KEY_SDK_CONFIG = "sdk_config";
    private static final String KEY_RANDOM_ID = "random_id";
    private static final String KEY_ADJUST_DATA = "adjust_data";
    private static final String KEY_LAST_CHECKED_TIME = "last_checked_time";

    private static SharedPreferences sp() {
        return AwInSDK.mApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //==================== 通用 ====================

    /**
     * The string stored under key, "" when there is none.
     */
    public static String getValue(String key) {
        // Returns "" for a missing key, so callers cannot tell a missing key from a stored "".
        return sp().getString(key, "");
    }

    public static void save(String key, String value) {
        // apply() makes the value readable at once and writes the file in the background; it
        // reports no result or failure.
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    //==================== 用户 ====================

    /**
     * The signed-in user, null after logout.
     */
    public static LoginResultBean.DataBean getUserInfo() {
        return JSON.parseObject(getValue(KEY_USER_INFO), LoginResultBean.DataBean.class);
    }

    /**
     * The saved account with this account name or shown name (alias), null when it is not saved.
     */
    public static LoginResultBean.DataBean getUserInfo(String account) {
        for (LoginResultBean.DataBean bean : getUserInfoList()) {
            // Checks both names on each entry and returns the first hit in list order. If one
            // account's alias equals another's account name, the more recent entry wins.
            if (Objects.equals(bean.account, account) || Objects.equals(bean.show_account, account)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The account of the latest login, null when none is saved.
     */
    public static LoginResultBean.DataBean getFirstUserInfo() {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        // Index 0 is the latest login because type 1 saves insert there.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Saved accounts, latest login first; empty when none.
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        List<LoginResultBean.DataBean> list = JSON.parseArray(getValue(KEY_USER_INFO_LIST), LoginResultBean.DataBean.class);
        // A null parse gives a new empty list. Either way the result is a fresh ArrayList, so
        // editing it changes nothing stored until it is saved.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Updates the signed-in user (alias, bound phone, password, new token) and its saved account,
     * which keeps its place in the list.
     */
    public static synchronized void saveUserInfo(LoginResultBean.DataBean bean) {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        // Runs before the entry is replaced so that an update carrying no password keeps the
        // stored one instead of wiping it.
        keepPassword(bean, list);
        int index = indexOf(list, bean.account);
        // A saved account is replaced in place and a new one goes to the front. With [A, B, C],
        // saving B gives [A, B', C] and saving D gives [D, A, B, C].
        if (index >= 0) {
            list.set(index, bean);
        } else {
            list.add(0, bean);
        }
        // One editor writes user, token and list together so readers never see a new user with an
        // old token. A null bean.token counts as a removal, so getToken then gives "".
        sp().edit()
                .putString(KEY_USER_INFO, JSON.toJSONString(bean))
                .putString(KEY_TOKEN, bean.token)
                .putString(KEY_USER_INFO_LIST, JSON.toJSONString(list))
                .apply();
    }

    /**
     * type 1: a login; the user becomes the signed-in one and its account moves to the top of the
     * saved accounts. type 2: a silent (channel) login; the user is updated like
     * {@link #saveUserInfo(LoginResultBean.DataBean)}.
     */
    public static synchronized void saveUserInfo(LoginResultBean.DataBean bean, int type) {
        // Every type other than 1, not just 2, takes the in-place path.
        if (type != 1) {
            saveUserInfo(bean);
            return;
        }
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        keepPassword(bean, list);
        int index = indexOf(list, bean.account);
        // Removing and then inserting at 0 moves a known account to the top: with [A, B, C], a
        // login of B gives [B', A, C].
        if (index >= 0) {
            list.remove(index);
        }
        list.add(0, bean);
        sp().edit()
                .putString(KEY_USER_INFO, JSON.toJSONString(bean))
                .putString(KEY_TOKEN, bean.token)
                .putString(KEY_USER_INFO_LIST, JSON.toJSONString(list))
                .apply();
    }

    /**
     * Removes the saved account with this account name.
     */
    public static synchronized void deleteUserInfo(String account) {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        // Looks up by account name only, not by alias. The signed-in user and token are not
        // touched, so deleting the current account leaves it signed in.
        int index = indexOf(list, account);
        // Nothing is written when the account is not in the list.
        if (index < 0) {
            return;
        }
        list.remove(index);
        save(KEY_USER_INFO_LIST, JSON.toJSONString(list));
    }

    /**
     * Clears the signed-in user and the token; saved accounts stay.
     */
    public static synchronized void logOut() {
        // Both keys go in one edit so the user and the token disappear together.
        sp().edit().remove(KEY_USER_INFO).remove(KEY_TOKEN).apply();
    }

    /**
     * Token of the signed-in user, "" when logged out.
     */
    public static String getToken() {
        return getValue(KEY_TOKEN);
    }

    /**
     * The stored token that auto-login refreshes, "" when there is none.
     */
    public static String getLocalToken() {
        // Reads the same key as getToken, so the two always agree.
        return getToken();
    }

    //账号快捷登录用的密码：新数据不带密码时沿用已保存的
    private static void keepPassword(LoginResultBean.DataBean bean, List<LoginResultBean.DataBean> list) {
        // Only a null or empty pwd is filled in, and the caller's bean itself is changed. Saving A
        // with pwd "" while the stored A has a pwd copies that pwd into the bean.
        if (!Kits.Empty.check(bean.pwd)) {
            return;
        }
        int index = indexOf(list, bean.account);
        if (index >= 0) {
            bean.pwd = list.get(index).pwd;
        }
    }

    private static int indexOf(List<LoginResultBean.DataBean> list, String account) {
        for (int i = 0; i < list.size(); i++) {
            // Uses an exact, case-sensitive match on account; two beans with null accounts match
            // each other.
            if (Objects.equals(list.get(i).account, account)) {
                return i;
            }
        }
        return -1;
    }

    //==================== 上报标志 ====================

    public static boolean isNeedActiveReport() {
        // Defaults to true, so the report is due while no key is stored. Once set to false, it
        // stays false until the app data is cleared.
        return sp().getBoolean(KEY_NEED_ACTIVE_REPORT, true);
    }

    public static void setNotNeedActiveReport() {
        sp().edit().putBoolean(KEY_NEED_ACTIVE_REPORT, false).apply();
    }

    public static boolean isNeedFirstStartReport() {
        return sp().getBoolean(KEY_NEED_FIRST_START_REPORT, true);
    }

    public static void setNoFirstStartReport() {
        sp().edit().putBoolean(KEY_NEED_FIRST_START_REPORT, false).apply();
    }

    //==================== socket 消息 ====================

    /**
     * Keeps a sent message until the ack of its type arrives; kept messages are sent again on
     * every connect.
     */
    public static synchronized void saveSocketData(SocketMessageProtocol msg) {
        // There is no duplicate check, so saving the same message twice keeps two copies.
        ArrayList<SocketMessageProtocol> list = getSocketDataList();
        list.add(msg);
        save(KEY_SOCKET_DATA, JSON.toJSONString(list));
    }

    public static ArrayList<SocketMessageProtocol> getSocketDataList() {
        List<SocketMessageProtocol> list = JSON.parseArray(getValue(KEY_SOCKET_DATA), SocketMessageProtocol.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Drops the kept messages of this type.
     */
    public static synchronized void clearSocketData(int msgType) {
        ArrayList<SocketMessageProtocol> list = getSocketDataList();
        Iterator<SocketMessageProtocol> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Every kept message of this type is removed, whatever its id, and the list is written
            // back even when nothing matched.
            if (iterator.next().getMsgType() == msgType) {
                iterator.remove();
            }
        }
        save(KEY_SOCKET_DATA, JSON.toJSONString(list));
    }

    //==================== 事件 ====================

    /**
     * Records the event now, with no properties.
     */
    public static void saveEventData(String eventName) {
        EventData.EventsBean bean = new EventData.EventsBean();
        bean.event_name = eventName;
        // Stores whole seconds, truncated, so 12345 ms becomes 12.
        bean.event_time = System.currentTimeMillis() / 1000;
        saveEventData(bean);
    }

    /**
     * Appends the event to the events of this app, channel, device and signed-in account.
     */
    public static synchronized void saveEventData(EventData.EventsBean bean) {
        List<EventData> list = getLocalEventList();
        LoginResultBean.DataBean user = getUserInfo();
        EventData current = new EventData();
        current.app_id = Constants.APP_ID;
        current.channel_id = Constants.CHANNEL_ID;
        current.device_id = Constants.OAID;
        // A logged-out user groups under account "", so events recorded before and after a login
        // land in different groups.
        current.account = user == null ? "" : user.account;
        EventData target = null;
        for (EventData data : list) {
            // The first group with the same app, channel, device and account receives the event;
            // if none matches, a new group with these fields is appended.
            if (sameOwner(data, current)) {
                target = data;
                break;
            }
        }
        if (target == null) {
            target = current;
            list.add(target);
        }
        // A group read back from JSON may have no events list, so one is created before adding.
        if (target.events == null) {
            target.events = new ArrayList<>();
        }
        target.events.add(bean);
        save(KEY_EVENT_DATA, JSON.toJSONString(list));
    }

    /**
     * Events waiting for upload; empty when none.
     */
    public static List<EventData> getLocalEventList() {
        List<EventData> list = JSON.parseArray(getValue(KEY_EVENT_DATA), EventData.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Removes the uploaded events; events recorded since the list was read stay.
     */
    public static synchronized void clearEventData(List<EventData> uploaded) {
        List<EventData> list = getLocalEventList();
        // uploaded is the snapshot that was sent; its events are matched against the list read
        // now, not against that snapshot.
        for (EventData sent : uploaded) {
            if (Kits.Empty.check(sent.events)) continue;
            for (EventData data : list) {
                if (!sameOwner(data, sent) || data.events == null) continue;
                for (EventData.EventsBean event : sent.events) {
                    // One stored copy is removed per sent copy, so if two equal events are stored
                    // and one was uploaded, one stays behind.
                    removeFirstSame(data.events, event);
                }
            }
        }
        // Groups emptied by the removal are dropped so they are not uploaded again as empty.
        Iterator<EventData> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Kits.Empty.check(iterator.next().events)) {
                iterator.remove();
            }
        }
        save(KEY_EVENT_DATA, JSON.toJSONString(list));
    }

    private static boolean sameOwner(EventData a, EventData b) {
        // Objects.equals lets null fields match null, so a group with no device id still finds its
        // own events.
        return Objects.equals(a.app_id, b.app_id) && Objects.equals(a.channel_id, b.channel_id)
                && Objects.equals(a.device_id, b.device_id) && Objects.equals(a.account, b.account);
    }

    private static void removeFirstSame(List<EventData.EventsBean> events, EventData.EventsBean event) {
        Iterator<EventData.EventsBean> iterator = events.iterator();
        while (iterator.hasNext()) {
            EventData.EventsBean e = iterator.next();
            // Name, time and properties must all match; the properties are compared with
            // Objects.equals, so their own equals decides.
            if (Objects.equals(e.event_name, event.event_name) && e.event_time == event.event_time
                    && Objects.equals(e.event_properties, event.event_properties)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Counts the closes of the roll message bar.
     */
    public static synchronized void saveClickRollCloseNum() {
        SharedPreferences sp = sp();
        // The read and the increment run under the class lock so two quick closes both count; the
        // first close stores 1.
        sp.edit().putInt(KEY_CLICK_ROLL_CLOSE_NUM, sp.getInt(KEY_CLICK_ROLL_CLOSE_NUM, 0) + 1).apply();
    }

    //==================== 配置 ====================

    public static void saveSdkConfig(SdkConfigBean.DataBean config) {
        save(KEY_SDK_CONFIG, JSON.toJSONString(config));
    }

    /**
     * The last SDK config fetched, null before the first one.
     */
    public static SdkConfigBean.DataBean getSdkConfig() {
        return JSON.parseObject(getValue(KEY_SDK_CONFIG), SdkConfigBean.DataBean.class);
    }

    //==================== 其它 ====================

    /**
     * Device id made up when the device has none, "" before the first one.
     */
    public static String getRandomId() {
        return getValue(KEY_RANDOM_ID);
    }

    public static void setRandomId(String randomId) {
        save(KEY_RANDOM_ID, randomId);
    }

    /**
     * Adjust attribution (AdjustData JSON), "" before the first one.
     */
    public static String getAdjustData() {
        return getValue(KEY_ADJUST_DATA);
    }

    public static void setAdjustData(String adjustData) {
        save(KEY_ADJUST_DATA, adjustData);
    }

    /**
     * When "not today" was last ticked on the notice (ms), 0 if never.
     */
    public static long getLastCheckedTime() {
        return sp().getLong(KEY_LAST_CHECKED_TIME, 0);
    }

    public static void setLastCheckedTime(long time) {
        sp().edit().putLong(KEY_LAST_CHECKED_TIME, time).apply();
    }
}
