/*
 * Checks that the contact-service page reached from the login dialog turns its rows into dial,
 * mail and browser intents, and that a row whose value is emptied is hidden once the page is
 * opened again. The server config's kefu entry is filled in before the activity starts, so the SDK
 * loads those values at launch. The values are then read through Constants.KEFU_BEAN, which the
 * second half of the test edits directly. The clicked helper pairs each row click with the intent
 * that click started.
 */
package com.zalnovio.sdk.floatball;

import static com.zalnovio.sdk.floatball.AccountPasswordTest.click;
import static com.zalnovio.sdk.floatball.AccountPasswordTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.ResourceUtil;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.ContactServiceDialog;
import app.dialog.LoginDialog2;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** The login dialog's contact-service page opens dialer, mail and browser; empty rows are hidden. */
@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

    /**
     * Clicks a row by its view-id name and returns the next activity started on AwInSDK.mActivity.
     * getNextStartedActivity removes that intent from Robolectric's queue, so each call sees only
     * the intent its own click produced, and null if the click started nothing.
     */
    private static Intent clicked(CustomDialog page, String row) {
        click(page, row);
        return shadowOf(AwInSDK.mActivity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenDialerMailAndBrowserAndEmptyRowsHide() throws Exception {
        StandIns standIns = StandIns.start();
        SdkConfigBean.DataBean.KefuBean kefu = new SdkConfigBean.DataBean.KefuBean();
        kefu.phone = "4001234567";
        kefu.email = "help@example.com";
        kefu.fb = "https://facebook.example/page";
        // Set before the activity is built, so the config the SDK fetches at startup already
        // carries all three contact values.
        standIns.sdkServer.config.kefu = kefu;
        Robolectric.buildActivity(AppActivity.class).setup();
        CustomDialog login = shown(LoginDialog2.class);

        // tv_service on the login dialog opens the contact page; shown then returns that page.
        click(login, "tv_service");
        CustomDialog page = shown(ContactServiceDialog.class);
        Intent dial = clicked(page, "phone");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        Intent mail = clicked(page, "tv_email");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        Intent browser = clicked(page, "fb");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://facebook.example/page", browser.getDataString());

        // Empties only the email in the config the SDK holds. The open page keeps its rows, so it
        // is closed with iv_back and opened again to read the change.
        Constants.KEFU_BEAN.email = "";
        click(page, "iv_back");
        click(login, "tv_service");
        page = shown(ContactServiceDialog.class);
        // The clicks used tv_email, but visibility is checked on the row container named email,
        // which goes GONE while phone, still set, stays VISIBLE.
        assertEquals(View.GONE, page.findViewById(ResourceUtil.getId(AwInSDK.mActivity, "email")).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(ResourceUtil.getId(AwInSDK.mActivity, "phone")).getVisibility());
        standIns.stop();
    }
}
