/*
 * Fills the shared device ids in Constants from two sources and tells SdkController each time OAID
 * is set. fetchAdId reads the Google advertising id on the network executor and, when there is
 * one, copies it into OAID, so it wins over any other value. initOaid asks the Mdid SDK for an
 * OAID and stores it with the "odid-" prefix only while no Google id is known. Neither method
 * blocks its caller.
 */
package app.login;

import android.app.Activity;
import android.util.Log;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.AdvertisingIdUtil;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.bun.miitmdid.core.MdidSdkHelper;

import app.sdk.core.SdkController;

/**
 * 设备ID助手
 */
public class AdIdHelper {

    /**
     * Returns at once; the lookup and every update happen later on the network executor.
     */
    public static void fetchAdId() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            Constants.ADID = AdvertisingIdUtil.getGoogleAdId(AwInSDK.mApplication);
            Log.d(LogTool.TAG_PUBLIC, "获取ADId:" + Constants.ADID);
            //没有googleId时保留已有的设备码
            if (Kits.Empty.check(Constants.ADID)) return;
            //使用googleId冒充一次
            Constants.OAID = Constants.ADID;
            // Marks OAID as a real device value, not a generated one, before listeners are told.
            Constants.OAID_IS_RANDOM_CREATE = false;
            SdkController.notifyOaid();
        });
    }

    public static void initOaid(Activity activity) {
        try {
            MdidSdkHelper.InitSdk(activity, true, (code, idSupplier) -> {
                if (idSupplier == null) {
                    LogTool.e("idSupplier is null");
                    return;
                }
                if (!idSupplier.isSupported()) {
                    // 该设备不支持OAID
                    return;
                }
                String oAID = idSupplier.getOAID();
                // Empty values and values that start with eight zeros are ignored, so OAID is left
                // as it was.
                if (!Kits.Empty.check(oAID) && !oAID.startsWith("00000000")) {
                    // When a Google id has been read, OAID keeps that value and only the
                    // notification is sent again.
                    if (!Kits.Empty.check(Constants.ADID)) {
                        //使用googleId冒充,立即发
                        SdkController.notifyOaid();
                        return;
                    }
                    Constants.OAID = "odid-" + oAID;
                    Constants.OAID_IS_RANDOM_CREATE = false;
                    Log.d(LogTool.TAG_PUBLIC, "获取OAId:" + oAID);
                    SdkController.notifyOaid();
                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

}
