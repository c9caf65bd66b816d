/*
 * Base for the app's Robolectric tests. Before each test it fetches the application, opens a
 * DBAdapter and resets the stored page index. After the test it closes the database and removes
 * /sdcard if the test created it. Its helpers start the app through Splash, drive the main looper
 * until a condition holds or a span of time passes, follow the intent an activity started, find a
 * cell in the unit picker and insert log rows.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared steps of the app's tests: start the app through Splash, wait on the main looper, and
 * leave the machine's /sdcard as it was (Splash creates /sdcard/englishlearnerCET6).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final File SDCARD = new File("/sdcard");
	private boolean hadSdcard;
	protected MainApp app;
	protected DBAdapter db;

	@Before
	public void recordSdcard() {
		hadSdcard = SDCARD.exists();
		app = (MainApp) RuntimeEnvironment.getApplication();
		db = new DBAdapter(app).open();
		// The picker's remembered page is static, so it would otherwise carry over from one test
		// to the next.
		MainApp.intPageNum = 0;
	}

	@After
	public void restoreSdcard() {
		db.close();
		// Removed only when it was absent before, so an /sdcard that already existed is left in
		// place.
		if (!hadSdcard)
			delete(SDCARD);
	}

	protected static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	protected static void idleUntil(BooleanSupplier condition) {
		// Gives the condition 20 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks queued on the main looper, then sleeps briefly so work on other
			// threads can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app as its launcher does and waits for Splash to show its buttons. */
	protected static void idleSeconds(int seconds) {
		// Advances the looper's clock by the given seconds and runs tasks posted with a delay
		// within that span, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected Splash startApp() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		idleUntil(() -> splash.findViewById(R.id.settingBtn).getVisibility() == View.VISIBLE);
		return splash;
	}

	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// On failure the message is the class that was actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	protected static <T extends Activity> T launched(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** A unit's cell in the picker's grid of the given number of columns. */
	protected static View cell(SelectUnit picker, int page, int position, int columns) {
		// Each picker page holds rows of cells; position 5 with 2 columns is row 2, column 1.
		ViewGroup row = (ViewGroup) ((ViewGroup) picker.viewFlipper.getChildAt(page)).getChildAt(position / columns);
		return row.getChildAt(position % columns);
	}

	/** Inserts a log row as a finished session does. */
	protected void log(int daysAgo, ScoreGrade grade, int score, String... units) {
		LearnLog log = new LearnLog();
		log.units = units;
		log.grade = grade;
		log.score = score;
		// 24L makes the product a long; in int arithmetic 25 days, 2,160,000,000 ms, would
		// overflow.
		log.date = new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
		db.insertLog(log);
	}

	protected int count(Cursor cursor) {
		int n = cursor.getCount();
		// The cursor is closed here, so callers pass a fresh query.
		cursor.close();
		return n;
	}
}
