package com.almeza.edstats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.activity.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part under Robolectric: starts the app's process as Android would (Application.onCreate with its
 * init thread), then the launcher, and follows the activities it starts.
 */
public final class AppStart {

    private AppStart() {
    }

    /** A new process: the app's static state is dropped and App.onCreate runs again; returns when init has ended. */
    public static App restart() throws Exception {
        // The init task that ran at the Application's creation ends first: the executor is serial.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        Field helper = DBHelper.class.getDeclaredField("sDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field queries = CustomQueryManager.class.getDeclaredField("sInstance");
        queries.setAccessible(true);
        queries.set(null, null);
        WorldbankApplication.sInitStatus = WorldbankApplication.InitStatus.IN_PROGRESS;
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Runs the main looper until the init thread has reported its status. */
    public static void awaitInit() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (WorldbankApplication.sInitStatus == WorldbankApplication.InitStatus.IN_PROGRESS && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Starts LauncherActivity in a new process and returns it once init has ended. */
    public static LauncherActivity launch() throws Exception {
        restart();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        awaitInit();
        return launcher;
    }

    /** The launcher's way to the home screen. */
    public static Activity home() throws Exception {
        return follow(launch());
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Writes the activity's window as a PNG (Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
