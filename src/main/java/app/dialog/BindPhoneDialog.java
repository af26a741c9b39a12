/*
 * Binds a phone number to the logged-in account in two steps: request a verification code, then
 * submit the phone and code. show() posts creation to the main looper. showDialog builds the
 * dialog, wires the close, send and bind buttons, and keeps the input fields and a
 * SendVerifyCodeUtil on the send button. BindSendCodeCallback and BindPhoneCallback read these
 * public fields to finish each step.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SendVerifyCodeUtil;

import app.sdk.base.CustomDialog;

import java.util.HashMap;

import app.sdk.service.ApiClients;

import app.http.RxSchedulers;

/**
 * <p>desc: 绑定手机号<br/>
 */
public class BindPhoneDialog {

    public CustomDialog dialog;
    public EditText phoneEdit, verifyEdit;
    /**
     * Created in showDialog on the send button; BindSendCodeCallback calls its send() only after
     * the server accepts the code request.
     */
    public SendVerifyCodeUtil verifyCodeSender;
    public final Activity activity = AwInSDK.mActivity;

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void onSendClicked(View v) {
        final String phone = phoneEdit.getText().toString();
        // An invalid number ends the click here, with no request and no progress dialog.
        if (Kits.checkPhone(phone)) {
            BindSendCodeCallback callback = new BindSendCodeCallback(this);
            HashMap<String, String> param = new HashMap<>();
            param.put("phone", phone);
            param.put("token", SPUtils.getToken());
            // The signature is the MD5 of HttpUtil.getParamStr over phone and token, followed by
            // Constants.APP_KEY. It is computed before "sign" is added, so the signature does not
            // cover itself.
            String sign = MD5Util.md5Encode(HttpUtil.getParamStr(param) + Constants.APP_KEY);
            param.put("sign", sign);

            ProgressDialogUtil.getInstance().show();
            ApiClients.getUserService().sendVerifyCodeBindPhone(param)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(callback);
        }
    }

    private void onBindClicked(View v) {
        final String phone = phoneEdit.getText().toString();
        final String verifyCode = verifyEdit.getText().toString();
        // Both the phone and the code must pass their checks. The bind request carries phone,
        // captcha and token but no sign.
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(verifyCode)) return;
        String token = SPUtils.getToken();

        BindPhoneCallback callback = new BindPhoneCallback(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("captcha", verifyCode);
        param.put("token", token);
        ProgressDialogUtil.getInstance().show();
        ApiClients.getUserService().bindPhone(param)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);
    }

    /**
     * Creates a new instance on the main looper for each call, so the dismissDialog in showDialog
     * finds nothing to close on that instance.
     */
    public static void show() {

        MainLooper.getInstance().post(() -> {
            BindPhoneDialog dialog = new BindPhoneDialog();
            dialog.showDialog();
        });

    }

    public final void showDialog() {
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_bind_phone", BindPhoneDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_send"), this::onSendClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_bind"), this::onBindClicked);

        dialog = builder.build();
        dialog.show();
        // The fields are looked up after show(); onSendClicked and onBindClicked read phoneEdit
        // and verifyEdit, so they depend on this step.
        phoneEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        verifyCodeSender = new SendVerifyCodeUtil(tvSend);
    }
}
