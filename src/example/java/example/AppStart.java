package example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calvilor.onessc.MainActivity;
import com.calvilor.onessc.R;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Starts the app: launches MainActivity in Robolectric, its host here, and prints what its screen
 * holds. Robolectric's WebView draws nothing, so the page's text is read from the page it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void launch() throws Exception {
        // setupActivity runs onCreate, onStart and onResume, so the WebView has already been asked
        // to load its page.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = new String(activity.getAssets().open(url.replace("file:///android_asset/", ""))
                .readAllBytes(), StandardCharsets.UTF_8);

        System.out.println("Title:   " + activity.getTitle());
        System.out.println("WebView: " + url);
        // Scripts and comments go first, with their content, so their text does not show; then
        // every remaining tag.
        System.out.println("Page:    " + page.replaceAll("(?s)<script.*?</script>|<!--.*?-->|<[^>]+>", "")
                .replaceAll("\\s*\n\\s*", "\n         ").trim());
        System.out.println("Push:    " + PushManager.getInstance().getPushIntentService().getName()
                + " registered with the push SDK");
    }
}
