/*
 * Cursor adapter for the word search box. The widget's filter calls runQueryOnBackgroundThread
 * with the typed text, and the rows of the returned cursor are shown as one-line items with the
 * word from column 1. It keeps its own open DBAdapter for these queries.
 */
package com.valvador.englishlearnerCET6.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggestions for the search field: words starting with the typed text
 * (DBAdapter.queryAutoCompleteSuggestion); a chosen suggestion puts the word in the field.
 */
public class MyAutoCompleteAdapter extends CursorAdapter {
	private DBAdapter db;

	public MyAutoCompleteAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		db = new DBAdapter(context);
		db.open();
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint becomes an empty prefix; results are capped at 20 rows.
		return db.queryAutoCompleteSuggestion(constraint == null ? "" : constraint.toString(), 20);
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// This text replaces the field's content when a suggestion is picked.
		return cursor.getString(1);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(1));
	}
}
