/*
 * Handles the notice response by closing the progress dialog and, when the response carries notice
 * data, storing it in NoticeDialog.notice and showing the dialog. With no data, or on failure, it
 * calls SdkTasks.fetchRanking instead, so the ranking follows only when no notice is shown.
 */
package app.sdk.service;

import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.util.ProgressDialogUtil;

import app.dialog.NoticeDialog;

import app.sdk.base.ResponseCallback;

import app.http.ApiError;

public final class NoticeCallback extends ResponseCallback<NoticeBean> {

    @Override
    public void onSuccess(NoticeBean data) {
        ProgressDialogUtil.getInstance().close();
        if (data != null) {
            if (data.data != null) {
                if (data.data != null) {
                    NoticeDialog.notice = data.data;
                }
                if (NoticeDialog.notice != null) {
                    new NoticeDialog().showNotice();
                }
                return;
            }
        }
        SdkTasks.fetchRanking();
    }

    @Override
    public void onError(ApiError error) {
        SdkTasks.fetchRanking();
    }
}
