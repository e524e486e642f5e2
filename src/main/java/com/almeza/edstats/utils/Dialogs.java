/*
 * Builds and shows the app's dialogs and short notices: a location picker, a start-and-end year
 * picker, a storage warning that ends the process, a cache reset run in the background, a prompt
 * to go on without a connection, and error toasts. Each method builds its dialog and shows it at
 * once. Choices reach the caller through the listeners and the array that the caller passes in.
 */
package com.almeza.edstats.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.almeza.common.beans.Location;
import com.almeza.common.config.Config;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.R;

import java.util.ArrayList;

public class Dialogs {

	private Dialogs() {
	}

	/**
	 * currentLocation is the index preselected in the list; the listener receives the tapped
	 * index, which matches the order of Config's locations.
	 */
	public static void selectLocation(Context context, int currentLocation, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		Location[] locations = Config.get().getLocations();

		CharSequence[] locTitles = new CharSequence[locations.length];
		for (int i = 0; i < locations.length; i++) {
			locTitles[i] = locations[i].getName();
		}

		adb.setTitle(R.string.menu_location_str).setSingleChoiceItems(locTitles, currentLocation, onClickListener);
		adb.show();
	}

	/**
	 * startEndYears is an in-out pair {start, end} in which 0 means "not set". The spinner
	 * listener writes each choice into it right away, so the positive listener reads the chosen
	 * years from the same array. A Cancel after a change still leaves the new values in it.
	 */
	public static void selectPeriod(Context context, final int[] startEndYears, DialogInterface.OnClickListener positiveClickListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.selectyears, null);
		final ArrayList<Integer> allYearsList = new ArrayList<Integer>();
		// Both spinners offer every year from Config.FIRST_YEAR_IN_DB to Config.LAST_YEAR.
		for (int i = Config.FIRST_YEAR_IN_DB; i <= Config.LAST_YEAR; i++) {
			allYearsList.add(i);
		}

		final Spinner spinner1 = (Spinner) view.findViewById(R.id.spinner_first_year);
		ArrayAdapter<Integer> adapter1 = new ArrayAdapter<Integer>(context , android.R.layout.simple_spinner_item, allYearsList);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		if (startEndYears[0] != 0) {
			spinner1.setSelection(allYearsList.indexOf(startEndYears[0]));
		}

		final Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner_last_year);
		ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(context , android.R.layout.simple_spinner_item, allYearsList);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		if (startEndYears[1] != 0) {
			spinner2.setSelection(allYearsList.indexOf(startEndYears[1]));
		} else {
			// With no end year given, the end spinner starts at the last year.
			spinner2.setSelection(allYearsList.size() - 1);
		}

		AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				if (adapterView == spinner1) {
					startEndYears[0] = allYearsList.get(position);
					// If the chosen start passes the end, the end spinner jumps to the same
					// position. That selection calls this listener again and writes the same year
					// as the end. For example, start 2010 against end 2005 gives end 2010. The
					// end-year branch does the same in reverse.
					if (startEndYears[0] > startEndYears[1] && startEndYears[1] != 0) {
						spinner2.setSelection(position);
					}
				} else {
					startEndYears[1] = allYearsList.get(position);
					if (startEndYears[1] < startEndYears[0] && startEndYears[0] != 0) {
						spinner1.setSelection(position);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};

		spinner1.setOnItemSelectedListener(spinnerListener);
		spinner2.setOnItemSelectedListener(spinnerListener);

		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle(R.string.menu_years).setInverseBackgroundForced(true)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, positiveClickListener);

		adb.show();
	}

	public static void fullStorageWarn(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.full_storage_warn);
		// The dialog cannot be dismissed; its only way out is OK, which ends the whole process.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				System.exit(0);
			}
		});
		builder.show();
	}

	public static void errorDataLoad(Context context) {
		// Only a missing connection is shown to the user; other load failures are only logged.
		if (!RestApiUtils.isConnected()) {
			Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		} else {
			Log.e("DataLoading", "Load data error");
		}
	}

	public static void resetCache(final Activity activity) {
		// The progress dialog is indeterminate and not cancelable, so the user cannot act during
		// the reset.
		final ProgressDialog pd = ProgressDialog.show(activity, activity.getText(R.string.option_reset), null, true, false);

		// Orientation stays locked until onPostExecute, so the activity and dialog held by the
		// task are not replaced by a rotation while it runs.
		ScreenUtils.lockScreenOrientation(activity);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// The cache and footnote reset run off the UI thread.
				DBHelper.resetCache();
				Config.get().resetFootnotes();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the UI thread after the reset: it closes the dialog, restores rotation
				// and confirms.
				pd.dismiss();
				ScreenUtils.unlockScreenOrientation(activity);
				Toast.makeText(activity, R.string.clear_cache_complite, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	/**
	 * Continue runs positiveRunnable; the cancel button only closes the dialog.
	 */
	public static void noInternetAQ(final Context context, final Runnable positiveRunnable) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.no_connection_dialog_message)
				.setNegativeButton(R.string.no_connection_dialog_cancel, null)
				.setPositiveButton(R.string.no_connection_dialog_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						positiveRunnable.run();
					}
				})
				.show();
	}

	public static void error(Context context) {
		// The message text is a fixed literal, not a string resource.
		Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
	}
}
