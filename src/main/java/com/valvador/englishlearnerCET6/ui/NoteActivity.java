/*
 * Edits the note stored for the word row passed as "rowId". The note is loaded into the text field
 * on create. On submit it is deleted, updated or inserted, depending on whether the text is empty
 * and whether a note already existed, and then the screen closes. The database opened in onCreate
 * is closed in onDestroy.
 */
package com.valvador.englishlearnerCET6.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.adapter.DBAdapter;

public class NoteActivity extends Activity {

	DBAdapter db;

	/**
	 * Records whether a stored note was found, which decides between updateNote and insertNote.
	 */
	boolean isInitContent = false;

	int rowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.word_note);
		db = new DBAdapter(this);
		db.open();

		String title = this.getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.note_title)).setText(title);

		// Falls back to -1 when the caller supplies no row id.
		rowId = this.getIntent().getIntExtra("rowId", -1);
		queryNote();

		((Button) findViewById(R.id.note_submit))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateNote(((TextView) findViewById(R.id.note_content))
								.getText().toString());
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	private void queryNote() {

		String note = db.queryNote(rowId);

		if (note != null) {
			isInitContent = true;
			((TextView) findViewById(R.id.note_content)).setText(note);
		}
	}

	private void updateNote(String note) {

		// Empty text deletes the row's note even when none was stored.
		if (note == null || note.length() == 0)
			db.deleteNote(rowId);
		else if (isInitContent)
			db.updateNote(rowId, note);
		else
			db.insertNote(rowId, note);
	}

}
