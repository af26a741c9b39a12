/*
 * Holds the SDK config answer as plain public fields that the JSON mapping fills by name. DataBean
 * carries the top-level switches, lists and URLs, and each nested bean groups one area such as
 * domains, Adjust tokens or the splash ad. Nothing here has logic: readers go through data, then
 * to the nested bean they need.
 */
package com.zalnovio.sdk.bean;

import java.util.HashMap;
import java.util.List;

import app.sdk.base.ResponseData;

/**
 * SDK config of this app and channel, applied by SdkController.applyConfig and kept in SPUtils.
 * Switches are ints, 1 = on.
 */
public class SdkConfigBean extends ResponseData {

    /**
     * Null when the answer has no data object, so callers check it before reading any switch.
     */
    public DataBean data;

    /**
     * The field names are the JSON keys of the answer, so renaming one stops it being filled. An
     * absent key leaves an int at 0, which reads as off, and leaves a list, string or nested bean
     * at null.
     */
    public static class DataBean {
        //是否弹出隐私弹框
        public int is_privacy_modal;
        //是否上报角色事件
        public int is_role_report;
        public int is_client_ad_report;
        //是否开启无网络提示
        public int is_no_network;
        public int is_crash_log;
        //是否打开日志
        public int is_socket_log;
        //0-显示刘海停靠视图
        public int is_docking;
        //登录方式（主列表、更多）
        public List<String> login_type1;
        public List<String> login_type2;
        //协议、隐私链接
        public List<LinkBean> link;
        public List<String> pay_type;
        public KefuBean kefu;
        //渠道id，追加在清单 AW_CHANNEL_ID 之后
        public String channel_id;
        //悬浮球网页
        public String menu;
        //实名认证网页
        public String name_auth_menu;
        /**
         * Every nested bean below may be null when the server leaves its object out, so check it
         * before reading its fields.
         */
        public SwitchBean switch_data;
        public FloatBallBean float_ball;
        public IconBean icon;
        public BroadcastBean broadcast;
        public ArderBean arder;
        /**
         * The upper-case names stay as they are because they must equal the keys in the answer.
         */
        public DomainBean domain;
        public PayNoBean pay_no;
        public AdjustBean adjust;
        public LoginParamBean login_param;
        //事件上报
        public DcBean dc;
        //开屏广告，没有时为空
        public AdvBean adv;

        public static class LinkBean {
            //Agreement / Privacy
            public String key;
            public String url;
        }

        public static class KefuBean {
            public String phone;
            public String email;
            public String fb;
        }

        public static class SwitchBean {
            public int is_sleep;
            public int is_fast_login;
            public int is_show_login;
            public int is_bind_visitor;
        }

        public static class FloatBallBean {
            public int is_float;
            public int float_offset;
        }

        public static class IconBean {
            //百分比
            public int scale;
            public String left;
            public String middle;
            public String right;
        }

        public static class BroadcastBean {
            //跑马灯距顶部 dp
            public int height;
            public int is_open;
        }

        public static class ArderBean {
            //没网多少秒后弹框
            public int no_network_time;
        }

        public static class DomainBean {
            public String API_BASE_URL_PHP;
            public String PAY_URL;
            public String EVENT_URL;
        }

        public static class PayNoBean {
            public int google;
        }

        /**
         * client holds fixed token fields, while dc is an open map, so a new event needs no new
         * field.
         */
        public static class AdjustBean {
            public ClientBean client;
            //事件名 -> Adjust 事件 token
            public HashMap<String, String> dc;

            public static class ClientBean {
                public String bootstrap;
                public String reg;
                public String login;
                public String charge_page;
                public String charge_ok;
                public String event_new_pay_amount;
                public String AppToken;
            }
        }

        public static class LoginParamBean {
            public String googleServerClientId;
        }

        public static class DcBean {
            //XXTEA 加密后 Base64 的密钥
            public String key;
            public String alias;
        }

        /**
         * Splash ad.
         */
        public static class AdvBean {
            public String img_full;
            public String img_normal;
            public String jump_url;
            public String package_name;
        }
    }
}
