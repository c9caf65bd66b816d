/*
 * Exercises the `english` study activity through its state `l`, its views, and what it writes to
 * the log and word tables. study launches one unit, and answer clicks the correct choice or a
 * neighbour of it. The tests cover a full two-round session, the grade rule in isolation, a review
 * that drops a word, and saving and resuming an unfinished session from the unit picker.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.ui.EnglishCMActivity;
import com.valvador.englishlearnerCET6.ui.FailedWordsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StudyTest extends AppTest {
	/**
	 * The unit goes in twice, as an int array under "name" and as a string array under "id". Two
	 * idle seconds let posted work run before the first answer.
	 */
	private english study(int unit) {
		english study = Robolectric.buildActivity(english.class, new Intent()
				.putExtra("name", new int[] { unit }).putExtra("id", new String[] { "" + unit })).setup().get();
		idleSeconds(2);
		return study;
	}

	private static void answer(english study, boolean right) {
		ListView list = (ListView) study.findViewById(R.id.list);
		// A wrong pick is the next choice with wraparound: with 8 items and the answer at 7 it
		// clicks 0. It always differs from the answer when there are at least two items.
		int position = right ? study.l.intCurrentAnswer : (study.l.intCurrentAnswer + 1) % study.l.listItem.size();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(english study, int id) {
		return ((TextView) study.findViewById(id)).getText().toString();
	}

	@Test
	public void aWholeSessionBringsAWrongWordBackAndLogsTheUnit() {
		startApp();
		english study = study(1);
		assertEquals(8, study.l.listItem.size());
		assertEquals(1, study.l.round);
		String missed = text(study, R.id.english_title);
		// A wrong pick shows "Boo" and reveals the word of the correct choice.
		answer(study, false);
		assertEquals("Boo", text(study, R.id.PerfNotic));
		assertEquals(View.VISIBLE, study.l.listItem.get(study.l.intCurrentAnswer).showWord);
		answer(study, true);
		// Nine right answers in a row never bring the missed word back within round 1. They end
		// with "Marvelous", "9 Combo" and the round interval panel shown.
		for (int i = 0; i < 9; i++) {
			assertFalse(missed.equals(text(study, R.id.english_title)));
			answer(study, true);
		}
		assertEquals("Marvelous", text(study, R.id.PerfNotic));
		assertEquals("9 Combo", text(study, R.id.combo));
		assertEquals(View.VISIBLE, study.findViewById(R.id.round_interval_layout).getVisibility());
		// After two more clicks and two seconds, round 2 starts with the missed word, and one
		// right answer ends the session.
		answer(study, false);
		answer(study, true);
		idleSeconds(2);
		assertEquals(2, study.l.round);
		assertEquals(missed, text(study, R.id.english_title));
		answer(study, true);

		// The result dialog shows S. The log row stores the unit as ",1," with the score and the
		// grade's ordinal. The missed word's columns 7 and 8 both hold 1.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("S", ((TextView) dialog.findViewById(R.id.Symble)).getText().toString());
		Cursor log = db.queryLog(null);
		assertEquals(1, log.getCount());
		assertEquals(",1,", log.getString(1));
		assertEquals(study.l.intScore, log.getInt(2));
		assertEquals(ScoreGrade.S.ordinal(), log.getInt(3));
		log.close();
		Cursor word = db.queryWord(missed);
		assertEquals(1, word.getInt(7));
		assertEquals(1, word.getInt(8));
		word.close();
		assertTrue(app.getUnitData().get(0).isLearned);
		assertFalse(MainApp.CheckUnfinishLog());

		// The negative button opens FailedWordsActivity, with the missed word as the one entry of
		// "data", and then SelectUnit.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleSeconds(0);
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> failed = (ArrayList<HashMap<String, String>>) started(study,
				FailedWordsActivity.class).getSerializableExtra("data");
		assertEquals(1, failed.size());
		assertEquals(missed, failed.get(0).get("english"));
		started(study, SelectUnit.class);
	}

	@Test
	public void gradeRuleAtItsEdges() {
		UnfinishLearnLog l = new UnfinishLearnLog();
		l.intCorrectCount = l.intMarvelous = 20;
		assertEquals(ScoreGrade.BeyoundGod, english.getGrade(l));
		l.intMarvelous = 19;
		l.intPerfect = 1;
		assertEquals(ScoreGrade.God, english.getGrade(l));
		l.intGreat = 1;
		l.intPerfect = 0;
		assertEquals(ScoreGrade.S_Plus, english.getGrade(l));
		l.intCorrectCount = 19;
		l.intBoo = 1;
		assertEquals(ScoreGrade.S, english.getGrade(l));
		l.intCorrectCount = 20;
		assertEquals(ScoreGrade.S_Plus, english.getGrade(l));
		l.intBoo = 20;
		assertEquals(ScoreGrade.C, english.getGrade(l));
		l.intCorrectCount = 1;
		assertEquals(ScoreGrade.F, english.getGrade(l));
	}

	@Test
	public void aReviewLeavesOutKnownWords() {
		// The log is written before startApp, so unit 3 counts as learned and opens as a review.
		// Setting "ambiguous" to mark 8 leaves 9 of its 10 words.
		log(0, ScoreGrade.A, 100, "3");
		startApp();
		Cursor c = db.queryWord("ambiguous");
		com.valvador.englishlearnerCET6.util.WordItem known = new com.valvador.englishlearnerCET6.util.WordItem(c);
		c.close();
		known.mark = 8;
		db.UpdateWord(known);
		english study = study(3);
		assertTrue(study.l.isReview);
		assertEquals(9, study.l.int_AllWordCount);
	}

	@Test
	public void aHalfDoneSessionIsSavedAndResumedFromThePicker() {
		startApp();
		// Two right answers, then back: the session is saved as unfinished and SelectUnit opens.
		english study = study(2);
		answer(study, true);
		answer(study, true);
		String current = text(study, R.id.english_title);
		int score = study.l.intScore;
		study.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(study, SelectUnit.class);
		assertTrue(MainApp.CheckUnfinishLog());

		// A full 40-answer challenge run on unit 1 leaves the saved study session in place.
		english challenge = Robolectric.buildActivity(EnglishCMActivity.class, new Intent()
				.putExtra("name", new int[] { 1 }).putExtra("id", new String[] { "1" })).setup().get();
		idleSeconds(3);
		for (int i = 0; i < 40; i++)
			answer(challenge, true);
		assertTrue(MainApp.CheckUnfinishLog());

		// Building the picker shows the resume dialog. Accepting it reopens `english` on the same
		// word and score at "2/10" with no round interval, and eight more answers finish it. That
		// clears the unfinished flag and leaves two log rows.
		SelectUnit picker = Robolectric.buildActivity(SelectUnit.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
		english resumed = launched(picker, english.class);
		assertEquals(current, text(resumed, R.id.english_title));
		assertEquals(View.GONE, resumed.findViewById(R.id.round_interval_layout).getVisibility());
		assertEquals(score, resumed.l.intScore);
		assertEquals("2/10", text(resumed, R.id.persentage));
		for (int i = 0; i < 8; i++)
			answer(resumed, true);
		assertFalse(MainApp.CheckUnfinishLog());
		assertEquals(2, count(db.queryLog(null)));
	}
}
