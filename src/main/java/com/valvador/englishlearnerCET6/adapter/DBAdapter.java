/*
 * Stores the app's words, notes, study logs and downloaded web translations in SQLite through two
 * SQLiteOpenHelper instances. One helper is for the main database; the other is for web
 * translations, and it is a separate file on external storage when getWebDB finds one, or
 * otherwise the main helper itself. Callers construct the adapter, call open() before any other
 * method, and call close() when done, since db and dbDetail stay null until open(). Query methods
 * build selection strings and return cursors already moved to the first row, and closing those
 * cursors is left to the caller.
 */
package com.valvador.englishlearnerCET6.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvador.englishlearnerCET6.LearnLog;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.io.File;

public class DBAdapter {
	private static final String DATABASE_NAME = "englishlearnerCET6.db";
	/**
	 * Raising this makes DatabaseHelper.onUpgrade run on existing databases; its branches compare
	 * the old version against 3, 4 and 6.
	 */
	private static final int DATABASE_VERSION = 7;

	private static final String DATABASE_WEB_NAME = "webtrans.db";
	private static final int DATABASE_WEB_VERSION = 5;
	private static final String TAG = "DBAdapter";

	/**
	 * Word table: score, mark_star, correct, wrong and time are nullable and stay null until
	 * UpdateWord writes them for a row.
	 */
	private static final String DATABASE_TABLE_STATIC = "static";
	private static final String DATABASE_CREATE_STATIC = " create table if not exists "
			+ DATABASE_TABLE_STATIC
			+ " (_id integer primary key autoincrement, word text not null,"
			+ "unit integer not null,type text not null,trans text not null,"
			+ "score integer, mark_star integer, correct integer,"
			+ "wrong integer, time long );";

	private static final String DATABASE_TABLE_NOTE = "note";
	/**
	 * _id here is not autoincrement; insertNote supplies it, so each note is keyed by an id the
	 * caller picks.
	 */
	private static final String DATABASE_CREATE_NOTE = " create table if not exists "
			+ DATABASE_TABLE_NOTE
			+ " (_id integer primary key, note text not null);";

	private static final String DATABASE_TABLE_WEB_TRANS = "word_detail";
	private static final String DATABASE_CREATE_WEB_TRANS = " create table if not exists "
			+ DATABASE_TABLE_WEB_TRANS
			+ " (_id integer primary key autoincrement, word text not null,"
			+ "web_trans blob);";

	private static final String DATABASE_TABLE_LOG = "log";
	/**
	 * The grade column receives the enum ordinal from insertLog and updateLog, so reordering that
	 * enum changes how stored logs read back.
	 */
	private static final String DATABASE_CREATE_LOG = " create table if not exists "
			+ DATABASE_TABLE_LOG
			+ " (_id integer primary key, unit text not null,"
			+ " score integer not null,"
			+ " grade text not null,"
			+ " start_date long,"
			+ " duration long,"
			+ " max_combo integer,"
			+ " marvelous integer,"
			+ "perfect integer," + "great integer," + "good integer," + "ok integer," + "boo integer" + ");";

	public static final String KEY_WORD = "word";
	public static final String KEY_TRANS = "trans";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NOTE = "note";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_TYPE = "type";
	public static final String KEY_SCORE = "score";
	public static final String KEY_CORRECT = "correct";
	public static final String KEY_WRONG = "wrong";
	public static final String KEY_TIME = "time";
	public static final String KEY_MARK_STAR = "mark_star";
	public static final String KEY_WEB_TRANS = "web_trans";

	// DB log
	public static final String KEY_LOG_UNIT = "unit";
	public static final String KEY_LOG_SCORE = "score";
	public static final String KEY_LOG_GRADE = "grade";
	public static final String KEY_LOG_START_DATE= "start_date";
	public static final String KEY_LOG_DURATION = "duration";
	public static final String KEY_LOG_MAX_COMBO = "max_combo";
	public static final String KEY_LOG_MARVELOUS = "marvelous";
	public static final String KEY_LOG_PERFECT = "perfect";
	public static final String KEY_LOG_GREAT = "great";
	public static final String KEY_LOG_GOOD = "good";
	public static final String KEY_LOG_OK = "ok";
	public static final String KEY_LOG_BOO = "boo";

