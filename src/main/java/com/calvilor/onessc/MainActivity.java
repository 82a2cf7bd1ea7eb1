/*
 * Hosts the app's HTML page in a WebView and links it both ways. The page calls Bridge, exposed as
 * window.App, to open DatePickerFragment or to read the push client id. Results come back as
 * broadcasts, which the receiver turns into a call of the page's front function through callFront.
 * The receiver is registered in onCreate for the date callback and push actions and unregistered
 * in onDestroy. Push is initialized last, with HrIntentService as its message service.
 */
package com.calvilor.onessc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calvilor.Constant;
import com.calvilor.modules.date.DatePickerFragment;
import com.calvilor.modules.getui.HrIntentService;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

/**
 * The launcher: shows the app's page in a WebView, opens the date picker for it, and hands the
 * picked dates and push messages back to the page.
 */
public class MainActivity extends Activity {

    public static final String PAGE_URL = "file:///android_asset/index.html";

    private WebView webView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A date broadcast carries the page's callback name and the date, giving for example
            // Native.callFront("date","2021-12-5"). Any other action registered here is a push
            // message and passes its payload alone.
            if (Constant.BROADCAST_CALLBACK.equals(intent.getAction())) {
                callFront(extras.getString(Constant.BROADCAST_CALLBACK), extras.getString("date"));
            } else {
                callFront(extras.getString("payload"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl, so the page finds window.App from its first script
        // on.
        webView.addJavascriptInterface(new Bridge(), "App");
        webView.loadUrl(PAGE_URL);

        IntentFilter filter = new IntentFilter(Constant.BROADCAST_CALLBACK);
        filter.addAction(Constant.BROADCAST_GETUI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported; registered as
            // not exported, it gets no broadcasts from other apps.
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, HrIntentService.class);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Calls the page's front method, each argument quoted as a JavaScript string. */
    private void callFront(String... args) {
        StringBuilder script = new StringBuilder(Constant.JSMETHOD_FRONT).append('(');
        for (int i = 0; i < args.length; i++) {
            // JSONObject.quote wraps and escapes each argument, so a payload say "hi" becomes "say
            // \"hi\"" and cannot end the string early; commas go only between arguments.
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i]));
        }
        // Runs on the calling thread; the receiver runs on the main thread, which WebView calls
        // need.
        webView.evaluateJavascript(script.append(')').toString(), null);
    }

    /** What the page calls, as window.App. */
    class Bridge {

        /** Opens the date picker on value ("" for today); the date set goes back under callback. */
        @JavascriptInterface
        public void pickDate(String value, String callback) {
            final Bundle arguments = new Bundle();
            arguments.putString("value", value);
            arguments.putString("callback", callback);
            // JavascriptInterface methods run on a WebView thread, not the main one, so the dialog
            // is shown from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DatePickerFragment picker = new DatePickerFragment();
                    picker.setArguments(arguments);
                    picker.show(getFragmentManager(), "date");
                }
            });
        }

        @JavascriptInterface
        public String getClientId() {
            return Constant.CLIENT_ID;
        }
    }
}
