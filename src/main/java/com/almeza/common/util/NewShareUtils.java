/*
 * Starts share and email intents for feedback, plain-text recommendations and exported files given
 * by filesystem path. Most entry points wrap their intent in a system chooser. sendEmail uses a
 * mailto SENDTO intent, and sendFile launches a bare ACTION_SEND with a MIME type guessed from the
 * file extension. Subjects and body texts come from string resources of the supplied context.
 */
package com.almeza.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.almeza.edstats.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewShareUtils {
    /**
     * Fallback type for sendFile when no MIME type is known for the file's extension.
     */
    private static final String SHARE_TYPE = "message/rfc822";

    public static void sendFeedback(Context context) {
        // Any exception from sendEmail, such as no app handling mailto, is caught and printed
        // instead of reaching the caller.
        try {
            sendEmail(context, context.getString(R.string.feedback_email), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(Context context, String email, String text) {
        // SENDTO with a mailto URI limits the handlers to email apps. With no chooser and no try
        // here, the call throws ActivityNotFoundException to the caller when no email app is
        // installed.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_feedback_subject));
        if (text != null) {
            i.putExtra(Intent.EXTRA_TEXT, text);
        }
        i.setData(Uri.parse("mailto:" + email));
        context.startActivity(i);
    }

    public static void sendMultipleImages(Context context, List<String> imageFilenames) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        Resources res = context.getResources();
        sendIntent.setType("image/png");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_share_multiple_image_subject));
        ArrayList<Uri> files = new ArrayList<Uri>();
        // Each path becomes a file URI, and all of them go into one EXTRA_STREAM list, which
        // ACTION_SEND_MULTIPLE expects as an ArrayList of Uri.
        for (String path : imageFilenames) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        String msg = res.getString(R.string.export_choose_export_app);
        Intent openInChooser = Intent.createChooser(sendIntent, msg);
        context.startActivity(openInChooser);
    }

    public static void tellaFriend(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_tella_friend_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_tella_friend_text));
        String msg = context.getResources().getString(R.string.export_choose_export_app);
        context.startActivity(Intent.createChooser(sendIntent, msg));
    }

    public static void shareHtml(Context context, String filename) {
        makeShareIntent(context, filename, "text/html", R.string.export_share_html_subject, R.string.export_share_html_text);
    }

    public static void sendFile(Context context, String filename) {
        try {
            // The extension is read from the path as if it were a URL. An unknown or missing
            // extension gives a null MIME type, so the message/rfc822 fallback below is used.
            String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Log.v("dev", "sendFile mime =" + mimeType);

            Uri uri = Uri.parse("file://" + filename);
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // NEW_TASK lets this start from a context that is not an Activity, such as the
            // application context.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_share_title));
            emailIntent.setType(TextUtils.isEmpty(mimeType) ? SHARE_TYPE : mimeType);
            context.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final String SHARE_TYPE_IMAGE = "image/jpg";

    public static void shareImage(Context context, String filename) {
        makeShareIntent(context, filename, "image/png", R.string.export_share_image_subject, R.string.export_share_image_text);
    }

    public static final String SHARE_TYPE_CSV = "text/comma-separated-values";

    public static void shareCSV(Context context, String filename) {
        makeShareIntent(context, filename, "text/csv", R.string.export_share_csv_subject, R.string.export_share_csv_text);
    }

    public static final String SHARE_TYPE_XLS = "application/vnd.ms-excel";

    /**
     * Used by the HTML, image and CSV helpers. It builds one ACTION_SEND with the given MIME type,
     * subject and text resource ids and the file as a stream, then shows a chooser titled by
     * export_choose_export_app.
     */
    private static void makeShareIntent(Context context, String filename, String shareType, int subjectType, int textType) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        Uri uri = Uri.fromFile(new File(filename));
        sendIntent.setType(shareType);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectType));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(textType));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        String msg = context.getResources().getString(R.string.export_choose_export_app);

        Intent openInChooser = Intent.createChooser(sendIntent, msg);
        context.startActivity(openInChooser);
    }

}
