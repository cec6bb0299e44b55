/*
 * Exposes one SQLite table through a content provider, matching the collection uri and single-row
 * uris of the form collection/id. Insert is allowed only on the collection and fills in default
 * status, visibility and confirmation. query, update and delete accept either form; for a row uri
 * they prepend an id condition to the caller's selection and its argument to the caller's
 * arguments. Inserts notify on the new row uri, and updates and deletes that touch at least one
 * row notify on the uri given.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the share table (BluetoothShare.CONTENT_URI) from the app's own SQLite database.
 */
public class BluetoothFtpProvider extends ContentProvider {
	private static final String DB_NAME = "btftp.db";
	/**
	 * Raising this version makes onUpgrade drop the table, discarding every row.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "btftp";

	/**
	 * Codes returned by sURIMatcher; the '#' in the row pattern matches only a numeric id segment.
	 */
	private static final int SHARES = 1;
	private static final int SHARES_ID = 2;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(BluetoothShare.AUTHORITY, "btftp", SHARES);
		sURIMatcher.addURI(BluetoothShare.AUTHORITY, "btftp/#", SHARES_ID);
	}

	/**
	 * Created in onCreate; the database file itself is opened on the first get*Database call.
	 */
	private SQLiteOpenHelper mOpenHelper = null;

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DB_TABLE + "("
					+ BluetoothShare._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ BluetoothShare.URI + " TEXT,"
					+ BluetoothShare.MIMETYPE + " TEXT,"
					+ BluetoothShare.DESTINATION + " TEXT,"
					+ BluetoothShare.TIMESTAMP + " INTEGER,"
					+ BluetoothShare.USER_CONFIRMATION + " INTEGER,"
					+ BluetoothShare.STATUS + " INTEGER,"
					+ BluetoothShare.VISIBILITY + " INTEGER,"
					+ BluetoothShare.TOTAL_BYTES + " INTEGER,"
					+ BluetoothShare.CURRENT_BYTES + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates rather than migrating, so no rows survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// No database work here; the open is deferred to the first call that needs it.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SHARES:
			return "vnd.android.cursor.dir/btftp";
		case SHARES_ID:
			return "vnd.android.cursor.item/btftp";
		default:
			return null;
		}
	}

	/**
	 * A new row waits as pending and visible; every row here is outbound, so it is confirmed
	 * unless the caller says otherwise.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURIMatcher.match(uri) != SHARES) {
			return null;
		}
		// Working on a copy leaves the caller's ContentValues untouched while the defaults are
		// added.
		ContentValues filteredValues = new ContentValues(values);
		if (!filteredValues.containsKey(BluetoothShare.STATUS)) {
			filteredValues.put(BluetoothShare.STATUS, BluetoothShare.STATUS_PENDING);
		}
		if (!filteredValues.containsKey(BluetoothShare.VISIBILITY)) {
			filteredValues.put(BluetoothShare.VISIBILITY, BluetoothShare.VISIBILITY_VISIBLE);
		}
		if (!filteredValues.containsKey(BluetoothShare.USER_CONFIRMATION)) {
			filteredValues.put(BluetoothShare.USER_CONFIRMATION, BluetoothShare.USER_CONFIRMATION_AUTO_CONFIRMED);
		}
		long rowID = mOpenHelper.getWritableDatabase().insert(DB_TABLE, null, filteredValues);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the caller as a null uri.
		if (rowID == -1) {
			return null;
		}
		Uri ret = ContentUris.withAppendedId(BluetoothShare.CONTENT_URI, rowID);
		// Notifies on the new row uri; observers registered on the collection with descendants
		// also receive it.
		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = sURIMatcher.match(uri);
		// An unmatched uri yields null rather than an exception.
		if (match == UriMatcher.NO_MATCH) {
			return null;
		}
		return mOpenHelper.getReadableDatabase().query(DB_TABLE, projection,
				getWhere(match, selection), getWhereArgs(match, uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			return 0;
		}
		int count = mOpenHelper.getWritableDatabase().update(DB_TABLE, values,
				getWhere(match, selection), getWhereArgs(match, uri, selectionArgs));
		// No notification when nothing matched.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			return 0;
		}
		int count = mOpenHelper.getWritableDatabase().delete(DB_TABLE,
				getWhere(match, selection), getWhereArgs(match, uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	// 行指定のuriは_idの条件を先頭に付ける
	private static String getWhere(int match, String selection) {
		if (match != SHARES_ID) {
			return selection;
		}
		// Example: row uri .../btftp/5 with selection 'status = ?' becomes '_id = ? AND (status =
		// ?)'; the parentheses keep an OR inside the selection from escaping the id test.
		if (TextUtils.isEmpty(selection)) {
			return BluetoothShare._ID + " = ?";
		}
		return BluetoothShare._ID + " = ? AND (" + selection + ")";
	}

	private static String[] getWhereArgs(int match, Uri uri, String[] selectionArgs) {
		if (match != SHARES_ID) {
			return selectionArgs;
		}
		// The id takes the first slot to match the leading placeholder; with the example above and
		// args ['190'] the result is ['5', '190'].
		int count = (selectionArgs == null) ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// The matcher already required a numeric last segment, which is the row id.
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < count; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}
}
