/*
 * Goes through every word from the word table on a worker thread, fetches the dictionary page of
 * each word not yet cached, and stores that page gzip-compressed through DBAdapter. The worker
 * reports progress to the handler, which runs on the main thread and updates the bar and the text.
 * The volatile mStop flag is shared by the buttons, onDestroy and the worker loop. downloadThread
 * also serves as the running marker that blocks a second start.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;

import org.jsoup.Jsoup;

import java.util.ArrayList;

/**
 * Fetches every word's dictionary page in the background and stores it compressed, so
 * SingleWordShow can show it offline. Words already stored are skipped; cancel stops the fetch.
 */
public class DownloadWebTrans extends Activity {
	DBAdapter db;
	Thread downloadThread;
	volatile boolean mStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_web_trans);
		db = new DBAdapter(this);
		db.open();
		findViewById(R.id.web_trans_startBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap during a fetch is ignored; the handler clears downloadThread on the
				// final message, and only then can a new fetch start.
				if (downloadThread != null)
					return;
				mStop = false;
				downloadThread = new Thread() {
					public void run() {
						Download();
					}
				};
				downloadThread.start();
			}
		});
		findViewById(R.id.web_trans_cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mStop = true;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stop the worker and wait for it, because it still writes to the database closed below.
		mStop = true;
		try {
			if (downloadThread != null)
				downloadThread.join();
		} catch (InterruptedException e) {
		}
		db.close();
		super.onDestroy();
	}

	/**
	 * Message 1: arg1 words of arg2 done; message 2: finished; message 3: finished, some pages not fetched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar progress = (ProgressBar) findViewById(R.id.web_trans_progress);
			progress.setMax(msg.arg2);
			progress.setProgress(msg.arg1);
			((TextView) findViewById(R.id.web_trans_detail))
					.setText(msg.what == 1 ? "正在下载 " + msg.arg1 + "/" + msg.arg2 : msg.what == 2 ? "下载完成" : "获取网络释义失败！");
			if (msg.what != 1)
				downloadThread = null;
		}
	};

	private void Download() {
		ArrayList<String> words = new ArrayList<String>();
		// The words are copied out first, so this cursor is closed before the long network loop.
		Cursor c = db.queryWord("", 0, null);
		if (c.getCount() > 0) {
			do {
				words.add(c.getString(1));
			} while (c.moveToNext());
		}
		c.close();
		boolean failed = false;
		// mStop is checked once per word, so a cancel takes effect after the current page
		// finishes.
		for (int i = 0; i < words.size() && !mStop; i++) {
			Cursor cached = db.getWebTrans(words.get(i));
			boolean stored = cached.getCount() > 0;
			cached.close();
			try {
				if (!stored) {
					String page = Jsoup.connect("http://dict.youdao.com/search?ue=utf8&q=" + words.get(i)).get().outerHtml();
					db.insertWebTrans(words.get(i), ZipUtil.compress(page));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed page is only flagged; the loop goes on with the next word, and the
				// final message becomes 3.
				failed = true;
			}
			// Sent for every word, fetched or skipped, so after word 5 of 200 the screen shows
			// 5/200.
			handler.sendMessage(handler.obtainMessage(1, i + 1, words.size()));
		}
		// A cancelled run sends no final message, so downloadThread stays set.
		if (!mStop)
			handler.sendMessage(handler.obtainMessage(failed ? 3 : 2, words.size(), words.size()));
	}
}