	private final Context mContext;

	/**
	 * dbDetail is the same object as db when both helpers are the same instance; see open().
	 */
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	private SQLiteDatabase dbDetail;
	private DatabaseHelper DBHelperDetail;

	/**
	 * 获取外部存储卡中专门的web trans数据库文件
	 * 
	 * @return 数据库文件名，不存在数据库则返回空
	 */
	private String getWebDB() {
		File file_sd, file_sdExt;
		file_sd = new File("/sdcard/dtwords/" + DATABASE_WEB_NAME);
		file_sdExt = new File("/sdcard-ext/dtwords/" + DATABASE_WEB_NAME);
		// The sdcard-ext path is checked first, so it wins when both files exist.
		if (file_sdExt.exists()) {
			return "/sdcard-ext/dtwords/" + DATABASE_WEB_NAME;
		} else if (file_sd.exists()) {
			return "/sdcard/dtwords/" + DATABASE_WEB_NAME;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param context
	 *            to get context
	 */
	public DBAdapter(Context context) {
		// Keeping the application context means the adapter holds no reference to the caller's
		// Activity.
		mContext = context.getApplicationContext();
		DBHelper = new DatabaseHelper(mContext);

		String webDB = getWebDB();
		// With no external file, web translations share the main helper and go into the main
		// database's word_detail table, which onCreate also creates.
		if (webDB == null) {
			DBHelperDetail = DBHelper;
		} else {
			DBHelperDetail = new DatabaseHelper(mContext, webDB,
					DATABASE_WEB_VERSION);
		}
	}

	/**
	 * 
	 * @param context
	 *            to get context
	 * @param webDB
	 *            database name to store web translation
	 */
	public DBAdapter(Context context, String webDB) {
		mContext = context.getApplicationContext();
		DBHelper = new DatabaseHelper(mContext);
		// Here a separate helper is always used for the given name, opened at the web database
		// version.
		DBHelperDetail = new DatabaseHelper(mContext, webDB,
				DATABASE_WEB_VERSION);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// The identity check opens a shared helper once, and then both fields point at the same
		// database.
		if (DBHelper == DBHelperDetail) {
			dbDetail = db;
		} else {
			dbDetail = DBHelperDetail.getWritableDatabase();
		}
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
		DBHelperDetail.close();
	}

	public boolean isOpen() {
		// Requires open() to have run, because both fields are null before that.
		return (db.isOpen() && dbDetail.isOpen());
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void endTransaction() {
		// Every call marks the transaction successful, so all writes to db since beginTransaction
		// commit; dbDetail is not part of the transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Wraps every element in the separator: for example, {"3","5"} with "," gives ",3,5,". A null
	 * or empty array adds nothing.
	 */
	public String ArrayToString(String[] array, String seprator) {
		String ret = "";
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				ret += seprator;
				ret += array[i];
			}
			ret += seprator;
		}

		return ret;
	}

	// doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public long insertLog(LearnLog log) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOG_UNIT, ArrayToString(log.units, ","));
		initialValues.put(KEY_LOG_SCORE, log.score);
		// The grade is stored as its ordinal, and the date as epoch milliseconds from getTime().
		initialValues.put(KEY_LOG_GRADE, log.grade.ordinal());
		initialValues.put(KEY_LOG_START_DATE, log.date.getTime());
		initialValues.put(KEY_LOG_DURATION, log.duration);
		initialValues.put(KEY_LOG_MAX_COMBO, log.max_combo);
		initialValues.put(KEY_LOG_MARVELOUS, log.marvelous);
		initialValues.put(KEY_LOG_PERFECT, log.perfect);
		initialValues.put(KEY_LOG_GREAT, log.great);
		initialValues.put(KEY_LOG_GOOD, log.good);
		initialValues.put(KEY_LOG_OK, log.ok);
		initialValues.put(KEY_LOG_BOO, log.boo);
		
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_LOG, null, initialValues);
	}

