/*
 * Common base for the app's screens. It wraps the base context with Calligraphy, installs the
 * toolbar and a transparent full-screen overlay, and routes options-menu items to hook methods,
 * many of which do nothing here until a subclass overrides them. setIgnoreTouch is the switch that
 * makes the overlay consume touches, swallows the menu key, stops openOptionsMenu and disables
 * every menu item. A connectivity receiver is registered in onStart and removed in onStop, and it
 * toggles an offline icon only for subclasses whose isNetworkStatusEnable returns true.
 * openOptionsMenu lowers the shared configuration's screen-size class, and onOptionsMenuClosed
 * puts back the value saved in onCreate.
 */
package com.almeza.edstats.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almeza.common.Options;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.util.NewShareUtils;
import com.almeza.common.util.StorageIsFullDialogHelper;
import com.almeza.edstats.R;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.RestApiUtils;

import java.lang.reflect.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BasicActivity extends FontSetActivity implements ITouchHandler {
    /**
     * Every connectivity broadcast rereads the connection state and updates the offline icon.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNetworkStatus(RestApiUtils.isConnected());
        }
    };

    /**
     * Registration and removal test the same flag, so isNetworkStatusEnable must return the same
     * value in onStart and onStop; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private void registerReceivers() {
        if (isNetworkStatusEnable()) {
            registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unRegisterReceivers() {
        if (isNetworkStatusEnable()) {
            unregisterReceiver(mConnReceiver);
        }
    }

    /**
     * Local ids for showHelpActivity, not menu resource ids.
     */
    private static final int ID_ABOUT = Menu.FIRST;
    private static final int ID_HELP = Menu.FIRST + 1;

    public static final String DEFAULT_LOCALE = "en";
    public static final String TAG = "WB Application";

    protected String keyActivity;
    private boolean mIsIgnoreTouch;
    private int originalScreenLayout; // 保存原始ScreenLayout的值，以提供给options menu显示时修改布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activities other than MainActivity wait here, before super.onCreate, until no other
        // thread holds WorldbankApplication.INIT_LOCK; the empty body means only the wait matters.
        if (!(this instanceof MainActivity))
            synchronized (WorldbankApplication.INIT_LOCK) {
            }

        // Save the original screen layout size
        Configuration config = getResources().getConfiguration();
        // Captured before anything changes it, so onOptionsMenuClosed can restore it after
        // openOptionsMenu overwrites it.
        originalScreenLayout = config.screenLayout;

        super.onCreate(savedInstanceState);
        StorageIsFullDialogHelper.isFirstStorageIsFullDialog = true;
        keyActivity = this.toString();
    }

    /**
     * The screen's query, under "extra_query": on recreation from the arguments of the restored
     * fragment with the given tag, which hold the user's changes, else from the launch intent.
     */
    protected CustomQuery readQuery(String fragmentTag) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return (CustomQuery) (restored != null ? restored.getArguments() : getIntent().getExtras())
                .getSerializable("extra_query");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Layouts without R.id.tool_bar keep the default action bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            applyWhiteIconMenu(toolbar);
        }

        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

        // Added last to the content root, after the subclass set its layout in onCreate, so the
        // overlay lies above all content and receives touches first.
        View v = new View(this);
        root.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setOnTouchListener(mTouchListener);
    }

    protected void applyWhiteIconMenu(Toolbar toolbar) {
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vector_dots_vertical));
    }

    private void showNetworkStatus(boolean isConnected) {
        View imageView = findViewById(R.id.offline_icon_container);
        if (imageView != null) {
            // The icon shows only when offline and the feature is on; screens without the
            // container are skipped.
            imageView.setVisibility(!isConnected && isNetworkStatusEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Off by default; a subclass returns true to get the receiver and the offline icon.
     */
    protected boolean isNetworkStatusEnable() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are not received while the activity is stopped, so the state is read again on
        // resume.
        if (isNetworkStatusEnable()) {
            showNetworkStatus(RestApiUtils.isConnected());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_options) {
            optionItemOnClick();
        } else if (id == R.id.menu_compare) {
            compareItemOnClick();
        } else if (id == R.id.menu_country) {
            countryItemOnClick();
        } else if (id == R.id.menu_edit_query) {
            editQueryItemOnClick();
        } else if (id == R.id.menu_countries) {
            countriesItemOnClick();
        } else if (id == R.id.menu_indicator) {
            indicatorItemOnClick();
        } else if (id == R.id.menu_share_image) {
            screenShotItemOnClick();
        } else if (id == R.id.menu_about_about) {
            aboutItemOnClick();
        } else if (id == R.id.menu_about_help) {
            helpItemOnClick();
        } else if (id == R.id.menu_feedback_email) {
            feedbackEmailItemOnClick();
        } else if (id == R.id.menu_feedback_app) {
            feedbackAppItemOnClick();
        } else if (id == R.id.menu_share_multiple_images) {
            shareMultipleOnClick();
        } else if (id == R.id.menu_share_tellafriend) {
            tellaFriendOnClick();
        } else if (id == R.id.menu_share_csv) {
            sharecsv();
        } else if (id == R.id.menu_share_html) {
            sharehtml();
        } else if (id == R.id.menu_favorite_add) {
            createFavoriteQuery();
        } else if (id == R.id.menu_adv_query_save_as) {
            saveAsAdvQuery();
        } else if (id == R.id.menu_more_data) {
            // Runs openInAQ at once when connected; otherwise the runnable is passed to
            // Dialogs.noInternetAQ.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    openInAQ();
                }
            };
            if (RestApiUtils.isConnected()) {
                r.run();
            } else {
                Dialogs.noInternetAQ(this, r);
            }
        } else if (id == R.id.menu_from_the_book) {
            fromTheBook();
        } else {
            // Unknown ids return false so the framework and fragments can still handle them.
            return false;
        }
        return true;
    }

    /**
     * This and the other empty hooks here do nothing until a subclass overrides them.
     */
    protected void fromTheBook() {

    }

    public void openInAQ() {

    }

    public void saveAsAdvQuery() {

    }

    protected void createFavoriteQuery() {

    }

    /**
     * Export actions that are disabled while the screen shows its empty view.
     */
    private static final int EXPORT_ITEM_IDS[] = new int[]{R.id.menu_share_csv, R.id.menu_share_html, R.id.menu_share_image, R.id.menu_share_multiple_images};

    private void disableExportItems(Menu menu) {
        boolean isDisable = false;
        // Exports are disabled only while a view with android.R.id.empty is visible; a screen
        // without such a view keeps them enabled.
        View noData = findViewById(android.R.id.empty);
        if (noData != null) {
            if (noData.getVisibility() == View.VISIBLE) {
                isDisable = true;
            }
        }

        MenuItem item;
        for (int id : EXPORT_ITEM_IDS) {
            item = menu.findItem(id);
            if (item != null) {
                item.setEnabled(!isDisable);
            }
        }
    }

    /**
     * Missing ids are ignored, so one shared menu can serve screens that lack some items.
     */
    protected void setMenuVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    protected void sharecsv() {

    }

    protected void sharehtml() {

    }

    private void tellaFriendOnClick() {
        NewShareUtils.tellaFriend(this);
    }

    public void shareMultipleOnClick() {

    }

    private void feedbackAppItemOnClick() {
        openBrowser(getString(R.string.page_app));
    }

    private void feedbackEmailItemOnClick() {
        NewShareUtils.sendFeedback(this);
    }

    public void optionItemOnClick() {
        Intent intent = new Intent(this, Options.class);
        startActivity(intent);
    }

    public void compareItemOnClick() {

    }

    public void countryItemOnClick() {

    }

    public void countriesItemOnClick() {

    }

    public void editQueryItemOnClick() {

    }

    public void indicatorItemOnClick() {

    }

    public void aboutItemOnClick() {
        showHelpActivity(ID_ABOUT);
    }

    public void helpItemOnClick() {
        showHelpActivity(ID_HELP);
    }

    public void screenShotItemOnClick() {

    }

    public void homeButtonOnClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_menu, menu);
        return true;
    }

    /**
     * Ids other than ID_ABOUT and ID_HELP start nothing.
     */
    private void showHelpActivity(int helpId) {
        Intent intent = new Intent();
        switch (helpId) {
            case ID_ABOUT:
                intent.setClass(this, InfoActivity.class);
                startActivity(intent);
                break;
            case ID_HELP:
                intent.setClass(this, HelpActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event, so while touches are ignored nothing below the
            // overlay sees them; false lets them fall through.
            return mIsIgnoreTouch;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key would open the options menu, so it is swallowed as well while touches are
        // ignored.
        if (mIsIgnoreTouch && keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);

        Configuration config = getResources().getConfiguration();
        // Writes back the value saved in onCreate, undoing the change made in openOptionsMenu.
        config.screenLayout = originalScreenLayout;
    }

    // 通过修改ScreenLayout，尽量保证优先显示图标
    @Override
    public void openOptionsMenu() {
        if (!mIsIgnoreTouch) {
            Configuration config = getResources().getConfiguration();
            // Only size classes above LARGE are lowered. For an XLARGE screen (size bits 4), the
            // field becomes LARGE (3) while the menu shows; the assignment replaces the whole
            // field, other bits included, until onOptionsMenuClosed restores it.
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
            } else {
                super.openOptionsMenu();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Order matters: setAllMenuEnability first sets every item by the touch flag, then
        // disableExportItems may turn the exports off again; while touches are ignored, everything
        // stays disabled.
        applyMenuIcons(menu);
        setAllMenuEnability(menu);
        if (!mIsIgnoreTouch) {
            disableExportItems(menu);
        }
        return true;
    }

    private void setAllMenuEnability(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(!mIsIgnoreTouch);
        }
    }

    private void applyMenuIcons(Menu menu) {
        // Calls MenuBuilder's non-public setOptionalIconsVisible through reflection so overflow
        // items show their icons; any exception is printed and otherwise ignored.
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setIgnoreTouch(boolean isIgnoreTouch) {
        mIsIgnoreTouch = isIgnoreTouch;
        // Invalidating reruns onPrepareOptionsMenu, so item enablement follows the new flag.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
