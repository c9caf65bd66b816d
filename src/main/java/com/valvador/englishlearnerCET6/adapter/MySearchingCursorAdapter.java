/*
 * Fills search-result rows from a word cursor, showing the word, its translation and its unit.
 * Columns are read by position (1, 4 and 2), which matches the column order selected by
 * DBAdapter.queryWord. A cursor with a different column order would show the wrong fields.
 */
package com.valvador.englishlearnerCET6.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;

public class MySearchingCursorAdapter extends CursorAdapter {
	public MySearchingCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter calls this for every row after moving the cursor, including rows newView
		// has just built, so any change to row content belongs here as well.
		TextView English = (TextView) view
				.findViewById(R.id.searching_listitem_english);
		TextView Chinese = (TextView) view
				.findViewById(R.id.searching_listitem_chinese);
		TextView Unit = (TextView) view
				.findViewById(R.id.searching_listitem_unit);

		English.setText(cursor.getString(1));
		Chinese.setText(cursor.getString(4));
		// The concatenation turns the unit number into text for setText.
		Unit.setText(cursor.getInt(2) + "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater
				.inflate(R.layout.searching_listitem, parent, false);

		TextView English = (TextView) view
				.findViewById(R.id.searching_listitem_english);
		TextView Chinese = (TextView) view
				.findViewById(R.id.searching_listitem_chinese);
		TextView Unit = (TextView) view
				.findViewById(R.id.searching_listitem_unit);

		English.setText(cursor.getString(1));
		Chinese.setText(cursor.getString(4));
		Unit.setText(cursor.getInt(2) + "");

		return view;
	}
}
