/*
 * Runs the app under Robolectric rather than checking it: AppStart.home goes through the launcher
 * to the home screen. Then the view tree is walked depth-first to print each visible, clickable
 * view that has an id, with its text where it is a TextView. AppStart.screenshot saves the screen
 * to target/home.png.
 */
package com.almeza.edstats;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric (mvn test -Dtest=Start): the launcher, its init, then the home screen, whose
 * buttons it prints; the home screen's picture goes to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity home = AppStart.home();
        System.out.println("Started " + home.getClass().getName() + ", its buttons:");
        printButtons(home.getWindow().getDecorView());
        System.out.println("Screenshot: " + AppStart.screenshot(home, new File("target/home.png")).getAbsolutePath());
    }

    private static void printButtons(View view) {
        // Views with NO_ID are skipped because getResourceEntryName needs a real resource id; a
        // parent's visibility is not checked, so a visible child of a hidden group still prints.
        if (view.isClickable() && view.getVisibility() == View.VISIBLE && view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
