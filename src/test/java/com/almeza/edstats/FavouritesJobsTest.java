/*
 * Drives the favourites features through their screens under Robolectric, as a user would. One
 * test opens an indicator's table, saves it through the menu and SaveQueryActivity's name dialog,
 * and checks the toast, the queries.json file and the overwrite of a repeated name. The other
 * stores two favourites, restarts the home screen and checks the favourites list's order, filter,
 * reopening, re-saving and deletion. The shared helpers chain screens by taking each started
 * intent, sending it through a Parcel and building the next activity from it.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.awaitData;
import static com.almeza.edstats.JobSteps.idleUntil;
import static com.almeza.edstats.JobSteps.nextStarted;
import static com.almeza.edstats.JobSteps.tapMenu;
import static com.almeza.edstats.JobSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.activity.ByIndicatorDataActivity;
import com.almeza.edstats.activity.FavoriteActivity;
import com.almeza.edstats.activity.PolicyDataTableActivity;
import com.almeza.edstats.activity.SaveQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Favourites: adding one from a data screen through SaveQueryActivity, and the home screen's list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

    /** Home, Indicators, "GDP per capita": the indicator's table. */
    static ByIndicatorDataActivity openIndicatorTable(String code) throws Exception {
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_indicators).performClick();
        Activity list = AppStart.follow(home);
        // The list fills through the main looper, so it is run before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Key 0 matches the plain tag, and only a shown view can match, so the row whose tag
        // equals the indicator code is tapped.
        JobSteps.findByTag(list.findViewById(android.R.id.list), 0, code).performClick();
        ByIndicatorDataActivity table = AppStart.follow(list);
        // Returns only once the table's progress view exists and is no longer visible.
        awaitData(table);
        return table;
    }

    /** Menu "add to favourites" on the screen, the name typed in SaveQueryActivity's dialog, OK; the result goes back. */
    static AlertDialog addFavourite(Activity screen, String name, boolean ok) throws Exception {
        // Fails the test unless the menu item exists, is visible and its action ran.
        assertTrue(tapMenu(screen, R.id.menu_favorite_add));
        Intent request = nextStarted(screen);
        // The request goes through a Parcel as it would between activities, and setup() takes the
        // save screen through create, start and resume so its dialog is showing.
        SaveQueryActivity save = Robolectric.buildActivity(SaveQueryActivity.class, JobSteps.parcelled(request)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        // With ok false, the dialog is returned untouched, so the caller can read its state or
        // press its buttons.
        if (ok) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(save.isFinishing());
            // Hands the save screen's result code and parcelled result intent to the calling
            // screen as its activity result; the looper then runs so the screen acts on it.
            shadowOf(screen).receiveResult(request, shadowOf(save).getResultCode(), JobSteps.parcelled(shadowOf(save).getResultIntent()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    static String queriesJson() throws Exception {
        // Reads the app's files/queries.json as UTF-8; an absent file makes this throw.
        return new String(Files.readAllBytes(new File(App.getAppContext().getFilesDir(), "queries.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void addFavouriteFromAnIndicatorTable() throws Exception {
        ByIndicatorDataActivity table = openIndicatorTable("NY.GDP.PCAP.CD");

        // A name of two spaces counts as empty: OK stays disabled and the message asks for a name.
        AlertDialog dialog = addFavourite(table, "  ", false);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView message = dialog.findViewById(R.id.message);
        assertFalse("an empty name can't be saved", ok.isEnabled());
        assertEquals(table.getString(R.string.please_set_name), message.getText().toString());
        // Closed without saving, so only the next call stores a favourite.
        dialog.dismiss();

        addFavourite(table, "GDP per capita", true);
        assertEquals("\"GDP per capita\" added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(queriesJson().contains("\"GDP per capita\""));

        // The same name again: the dialog warns, then the favourite is overwritten, not doubled.
        dialog = addFavourite(table, "GDP per capita", false);
        // Saving under an existing name first shows the confirmation question; pressing OK then
        // replaces the stored favourite, leaving one.
        assertEquals(table.getString(R.string.favorite_saver_confirmation_question), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CustomQueryManager.get().getFavoriteQueries().size());
    }

    @Test
    public void favouritesListSurvivesRestartFiltersDeletesAndReopens() throws Exception {
        AppStart.home();
        // A by-indicator table over the configured indicator and country sets, showing GDP per
        // capita.
        CustomQuery table = new CustomQuery("", null, WorldbankApplication.Origin.BY_INDICATORS);
        table.setIndicators(new ArrayList<>(Config.get().getCodeSet("BY_INDICATORS")));
        table.setCountries(Config.get().getCodeSet("ONLY_COUNTRIES"));
        table.setCurrentIndicator("NY.GDP.PCAP.CD");
        CustomQuery policy = new CustomQuery("", WorldbankApplication.Origin.POLICY);
        policy.setOwner("POLICY_TEACHERS");
        policy.setCountries(Config.get().getCodeSet("POLICY_TEACHERS_COUNTRIES"));
        policy.setIndicators(Config.get().getCodeSet("POLICY_TEACHERS"));
        // Each query is marked favourite and named ("GDP per capita" for the table, "Teacher
        // policies" for the policy one) before it is stored.
        for (CustomQuery q : new CustomQuery[]{table, policy}) {
            q.setFavorite(true);
            q.setName(q == table ? "GDP per capita" : "Teacher policies");
            CustomQueryManager.get().addOrUpdateQuery(q);
        }

        // The home screen is started again after both favourites are stored, so the list below is
        // built from what was saved.
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_favotites).performClick();
        // The controller is kept so the favourites screen can later be taken through stop and
        // restart.
        ActivityController<FavoriteActivity> shown = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        FavoriteActivity favourites = shown.get();
        ListView list = favourites.findViewById(android.R.id.list);
        idleUntil("the favourites", () -> list.getAdapter().getCount() == 2);
        // Row 0 is the GDP favourite; the taps below rely on this order.
        assertEquals("GDP per capita", String.valueOf(list.getAdapter().getItem(0)));

        EditText search = favourites.findViewById(R.id.editTextSearch);
        // Lower-case "teach" matches "Teacher policies", so the filter ignores case here.
        search.setText("teach");
        idleUntil("the filtered list", () -> list.getAdapter().getCount() == 1);
        assertEquals("Teacher policies", String.valueOf(list.getAdapter().getItem(0)));
        search.setText("xyz");
        idleUntil("no match", () -> list.getAdapter().getCount() == 0);
        // With no match, the list's empty view is shown.
        assertEquals(View.VISIBLE, favourites.findViewById(android.R.id.empty).getVisibility());
        search.setText("");
        idleUntil("the whole list", () -> list.getAdapter().getCount() == 2);

        // A tap reopens each query on the screen it came from.
        tapRow(list, 1);
        Intent open = nextStarted(favourites);
        assertEquals(PolicyDataTableActivity.class.getName(), open.getComponent().getClassName());
        tapRow(list, 0);
        open = nextStarted(favourites);
        assertEquals(ByIndicatorDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("GDP per capita", ((CustomQuery) open.getSerializableExtra("extra_query")).getName());

        // There, as a rank table, saved again under its name; back in the list, it opens as saved.
        ByIndicatorDataActivity gdp = Robolectric.buildActivity(ByIndicatorDataActivity.class, JobSteps.parcelled(open)).setup().get();
        awaitData(gdp);
        gdp.findViewById(R.id.top_panel_rank).performClick();
        awaitData(gdp);
        addFavourite(gdp, "GDP per capita", true);
        // Cycles the favourites screen through stop and restart as returning to it would; row 0
        // then opens with the rank view type saved just above.
        shown.pause().stop().restart().start().resume();
        tapRow(list, 0);
        assertEquals(ViewType.RANK, ((CustomQuery) nextStarted(favourites).getSerializableExtra("extra_query")).getViewType());

        // Edit mode shows the delete buttons; delete the policy favourite.
        Button edit = favourites.findViewById(R.id.editButton1);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode the edit button reads "done".
        assertEquals(favourites.getString(R.string.done), edit.getText().toString());
        // A row built fresh for position 1 (the policy favourite), whose close button deletes that
        // favourite.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(android.R.id.closeButton).performClick();
        idleUntil("the deletion", () -> list.getAdapter().getCount() == 1);
        assertEquals("GDP per capita", String.valueOf(list.getAdapter().getItem(0)));
        // The deletion reaches queries.json, not only the list.
        assertFalse(queriesJson().contains("Teacher policies"));

        // After another home start, one stored favourite remains.
        AppStart.home();
        assertEquals(1, CustomQueryManager.get().getFavoriteQueries().size());
    }
}
