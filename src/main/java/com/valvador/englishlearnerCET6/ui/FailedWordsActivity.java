/*
 * Lists the words passed in the "data" extra as english/chinese rows. Tapping a row opens
 * SingleWordShow for that word.
 */
package com.valvador.englishlearnerCET6.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SingleWordShow;

import java.util.ArrayList;
import java.util.HashMap;

public class FailedWordsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.failed_words_activity);

		// The extra must be a list of maps that provide the "english" and "chinese" keys the
		// adapter binds.
		ArrayList<HashMap<String, String>> wordList = (ArrayList<HashMap<String, String>>) this
				.getIntent().getExtras().get("data");

		SimpleAdapter adapter = new SimpleAdapter(this, wordList,
				R.layout.searching_listitem, new String[] { "english",
						"chinese" }, new int[] { R.id.searching_listitem_english,
						R.id.searching_listitem_chinese });

		((ListView) findViewById(R.id.failed_words_word_list)).setAdapter(adapter);
		
		((ListView) findViewById(R.id.failed_words_word_list))
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// The word is read back from the tapped row's english TextView rather than looked
				// up by position.
				String word = ((TextView) arg1
						.findViewById(R.id.searching_listitem_english))
						.getText().toString();
				showWordDetail(word);
			}
		});
	}
	
	private void showWordDetail(String word) {
		Intent intent = new Intent();
		intent.setClass(FailedWordsActivity.this, SingleWordShow.class);
		intent.putExtra("word", word);
		startActivity(intent);
	}

}
