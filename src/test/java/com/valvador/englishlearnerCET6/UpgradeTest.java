/*
 * Checks the upgrade work that startApp runs over data left in older forms. A stored version below
 * the current one replaces word meanings, keeps learning statistics and deletes the
 * unfinished-session file, while the current version changes nothing. Start also drops log units
 * outside the unit index, moves a serialized learnlogs file into the log table, and migrates a
 * version-4 database.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/** Each test leaves data as an older version would and runs Splash's start over it. */
public class UpgradeTest extends AppTest {
	/**
	 * The unfinished-session file; its mere existence is what the tests create and check.
	 */
	private static File unfinished() {
		return new File(MainApp.STRAPPPATH, "unfinishlog");
	}

	/**
	 * Reads one word row into a WordItem and closes the cursor at once.
	 */
	private WordItem word(String english) {
		Cursor c = db.queryWord(english);
		WordItem word = new WordItem(c);
		c.close();
		return word;
	}

	/** Gives "abandon" an old meaning and some learning statistics. */
	private void leaveOldWord() throws Exception {
		startApp();
		WordItem old = word("abandon");
		old.correct = 3;
		old.mark = 2;
		db.UpdateWord(old);
		db.updateWordTrans("abandon", "n", "旧的释义");
		// An empty file is enough to stand for a saved session.
		unfinished().createNewFile();
	}

	@Test
	public void anUpgradeTakesTheNewMeaningsKeepsTheStatisticsAndDropsTheUnfinishedSession() throws Exception {
		leaveOldWord();
		// Version 18 makes the next start an upgrade: the meaning and type come from the bundled
		// data, correct and mark survive, and version 20 is stored afterwards.
		app.setPrevVersion(app, 18);
		startApp();
		WordItem word = word("abandon");
		assertEquals("放弃；抛弃", word.chinese);
		assertEquals("v", word.type);
		assertEquals(3, word.correct);
		assertEquals(2, word.mark);
		assertFalse(unfinished().exists());
		assertEquals(20, app.getPrevVersion(app));
	}

	@Test
	public void theCurrentVersionChangesNothing() throws Exception {
		leaveOldWord();
		startApp();
		assertEquals("旧的释义", word("abandon").chinese);
		assertTrue(unfinished().exists());
	}

	@Test
	public void logsLoseUnitsOutsideTheIndex() {
		// Only units 1 to 8 survive: "0", "1", "99" becomes ",1,", while "2", "8" stays ",2,8,".
		log(0, ScoreGrade.A, 100, "0", "1", "99");
		log(0, ScoreGrade.B, 100, "2", "8");
		startApp();
		Cursor c = db.queryLog(null);
		assertEquals(",1,", c.getString(1));
		c.moveToNext();
		assertEquals(",2,8,", c.getString(1));
		c.close();
	}

	@Test
	public void theOldLearnlogsFileGoesIntoTheLogTable() throws Exception {
		// The file goes under the host's real /data path. /data is removed afterwards only if this
		// test created it.
		File data = new File("/data");
		boolean hadData = data.exists();
		File file = new File("/data/data/com.valvador.englishlearnerCET6/learnlogs");
		try {
			file.getParentFile().mkdirs();
			LearnLog log = new LearnLog();
			log.units = new String[] { "3" };
			log.grade = ScoreGrade.S_Plus;
			log.score = 420;
			log.date = new Date();
			ArrayList<LearnLog> logs = new ArrayList<LearnLog>();
			logs.add(log);
			// A serialized ArrayList of LearnLog. After start the file is gone, unit 3 (index 2)
			// is learned and its 420 points are the total score.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(logs);
			out.close();

			startApp();
			assertFalse(file.exists());
			assertTrue(app.getUnitData().get(2).isLearned);
			assertEquals(420, MainApp.intTotalScore);
		} finally {
			if (!hadData)
				delete(data);
		}
	}

	@Test
	public void aVersion4DatabaseGetsItsLogTableANewWordTableAndKeepsItsNotes() {
		// The test's handle is closed and the database deleted, so a version-4 schema can be built
		// in its place: a static word table, a note table with one note and one old word.
		db.close();
		app.deleteDatabase("englishlearnerCET6.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("englishlearnerCET6.db"), null);
		old.execSQL("create table static (_id integer primary key autoincrement, word text not null,"
				+ "unit integer not null,type text not null,trans text not null,"
				+ "score integer, mark_star integer, correct integer, wrong integer, time long)");
		old.execSQL("create table note (_id integer primary key, note text not null)");
		old.execSQL("insert into note values (7, 'my note')");
		old.execSQL("insert into static (word, unit, type, trans) values ('abandonment', 1, 'n', '旧词')");
		old.setVersion(4);
		old.close();

		// After start the note survives, the log table exists and is empty, and the word table
		// holds the 80 bundled words without the old row.
		startApp();
		db = new DBAdapter(app).open();
		assertEquals("my note", db.queryNote(7));
		assertEquals(0, count(db.queryLog(null)));
		assertEquals(80, count(db.queryWord("", 0, null)));
	}
}
