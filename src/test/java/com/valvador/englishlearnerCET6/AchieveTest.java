/*
 * Checks that the achievements screen, reached from the splash screen's bonus button, adds up logs
 * and lists the medals held. It also checks that menu item 5 in the unit picker opens the about
 * screen with its version text.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class AchieveTest extends AppTest {
	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void achievementsShowTotalsFromLogsAndTheMedalsHeld() {
		log(0, ScoreGrade.S, 300, "1");
		log(0, ScoreGrade.A, 200, "2");
		Splash splash = startApp();
		// The medal is granted directly here rather than earned through logs, so it should be the
		// only one listed.
		new MedalManager(app).get(MedalManager.DAY_DAY_UP_3);

		splash.findViewById(R.id.bonusBtn).performClick();
		MyAchieveActivity achieve = launched(splash, MyAchieveActivity.class);
		ViewGroup screen = (ViewGroup) achieve.findViewById(R.id.achieve_main_layout);
		// 500 is the sum of the two logged scores, 300 and 200.
		assertEquals("累计得分: 500", text(screen, R.id.achieve_total_score));
		// Two units have logs, out of eight.
		assertEquals("已学单元: 2/8", text(screen, R.id.achieve_total_unit));
		// The S log on unit 1 gives 2.5 stars, as PickerTest shows, so the A log on unit 2
		// accounts for the other 2.0; 24 matches eight units at the 3 stars a God grade gives.
		assertEquals("★ 4.5/24", text(screen, R.id.achieve_total_star));
		ViewGroup medals = (ViewGroup) achieve.findViewById(R.id.achieve_medal_layout);
		assertEquals(1, medals.getChildCount());
		assertEquals("天天向上：连续学习3天", text(medals.getChildAt(0), R.id.medal_desc));
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		startApp();
		SelectUnit picker = Robolectric.buildActivity(SelectUnit.class).setup().get();
		picker.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals("六级单词 2.0", text(launched(picker, AboutUs.class).getWindow().getDecorView(), R.id.about_us_ver));
	}
}
