/*
 * Word search screen over DBAdapter. The list first shows every word of the unit passed as
 * "UnitId", or the result of an empty-name query when no unit is given. The search button and any
 * tag spinner change rerun the query with the field's text and the selected tag, limited to that
 * unit when one was given. Tapping a result opens SingleWordShow for that word. The database is
 * opened in onCreate and closed in onDestroy.
 */
package com.valvador.englishlearnerCET6.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SingleWordShow;
import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.adapter.MyAutoCompleteAdapter;
import com.valvador.englishlearnerCET6.adapter.MySearchingCursorAdapter;

public class SearchingActivity extends Activity {

	DBAdapter db;
	/**
	 * Created with no cursor; the first cursor is supplied in onCreate, and later ones through
	 * changeCursor.
	 */
	final MySearchingCursorAdapter searchAdapter = new MySearchingCursorAdapter(
			this, null);

	/**
	 * 0 means no unit was given, and queries then run across all words.
	 */
	int unitId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searching_activity);

		Bundle bundle = this.getIntent().getExtras();

		db = new DBAdapter(this);
		db.open();

		if (bundle != null)
			unitId = bundle.getInt("UnitId", 0);

		MyAutoCompleteAdapter adapter = new MyAutoCompleteAdapter(
				SearchingActivity.this, null, 1);
		((AutoCompleteTextView) findViewById(R.id.searching_search_field))
				.setAdapter(adapter);

		if (unitId != 0)
			searchAdapter.changeCursor(this.getWordsCursor(unitId));
		else
			searchAdapter.changeCursor(this.getWordsCursor("", -1));

		((ListView) findViewById(R.id.searching_results))
				.setAdapter(searchAdapter);

		((ListView) findViewById(R.id.searching_results))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						String word = ((TextView) arg1
								.findViewById(R.id.searching_listitem_english))
								.getText().toString();
						showWordDetail(word);
					}
				});

		((ImageButton) findViewById(R.id.searching_search_button))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						updateSearchResult();
					}
				});

		((Spinner) findViewById(R.id.searching_tag))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						updateSearchResult();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						updateSearchResult();
					}

				});

	}
	
	
	private void updateSearchResult()
	{
		final TextView searchText = (TextView) findViewById(R.id.searching_search_field);
		int mark = ((Spinner) findViewById(R.id.searching_tag))
				.getSelectedItemPosition();

		// Spinner position p above 0 becomes the flag 2^(p-1): positions 1, 2 and 3 give 1, 2 and
		// 4, and position 0 stays 0.
		if (mark > 0)
			mark = (int) Math.pow(2, mark - 1);
		
		if(unitId==0)
		searchAdapter.changeCursor(getWordsCursor(searchText
				.getText().toString(), mark));
		else
		{
			
			searchAdapter.changeCursor(getWordsCursor(searchText
					.getText().toString(), mark,new int[]{unitId}));
		}
		searchAdapter.notifyDataSetChanged();

		// Posts message 1 so the list view is invalidated on a later pass of the main loop, after
		// the new cursor has been set.
		handle.sendEmptyMessage(1);

	}
	
	@Override
	protected void onDestroy() {
		searchAdapter.changeCursor(null);
		db.close();
		super.onDestroy();
	}

	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				((ListView) SearchingActivity.this
						.findViewById(R.id.searching_results)).invalidate();
				break;
			}
		}

	};

	private Cursor getWordsCursor(int unitId) {

		return db.queryWordByUnit(new int[] { unitId });
	}

	private Cursor getWordsCursor(String name, int tag) {
		if (name == null)
			return null;

		// A null name returns no cursor. The unit-filtered overload below passes the same 1000 and
		// "word" arguments.
		return db.queryWord(name, tag, 1000, "word");
	}

	private Cursor getWordsCursor(String name, int tag, int[] unitIds) {
		if (name == null)
			return null;

		return db.queryWord(name, tag, 1000, "word", unitIds);
	}

	private void showWordDetail(String word) {
		Intent intent = new Intent();
		intent.setClass(SearchingActivity.this, SingleWordShow.class);
		intent.putExtra("word", word);
		startActivity(intent);
	}

}
