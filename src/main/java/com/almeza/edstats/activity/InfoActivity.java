/*
 * Shows a static information screen, as a dialog on large screens, that closes when its close
 * button is pressed.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.R;

public class InfoActivity extends BasicActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.infoactivity);
        
        findViewById(R.id.info_close_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView content = (TextView) findViewById(R.id.info_activity_text);
        // Without a link movement method, links in the info text would be drawn but would not
        // react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        
    }
}
