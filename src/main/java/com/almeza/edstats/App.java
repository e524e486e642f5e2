/*
 * Application class that exposes the configured application type and opens a PDF bundled in
 * assets. openPdfFromAssets copies the asset once into the app's external files directory. During
 * the copy, an AsyncTask writes it in 1 KB chunks while a horizontal progress dialog tracks the
 * chunks. The copy is then passed to a PDF viewer through a VIEW intent. An existing copy is
 * opened at once, so later calls reuse the first copy.
 */
package com.almeza.edstats;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.config.Config;

import java.io.File;
import java.io.FileOutputStream;

public class App extends WorldbankApplication {

    public static Config.ApplicationType getApplicationType() {
        return Config.get().getApplicationType();
    }

    public static void openPdfFromAssets(final Context context, final String assetsPath) {
        // Without mounted external storage neither a cached nor a new copy can be used, so the
        // method stops with a toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "External storage unmounted", Toast.LENGTH_LONG).show();
            return;
        }

        // The asset path is reused under the files directory, so an asset like docs/a.pdf lands in
        // a docs subfolder, which mkdirs below creates.
        final File targetFile = new File(context.getExternalFilesDir(null), assetsPath);
        if (targetFile.exists()) {
            startPdfReader(targetFile, context);
            return;
        }

        targetFile.getParentFile().mkdirs();
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle(context.getString(R.string.loading));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(false);
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        pd.setCancelable(false);
        pd.show();

        new AsyncTask<Void, int[], Boolean>() {
            @Override
            protected void onProgressUpdate(int[]... values) {
                // values[0] is the array published from doInBackground; index 1 holds the number
                // of chunks read so far.
                final int[] progress = values[0];
                pd.setProgress(progress[1]);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                AssetManager.AssetInputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = (AssetManager.AssetInputStream) context.getAssets().open(assetsPath);
                    fos = new FileOutputStream(targetFile);

                    byte[] buffer = new byte[1024];
                    int read;

                    // Index 0 is the estimated chunk count used as the bar maximum: available() of
                    // 10240 bytes gives 10.
                    final int[] progress = new int[]{is.available() / buffer.length, 0};
                    if (progress[0] <= 0) {
                        // Fall back to a fixed maximum when the size is unknown
                        progress[0] = 300;
                    }

                    pd.setMax(progress[0]);

                    while ((read = is.read(buffer)) != -1) {
                        // The counter is raised and published before each write, so the bar shows
                        // n once the nth chunk has been read.
                        progress[1]++;
                        publishProgress(progress);
                        fos.write(buffer, 0, read);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would be taken as done by every later call.
                    targetFile.delete();
                    return false;

                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached only when the whole copy finished without an exception.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                pd.dismiss();
                // onPostExecute runs on the main thread, so the dialog is dismissed and the viewer
                // or toast is started from there.
                if (result) {
                    startPdfReader(targetFile, context);

                } else {
                    Toast.makeText(context, R.string.error_in_init, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static void startPdfReader(File targetFile, Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(targetFile), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException noStore) {
                Toast.makeText(context, R.string.error_in_init, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