	public long updateLog(LearnLog log, String whereCause, String whereArgs[]) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOG_UNIT, ArrayToString(log.units, ","));
		initialValues.put(KEY_LOG_SCORE, log.score);
		initialValues.put(KEY_LOG_GRADE, log.grade.ordinal());
		initialValues.put(KEY_LOG_START_DATE, log.date.getTime());
		initialValues.put(KEY_LOG_DURATION, log.duration);
		initialValues.put(KEY_LOG_MAX_COMBO, log.max_combo);
		initialValues.put(KEY_LOG_MARVELOUS, log.marvelous);
		initialValues.put(KEY_LOG_PERFECT, log.perfect);
		initialValues.put(KEY_LOG_GREAT, log.great);
		initialValues.put(KEY_LOG_GOOD, log.good);
		initialValues.put(KEY_LOG_OK, log.ok);
		initialValues.put(KEY_LOG_BOO, log.boo);
		
		// whereArgs fill the ? placeholders in whereCause, and the return value is the number of
		// rows changed.
		return db.update(DATABASE_TABLE_LOG, initialValues, whereCause, whereArgs);
	}

	public Cursor queryLog(String where) {
		Cursor mCursor = db.query(false, DATABASE_TABLE_LOG, new String[] {
				KEY_ROWID, KEY_LOG_UNIT, KEY_LOG_SCORE, KEY_LOG_GRADE, KEY_LOG_START_DATE,
				KEY_LOG_DURATION, KEY_LOG_MAX_COMBO, KEY_LOG_MARVELOUS, 
				KEY_LOG_PERFECT, KEY_LOG_GREAT, KEY_LOG_GOOD, KEY_LOG_OK,
				KEY_LOG_BOO }, 
				where, null, null, null,
				null, null);
		// Moving to the first row lets callers read at once; with no match, moveToFirst returns
		// false and the empty cursor is still returned.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public long insertNote(int rowId, String note) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, rowId);
		initialValues.put(KEY_NOTE, note);
		// Because _id is the primary key, inserting an id that already has a note fails and
		// returns -1, so existing notes go through updateNote.
		return db.insert(DATABASE_TABLE_NOTE, null, initialValues);
	}

	public long updateNote(int rowId, String note) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTE, note);
		return db.update(DATABASE_TABLE_NOTE, args, KEY_ROWID + "=" + rowId,
				null);
	}

	public long deleteNote(int rowId) {
		return db.delete(DATABASE_TABLE_NOTE, KEY_ROWID + "=" + rowId, null);
	}

	public String queryNote(int rowId) {
		String ret;
		Cursor mCursor = db.query(false, DATABASE_TABLE_NOTE, new String[] {
				KEY_ROWID, KEY_NOTE }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);
		// Reads column 1, the note text, and returns null when there is no row. The cursor is
		// closed in both branches because it never leaves this method.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			ret = mCursor.getString(1);
			mCursor.close();
		} else {
			ret = null;
			if (mCursor != null)
				mCursor.close();
		}

		return ret;
	}

	public long clearWord() {
		return db.delete(DATABASE_TABLE_STATIC, null, null);
	}

	public long clearWord(int nUnit) {
		return db.delete(DATABASE_TABLE_STATIC, KEY_UNIT + " = " + nUnit, null);
	}

	public long insertWord(String english, int nUnit, String type,
			String chinese) {
		ContentValues initialWordValues = new ContentValues();
		initialWordValues.put(KEY_WORD, english);
		initialWordValues.put(KEY_UNIT, nUnit);
		initialWordValues.put(KEY_TYPE, type);
		initialWordValues.put(KEY_TRANS, chinese);

		// The learning-statistics columns are left null here.
		return db.insert(DATABASE_TABLE_STATIC, null, initialWordValues);
	}

	public long UpdateWord(WordItem wi) {
		ContentValues args = new ContentValues();
		args.put(KEY_SCORE, wi.score);
		args.put(KEY_MARK_STAR, wi.mark);
		args.put(KEY_CORRECT, wi.correct);
		args.put(KEY_WRONG, wi.wrong);
		args.put(KEY_TIME, wi.time);

		// Overwrites all five statistics of the single row with wi.rowId.
		return db.update(DATABASE_TABLE_STATIC, args, KEY_ROWID + "="
				+ wi.rowId, null);
	}

	/**
	 * Sets the part of speech and meaning of a word, keeping its learning statistics.
	 */
	public long updateWordTrans(String english, String type, String chinese) {
		ContentValues args = new ContentValues();
		args.put(KEY_TYPE, type);
		args.put(KEY_TRANS, chinese);
		// Matches on the word with a bound argument, so every row with that word, in any unit, is
		// updated.
		return db.update(DATABASE_TABLE_STATIC, args, KEY_WORD + "=?", new String[] { english });
	}

	public Cursor queryWord(String select, String groupBy, int limit, String order) {
		// A limit of zero or less adds no LIMIT clause; groupBy and order are passed straight to
		// the query.
		Cursor mCursor = db.query(false, DATABASE_TABLE_STATIC, new String[] {
				KEY_ROWID, KEY_WORD, KEY_UNIT, KEY_TYPE, KEY_TRANS, KEY_SCORE,
				KEY_MARK_STAR, KEY_CORRECT, KEY_WRONG, KEY_TIME }, select,
				null, groupBy, null, order, limit > 0 ? limit + "" : null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor queryWord(String english) {
		// Exact match on the word, capped at one row.
		String select = "(" + KEY_WORD + " = '" + escapeSql(english) + "')";
		return queryWord(select, null, 1, null);
	}

	public Cursor queryWord(String key, int limit, String order) {
		return queryWord(key, -1, limit, order);
	}

	public Cursor queryWord(String key, int mark, int limit, String order) {
		// A prefix match on the English word or a substring match on the translation; for example,
		// key "ab" finds "able" and any meaning containing "ab".
		String select = "(" + KEY_WORD + " like '" + escapeSql(key) + "%') or (" + KEY_TRANS
				+ " like '%" + escapeSql(key) + "%')";
		// mark is a bit mask, and a row passes when mark_star shares any of its bits: for example,
		// mark 3 keeps stars 1, 2 or 3. A null mark_star fails the test.
		if (mark > 0) {
			select = "(" + select + ") and (" + KEY_MARK_STAR + " & " + mark
					+ ")";
		}

		return queryWord(select, null, limit, order);
	}

	public Cursor queryWord(String key, int mark, int limit, String order,
			int[] unit) {
		String select = "(" + KEY_WORD + " like '" + escapeSql(key) + "%') or (" + KEY_TRANS
				+ " like '%" + escapeSql(key) + "%')";
		if (mark > 0) {
			select = "(" + select + ") and (" + KEY_MARK_STAR + " & " + mark
					+ ")";
		}
		// unit must hold at least one element because unit[0] is read directly; {3, 5} adds (unit
		// = '3' or unit = '5').
		if (unit != null) {
			String selectUnit = KEY_UNIT + " = '" + unit[0] + "'";
			for (int i = 1; i < unit.length; i++) {
				selectUnit += " or " + KEY_UNIT + " = '" + unit[i] + "'";
			}
			select = "(" + select + ") and (" + selectUnit + ")";
		}

		return queryWord(select, null, limit, order);
	}

	public Cursor queryWordByUnit(int[] unit) {
		return queryWordByUnit(unit, false);
	}
	
	public Cursor queryWordByUnit(int[] unit, boolean noKnew) {
		String select = KEY_UNIT + " = '" + unit[0] + "'";
		for (int i = 1; i < unit.length; i++) {
			select += " or " + KEY_UNIT + " = '" + unit[i] + "'";
		}
		// In SQL, NOT binds looser than &, so this keeps rows whose mark_star lacks the bit, as
		// well as rows never marked.
		if (noKnew) {
			// 8 is the "knew" bit of mark_star
			select = "(" + select + ") and ((" + KEY_MARK_STAR + " is null) or (" + "not " + KEY_MARK_STAR + " & " 
					+ 8 + "))";
		}

		return queryWord(select, null, 0, null);
	}
	public Cursor queryWordByMark() {
		// Any row with a positive mark_star, meaning at least one mark bit is set.
		String select = KEY_MARK_STAR + " > 0";

		return queryWord(select, null, 0, null);
	}

	public Cursor queryAutoCompleteSuggestion(String str, int limit) {
		// A prefix match on the word only; translations are not searched.
		String selection = KEY_WORD + " like '" + escapeSql(str) + "%'";
		return queryWord(selection, null, limit, null);
	}
	
	public long insertWebTrans(String key, byte[] value) {
		ContentValues args = new ContentValues();
		args.put(KEY_WORD, key);
		args.put(KEY_WEB_TRANS, value);

		// Writes to dbDetail, which is either the external web database or the main one, depending
		// on the constructor.
		return dbDetail.insert(DATABASE_TABLE_WEB_TRANS, null, args);
	}
	
	public Cursor getWebTrans(String key) throws SQLException {
		// Exact match on the word; the cursor is returned at its first row, and is empty when
		// nothing is stored.
		Cursor mCursor = dbDetail.query(false, DATABASE_TABLE_WEB_TRANS,
				new String[] { KEY_ROWID, KEY_WORD, KEY_WEB_TRANS }, KEY_WORD + "='" + escapeSql(key) + "'", null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Opens either the main database at DATABASE_VERSION or a named one at the version passed in;
	 * both share the same onCreate and onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		DatabaseHelper(Context context, String dbName, int dbVersion) {
			super(context, dbName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table is created in every database this helper opens, including the web file.
			// "if not exists" lets onUpgrade call this again without errors on existing tables,
			// and failures are printed rather than rethrown.
			try {
				db.execSQL(DATABASE_CREATE_STATIC);
				db.execSQL(DATABASE_CREATE_WEB_TRANS);
				db.execSQL(DATABASE_CREATE_NOTE);
				db.execSQL(DATABASE_CREATE_LOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			try {
				// Trace for oldVersion 3: both steps run, and then, because 3 is at most 6, static
				// is dropped again and onCreate rebuilds it, while note and log keep their rows.
				// From 5 or 6, no step runs and the same drop and rebuild follow; from 7 upward,
				// only onCreate runs.
				boolean bUpdated = false;

				// upgrade from 3 to 4
				if(oldVersion <= 3 && newVersion >= 4) {
					updateVersion3to4(db);
					bUpdated = true;
				}
				
				// upgrade from 4 to 5
				if (oldVersion <= 4 && newVersion >= 5) {
					updateVersion4to5(db);
					bUpdated = true;
				}
				
				// no step applied, or a version before 7: drop the static table of old versions and
				// recreate the tables
				if(!bUpdated || oldVersion <= 6) {
					if(oldVersion <= 6) {
						db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STATIC);
					}
					onCreate(db);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * The static table recreated here is dropped again by onUpgrade, since any old version
		 * that reaches this step is below 7.
		 */
		private void updateVersion3to4(SQLiteDatabase db) {
			// drop static to create a new static
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STATIC);
			// create note
			db.execSQL(DATABASE_CREATE_NOTE);
			// recreate static
			db.execSQL(DATABASE_CREATE_STATIC);
		}
		
		private void updateVersion4to5(SQLiteDatabase db) {
			// create log table
			db.execSQL(DATABASE_CREATE_LOG);
		}
	}

}
