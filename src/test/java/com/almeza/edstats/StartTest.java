/*
 * Checks the launcher: a normal start shows its logo and leads to MainActivity with seven labelled
 * buttons. In the other three tests AppStart.settle runs first, then the app's database path or
 * its stored version_key is altered before the launcher starts again. Each of those tests reads
 * the latest dialog and compares its message with a string resource. A failing start must also
 * have started no next activity.
 */
package com.almeza.edstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeza.edstats.activity.LauncherActivity;
import com.almeza.edstats.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application context, whose database path and default preferences the tests
     * alter before each launch.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashThenHomeWithItsButtons() throws Exception {
        LauncherActivity launcher = AppStart.launch();
        assertNotNull(((ImageView) launcher.findViewById(R.id.launcher_logo)).getDrawable());

        Activity home = AppStart.follow(launcher);
        assertTrue(home instanceof MainActivity);
        int[] buttons = {R.id.button_info, R.id.btn_bycountry, R.id.btn_bytopic, R.id.btn_indicators,
                R.id.btn_advanced_query, R.id.btn_policy_or_from_the_book, R.id.btn_favotites};
        // Each of the seven ids must be found, visible and a TextView with non-empty text; a
        // missing view or another view class fails the test with an exception.
        for (int id : buttons) {
            View button = home.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(((TextView) button).getText().length() > 0);
        }
    }

    @Test
    public void aDatabaseThatCannotBeCopiedGivesTheCopyErrorAndNoHome() throws Exception {
        AppStart.settle();
        File databases = context.getDatabasePath("database.db").getParentFile();
        // Replaces the databases directory with an empty plain file of the same name, so nothing
        // can be created inside it; createNewFile is asserted to confirm the old directory was
        // really gone.
        deleteAll(databases);
        assertTrue(databases.createNewFile());

        LauncherActivity launcher = AppStart.launch();

        assertDialog(R.string.is_full_wrong_copy_dialog_text);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aStoredDatabaseThatCannotBeOpenedGivesTheInitError() throws Exception {
        AppStart.settle();
        File db = context.getDatabasePath("database.db");
        deleteAll(db);
        // database.db itself becomes a non-empty directory, so there is no database file to open
        // at that path.
        assertTrue(new File(db, "broken").mkdirs());
        // Unlike the 49 of the next test, this value does not bring the new-version notice; the
        // init error is expected instead.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_key", 50).commit();

        LauncherActivity launcher = AppStart.launch();

        assertDialog(R.string.error_in_init);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anotherStoredDatabaseVersionShowsTheNewVersionNoticeThenHome() throws Exception {
        AppStart.settle();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_key", 49).commit();

        LauncherActivity launcher = AppStart.launch();
        AlertDialog dialog = assertDialog(R.string.new_version_dialog);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Pressing the positive button and idling the main looper lets the launcher go on to home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.follow(launcher) instanceof MainActivity);
    }

    private AlertDialog assertDialog(int message) {
        // The most recent dialog shown is taken, and the cast fails the test if it is not an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted first because a non-empty directory cannot be deleted; the result
        // is ignored, so a missing path is not an error.
        file.delete();
    }
}
