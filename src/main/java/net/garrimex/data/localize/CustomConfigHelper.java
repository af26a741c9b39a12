/*
 * Reads the cached custom-config JSON for the current language, parses it into an SDKConfigEntity,
 * and copies its text and toggle values into static fields of Const. It then hands the image and
 * topic sections to SkinHelper. prepareDataSource is the only public entry, and LocalizeHelper
 * calls it after a download succeeds. Any read or parse exception is printed and swallowed, so a
 * failed load leaves the earlier Const values in place.
 */
package net.garrimex.data.localize;

import android.text.TextUtils;

import net.garrimex.common.Const;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.init.SDKConfigEntity;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.FileUtil;

public enum CustomConfigHelper {

  INSTANCE;

  private void saveSDKConfig(SDKConfigEntity sdkConfigEntity) {
    if (sdkConfigEntity != null) {
      // Text values go first and are handled apart from the toggles, so a config without an
      // sdkConfig section still updates the name and welcome message.
      updateNameAndWelcome(sdkConfigEntity.getSdkText());
      SDKConfigEntity.SdkConfigBean sdkConfigBean = sdkConfigEntity.getSdkConfig();
      if (sdkConfigBean != null) {
        // Each toggle is overwritten outright from the bean, with no check, whenever the section
        // is present.
        Const.TOGGLE_SHOW_NICKNAME = sdkConfigBean.getIs_Output_Nike();
        Const.TOGGLE_SHOW_PORTRAIT = sdkConfigBean.getAvatar_Enable();
        Const.TOGGLE_GET_LAST_CONVERSATION = sdkConfigBean.getIs_Psee_Chat_History();
        Const.TOGGLE_EVALUATE_BOT_FAQ = sdkConfigBean.getPlayerEvalFaqReply();
        Const.TOGGLE_EVALUATE_FAQ_DETAIL = sdkConfigBean.getPlayerEvalFaqDetail();
        Const.TOGGLE_EVALUATE_OPERATE_ARTICLE = sdkConfigBean.getIsOpenOperationEvaluation();
        Const.TOGGLE_CHAT_TIMESTAMP = sdkConfigBean.getPlayerSeeChatTime();
      }
    }
  }

  private void updateNameAndWelcome(SDKConfigEntity.SdkTextBean sdkTextBean) {
    if (sdkTextBean != null) {
      // An empty or null value keeps whatever Const already holds rather than blanking the shown
      // name.
      if (!TextUtils.isEmpty(sdkTextBean.getShowAppName())) {
        Const.APP_SHOW_NAME = sdkTextBean.getShowAppName();
      }
      if (!TextUtils.isEmpty(sdkTextBean.getPhoneWel())) {
        Const.DASHBOARD_WELCOME_MSG = sdkTextBean.getPhoneWel();
      }
    }
  }

  public void prepareDataSource() {
    try {
      String filePath = LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_CUSTOM_CONFIG);
      String data = FileUtil.getContentFromFile(filePath);
      if (!TextUtils.isEmpty(data)) {
        SDKConfigEntity sdkConfigEntity = JsonHelper.toJavaObject(data, SDKConfigEntity.class);
        if (sdkConfigEntity != null) {
          saveSDKConfig(sdkConfigEntity);
          // Skin resources load only after the parse succeeds, and they run after saveSDKConfig,
          // so the toggles are already set.
          SkinHelper.prepareSkinResources(sdkConfigEntity.getSdkConfigImg(), sdkConfigEntity.getSdkConfigTopic());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
