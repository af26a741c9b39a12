/*
 * Shows the customer-service dialog built from the configured contact bean, offering a phone call,
 * an email and a browser link. show() counts each open as an event and stops with a toast when no
 * contact bean is configured. Otherwise it builds the dialog and fills each contact row, hiding
 * any row whose value is empty.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;

/**
 * <p>
 * 客服中心弹窗
 *
 */
public class ContactServiceDialog {

    public CustomDialog dialog;

    private void onBackClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(Activity activity){
        // Dismissing first means repeated calls leave only one dialog open. The event count below
        // is recorded on every call, even when no contact data exists.
        if (dialog != null) dialog.dismiss();

        //计数点击事件
        SPUtils.saveEventData("app_contact_service");

        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        if (kefuBean==null){
            //未配置该渠道客服
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }

        String fb = kefuBean.fb;
        String phone = kefuBean.phone;
        String email = kefuBean.email;

        // Each layout id is looked up by name once and shared between the click listeners and the
        // view lookups after the build.
        int phoneLin = ResourceUtil.getId(activity, "phone");
        int emailLin = ResourceUtil.getId(activity, "email");
        int fbLin = ResourceUtil.getId(activity, "fb");

        int fbText = ResourceUtil.getId(activity, "tv_fb");
        int phoneText = ResourceUtil.getId(activity, "tv_phone");
        int emailText = ResourceUtil.getId(activity, "tv_email");


        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_service",
                ContactServiceDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_back"), v -> onBackClick(v));
        // The row and its text view get the same handler, so a tap on either starts the call,
        // email or browser with the value captured when the dialog was built.
        builder.setOnClickListener(phoneLin, v -> Kits.App.startSystemTel(activity, phone));
        builder.setOnClickListener(phoneText, v -> Kits.App.startSystemTel(activity, phone));
        builder.setOnClickListener(emailLin, v -> Kits.App.startSystemEmail(activity, email));
        builder.setOnClickListener(emailText, v -> Kits.App.startSystemEmail(activity, email));
        builder.setOnClickListener(fbLin, v -> Kits.App.openBrowser(activity, fb));
        builder.setOnClickListener(fbText, v -> Kits.App.openBrowser(activity, fb));

        dialog = builder.build();
        dialog.show();

        LinearLayout ll_phone = dialog.findViewById(phoneLin);
        TextView tv_phone = dialog.findViewById(phoneText);
        // The text is set before the emptiness check, so an empty value still reaches the text
        // view while its whole row is hidden.
        tv_phone.setText(phone);
        if (Kits.Empty.check(phone)){
            ll_phone.setVisibility(View.GONE);
        }

        LinearLayout ll_email = dialog.findViewById(emailLin);
        TextView tv_email = dialog.findViewById(emailText);
        tv_email.setText(email);
        if (Kits.Empty.check(email)){
            ll_email.setVisibility(View.GONE);
        }



        LinearLayout ll_face = dialog.findViewById(fbLin);
        TextView tv_fb = dialog.findViewById(fbText);
        tv_fb.setText(fb);
        if (Kits.Empty.check(fb)){
            ll_face.setVisibility(View.GONE);
        }

    }






}
