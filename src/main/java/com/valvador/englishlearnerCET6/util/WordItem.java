/*
 * Builds a word object from the current row of a Cursor, reading each column by its index, and
 * picks a part-of-speech icon resource from the type text. It implements Serializable, so a whole
 * object can be written as a Serializable value.
 */
package com.valvador.englishlearnerCET6.util;

import android.database.Cursor;
import android.view.View;

import com.valvador.englishlearnerCET6.R;

import java.io.Serializable;

/**
 * A word row, read in the column order of DBAdapter.queryWord: _id, word, unit, type, trans,
 * score, mark_star, correct, wrong, time.
 */
public class WordItem implements Serializable {
	public int rowId;
	public String english;
	public String chinese;
	public String type;
	//词性图标
	public int typeRes;
	public int score;
	public int mark;
	public int correct;
	public int wrong;
	public long time;
	//答错后显示英文
	public int showWord = View.GONE;

	/**
	 * The cursor must already sit on a row; column 2, the unit, is read by none of these
	 * assignments.
	 */
	public WordItem(Cursor c) {
		rowId = c.getInt(0);
		english = c.getString(1);
		type = c.getString(3);
		chinese = c.getString(4);
		score = c.getInt(5);
		mark = c.getInt(6);
		correct = c.getInt(7);
		wrong = c.getInt(8);
		time = c.getLong(9);
		// Types other than the six listed, "n" among them, all fall through to the n icon.
		if (type.equals("v"))
			typeRes = R.drawable.v;
		else if (type.equals("a"))
			typeRes = R.drawable.a;
		else if (type.equals("adj"))
			typeRes = R.drawable.adj;
		else if (type.equals("an"))
			typeRes = R.drawable.an;
		else if (type.equals("av"))
			typeRes = R.drawable.av;
		else if (type.equals("nv"))
			typeRes = R.drawable.nv;
		else
			typeRes = R.drawable.n;
	}
}
