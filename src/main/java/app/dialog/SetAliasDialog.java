/*
 * Popup for changing the account alias. show reads AwInSDK.mActivity at call time, replaces this
 * instance's earlier dialog, shows the stored account's show_account, and keeps the alias input
 * for the submit handler. Submitting checks the alias with Kits.checkAccountAlias, shows a
 * progress dialog and sends the alias and stored token to setAlias. An AliasSetSubscriber holding
 * this dialog and the alias receives the result.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import app.sdk.base.CustomDialog;

import java.util.HashMap;

import app.sdk.service.ApiClients;

import app.http.RxSchedulers;

/**
 * 设置别名弹框
 */
public class SetAliasDialog {
    public CustomDialog dialog; //弹窗
    public EditText aliasInput; //别名输入框

    //点击关闭
    private void onCloseClick(View v) {
        dismiss();
    }

    //点击提交
    private void onSubmitClick(View v) {
        //获取别名
        String alias = aliasInput.getText().toString();
        final boolean correct = Kits.checkAccountAlias(alias);
        // A rejected alias returns before any progress dialog or request.
        if (!correct)
            return;

        //修改结果回调
        AliasSetSubscriber subscriber = new AliasSetSubscriber(this, alias);

        //请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("alias", alias);
        // The token is read at submit time, not when the popup opened.
        params.put("token", SPUtils.getToken());

        //显示中...
        ProgressDialogUtil.getInstance().show();

        //设置别名
        ApiClients.getUserService()
                .setAlias(params)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
    }

    //关闭弹窗
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //展示弹框
    public void show() {
        Activity activity = AwInSDK.mActivity;

        //先隐藏弹窗
        dismiss();

        //创建弹窗
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_set_account_alias", SetAliasDialog.class.getName());
        builder.setWidth(320);
        //监听器
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_alter"), v -> onSubmitClick(v));

        //构建弹窗
        dialog = builder.build();
        dialog
                .show(); //显示弹窗

        TextView tv_account = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));

        //当前账号
        LoginResultBean.DataBean info = SPUtils.getUserInfo();
        // Without stored user info the account line keeps the layout's text.
        if (info != null)
            tv_account
                    .setText(ResourceUtil.getString("aw_current_account") + "：" + info.show_account);

        // Assigned after the popup is shown; onSubmitClick reads it only when tapped.
        aliasInput = (EditText) dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }
}
