/*
 * Copies a prebuilt SQLite database from assets into the app's database path and keeps one
 * read-write connection open through a static singleton. A version number in the default shared
 * preferences decides whether the existing copy is kept. On a mismatch the file is deleted and
 * copied again, and if a nonzero version was stored, DATABASE_WAS_UPDATED is raised so
 * CustomQueryManager prunes saved queries. init must precede getDatabase, getDataBaseSize and
 * resetCache.
 */
package com.almeza.common.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.almeza.common.WBInitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBHelper {

	private Context context;
	/**
	 * Set only by the constructor, and only when a stored nonzero version differs from
	 * REVERSIBLE_VERSION; it is never cleared afterwards.
	 */
	public static boolean DATABASE_WAS_UPDATED;

	private static final String STORE_VERSION = "version_key";
	private final SharedPreferences prefs;
	private static DBHelper sDBHelper;
	private SQLiteDatabase currentDatabase = null;
	private static final String DB_PATH_IN_ASSETS = "db/database.db";

	/**
	 * Version of the bundled database; a stored version that differs triggers a fresh copy.
	 */
	private static final int REVERSIBLE_VERSION = 50;

	public static void init(Context context) throws WBInitException {
		if (sDBHelper == null) {
			sDBHelper = new DBHelper(context.getApplicationContext());
		}
	}

	public static SQLiteDatabase getDatabase() {
		if (sDBHelper == null)
			throw new IllegalStateException("You must call init(...) from your Application class before.");

		return sDBHelper.getCurrentDatabase();
	}

	public static long getDataBaseSize() {
		return sDBHelper.getDBFile().length();
	}

	public static void resetCache() {

		try {
			sDBHelper.createDatabase();
		} catch (WBInitException e) {
			e.printStackTrace();
		}
	}

	private DBHelper(Context context) throws WBInitException {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		int oldVersion = prefs.getInt(STORE_VERSION, 0);
		// Example: a stored 49 raises the flag, deletes the file and copies it again. A stored 0
		// on a fresh install deletes without raising the flag.
		if (oldVersion != REVERSIBLE_VERSION) {

			if (oldVersion != 0) {// Was it not the first installation?
				DATABASE_WAS_UPDATED = true;
			}

			getDBFile().delete();
		}

		boolean isNeedCreate = !getDBFile().exists();
		if (isNeedCreate) {
			createDatabase();
		} else {

			try {
				// Opening an existing copy that fails is reported as WBInitException
				// EMPTY_PATH_ON_OPEN_DB.
				currentDatabase = SQLiteDatabase.openDatabase(getDBFile().getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				e.printStackTrace();
				throw new WBInitException(WBInitException.WereWasError.EMPTY_PATH_ON_OPEN_DB);
			}
		}
	}

	private File getDBFile() {
		return context.getDatabasePath("database.db");
	}

	private void createDatabase() throws WBInitException {
		try {
			File dbFile = getDBFile();
			InputStream is = context.getAssets().open(DB_PATH_IN_ASSETS);
			dbFile.getParentFile().mkdirs();
			// A reset writes over the open database: its connection is closed first.
			if (currentDatabase != null)
				currentDatabase.close();

			FileOutputStream fos = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
			is.close();
			fos.close();
			// The version is saved only after the full copy. If the copy fails after a version
			// mismatch, the old version stays stored, so the next start deletes the file and
			// copies again.
			prefs.edit().putInt(STORE_VERSION, REVERSIBLE_VERSION).apply();

			// Any failure in copying or opening becomes WBInitException COPY_BINARY_FILE, which
			// resetCache only prints.
			currentDatabase = SQLiteDatabase.openDatabase(getDBFile().getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.e("WB Application", "createDatabase error", e);
			throw new WBInitException(WBInitException.WereWasError.COPY_BINARY_FILE);
		}
	}

	private SQLiteDatabase getCurrentDatabase() {
		return currentDatabase;
	}
}
