package com.valvador.englishlearnerCET6;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One finished study session, as a row of the log table (DBAdapter.insertLog/updateLog).
 */
public class LearnLog implements Serializable
{
	//学习的单元编号
	public String[] units;
	public int score;
	public ScoreGrade grade;
	//开始时间
	public Date date;
	//时长
	public long duration;
	public int max_combo;
	public int marvelous;
	public int perfect;
	public int great;
	public int good;
	public int ok;
	public int boo;

	public LearnLog()
	{
	}

	/**
	 * Reads a row in the column order of DBAdapter.queryLog; the unit column ",1,2," gives {"1","2"}.
	 */
	public LearnLog(Cursor c)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String unit : c.getString(1).split(","))
			if (unit.length() > 0)
				list.add(unit);
		units = list.toArray(new String[list.size()]);
		score = c.getInt(2);
		grade = ScoreGrade.values()[c.getInt(3)];
		date = new Date(c.getLong(4));
		duration = c.getLong(5);
		max_combo = c.getInt(6);
		marvelous = c.getInt(7);
		perfect = c.getInt(8);
		great = c.getInt(9);
		good = c.getInt(10);
		ok = c.getInt(11);
		boo = c.getInt(12);
	}
}
