/*
 * Shows an update prompt with a title, release notes and two buttons. The update button opens the
 * download address through an ACTION_VIEW intent, normally a browser, and the close button
 * finishes the screen. showUpdate packs the three values into intent extras, and onCreate reads
 * them back under the same keys.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 更新提示：标题、更新说明，"立即更新" 用浏览器打开下载地址
 */
public class ValroVanUpdateActivity extends Activity {

    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    public static void showUpdate(Activity activity, String downloadUrl, String title, String content) {
        Intent intent = new Intent(activity, ValroVanUpdateActivity.class);
        intent.putExtra(EXTRA_URL, downloadUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get();
        setContentView(res.getId("ln_update_layout", "layout"));
        // Taps outside the window do not dismiss the prompt, so it closes only through the close
        // button or Back.
        setFinishOnTouchOutside(false);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A null or empty title leaves whatever text the layout itself holds.
        if (title != null && !title.isEmpty()) {
            ((TextView) findViewById(res.getId("ln_update_title", "id"))).setText(title);
        }
        ((TextView) findViewById(res.getId("ln_update_content", "id"))).setText(getIntent().getStringExtra(EXTRA_CONTENT));
        findViewById(res.getId("ln_update_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // When no app can open the address, the address itself is shown in a long
                    // toast instead.
                    Toast.makeText(ValroVanUpdateActivity.this, url, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(res.getId("ln_update_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
