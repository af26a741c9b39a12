/*
 * Builds the phone-number login popup and wires its buttons. show inflates the layout, hides
 * agreement or privacy links whose URLs are empty, and keeps the input references the click
 * handlers read, so it must run before any handler fires. Sending a code validates the phone,
 * signs the parameters and subscribes SendCodeCallback, which uses sendCodeUtil on success. Login
 * validates phone and code, drops fast repeat taps and posts a LOGIN_PHONE LoginRunnable to the
 * main looper. showPhoneLogin creates a fresh instance on the main looper for each call.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.login.LoginRunnable;

import app.sdk.service.ApiClients;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.ClickUtils;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SendVerifyCodeUtil;

import app.sdk.base.CustomDialog;

import java.util.HashMap;

import app.http.RxSchedulers;

/**
 * 手机号登录弹框
 */
public class PhoneLoginDialog {
    /**
     * Shared framework instances, swapped onto passwordInput by togglePasswordVisible.
     */
    public final HideReturnsTransformationMethod hideReturnsMethod = HideReturnsTransformationMethod.getInstance(); //密码明文
    public final TransformationMethod passwordMethod = PasswordTransformationMethod.getInstance(); //密码暗文
    /**
     * Created in show around the tv_send button and used by SendCodeCallback once the code is
     * sent.
     */
    public SendVerifyCodeUtil sendCodeUtil; //验证码发送管理
    /**
     * Starts false, matching the masked method set at the end of show.
     */
    public boolean passwordVisible; //密码是否明文显示
    public CustomDialog dialog; //弹窗
    public EditText phoneInput; //手机号输入框
    public EditText verifyInput; //验证码输入框
    public EditText passwordInput; //密码输入框
    public ImageView passwordToggle; //密码显示隐藏切换按钮

    //点击关闭
    private void close(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //点击发送验证码
    private void onSendCodeClick(View v) {
        //获取注册手机号
        String phone = phoneInput.getText().toString();
        //验证手机号
        final boolean correct = Kits.checkPhone(phone);
        // An invalid number returns before any request or progress dialog.
        if (!correct)
            return;

        //发送验证码结果回调
        SendCodeCallback callback = new SendCodeCallback(this);

        //请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone); //手机号
        params.put("app_id", Constants.APP_ID); //游戏id
        params.put("time", String.valueOf(System.currentTimeMillis())); //当前时间

        //验证签名用
        params.put("tpl", "login"); //登录短信模板类型(注册、登录)
        //生成 sign
        String sign = HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY;
        sign = MD5Util.md5Encode(sign);
        params.put("sign", sign); //签名

        //显示中...
        ProgressDialogUtil.getInstance().show();

        //发送短信
        ApiClients.getUserService()
                .sendVerifyCodePhoneRegister(params)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(callback);
    }

    //显示手机号登录
    public static void showPhoneLogin(Activity act) {
        MainLooper.getInstance().post(() -> new PhoneLoginDialog().show(act));
    }

    //切换密码显示隐藏
    private void togglePasswordVisible(Activity activity, View v) {
        passwordVisible = !passwordVisible;
        passwordInput.setTransformationMethod(passwordVisible ? hideReturnsMethod : passwordMethod);
        // Places the cursor after the last character once the transformation method has been
        // swapped.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordToggle.setImageResource(
                ResourceUtil.getDrawableId(activity,
                        passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    //点击登录
    private void onLoginClick(View v) {
        //验证手机号是否正确
        String phone = phoneInput.getText().toString();
        final boolean phoneCorrect = Kits.checkPhone(phone);
        if (!phoneCorrect)
            return;

        //验证验证码是否正确
        String verifyCode = verifyInput.getText().toString();
        final boolean verifyCorrect = Kits.checkVerifyCode(verifyCode);
        if (!verifyCorrect)
            return;

        //防爆点击
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }

        //显示中...
        ProgressDialogUtil.getInstance().show();

        //执行登录
        MainLooper
                .getInstance()
                .post(new LoginRunnable(null,
                        phone, null, verifyCode, "LOGIN_PHONE"));

    }

    //展示弹框
    public void show(Activity activity) {
        //先隐藏弹窗
        if (dialog != null)
            dialog
                    .dismiss();

        //创建弹窗
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_phone_login", PhoneLoginDialog.class.getName());
        builder.setWidth(320);
        //监听器
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_back"), v -> close(v));

        //用户协议
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_agreement"), v -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL));

        //隐私协议
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL));

        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_send"), v -> onSendCodeClick(v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v -> onLoginClick(v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_show"), v -> togglePasswordVisible(activity, v));

        //构建弹窗
        dialog = builder.build();
        dialog
                .show(); //显示弹窗

        TextView tv_and = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView tv_privacy = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        TextView tv_agreement = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_agreement"));
        LinearLayout ll_tag = dialog.findViewById(ResourceUtil.getId(activity, "ll_tag"));

        boolean emptyAgree = Kits.Empty.check(Constants.AGREEMENT_URL);
        boolean emptyPrivacy = Kits.Empty.check(Constants.PRIVACY_URL);

        // Both URLs empty hides the whole link row; one empty hides that link and the joining
        // tv_and text; both set leaves everything visible.
        if (emptyPrivacy && emptyAgree) {
            ll_tag.setVisibility(View.GONE);
        } else if (emptyAgree) {
            tv_and.setVisibility(View.GONE);
            tv_agreement.setVisibility(View.GONE);
        } else if (emptyPrivacy) {
            tv_and.setVisibility(View.GONE);
            tv_privacy.setVisibility(View.GONE);
        }

        // Assigned after the popup is shown; the handlers registered earlier read these fields
        // only when tapped.
        phoneInput = (EditText) dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyInput = (EditText) dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));

        //唯一一个发送验证码按钮
        TextView tvSendVerifyCode = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        //发送验证码工具
        sendCodeUtil = new SendVerifyCodeUtil(tvSendVerifyCode);

        passwordToggle = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordInput = (EditText) dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        // Starts masked, consistent with passwordVisible being false.
        passwordInput.setTransformationMethod(passwordMethod);

    }
}
