/*
 * Runs the app's start through Splash and checks the loaded data: 8 units, 80 words and a stored
 * previous version of 20. It then follows the start and mode buttons. The second test sets the
 * stored version back to 18, so the next start runs the import again, and checks that no word is
 * added twice.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.ui.ModeSelectActivity;
import com.valvador.englishlearnerCET6.ui.SelectUnitCMActivity;

import org.junit.Test;

public class SplashTest extends AppTest {
	@Test
	public void startLoadsTheWordsAndShowsTheButtons() {
		Splash splash = startApp();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.startBtn).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.bonusBtn).getVisibility());
		assertEquals("", ((TextView) splash.findViewById(R.id.LblStartStatus)).getText().toString());
		// Each of the 8 units has 10 words here, so the word table holds 80.
		assertEquals(8, app.getUnitData().size());
		assertEquals(80, count(db.queryWord("", 0, null)));
		assertEquals(20, app.getPrevVersion(app));

		splash.findViewById(R.id.startBtn).performClick();
		ModeSelectActivity modes = launched(splash, ModeSelectActivity.class);
		modes.findViewById(R.id.mode_select_RM_btn).performClick();
		launched(modes, SelectUnit.class);
		modes.findViewById(R.id.mode_select_CM_btn).performClick();
		launched(modes, SelectUnitCMActivity.class);
	}

	@Test
	public void anImportAfterAnOlderVersionAddsNoDuplicate() {
		startApp();
		// A stored version below the current one makes the next start import again; the count
		// stays at 80 and "abandon" stays a single row.
		app.setPrevVersion(app, 18);
		startApp();
		assertEquals(80, count(db.queryWord("", 0, null)));
		assertEquals(1, count(db.queryWord("abandon")));
	}
}
