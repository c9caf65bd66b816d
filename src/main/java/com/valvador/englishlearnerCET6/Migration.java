/*
 * Loads each unit's word file from the assets into the word table, either inserting missing words
 * or rewriting meanings after an upgrade. It also strips out-of-range unit ids from stored logs.
 * The unit list must already be filled in the MainApp passed as context, because readWordFiles
 * walks that list and casts the context to MainApp.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.database.Cursor;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Brings the word table and the log table up to the current version's data.
 */
public class Migration {
	private Context mContext;

	public Migration(Context context) {
		mContext = context;
	}

	/**
	 * Imports every unit's word file; a word already in the table is not inserted again.
	 */
	public void xmlToDB(DBAdapter db) {
		readWordFiles(db, false);
	}

	/**
	 * 升级后（oldVer不为0且低于当前版本）单词取词库文件中的词性和释义，学习统计（得分、标记、对错次数、时间）保留；
	 * 新安装（oldVer为0）和当前版本不做改动。
	 */
	public void updateWord(DBAdapter db, int oldVer) {
		int version = 0;
		try {
			// If this lookup fails, version stays 0 and no update runs.
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oldVer != 0 && oldVer < version)
			readWordFiles(db, true);
	}

	private void readWordFiles(DBAdapter db, boolean update) {
		// All word writes of one import run inside one database transaction.
		db.beginTransaction();
		for (Unit unit : ((MainApp) mContext).getUnitData()) {
			for (HashMap<String, String> word : MainApp.ReadAssetXml(mContext, unit.path + ".xml", "word")) {
				if (update) {
					// Update mode matches by the English word and never inserts.
					db.updateWordTrans(word.get("english"), word.get("type"), word.get("chinese"));
					continue;
				}
				// Checks by the English word, so a word listed in two units is inserted only under
				// the first unit read.
				Cursor c = db.queryWord(word.get("english"));
				if (c.getCount() == 0)
					db.insertWord(word.get("english"), unit.id, word.get("type"), word.get("chinese"));
				c.close();
			}
		}
		db.endTransaction();
	}

	/**
	 * 旧版本写入的单元号不在1..unitCount之内时，从记录中去掉该单元号；正确的记录不变。
	 */
	public void fixLogIssue(DBAdapter db, int oldVer, int unitCount) {
		Cursor c = db.queryLog(null);
		if (c.getCount() > 0) {
			do {
				LearnLog log = new LearnLog(c);
				ArrayList<String> units = new ArrayList<String>();
				for (String unit : log.units) {
					// A unit id that isn't a number makes parseInt throw.
					int id = Integer.parseInt(unit);
					if (id >= 1 && id <= unitCount)
						units.add(unit);
				}
				// Example with unitCount 50: units {"0","3","99"} become {"3"}, and the row is
				// rewritten by its row id from column 0.
				if (units.size() < log.units.length) {
					log.units = units.toArray(new String[units.size()]);
					db.updateLog(log, DBAdapter.KEY_ROWID + "=?", new String[] { c.getString(0) });
				}
			} while (c.moveToNext());
		}
		c.close();
	}
}
