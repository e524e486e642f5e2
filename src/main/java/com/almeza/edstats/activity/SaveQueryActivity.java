/*
 * Shows a dialog that names a query and saves it, then returns the saved query to the caller.
 * onCreate reads the query from the intent, indexes either the explore or the favorite queries by
 * name depending on the query's favorite flag, and builds the dialog. Each text edit checks the
 * trimmed name against that index to enable or disable OK and to show a warning. OK either reuses
 * the id of a query with the same name, overwriting it, or generates a new id, and then saves
 * through CustomQueryManager. Any dismissal finishes the activity, so the dialog and the activity
 * close together.
 */
package com.almeza.edstats.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.R;

import java.util.Collection;
import java.util.HashMap;

public class SaveQueryActivity extends FontSetActivity implements TextWatcher, DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener {
    public static final String EXTRA_QUERY = "query";

    private static final int MAX_NAME_LENGTH = 50;

    private AlertDialog dialog;

    private CustomQuery mQuery;

    /**
     * Keyed by query name. If the list holds two queries with one name, the later one wins, and
     * its id is the one reused on overwrite.
     */
    private HashMap<String, CustomQuery> mMapAllUserQueriesByName;

    private boolean isFav;

    private EditText editText;
    private TextView mTextViewMessage;
    private View mButtonOk;

    public static void show(Activity context, CustomQuery query, int requestCode) {
        Intent intent = new Intent(context, SaveQueryActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQuery = (CustomQuery) getIntent().getSerializableExtra(EXTRA_QUERY);
        mMapAllUserQueriesByName = new HashMap<>();
        isFav = mQuery.isFavorite();

        // prepare map
        Collection<CustomQuery> list;
        // Only the list matching the query's kind is checked, so a favorite can share a name with
        // an explore query without counting as an overwrite.
        if (!isFav) {
            list = CustomQueryManager.get().getExploreQueries();
        } else {
            list = CustomQueryManager.get().getFavoriteQueries();
        }
        for (CustomQuery q : list) {
            mMapAllUserQueriesByName.put(q.getName(), q);
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_save_qurey, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        editText = (EditText) view.findViewById(R.id.edit_text);
        mTextViewMessage = (TextView) view.findViewById(R.id.message);

        editText.addTextChangedListener(this);

        adb.setView(view)
                .setTitle(isFav ? R.string.menu_favorite_add : R.string.menu_adv_query_save_as)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        // The positive button exists only once the dialog is shown, so it is looked up after show
        // rather than from the builder.
        dialog = adb.show();
        dialog.setOnDismissListener(this);
        // own click listener so the dialog stays open while the name is invalid
        mButtonOk = dialog.findViewById(android.R.id.button1);
        mButtonOk.setOnClickListener(this);

        // setText fires onTextChanged, so the button and message reflect the starting name; this
        // needs mButtonOk assigned above. The length filter is added afterwards, so it limits
        // later edits but does not cut a longer starting name.
        editText.setText(mQuery.getName());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        if (!TextUtils.isEmpty(mQuery.getName())) {
            // Selecting the whole name lets the first keystroke replace it.
            editText.setSelection(0, mQuery.getName().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed range, so the check gives the same answer
        // whether the watcher or onClick calls it. For example, "  Sales " is trimmed to "Sales"
        // before it is matched against existing names.
        String newName = editText.getText().toString().trim();
        if (newName.isEmpty()) {
            mButtonOk.setEnabled(false);
            mTextViewMessage.setText(R.string.please_set_name);
        } else {
            mButtonOk.setEnabled(true);
            if (mMapAllUserQueriesByName.containsKey(newName)) {
                mTextViewMessage.setText(getString(isFav ? R.string.favorite_saver_confirmation_question : R.string.query_saver_confirmation_question));
            }else {
                mTextViewMessage.setText(null);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View v) {
        String newName = editText.getText().toString().trim();
        if (newName.isEmpty()) {
            // Runs the check again to disable OK and show the please-set-name message, and the
            // dialog stays open.
            onTextChanged(newName,0, 0, 0);
        }else {
            mQuery.setName(newName);
            boolean isOverWrite = false;
            CustomQuery byNameOldQuery = mMapAllUserQueriesByName.get(newName);
            if (byNameOldQuery != null) {
                // rewrite  id
                mQuery.setId(byNameOldQuery.getId());
                isOverWrite = true;
            }
            if (!isOverWrite) {
                mQuery.generateNewId();
            }

            CustomQueryManager.get().addOrUpdateQuery(mQuery);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_QUERY, mQuery);
            // The result is set before dismiss, because dismiss leads through onDismiss to finish.
            setResult(RESULT_OK, intent);
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        editText.setCursorVisible(false);
        super.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel and back also end here, and without a setResult call the caller receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recreated activity shows its own dialog, so this one goes without finishing it.
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        super.onDestroy();
    }
}
