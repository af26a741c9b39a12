/*
 * Plain static fields with no locking, shared across the SDK. init writes the app settings and the
 * language, and the config fills the lists and links. The lists start empty rather than null, so
 * readers can iterate them before the config arrives.
 */
package com.zalnovio.sdk;

import com.zalnovio.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK-wide values: the app settings read from the manifest at init, the device ids, and the parts
 * of the server config that the dialogs read (SdkController.applyConfig fills them).
 */
public class Constants {

    //游戏id、密钥、渠道id（清单 meta-data，渠道id 由配置补全）
    public static String APP_ID = "";
    /**
     * Appended to the parameter string before the md5 in AwInSDK.pay; pay does not send it as a
     * parameter.
     */
    public static String APP_KEY = "";
    public static String CHANNEL_ID = "";

    //设备标识
    public static String IMEI = "";
    public static String IMEI2 = "";
    /**
     * A non-empty value makes setDeviceIdListener notify the new listener at once.
     */
    public static String OAID = "";
    public static String ADID = "";
    //OAID 是否为本地随机生成
    public static boolean OAID_IS_RANDOM_CREATE;

    //是否横屏
    public static boolean IS_LANDSCAPE;
    //系统语言
    public static String LANG = "";
    //logo 的 drawable 名称，空则不显示 logo
    public static String LOGO_RES = "";

    //游戏是否已进入主界面
    public static boolean IS_ENTER_GAME_MAIN;
    //是否弹出首次启动（隐私）弹框
    public static boolean IS_SHOW_FIRST_START_DIALOG;

    //登录方式（主列表、更多）
    public static List<String> LOGIN_TYPE_LIST1 = new ArrayList<>();
    public static List<String> LOGIN_TYPE_LIST2 = new ArrayList<>();
    //链接（协议、隐私）
    public static List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST = new ArrayList<>();
    //支付方式
    public static List<String> PAY_TYPE_LIST = new ArrayList<>();
    //客服信息
    public static SdkConfigBean.DataBean.KefuBean KEFU_BEAN;

    //用户协议、隐私政策
    public static String AGREEMENT_URL = "";
    public static String PRIVACY_URL = "";
}
