/*
 * Shows the application's help page in a WebView, laid out as a dialog on large screens through
 * ActivityUtils, with a close button. An inner WebViewClient catches each link: mailto links start
 * the feedback flow, and any other URL goes to an external viewer while the help screen closes.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.util.ActivityUtils;
import com.almeza.common.util.NewShareUtils;
import com.almeza.edstats.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpActivity extends FontSetActivity {
    private WebView mHelpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.help);

        mHelpContent = (WebView) findViewById(R.id.help_content);

        // Webview background color has to be set differently for Android versions <= 4.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mHelpContent.setBackgroundColor(Color.argb(255, 244, 244, 244));
        } else {
            // An alpha of 1 out of 255 makes the page background almost fully transparent.
            mHelpContent.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }

        // Mail links start feedback, other links open in an external app.
        mHelpContent.setWebViewClient(new AppWebViewClient());

        WorldbankApplication application = (WorldbankApplication) getApplication();
        String helpUrl = application.getHelpUrl();
  
        mHelpContent.loadUrl(helpUrl);
    }

    public void onHelpButtonCloseClick(View v) {
        finish();
    }

    private class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String sAddressPart = "[A-Za-z0-9\\.\\_\\-~#]*";
            String sTopLevelDomain = "([a-z]){2,4}";
            Pattern p = Pattern.compile("mailto:" + sAddressPart + "@" + sAddressPart + "." + sTopLevelDomain);
            // The URL is lowercased before matching, so letter case in the address does not
            // matter, and the pattern must cover the whole URL.
            Matcher m = p.matcher(url.toLowerCase());
            if (m.matches()) {
                // Starts the feedback flow instead of using the address in the link.
                NewShareUtils.sendFeedback(HelpActivity.this);
            } else {
                // Other links are opened with ACTION_VIEW, the launched activity is kept out of
                // history, and the help screen finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_FROM_BACKGROUND);
                startActivity(intent);
                finish();
            }

            // Returns true in both branches, so the WebView never loads the link itself.
            return true;
        }
    }
}
