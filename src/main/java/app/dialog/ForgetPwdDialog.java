/*
 * Shows a dialog for resetting a forgotten password with a verification code, and sends the two
 * requests that reset needs. launch builds a fresh instance through MainLooper. showDialog reads
 * the saved user info, decides whether the account already has a bound mobile, builds the dialog
 * and caches its views in fields that the click handlers read later. The send button asks for a
 * code; the alter button checks the code and both passwords, then submits the reset. Both requests
 * carry a token, a timestamp and an MD5 sign, and hand their results to callback classes that are
 * given this dialog.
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

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SendVerifyCodeUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;
import app.sdk.base.CustomDialog.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

import app.sdk.service.ApiClients;

import app.http.RxSchedulers;

import registry.DismissEvent;
import registry.DialogRegistry;

public class ForgetPwdDialog {
    public final HideReturnsTransformationMethod plainTransform;
    public final TransformationMethod maskTransform;
    public final Activity activity;
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public EditText newPwInput;
    public EditText againPwInput;
    public ImageView newPwIcon;
    public ImageView againPwIcon;
    /**
     * True only when the saved user info has is_bind_mobile equal to 1; then the phone field is
     * hidden and neither request carries a phone parameter.
     */
    public boolean isBindMobile;
    /**
     * Track whether each password field is shown as plain text; both start false to match the mask
     * applied in showDialog, and each toggle flips its own flag.
     */
    public boolean newPwVisible;
    public boolean againPwVisible;
    /**
     * Built around the send button at the end of showDialog, so it is null until a dialog has been
     * built.
     */
    public SendVerifyCodeUtil sendCodeHelper;
    public CustomDialog dialog;

    public ForgetPwdDialog() {
        plainTransform = HideReturnsTransformationMethod.getInstance();
        maskTransform = PasswordTransformationMethod.getInstance();
        // The activity is read once, at construction, so each instance uses whichever activity was
        // current when it was created.
        activity = AwInSDK.mActivity;
    }

    //弹窗弹出
    public static void launch() {
        // Each launch posts the work through MainLooper and builds a fresh instance, so no field
        // state carries over from an earlier dialog.
        MainLooper.getInstance().post(() -> {
            ForgetPwdDialog instance = new ForgetPwdDialog();
            instance.showDialog();
        });
    }

    public final void showDialog() {
        // Closes a dialog this instance already shows, without notifying; for an instance fresh
        // from launch the field is still null and nothing happens.
        dismissDialog(false);
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();
        // Without saved user info, or with no bind flag, no dialog is built and the call just
        // returns.
        if (userInfo == null) return;
        if (Kits.Empty.check(userInfo.is_bind_mobile)) return;
        // Any value other than 1 counts as unbound; for example, 0 shows the phone input and the
        // hint.
        isBindMobile = userInfo.is_bind_mobile == 1;
        // Click handlers are registered on the builder before build(), using ids resolved against
        // the activity.
        DialogBuilder builder = new DialogBuilder(activity, "aw_dialog_forget_pw", ForgetPwdDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_back"), this::onBackClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_new_show"), this::onNewPwToggle);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_again_show"), this::onAgainPwToggle);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_send"), this::onSendCodeClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_alter"), this::onAlterClick);
        dialog = builder.build();
        dialog.show();
        // Views are looked up only after show(), so these fields stay null until a dialog exists.
        newPwIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againPwIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        newPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        newPwInput.setTransformationMethod(maskTransform);
        againPwInput.setTransformationMethod(maskTransform);
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyCodeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView hintView = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        LinearLayout myPhoneLayout = dialog.findViewById(ResourceUtil.getId(activity, "ll_my_phone"));
        TextView myPhoneView = dialog.findViewById(ResourceUtil.getId(activity, "tv_my_phone"));
        // A bound account sees its saved mobile number and no phone field; an unbound account sees
        // the hint and the phone field instead.
        hintView.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
        myPhoneLayout.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        myPhoneView.setText(userInfo.mobile);
        phoneInput.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
        TextView sendView = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        sendCodeHelper = new SendVerifyCodeUtil(sendView);
    }

    private void onBackClick(View view) {
        dismissDialog(false);
    }

    private void onNewPwToggle(View v) {
        // The assignment flips the flag and passes the new value in one step; for example, false
        // becomes true and the field turns plain.
        updatePwVisibility(newPwInput, newPwVisible = !newPwVisible, newPwIcon);
    }

    private void onAgainPwToggle(View v) {
        updatePwVisibility(againPwInput, againPwVisible = !againPwVisible, againPwIcon);
    }

    /**
     * Switches between the shared plain and mask transformation instances and the matching show or
     * hide icon; each part is skipped when its view is null.
     */
    public final void updatePwVisibility(EditText editText, boolean isShow, ImageView iconView) {
        if (editText != null) {
            editText.setTransformationMethod(isShow ? plainTransform : maskTransform);
            // Puts the cursor back at the end of the text after the transformation change, so
            // typing continues from there.
            editText.setSelection(editText.getText().length());
        }
        if (iconView != null) {
            iconView.setImageResource(ResourceUtil.getDrawableId(activity, isShow ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    //发送验证码
    private void onSendCodeClick(View v) {
        // The typed phone is read even for bound accounts, but it is checked and sent only when
        // isBindMobile is false.
        String phone = phoneInput.getText().toString();
        ForgetPasswordSendCodeCallback callback = new ForgetPasswordSendCodeCallback(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken());
        params.put("tpl", "forgetPwd");
        if (!isBindMobile) {
            // An invalid phone ends the click before the progress dialog opens or any request is
            // made.
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String paramStr = HttpUtil.getParamStr(params);
        // The sign is the MD5 of the parameter string with Constants.APP_KEY appended. It is
        // computed before "sign" is put, so the sign never covers its own value.
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        params.put("sign", sign);
        // From here the result goes to ForgetPasswordSendCodeCallback, which was built with this
        // dialog, after both RxSchedulers transformers are applied.
        ProgressDialogUtil.getInstance().show();
        ApiClients.getUserService()
                .sendVerifyCodeFindPwd(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);
    }

    private void onAlterClick(View v) {
        String phone = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String newPw = newPwInput.getText().toString();
        String againPw = againPwInput.getText().toString();
        // All three fields must pass their checks first; any failure returns before the match
        // check, so the mismatch toast appears only for two valid but different passwords.
        if (!Kits.checkVerifyCode(verifyCode) || !Kits.checkPW(newPw) || !Kits.checkPW(againPw)) return;
        if (!newPw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        ResetPasswordCallback callBack = new ResetPasswordCallback(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken());
        // The password is sent MD5-hashed; againPw equals newPw at this point.
        params.put("new_pwd", MD5Util.md5Encode(againPw));
        // As in onSendCodeClick, the phone is checked and sent only for unbound accounts; here
        // that check runs after the password checks.
        if (!isBindMobile) {
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }
        params.put("captcha", verifyCode);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Signed the same way as the send-code request, with captcha, new_pwd and app_id now
        // inside the signed set.
        String paramStr = HttpUtil.getParamStr(params);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        params.put("sign", sign);
        ProgressDialogUtil.getInstance().show();
        ApiClients.getUserService()
                .forgetPwd(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callBack);
    }

    /**
     * With needToNotifyLink true, a DismissEvent naming AlterPasswordDialog is posted through
     * MainLooper under a lock on DialogRegistry.class before this dialog closes; with false, only
     * this dialog closes.
     */
    public final void dismissDialog(boolean needToNotifyLink) {
        if (needToNotifyLink) {
            String className = AlterPasswordDialog.class.getName();
            synchronized (DialogRegistry.class) {
                MainLooper.getInstance().post(new DismissEvent(className));
            }
        }
        if (dialog != null) dialog.dismiss();
    }
}
