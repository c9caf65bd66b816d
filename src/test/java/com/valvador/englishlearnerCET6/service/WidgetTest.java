/*
 * Drives UpdateService, the service behind MyWidget, and reads back the widget it draws. addWidget
 * creates the widget through the shadow AppWidgetManager, takes the service intent that creation
 * starts, and runs it. send delivers further actions to that same service, and widget inflates the
 * last RemoteViews it built. The tests step through marked words in both directions with
 * wraparound, open the shown word, and advance or rebuild the list on screen-on. They also check
 * the placeholder for an empty list and that a fresh service copes with a press or a stop before
 * any update.
 */
package com.valvador.englishlearnerCET6.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.AppTest;
import com.valvador.englishlearnerCET6.MyWidget;
import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SingleWordShow;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class WidgetTest extends AppTest {
	/**
	 * One controller is kept, so each send reaches the service instance that drew the widget.
	 */
	private ServiceController<UpdateService> service;

	/**
	 * Sets a word's mark; words with mark 4 are the ones the widget lists.
	 */
	private void mark(String english, int mark) {
		Cursor c = db.queryWord(english);
		WordItem word = new WordItem(c);
		c.close();
		word.mark = mark;
		db.UpdateWord(word);
	}

	/** Adds the widget as the launcher does and runs the service its update asks for. */
	private void addWidget() {
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidget.class, R.layout.widget);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("com.valvador.englishleanerGRE.MyWidget.IMM_UPDATE_SERVICE", start.getAction());
		// The first command uses start id 1, and later sends use 2.
		service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
	}

	private void send(String action) {
		service.withIntent(new Intent(action)).startCommand(0, 2);
	}

	/** The widget as the service last drew it. */
	private View widget() {
		return service.get().remoteViews.apply(app, null);
	}

	private String shown(int id) {
		return ((TextView) widget().findViewById(id)).getText().toString();
	}

	@Test
	public void widgetStepsThroughMarkedWordsAndOpensTheShownOne() {
		startApp();
		mark("abandon", 4);
		mark("absurd", 4);
		addWidget();
		// With two words marked, "absurd" comes first. NEXT and PREV each wrap around the two-word
		// list.
		assertEquals("absurd", shown(R.id.title));
		assertEquals("荒谬的；可笑的", shown(R.id.translate));
		send("com.valvador.englishleanerGRE.MyWidget.NEXT");
		assertEquals("abandon", shown(R.id.title));
		send("com.valvador.englishleanerGRE.MyWidget.NEXT");
		assertEquals("absurd", shown(R.id.title));
		send("com.valvador.englishleanerGRE.MyWidget.PREV");
		assertEquals("abandon", shown(R.id.title));
		send("com.valvador.englishleanerGRE.MyWidget.PREV");
		assertEquals("absurd", shown(R.id.title));

		// A click on the widget opens SingleWordShow for the word on show.
		widget().findViewById(R.id.ELWidget).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleWordShow.class.getName(), open.getComponent().getClassName());
		assertEquals("absurd", open.getStringExtra("word"));

		// Screen-on advances the list: "absurd" gives way to "abandon".
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleSeconds(0);
		assertEquals("abandon", shown(R.id.title));
		send("com.valvador.englishleanerGRE.MyWidget.NEXT");

		// A day later the list has one word fewer while the last one is shown.
		mark("abandon", 0);
		// Moving the last update back two days makes the next screen-on rebuild the list, leaving
		// only "absurd".
		service.get().lastUpdateDate = new Date(System.currentTimeMillis() - 2 * 24L * 3600 * 1000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleSeconds(0);
		assertEquals("absurd", shown(R.id.title));
	}

	@Test
	public void withoutMarkedWordsTheWidgetShowsItsPlaceholder() {
		startApp();
		addWidget();
		// With nothing marked the title is a placeholder and the next button is hidden. NEXT
		// leaves it unchanged.
		assertEquals("Unavaliable Now", shown(R.id.title));
		assertEquals(View.INVISIBLE, widget().findViewById(R.id.nextBtn).getVisibility());
		send("com.valvador.englishleanerGRE.MyWidget.NEXT");
		assertEquals("Unavaliable Now", shown(R.id.title));
	}

	@Test
	public void aFreshServiceTakesAPressOnAnEmptyListAndAStopBeforeAnyUpdate() {
		startApp();
		// A PREV as the very first command on an empty list still draws the placeholder. A stop
		// sent to a fresh service before any update, then destroy, must finish without error.
		service = Robolectric.buildService(UpdateService.class,
				new Intent("com.valvador.englishleanerGRE.MyWidget.PREV")).create().startCommand(0, 1);
		assertEquals("Unavaliable Now", shown(R.id.title));
		service.destroy();
		Robolectric.buildService(UpdateService.class,
				new Intent("com.valvador.englishleanerGRE.MyWidget.STP_UPDATE_SERVICE")).create().startCommand(0, 1).destroy();
	}
}
