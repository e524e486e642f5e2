/*
 * Presents the home screen: a logo drawn to match the layout and orientation, and buttons that
 * open the browsing, query, favorites and info screens. onStart checks free storage each time the
 * screen becomes visible. The advanced query button checks connectivity first and otherwise hands
 * the launch to a dialog helper.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.almeza.common.config.Config;
import com.almeza.common.util.ActivityUtils;
import com.almeza.common.util.MemoryUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.RestApiUtils;
import com.almeza.edstats.views.LogoHorizontalDrawable;
import com.almeza.edstats.views.LogoVerticalDrawable;

public class MainActivity extends BasicActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        
        ImageView logo = (ImageView) findViewById(R.id.logo_vertical);
        // The layout variant holds either a vertical or a horizontal logo view, so the horizontal
        // one is looked up only when the vertical one is absent.
        if (logo == null)
        {
            logo = (ImageView)findViewById(R.id.logo_horizontal);
        }
        logo.setImageDrawable(getLogoDrawable(getResources().getDimensionPixelSize(R.dimen.logo_text_size)));
    }
    
    /**
     * Picks the vertical drawable when the layout has no vertical logo view or the device is in
     * portrait, so only a layout with the vertical view outside portrait gets the horizontal
     * drawable.
     */
    private Drawable getLogoDrawable(int size)
    {
        if(findViewById(R.id.logo_vertical) == null || ActivityUtils.isPortrait(this))
        {
            return new LogoVerticalDrawable(size);
        }
        return new LogoHorizontalDrawable(size);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every start, not only on creation, so returning to this screen shows the warning
        // again while storage stays full.
        if (MemoryUtils.isFullStorage()) {
            Dialogs.fullStorageWarn(this);
        }
    }
    
    @Override
    protected void applyWhiteIconMenu(Toolbar toolbar)
    {
        // do nothing, in this place toolbar icon should have a default color
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    /**
     * Routes taps by view id; an id not listed below does nothing.
     */
    public void click(View view)
    {
        switch (view.getId())
        {
            case R.id.button_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.btn_bycountry:
                startActivity(new Intent(this, ByCountryActivity.class));
                break;
            case R.id.btn_bytopic:
                startActivity(new Intent(this, ByTopicActivity.class));
                break;
            case R.id.btn_indicators:
                startActivity(new Intent(this, ByIndicatorActivity.class));
                break;
            case R.id.btn_advanced_query:
                
                // Wrapped in a runnable so the same launch can run now or be passed to the
                // no-connection dialog.
                Runnable r = new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        startActivity(new Intent(MainActivity.this, AQActivity.class));
                    }
                };
                
                if(RestApiUtils.isConnected())
                {
                    r.run();
                }
                else
                {
                    Dialogs.noInternetAQ(this, r);
                }
                
                
                break;
            case R.id.btn_policy_or_from_the_book:
                // The same button opens the from-the-book screen for the WDI application type and
                // the policy screen for every other type.
                startActivity(new Intent(this, App.getApplicationType() == Config.ApplicationType.WDI ? FromTheBookActivity.class : PolicyActivity.class));
                break;
            case R.id.btn_favotites:
                startActivity(new Intent(this, FavoriteActivity.class));
                break;
        }
    }
    
}
