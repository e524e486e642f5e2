package com.almeza.edstats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.almeza.common.TabHostViewBuilder.DisplayMode;
import com.almeza.common.TableABCView;
import com.almeza.common.TableRegionView;
import com.almeza.common.beans.Country;
import com.almeza.common.list.ExpandRegCountryAdapter;
import com.almeza.common.list.OverlayHeadersListView2;
import com.almeza.common.util.RegionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the country picker's lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void listsWithoutAHandoverOrSectionsTakeTapsAndLayout() throws Exception {
        Activity home = AppStart.home();
        // Built with no selection info, as their constructors allow: a tap on a country hands nothing over.
        new TableABCView(home, DisplayMode.TABLE_ABC, null).onCountryClick(null, Country.get("BR"), null);
        ExpandRegCountryAdapter.Region region = RegionsUtils.initREGIONSList().get(0);
        new TableRegionView(home, DisplayMode.TABLE_REGION, null).onCountryClick(region.getCode(), region.getItems().get(0), null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // An index bar on a list with no sectioned adapter yet: laid out, then a touch on the bar goes to the list.
        OverlayHeadersListView2 list = new OverlayHeadersListView2(home);
        list.setEnabledIndexBar(true);
        list.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        assertFalse(list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 470, 100, 0)));
    }
}
