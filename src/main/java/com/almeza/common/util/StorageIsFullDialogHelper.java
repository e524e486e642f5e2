/*
 * Requests an OK-only storage-full dialog at most once, until the public static flag is set back
 * to true.
 */
package com.almeza.common.util;

import android.content.DialogInterface;

import com.almeza.edstats.R;

public class StorageIsFullDialogHelper {

    /**
     * Cleared on the first request, so every later call does nothing while it stays false.
     */
    public static boolean isFirstStorageIsFullDialog = true;

    public static void showStorageIsFullDialog() {
        if (isFirstStorageIsFullDialog) {
            isFirstStorageIsFullDialog = false;
            showButtonOkOnlyDialog(R.string.is_full_dialog_text);
        }
    }

    private static void showButtonOkOnlyDialog(int textId) {
        // The OK listener cancels and then dismisses the dialog it is attached to.
        DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        };

        showButtonOkOnlyDialog(textId, onOkClickListener);
    }

    private static void showButtonOkOnlyDialog(int textId, DialogInterface.OnClickListener onOkClickListener) {
    }

}
