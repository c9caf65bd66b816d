/*
 * Covers word search, the word detail screen, downloading web meanings, marks, notes and the
 * failed-word list. Before each test the app is started and a DictionaryServer over
 * src/main/assets is set as the HTTP proxy. Every HTTP request the app makes thus reaches that
 * local server, and After stops it and clears the proxy properties. word reads one row, showWord
 * waits until the detail text appears, and text reads a TextView of any activity.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.ui.FailedWordsActivity;
import com.valvador.englishlearnerCET6.ui.NoteActivity;
import com.valvador.englishlearnerCET6.ui.SearchingActivity;
import com.valvador.englishlearnerCET6.util.WordItem;

import dictserver.DictionaryServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WordsTest extends AppTest {
	private DictionaryServer server;

	@Before
	public void startDictionary() throws Exception {
		startApp();
		// start(0) lets the system pick a free port and returns it for the proxy setting.
		server = new DictionaryServer(new File("src/main/assets"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.start(0));
	}

	@After
	public void stopDictionary() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private WordItem word(String english) {
		Cursor c = db.queryWord(english);
		WordItem word = new WordItem(c);
		c.close();
		return word;
	}

	private SingleWordShow showWord(String word) {
		SingleWordShow show = Robolectric.buildActivity(SingleWordShow.class,
				new Intent().putExtra("word", word)).setup().get();
		// The detail text becomes visible on success and on failure alike, so this wait ends
		// either way.
		idleUntil(() -> show.findViewById(R.id.single_powerTrans).getVisibility() == View.VISIBLE);
		return show;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void searchByTextMarkAndUnitOpensTheWord() {
		// "absurd" gets mark 2, so the tag filter with index 2 below lists only it.
		WordItem marked = word("absurd");
		marked.mark = 2;
		db.UpdateWord(marked);

		SearchingActivity search = Robolectric.buildActivity(SearchingActivity.class).setup().get();
		ListView results = (ListView) search.findViewById(R.id.searching_results);
		assertEquals(80, results.getAdapter().getCount());
		((TextView) search.findViewById(R.id.searching_search_field)).setText("aban");
		search.findViewById(R.id.searching_search_button).performClick();
		assertEquals(1, results.getAdapter().getCount());

		((TextView) search.findViewById(R.id.searching_search_field)).setText("");
		Spinner tags = (Spinner) search.findViewById(R.id.searching_tag);
		tags.setSelection(2);
		// The listener is called directly so the tag filter runs before the count is read.
		tags.getOnItemSelectedListener().onItemSelected(tags, null, 2, 2);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("absurd", ((Cursor) results.getAdapter().getItem(0)).getString(1));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals("absurd", launched(search, SingleWordShow.class).strTitle);

		CursorAdapter suggestions = (CursorAdapter) ((AutoCompleteTextView) search
				.findViewById(R.id.searching_search_field)).getAdapter();
		// Suggestions for "acc" come from five rows, and the text put into the field is a word
		// with that prefix.
		Cursor c = suggestions.runQueryOnBackgroundThread("acc");
		assertEquals(5, c.getCount());
		assertTrue(suggestions.convertToString(c).toString().startsWith("acc"));

		// With a UnitId extra the list starts filtered to that unit's 10 words.
		SearchingActivity unit = Robolectric.buildActivity(SearchingActivity.class,
				new Intent().putExtra("UnitId", 3)).setup().get();
		assertEquals(10, ((ListView) unit.findViewById(R.id.searching_results)).getAdapter().getCount());
	}

	@Test
	public void detailComesFromTheDictionaryThenFromTheDownloadedCache() throws Exception {
		SingleWordShow show = showWord("abandon");
		assertTrue(text(show, R.id.single_powerTrans).contains("放弃；抛弃"));
		assertEquals(View.VISIBLE, show.findViewById(R.id.single_voice).getVisibility());

		DownloadWebTrans download = Robolectric.buildActivity(DownloadWebTrans.class).setup().get();
		String port = System.getProperty("http.proxyPort");
		// A socket opened and closed at once gives a port with nothing listening, so the proxy
		// fails and the download reports an error without caching "exaggerate".
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		download.findViewById(R.id.web_trans_startBtn).performClick();
		idleUntil(() -> text(download, R.id.web_trans_detail).equals("获取网络释义失败！"));
		assertEquals(0, count(db.getWebTrans("exaggerate")));
		// With the working port back the download completes and caches one row. After the server
		// stops, the detail still shows the meaning from that cache.
		System.setProperty("http.proxyPort", port);
		download.findViewById(R.id.web_trans_startBtn).performClick();
		idleUntil(() -> text(download, R.id.web_trans_detail).equals("下载完成"));
		assertEquals(1, count(db.getWebTrans("exaggerate")));

		server.stop();
		assertTrue(text(showWord("exaggerate"), R.id.single_powerTrans).contains("夸大；夸张"));
	}

	@Test
	public void aWordWithNoPageShowsTheFailure() {
		// The first run shows a word that is not in the word table and is waited out and
		// destroyed. The second run shows it after insertion, with the failure text and the voice
		// button hidden.
		ActivityController<SingleWordShow> unknown = Robolectric.buildActivity(SingleWordShow.class,
				new Intent().putExtra("word", "zyzzyva")).setup();
		idleUntil(() -> unknown.get().findViewById(R.id.single_powerTrans).getVisibility() == View.VISIBLE);
		unknown.pause().stop().destroy();
		db.insertWord("zyzzyva", 1, "n", "象鼻虫");
		SingleWordShow show = showWord("zyzzyva");
		assertEquals("获取网络释义失败！", text(show, R.id.single_powerTrans));
		assertEquals(View.GONE, show.findViewById(R.id.single_voice).getVisibility());
	}

	@Test
	public void marksAreSavedOnLeaving() {
		ActivityController<SingleWordShow> show = Robolectric.buildActivity(SingleWordShow.class,
				new Intent().putExtra("word", "abolish")).setup();
		// The two mark buttons together leave mark 9, written only when the activity is destroyed.
		show.get().findViewById(R.id.english_mark_known).performClick();
		show.get().findViewById(R.id.english_mark_aways_wrong).performClick();
		show.pause().stop().destroy();
		assertEquals(9, word("abolish").mark);
	}

	/**
	 * Opens the note screen for row 7, types the text and submits. Submitting an empty text
	 * deletes the note, so queryNote then returns null.
	 */
	private void note(String text) {
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
				new Intent().putExtra("title", "abandon").putExtra("rowId", 7)).setup().get();
		((TextView) note.findViewById(R.id.note_content)).setText(text);
		note.findViewById(R.id.note_submit).performClick();
	}

	@Test
	public void noteIsInsertedChangedAndDeleted() {
		note("first");
		assertEquals("first", db.queryNote(7));
		note("second");
		assertEquals("second", db.queryNote(7));
		note("");
		assertNull(db.queryNote(7));
	}

	@Test
	public void failedWordOpensItsDetail() {
		// Each failed word is a map with "english" and "chinese" keys, passed as the serializable
		// "data" extra.
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> word = new HashMap<String, String>();
		word.put("english", "absurd");
		word.put("chinese", "荒谬的；可笑的");
		data.add(word);
		FailedWordsActivity failed = Robolectric.buildActivity(FailedWordsActivity.class,
				new Intent().putExtra("data", data)).setup().get();
		ListView list = (ListView) failed.findViewById(R.id.failed_words_word_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("absurd", launched(failed, SingleWordShow.class).strTitle);
	}
}
