package com.almeza.edstats;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.opengl.map.Renderer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What a user does on a screen, under Robolectric: taps, menu items, waits for data and for started screens. */
final class JobSteps {

    private JobSteps() {
    }

    /** Runs what the main looper holds. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders and export tasks run on background threads). */
    static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits (20 s at most) for the condition, running the main looper between looks; unlike {@link #idleUntil} it
     * returns at once, without running the looper, when the condition already holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the screen's loader has ended (its progress view is gone). */
    static void awaitData(Activity activity) throws InterruptedException {
        idleUntil("data on " + activity.getClass().getSimpleName(), () -> {
            View progress = activity.findViewById(android.R.id.progress);
            return progress != null && progress.getVisibility() != View.VISIBLE;
        });
    }

    /** The text of the screen's text view. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The toolbar's options menu as the screen has prepared it. */
    static Menu menu(Activity activity) {
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    /** Taps a menu item; false when the item is missing, hidden or disabled. */
    static boolean tapMenu(Activity activity, int id) {
        Menu menu = menu(activity);
        boolean done = menu.findItem(id) != null && menu.findItem(id).isVisible() && menu.performIdentifierAction(id, 0);
        idle();
        return done;
    }

    /** The next activity the screen starts, waiting for background tasks that start it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(activity.getClass().getSimpleName() + " to start an activity",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The first view under root (root included, depth first) for which the predicate holds. */
    static View find(View root, Predicate<View> which) {
        if (which.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A private field of a library object the screen shows, as the user sees its effect. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The first shown view under root whose tag (by key, or the plain tag when key is 0) equals value. */
    static View findByTag(View root, int key, Object value) {
        return find(root, v -> v.isShown() && value.equals(key == 0 ? v.getTag() : v.getTag(key)));
    }

    /** The intent as the other activity gets it: the system hands it over through a Parcel, not as the same objects. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** What the GL thread does once the map's surface exists: onSurfaceChanged (legend, LoaderTask), then a frame. */
    static Renderer glSurface(Activity screen) throws Exception {
        idleUntil("the map's surface laid out", () -> screen.findViewById(R.id.screenshot_gl_surface_view) != null
                && screen.findViewById(R.id.screenshot_gl_surface_view).getWidth() > 0);
        View map = screen.findViewById(R.id.screenshot_gl_surface_view);
        Renderer renderer = (Renderer) shadowOf((View) map.getParent().getParent().getParent()).getOnTouchListener();
        renderer.onSurfaceChanged(null, map.getWidth(), map.getHeight());
        CountDownLatch built = new CountDownLatch(1); // LoaderTask ran on the serial executor
        AsyncTask.SERIAL_EXECUTOR.execute(built::countDown);
        built.await();
        renderer.onDrawFrame(null);
        idle();
        return renderer;
    }

    /** Taps a list row. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }
}
