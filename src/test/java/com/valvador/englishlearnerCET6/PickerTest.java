/*
 * Tests the ordinary unit picker on a small screen, where the 8 units span two pages. It covers
 * turning pages by fling and by the page strip, and tap and long press on unit cells. It also
 * covers the grouped review offer built from older logs, and the stars, locks, review flags,
 * totals and streak medal worked out from logs. Cells are located as a 2-column grid.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.ui.SearchingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A 160x300 dp screen holds 2 columns and 3 rows: 6 units a page, 2 pages. */
@Config(qualifiers = "w160dp-h300dp")
public class PickerTest extends AppTest {
	private SelectUnit openPicker() {
		return Robolectric.buildActivity(SelectUnit.class).setup().get();
	}

	@Test
	public void pagesTurnByFlingAndTapAndAreRemembered() {
		startApp();
		SelectUnit picker = openPicker();
		assertEquals(2, picker.page.getChildCount());
		// A drag from x=150 to x=50 with a negative velocity is a leftward fling, which moves to
		// the next page.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100, 0);
		picker.gesture.onFling(down, up, -1000, 0);
		assertEquals(1, picker.viewFlipper.intCurrentPage);
		assertTrue(picker.page.getChildAt(1).isSelected());
		// A second leftward fling on the last page leaves it there, as a rightward fling on the
		// first page does further down.
		picker.gesture.onFling(down, up, -1000, 0);
		assertEquals(1, picker.viewFlipper.intCurrentPage);
		// Tapping a page number jumps straight to that page.
		picker.page.getChildAt(0).performClick();
		assertEquals(0, picker.viewFlipper.intCurrentPage);
		picker.gesture.onFling(up, down, 1000, 0);
		assertEquals(0, picker.viewFlipper.intCurrentPage);
		picker.page.getChildAt(1).performClick();

		// A fresh picker opens on the page tapped last.
		assertEquals(1, openPicker().viewFlipper.getDisplayedChild());
	}

	@Test
	public void tapStudiesAUnitAndLongPressShowsItsLogOrWords() {
		startApp();
		log(0, ScoreGrade.A, 500, "8");
		SelectUnit picker = openPicker();
		picker.page.getChildAt(1).performClick();
		// Page 1, position 0 is the seventh unit, so the study screen gets unit number 7.
		cell(picker, 1, 0, 2).performClick();
		idleSeconds(0);
		assertArrayEquals(new int[] { 7 }, started(picker, english.class).getIntArrayExtra("name"));

		// Unit 7 has no log, so a long press goes straight to its word list; unit 8 has one and
		// first shows a dialog listing it.
		cell(picker, 1, 0, 2).performLongClick();
		idleSeconds(0);
		assertEquals(7, started(picker, SearchingActivity.class).getIntExtra("UnitId", 0));
		cell(picker, 1, 1, 2).performLongClick();
		idleSeconds(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((ListView) dialog.findViewById(R.id.unit_log_list)).getAdapter().getCount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
		assertEquals(8, started(picker, SearchingActivity.class).getIntExtra("UnitId", 0));
	}

	@Test
	public void dueUnitsAreOfferedInGroupsOfTheSetting() {
		// Seven units last studied two days ago with grade B are all offered for review.
		for (int unit = 1; unit <= 7; unit++)
			log(2, ScoreGrade.B, 100, "" + unit);
		startApp();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((ListPreference) settings.findPreference("pref_max_review_unit")).setValue("3");
		SelectUnit picker = openPicker();
		idleSeconds(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("第3组:\n\t第7单元"));
		assertFalse(message, message.contains("第4组"));
		// Accepting starts a study of the first group.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
		assertArrayEquals(new int[] { 1, 2, 3 }, started(picker, english.class).getIntArrayExtra("name"));
	}

	@Test
	public void logsGiveStarsUnlockingReviewDatesAndStreakMedal() {
		log(2, ScoreGrade.A, 100, "1");
		log(1, ScoreGrade.B, 100, "1");
		log(0, ScoreGrade.S, 300, "1");
		log(3, ScoreGrade.God, 200, "2");
		startApp();
		Unit first = app.getUnitData().get(0), second = app.getUnitData().get(1);
		// Unit 1's best grade across its three logs is S, giving 2.5 stars and a goal of 300, its
		// highest score.
		assertEquals(ScoreGrade.S, first.topGrade);
		assertEquals(2.5, first.star, 0);
		assertEquals(300, first.goal);
		// Unit 1 was studied today and needs no review, while unit 2, last studied three days ago,
		// does.
		assertFalse(first.isReviewNeeded);
		assertEquals(3.0, second.star, 0);
		assertTrue(second.isReviewNeeded);
		// With units 1 and 2 logged, unit 3 is open and unit 4 is still locked.
		assertFalse(app.getUnitData().get(2).isLocked);
		assertTrue(app.getUnitData().get(3).isLocked);
		// 700 is 100+100+300+200, 5.5 stars is 2.5 for unit 1 plus 3.0 for unit 2, and logs on
		// four consecutive days give a streak of 4.
		assertEquals(700, MainApp.intTotalScore);
		assertEquals(5.5f, MainApp.fltTotalStar, 0);
		assertEquals(4, app.DayDayUp);
		assertEquals("S", MainApp.GradeToString(first.topGrade));

		SelectUnit picker = openPicker();
		idleSeconds(2);
		// The streak of 4 earns the 3-day medal but not the 10-day one.
		assertTrue(new MedalManager(app).isMedalExisted(MedalManager.DAY_DAY_UP_3));
		assertFalse(new MedalManager(app).isMedalExisted(MedalManager.DAY_DAY_UP_10));
		String title = ((TextView) picker.findViewById(R.id.UnitSel_TitleBar)).getText().toString();
		// The title shows 5 stars for a total of 5.5, so the fraction is dropped there.
		assertEquals("累计得分:700    [s]5/24", title);
	}
}
