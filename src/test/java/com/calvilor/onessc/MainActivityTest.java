/*
 * Checks MainActivity under Robolectric through its WebView shadow. Launch loads the page; a date
 * picked through the bridge reaches the page's front function; the push client id and message data
 * from HrIntentService reach the bridge and the page. Each test starts a fresh activity and calls
 * the Bridge registered as "App" directly, as the page would.
 */
package com.calvilor.onessc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.calvilor.modules.getui.HrIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView webView;
    private MainActivity.Bridge bridge;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        // The shadow returns the object passed to addJavascriptInterface, so the cast to Bridge
        // holds.
        bridge = (MainActivity.Bridge) webView.getJavascriptInterface("App");
    }

    @Test
    public void launchShowsThePage() throws Exception {
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(MainActivity.PAGE_URL, webView.getLastLoadedUrl());
        InputStream page = activity.getAssets().open("index.html");
        String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("callFront: function"));
        assertTrue(html.contains("App.pickDate("));
    }

    private DatePickerDialog pickDate(String value) {
        // "date" is the callback name the page would pass; it comes back as the first argument of
        // callFront.
        bridge.pickDate(value, "date");
        // Idling the main Looper runs the fragment transaction started by show, so the dialog can
        // then be found under the tag "date".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("date");
        return (DatePickerDialog) fragment.getDialog();
    }

    private static void assertDate(int year, int month, int day, DatePicker picker) {
        assertEquals(year, picker.getYear());
        // Months are zero-based, as in Calendar.
        assertEquals(month, picker.getMonth());
        assertEquals(day, picker.getDayOfMonth());
    }

    @Test
    public void pickedDateReachesThePage() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = pickDate("");
        assertDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                dialog.getDatePicker());
        dialog.dismiss();

        // The value has a one-based month, so "2020-3-7" opens at Calendar.MARCH, which is 2.
        dialog = pickDate("2020-3-7");
        assertDate(2020, Calendar.MARCH, 7, dialog.getDatePicker());

        dialog.updateDate(2021, Calendar.DECEMBER, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.DECEMBER is 11, yet the page gets "2021-12-5": a one-based month without zero
        // padding.
        assertEquals("Native.callFront(\"date\",\"2021-12-5\")", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void pushReachesThePage() {
        assertEquals(HrIntentService.class, PushManager.getInstance().getPushIntentService());
        HrIntentService service = Robolectric.setupService(HrIntentService.class);

        service.onReceiveClientId(service, "client-7");
        assertEquals("client-7", bridge.getClientId());

        service.onReceiveMessageData(service, new GTTransmitMessage("task-1", "msg-2",
                "say \"hi\"".getBytes(StandardCharsets.UTF_8)));
        // Handling the message also reports feedback for its task and message ids to the push SDK.
        assertEquals("task-1/msg-2/91000", PushManager.getInstance().getLastFeedback());
        // The payload goes to this app alone.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The broadcast is addressed to this package, so no other app receives it.
        assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());
        shadowOf(Looper.getMainLooper()).idle();
        // The embedded quotes arrive escaped, so the payload reached the page as one JavaScript
        // string.
        assertEquals("Native.callFront(\"say \\\"hi\\\"\")", webView.getLastEvaluatedJavascript());
    }
}
