/*
 * Lets a logged-in user change the password through three masked fields with eye toggles, a link
 * to the forgot-password dialog and a submit button. showDialog builds the dialog and then looks
 * up the field and eye views, so the click handlers rely on that lookup having run. On submit the
 * inputs are validated and MD5-hashed, a progress dialog is shown, and the request is sent with
 * the stored token. AlterPasswordCallback then closes the progress dialog and this one.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;

import java.util.HashMap;

import app.sdk.service.ApiClients;

import app.http.RxSchedulers;

/**
 * 修改密码弹窗
 */
public class AlterPasswordDialog {

    public CustomDialog dialog;
    /**
     * Read from AwInSDK.mActivity when the object is constructed, so the dialog uses the activity
     * that was current at that moment, not at show time.
     */
    public final Activity activity = AwInSDK.mActivity;
    public EditText oldPwdEdit, newPwdEdit, againPwdEdit;
    public ImageView oldPwdEye, newPwdEye, againPwdEye;
    /**
     * Each flag starts false to match the masked transformation that showDialog applies; a click
     * flips its flag and then redraws the field and icon from it.
     */
    public boolean oldPwdVisible = false, newPwdVisible = false, againPwdVisible = false;
    public final HideReturnsTransformationMethod showPwdMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePwdMethod = PasswordTransformationMethod.getInstance();

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public void showDialog() {
        // Closes a dialog this same instance showed before, so repeated calls keep only one open.
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_alter_pw", AlterPasswordDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_old_show"), this::onOldEyeClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_new_show"), this::onNewEyeClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_again_show"), this::onAgainEyeClicked);
        // Opens the forgot-password flow without closing this dialog.
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_forget_pw"), v -> ForgetPwdDialog.launch());
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_alter"), this::onAlterClicked);

        dialog = builder.build();
        dialog.show();

        oldPwdEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        newPwdEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againPwdEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        oldPwdEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwdEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwdEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));

        oldPwdEdit.setTransformationMethod(hidePwdMethod);
        newPwdEdit.setTransformationMethod(hidePwdMethod);
        againPwdEdit.setTransformationMethod(hidePwdMethod);
    }

    private void onCloseClicked(View v) {
        dismissDialog();
    }

    private void onOldEyeClicked(View v) {
        oldPwdVisible =! oldPwdVisible;
        setPasswordVisible(oldPwdEdit, oldPwdVisible, oldPwdEye);
    }

    private void onNewEyeClicked(View v) {
        newPwdVisible =! newPwdVisible;
        setPasswordVisible(newPwdEdit, newPwdVisible, newPwdEye);
    }

    private void onAgainEyeClicked(View v) {
        againPwdVisible =! againPwdVisible;
        setPasswordVisible(againPwdEdit, againPwdVisible, againPwdEye);
    }

    /**
     * Either view may be null and is then skipped. Changing the transformation can move the
     * cursor, so the selection is set back to the end of the text. The icon becomes
     * "aw_icon_pw_show" when the password is visible and "aw_icon_pw_hint" when it is masked.
     */
    public final void setPasswordVisible(EditText editText, boolean visible, ImageView imageView) {
        if (editText != null) {
            editText.setTransformationMethod(visible ? showPwdMethod : hidePwdMethod);
            editText.setSelection(editText.getText().length());
        }
        if (imageView != null) {
            imageView.setImageResource(ResourceUtil.getDrawableId(activity, visible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    private void onAlterClicked(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String againPwd = againPwdEdit.getText().toString();
        // Kits.checkPW runs on the old, new and repeat passwords in that order; any failure stops
        // here with no request sent.
        if (!Kits.checkPW(oldPwd) || !Kits.checkPW(newPwd) || !Kits.checkPW(againPwd)) return;
        if (!newPwd.equals(againPwd)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // Only MD5 hashes go to the server. The repeat value equals the new one by this point, so
        // re_pwd and new_pwd carry the same hash.
        String oldPassword = MD5Util.md5Encode(oldPwd);
        String newPassword = MD5Util.md5Encode(newPwd);
        String rePassword = MD5Util.md5Encode(againPwd);
        String token = SPUtils.getToken();

        AlterPasswordCallback callback = new AlterPasswordCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("old_pwd", oldPassword);
        params.put("new_pwd", newPassword);
        params.put("re_pwd", rePassword);
        params.put("token", token);
        // The progress dialog shown here is closed in AlterPasswordCallback.onSuccess.
        ProgressDialogUtil.getInstance().show();
        ApiClients.getUserService().alterPW(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);

    }

}
