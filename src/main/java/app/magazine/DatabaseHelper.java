/*
 * Creates and reads the SQLite file db.sqlite at schema version 1, with an articles table and a
 * meta table. All reads go through one lazily opened cursor over every article sorted by pos:
 * getCount and getArticle call ensureCursor first, and getArticle moves that same cursor, so
 * callers share its position. closeAll closes the cursor and the database and clears the field,
 * and the next read then reopens both.
 */
package app.magazine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Basic database helper consisting of a single cursor used for all operations.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	public Cursor cursor; //!< the only cursor used by all functions within this class

	public static final String TAG = DatabaseHelper.class.getSimpleName();

	public DatabaseHelper(Context context) {
		// A null factory uses the default cursor; onUpgrade runs only once this version number is
		// raised.
		super(context, "db.sqlite", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Database was created");

		// create database tables
		db.execSQL("CREATE TABLE `ARTICLES`(" +
		           "id TEXT PRIMARY KEY, " +
		           "title TEXT, " +
		           "author TEXT, " +
		           "quote TEXT, " +
		           "text TEXT(1500), " +
		           "bgColor TEXT NOT NULL, " +
		           "txtColor TEXT NOT NULL, " +
		           "pos INTEGER NOT NULL, " +
		           "hasImage INTEGER, " +
		           "imageUpdateTimestamp INTEGER, " +
		           "CHECK (hasImage IN (0, 1)));");

		// The UNIQUE pair rejects a second row with the same title and value.
		db.execSQL("CREATE TABLE `META`(" +
		           "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		           "title TEXT NOT NULL, " +
		           "value TEXT NOT NULL, " +
		           "pos INTEGER NOT NULL, " +
		           "UNIQUE(title, value));");

		Log.i(TAG, "Tables were created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; no table is altered.
		Log.i(TAG, "Upgrading from " + oldVersion + " to " + newVersion);
	}

	/**
	 * Closes all cursors and resources associated with this object.
	 */
	public final void closeAll() {
		Log.i(TAG, "Closing Cursor");
		if (cursor != null) cursor.close();
		getReadableDatabase().close();

		cursor = null;
	}

	public final int getCount() {
		ensureCursor();
		return cursor.getCount();
	}

	/**
	 * Gets the article at the position in the database and moves the cursor to it.
	 */
	public final ArticleModel getArticle(int position) {
		ensureCursor();

		// There is no bounds check: moveToPosition returns false outside 0..count-1, and the reads
		// below then throw.
		cursor.moveToPosition(position);

		String id = cursor.getString(cursor.getColumnIndex("id"));
		int idx = cursor.getColumnIndex("title");
		// Only title is tested for NULL explicitly; the other text columns come through getString
		// as returned.
		String title = cursor.isNull(idx) ? null : cursor.getString(idx);
		String author = cursor.getString(cursor.getColumnIndex("author"));
		String quote = cursor.getString(cursor.getColumnIndex("quote"));
		String text = cursor.getString(cursor.getColumnIndex("text"));
		String bgColor = cursor.getString(cursor.getColumnIndex("bgColor"));
		String textColor = cursor.getString(cursor.getColumnIndex("txtColor"));
		int pos = cursor.getInt(cursor.getColumnIndex("pos"));
		// Any stored value other than 1 gives false.
		boolean hasImage = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;

		@Nullable
		Long imageUpdateTimestamp = null;
		int timestampIdx = cursor.getColumnIndex("imageUpdateTimestamp");
		if (!cursor.isNull(timestampIdx)) imageUpdateTimestamp = cursor.getLong(timestampIdx); // may be null

		return new ArticleModel(
				id, title, author, quote, text, bgColor, textColor, pos, hasImage, imageUpdateTimestamp);
	}

	/**
	 * Closes the cursor and the database if they are still open.
	 */
	@Override
	public final void finalize() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			this.getReadableDatabase().close();
		}
	}

	public final void ensureCursor() {
		if (cursor == null) {
			Log.i(TAG, "Initialising cursor");
			// Selects every column so getArticle can look columns up by name; sorting by pos makes
			// cursor index n the nth article in pos order.
			cursor = this.getReadableDatabase().rawQuery("SELECT * FROM `ARTICLES` ORDER BY pos;", null); //NON-NLS
		}
	}
}
