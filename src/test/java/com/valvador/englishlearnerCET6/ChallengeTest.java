/*
 * Tests challenge mode: its unit picker with stars and locks, the mix of units a challenge loads,
 * and a full challenge from round ordering to the log it writes. Unit cells are found on the
 * picker's first page as a 4-column grid. Each picker gets one second of looper time after
 * opening, so that work it posts with a delay has run before anything is checked.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.adapter.ChallengeModeUnitAdapter;
import com.valvador.englishlearnerCET6.ui.EnglishCMActivity;
import com.valvador.englishlearnerCET6.ui.SelectUnitCMActivity;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChallengeTest extends AppTest {
	private SelectUnitCMActivity openPicker() {
		SelectUnitCMActivity picker = Robolectric.buildActivity(SelectUnitCMActivity.class).setup().get();
		idleSeconds(1);
		return picker;
	}

	private static float stars(SelectUnit picker, int position) {
		return ((RatingBar) cell(picker, 0, position, 4).findViewById(R.id.ratingBar1)).getRating();
	}

	private static int lock(SelectUnit picker, int position) {
		return cell(picker, 0, position, 4).findViewById(R.id.unitlock).getVisibility();
	}

	@Test
	public void aLockedUnitIsRefusedAndAnOpenOneStartsTheChallenge() {
		// A God log on unit 1 gives it 3 stars and opens unit 2, while unit 3 stays locked.
		log(0, ScoreGrade.God, 900, "1");
		startApp();
		SelectUnitCMActivity picker = openPicker();
		assertEquals("累计得分:900", ((TextView) picker.findViewById(R.id.UnitSel_TitleBar)).getText().toString());
		// No dialog comes up while the picker settles.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3f, stars(picker, 0), 0);
		assertEquals(0f, stars(picker, 1), 0);
		assertEquals(android.view.View.INVISIBLE, lock(picker, 1));
		assertEquals(android.view.View.VISIBLE, lock(picker, 2));
		// Tapping the locked third unit starts nothing; tapping the second starts a challenge for
		// unit number 2.
		cell(picker, 0, 2, 4).performClick();
		idleSeconds(0);
		assertNull(shadowOf(picker).getNextStartedActivity());
		cell(picker, 0, 1, 4).performClick();
		idleSeconds(0);
		assertArrayEquals(new int[] { 2 }, started(picker, EnglishCMActivity.class).getIntArrayExtra("name"));

		// A list that scrolls hands a row of unit 1 back for unit 3.
		ChallengeModeUnitAdapter adapter = new ChallengeModeUnitAdapter(picker, app.getUnitData());
		// Passing unit 1's row as convertView checks that the adapter resets the lock and stars
		// instead of keeping unit 1's open lock and 3 stars.
		android.view.View row = adapter.getView(2, adapter.getView(0, null, null), null);
		assertEquals("3", ((TextView) row.findViewById(R.id.unitId)).getText().toString());
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.unitlock).getVisibility());
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void anyOtherUnitCanBeOneOfTheThreeExtraUnits() {
		startApp();
		HashMap<String, Integer> unitOf = new HashMap<String, Integer>();
		// Maps each word to its unit; columns follow WordItem's order, with 1 the word and 2 the
		// unit.
		Cursor c = db.queryWord("", 0, null);
		do
			unitOf.put(c.getString(1), c.getInt(2));
		while (c.moveToNext());
		c.close();
		HashSet<Integer> seen = new HashSet<Integer>();
		// Thirty runs give each of the seven other units repeated chances to be drawn as an extra,
		// so all 8 units are expected to turn up.
		for (int run = 0; run < 30; run++) {
			EnglishCMActivity study = Robolectric.buildActivity(EnglishCMActivity.class, new Intent()
					.putExtra("name", new int[] { 4 }).putExtra("id", new String[] { "4" })).setup().get();
			HashMap<Integer, Integer> perUnit = new HashMap<Integer, Integer>();
			for (WordItem word : study.l.loadWordList)
				perUnit.merge(unitOf.get(word.english), 1, Integer::sum);
			// Each challenge holds 10 words of unit 4 plus words from three other units.
			assertEquals(4, perUnit.size());
			assertEquals(Integer.valueOf(10), perUnit.get(4));
			seen.addAll(perUnit.keySet());
		}
		assertEquals(8, seen.size());
	}

	@Test
	public void aChallengeOrdersFourUnitsByRatioAndUnlocksTheNext() {
		startApp();
		// Switching pref_disorted_order off makes the round order depend only on the answer counts
		// set below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_disorted_order", false).commit();
		String[] words = { "abandon", "absurd", "abolish" };
		// Pairs of correct and wrong counts: abandon 1 right of 4, absurd 3 of 4, abolish 2 of 4.
		int[][] answers = { { 1, 3 }, { 3, 1 }, { 2, 2 } };
		for (int i = 0; i < words.length; i++) {
			Cursor c = db.queryWord(words[i]);
			WordItem word = new WordItem(c);
			c.close();
			word.correct = answers[i][0];
			word.wrong = answers[i][1];
			db.UpdateWord(word);
		}
		EnglishCMActivity study = Robolectric.buildActivity(EnglishCMActivity.class, new Intent()
				.putExtra("name", new int[] { 1 }).putExtra("id", new String[] { "1" })).setup().get();
		// The round opens on a START label, and three seconds of looper time pass before the words
		// are checked.
		assertEquals("START", ((TextView) study.findViewById(R.id.round_interval_round)).getText().toString());
		idleSeconds(3);

		HashMap<Integer, Integer> perUnit = new HashMap<Integer, Integer>();
		for (WordItem word : study.l.loadWordList) {
			Cursor c = db.queryWord(word.english);
			perUnit.merge(c.getInt(2), 1, Integer::sum);
			c.close();
		}
		assertEquals(4, perUnit.size());
		assertEquals(Integer.valueOf(10), perUnit.get(1));
		// Four units of 10 give 40 entries, and each word index appears once.
		assertEquals(40, study.l.wordRound.size());
		assertEquals(40, new java.util.HashSet<Integer>(study.l.wordRound).size());
		// The expected order puts the lowest share of correct answers first: abandon 1/4, abolish
		// 2/4, absurd 3/4.
		assertEquals("abandon", study.l.loadWordList.get(study.l.wordRound.get(0)).english);
		assertEquals("abolish", study.l.loadWordList.get(study.l.wordRound.get(1)).english);
		assertEquals("absurd", study.l.loadWordList.get(study.l.wordRound.get(2)).english);

		ListView list = (ListView) study.findViewById(R.id.list);
		// Clicking the position held in intCurrentAnswer answers each of the 40 words with the
		// expected choice.
		for (int i = 0; i < 40; i++)
			list.performItemClick(null, study.l.intCurrentAnswer, 0);
		// Confirming the end dialog returns to the challenge picker and leaves exactly one log.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
		started(study, SelectUnitCMActivity.class);
		assertEquals(1, count(db.queryLog(null)));

		SelectUnitCMActivity picker = openPicker();
		// The all-correct challenge gives unit 1 3 stars and the unitSuperGod mark, unlocks unit 2
		// and marks unit 1 as learned.
		assertEquals(3f, stars(picker, 0), 0);
		assertEquals(android.view.View.VISIBLE, cell(picker, 0, 0, 4).findViewById(R.id.unitSuperGod).getVisibility());
		assertEquals(android.view.View.INVISIBLE, lock(picker, 1));
		assertTrue(app.getUnitData().get(0).isLearned);
	}
}
