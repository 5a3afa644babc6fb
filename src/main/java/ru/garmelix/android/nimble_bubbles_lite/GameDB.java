/*
 * Stores level progress and the sound setting in SQLite. On first creation it builds the levels
 * and settings tables, seeds the sound setting, and inserts one row per level from Levels with
 * only the first one opened. Each public call opens the database in the mode it needs and closes
 * it before returning. mSound caches the sound setting after its first read. mLevels caches the
 * level rows, filled by getLevelData and then updated together with the table by updateLevelRecord
 * and unlockLevel. Cached rows are indexed by level number minus one, in the order the query
 * returns them.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GameDB extends SQLiteOpenHelper {
	private static final String[] ON_CREATE_SQL = {
		"CREATE TABLE levels (id INTEGER PRIMARY KEY, bubbles NUMERIC, bursted NUMERIC, date NUMERIC, number NUMERIC, opened NUMERIC, scores NUMERIC);",
		"CREATE TABLE settings (value TEXT, id INTEGER PRIMARY KEY, name TEXT);",
		"INSERT INTO settings VALUES(1,1,'sound');" // sound setting
	};
	private static final String DB_NAME = "GameDB.db";
	private static final int DB_VERSION = 1;
	
	private SQLiteDatabase mDb = null;
	/**
	 * -1 means the setting has not been read yet.
	 */
	private int mSound = -1;
	private ContentValues[] mLevels = null; // Levels cache
	Context mContext;
	
	public GameDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("Game DB", "onCreate() called");
		
		ContentValues[] levels = getLevelsData();
		
		for (String sql : ON_CREATE_SQL) {
			db.execSQL(sql);
		}
		
		for (ContentValues val : levels) {
			db.insert("levels", null, val);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	private ContentValues[] getLevelsData() {
		Level[] levels = new Levels(mContext).getAll();
		ContentValues[] values = new ContentValues[levels.length];
		
		for (int i = 0; i < levels.length; i++) {
			values[i] = new ContentValues();
			values[i].put("number", levels[i].getNumber());
			// Only the first level starts opened.
			values[i].put("opened", (i == 0) ? 1 : 0);
			values[i].put("bubbles", levels[i].getBubbles());
			values[i].put("bursted", 0);
			values[i].put("scores", 0);
			values[i].put("date", 0);
		}
		// Level objects are needed only for their numbers and bubble counts, so their bitmaps are
		// freed here.
		for (int i = 0; i < levels.length; i++) {
			levels[i].recycleBitmaps();
		}
		return values;
	}
	
	public ContentValues[] getLevelsFromDB() {
		openDBWrite();
		Cursor cursor = mDb.query("levels", new String[]{"opened", "bubbles", "bursted", "scores", "date"}, null, null, null, null, null);
		
		// The array is sized by row count and filled in cursor order. No number column is read, so
		// position is the only link to the level.
		ContentValues[] values = new ContentValues[cursor.getCount()];
		
		for (int i = 0; cursor.moveToNext(); i++) {
			values[i] = new ContentValues();
			values[i].put("opened", cursor.getInt(cursor.getColumnIndex("opened")));
			values[i].put("bubbles", cursor.getInt(cursor.getColumnIndex("bubbles")));
			values[i].put("bursted", cursor.getInt(cursor.getColumnIndex("bursted")));
			values[i].put("scores", cursor.getInt(cursor.getColumnIndex("scores")));
			values[i].put("date", cursor.getLong(cursor.getColumnIndex("date")));
		}
		
		cursor.close();
		closeDB();
		return values;
	}
	
	public int getSoundStatus() {
		Log.d("Game DB", "getSoundStatus() called");
		// The table is read once. Later setSoundStatus calls change the table but not this cached
		// value.
		if (mSound < 0) {
			mSound = getSoundStatusFromDB();
		}
		return mSound;
	}
	
	private int getSoundStatusFromDB() {
		Log.d("Game DB", "getSoundStatusFromDB() called");
		openDBRead();
		Cursor result = mDb.query("settings", new String[]{"value"}, "id=1", null, null, null, null);
		// Relies on the settings row with id 1 seeded in onCreate.
		result.moveToFirst();
		int res = result.getInt(0);
		result.close();
		closeDB();
		return res;
	}
	
	public boolean setSoundStatus(int status) {
		Log.d("Game DB", "setSoundStatus() called");
		openDBWrite();
		ContentValues val = new ContentValues();
		val.put("value", status);
		
		int res = mDb.update("settings", val, "id=1", null);
		closeDB();
		// Returns true when at least one row was changed.
		return res > 0;
	}
	
	public ContentValues getLevelData(int level) {
		// Loads the cache once. Level is 1-based, so level 3 reads index 2.
		if (mLevels == null || mLevels.length <= 0) mLevels = getLevelsFromDB();
		return mLevels[level - 1];
	}
	
	public int getLastOpenedLevel() {
		openDBRead();
		Cursor result = mDb.query("levels", new String[]{"number", "opened"}, null, null, null, null, null);
		int last = 0;
		while (result.moveToNext()) {
			// Stops at the first closed row. With opened flags 1, 1, 0, 1 the result is the second
			// row's number, and 0 when the first row is closed or the table is empty.
			if (result.getInt(result.getColumnIndex("opened")) <= 0) break;
			last = result.getInt(result.getColumnIndex("number"));
		}
		result.close();
		closeDB();
		return last;
	}
	
	public int getHighscore(int level) {
		return getLevelData(level).getAsInteger("scores");
	}
	
	public int getMaxscore() {
		int score = 0;
		// Reads the table rather than the cache and sums the best score of every level.
		ContentValues[] val = getLevelsFromDB();
		for (int i = 0; i < val.length; i++) {
			score += val[i].getAsInteger("scores");
		}
		return score;
	}
	
	public boolean updateLevelRecord(int level, int bursted, int score) {
		Log.d("Game DB", "updateLevelRecord() called");
		// Writes only when the new score is at least the stored best. A lower score returns true
		// without writing. The getLevelData call here also ensures mLevels is loaded for the cache
		// update below.
		if (getLevelData(level).getAsInteger("scores") <= score) {
			openDBWrite();
			ContentValues val = new ContentValues();
			val.put("bursted", bursted);
			val.put("scores", score);
			
			// The row is matched by its number column, while the cache is matched by array
			// position.
			int res = mDb.update("levels", val, "number=" + level, null);
			mLevels[level - 1].put("bursted", bursted);
			mLevels[level - 1].put("scores", score);
			
			closeDB();
			return res > 0;
		} else {
			return true;
		}
	}
	
	/**
	 * mLevels must already be loaded through getLevelData; the cached row is opened too. A level
	 * past the last one returns true without writing.
	 */
	public boolean unlockLevel(int level) {
		if (level <= mLevels.length) {
			Log.d("Game DB", "unlockLevel called");
			openDBWrite();
			ContentValues val = new ContentValues();
			val.put("opened", 1);
			
			int res = mDb.update("levels", val, "number=" + level, null);
			mLevels[level - 1].put("opened", 1);
			closeDB();
			return res > 0;			
		} else {
			return true;
		}
	}
	
	private void openDBWrite() {
		// An open writable handle is reused. A read-only handle is closed and replaced.
		if (mDb != null && mDb.isOpen()) {
			if (mDb.isReadOnly()) {
				closeDB();
				mDb = this.getWritableDatabase();				
			}
		} else {
			mDb = this.getWritableDatabase();
		}
	}
	
	private void openDBRead() {
		// An open writable handle is closed and a readable one is requested in its place.
		if (mDb != null && mDb.isOpen()) {
			if (!mDb.isReadOnly()) {
				closeDB();
				mDb = this.getReadableDatabase();
			}
		} else {
			mDb = this.getReadableDatabase();
		}
	}
	
	private void closeDB() {
		// mDb must be non-null, which holds because every caller opens the database first.
		if (mDb.isOpen()) {
			mDb.close();
		}
	}
}
