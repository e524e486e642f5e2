package com.almeza.edstats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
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
import org.robolectric.shadows.ShadowStatFs;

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

    /**
     * Lets the init that ran at the Application's creation end, then drops the app's static state as a new process
     * would have it. Files and preferences can be set up after this, before {@link #restart()}.
     */
    public static void settle() throws Exception {
        // The executor is serial: the marker runs once the earlier init task has ended.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        clear(DBHelper.class, "sDBHelper");
        clear(CustomQueryManager.class, "sInstance");
        DBHelper.DATABASE_WAS_UPDATED = false;
        WorldbankApplication.sInitStatus = WorldbankApplication.InitStatus.IN_PROGRESS;
    }

    /** A new process: App.onCreate runs again and starts its init thread. */
    public static App restart() throws Exception {
        settle();
        App app = (App) RuntimeEnvironment.getApplication();
        // The device's storage: the free space of the disk that holds the app's files.
        int freeBlocks = (int) Math.min(Integer.MAX_VALUE, app.getFilesDir().getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app.getFilesDir(), freeBlocks, freeBlocks, freeBlocks);
        // The device's GPU: OpenGL ES 2.0, which the map asks for.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        app.onCreate();
        return app;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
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
