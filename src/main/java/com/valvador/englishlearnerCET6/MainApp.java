/*
 * Holds the state the screens share: the unit list read from an asset index, each unit's logs and
 * derived status, running totals in static fields, and helpers for the data folder, the
 * preferences and the widget's word list. ReadUnitIndex fills the unit list. ReadLearnLogsDB then
 * attaches the logs from the database and recomputes lock, revision, stars and the day streak, and
 * screens read the results after that. The static instance set in onCreate lets static helpers
 * open the database.
 */
package com.valvador.englishlearnerCET6;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Xml;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Application state shared by the screens: the unit index with each unit's learning record, the
 * totals shown in the picker, and the files of the app's data folder.
 */
public class MainApp extends Application {
	//应用数据目录
	public static String STRAPPPATH;
	//未完成的学习记录文件名（在STRAPPPATH下）
	static final String UNFINISH_LOG = "unfinishlog";
	/**
	 * Milliseconds in one day; also the base of the revision interval.
	 */
	private static final long DAY = 1000L * 60 * 60 * 24;
	//评分对应的星星数，与ChallengeModeUnitAdapter的显示一致
	private static final double[] STARS = { 3, 3, 3, 2.5, 2.5, 2, 2, 1.5, 1.5, 1, 1, 1, 0.5, 0.5, 0, 0, 0 };
	/**
	 * Set in onCreate, so LoadWordForWidget works only after the application has started.
	 */
	private static MainApp instance;
	//选单元界面的当前页
	public static int intPageNum = 0;
	public static float fltScaleDensity = 1;
	//累计得分
	public static int intTotalScore = 0;
	//累计星星数
	public static float fltTotalStar = 0;
	public static String widgetWord;
	public boolean isReadyAskResume = false;
	public SharedPreferences settings;
	//连续学习天数
	public int DayDayUp = 0;
	private ArrayList<Unit> unitData = new ArrayList<Unit>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The app's data folder, used as the parent of the unfinished-session file.
		STRAPPPATH = getApplicationInfo().dataDir;
	}

	public ArrayList<Unit> getUnitData() {
		return unitData;
	}

	public void ClearUnitData() {
		unitData.clear();
	}

	/**
	 * Reads the attributes of every element named tag in an XML file of the assets.
	 */
	static ArrayList<HashMap<String, String>> ReadAssetXml(Context context, String fileName, String tag) {
		// On any read or parse error the error is printed and the maps collected so far are
		// returned.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			InputStream in = context.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// A matching element with no attributes still yields an empty map.
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++)
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					list.add(map);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void ReadUnitIndex(String fileName, ArrayList<Unit> list) {
		for (HashMap<String, String> map : ReadAssetXml(this, fileName, "unit")) {
			Unit unit = new Unit();
			// Each unit element needs numeric id and count attributes; a missing or non-numeric
			// value makes parseInt throw.
			unit.id = Integer.parseInt(map.get("id"));
			unit.path = map.get("path");
			unit.count = Integer.parseInt(map.get("count"));
			list.add(unit);
		}
	}

	public int getPrevVersion(Context context) {
		// Returns 0 when no version was ever saved, and Migration.updateWord treats 0 as a fresh
		// install.
		return context.getSharedPreferences("prefers", 0).getInt("version", 0);
	}

	public void setPrevVersion(Context context, int version) {
		context.getSharedPreferences("prefers", 0).edit().putInt("version", version).commit();
	}

	public static void DropUnfinishLog() {
		new File(STRAPPPATH, UNFINISH_LOG).delete();
	}

	public static boolean CheckUnfinishLog() {
		return new File(STRAPPPATH, UNFINISH_LOG).exists();
	}

	/**
	 * The learnlogs file of older versions holds a serialised ArrayList of LearnLog; its records
	 * go into the log table.
	 */
	@SuppressWarnings("unchecked")
	public void ReadLearnLogs(File file) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// Records are inserted one by one, so if reading fails midway the records already
			// inserted stay.
			for (LearnLog log : (ArrayList<LearnLog>) in.readObject())
				db.insertLog(log);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	private static long dayOf(long time) {
		// Adds the local time zone offset before dividing, so the day number changes at local
		// midnight and not at UTC midnight.
		return (time + TimeZone.getDefault().getOffset(time)) / DAY;
	}

	/**
	 * Fills each unit from the log table. A unit with logs is learned; unit 1 is always open and
	 * another opens once it or the unit before it is learned. 复习规则：学过n次的单元，在最后一次
	 * 学习2^(n-1)天后（1、2、4、8…天）需要复习。
	 */
	public void ReadLearnLogsDB() {
		// Every unit gets a fresh list, so repeated calls don't pile up logs.
		for (Unit unit : unitData)
			unit.learnLogs = new ArrayList<LearnLog>();
		intTotalScore = 0;
		HashSet<Long> days = new HashSet<Long>();
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cr = db.queryLog(null);
		if (cr.getCount() > 0) {
			do {
				LearnLog log = new LearnLog(cr);
				intTotalScore += log.score;
				// Only the day number of each session is kept, for the streak count below.
				days.add(dayOf(log.date.getTime()));
				// A log naming units "1" and "2" is attached to both units.
				for (Unit unit : unitData)
					for (String id : log.units)
						if (id.equals(unit.id + ""))
							unit.learnLogs.add(log);
			} while (cr.moveToNext());
		}
		cr.close();
		db.close();

		long now = System.currentTimeMillis();
		fltTotalStar = 0;
		for (int i = 0; i < unitData.size(); i++) {
			Unit unit = unitData.get(i);
			LearnLog last = null;
			unit.maxGoal = 0;
			unit.topGrade = ScoreGrade.F;
			for (LearnLog log : unit.learnLogs) {
				// Keeps the newest log; on equal dates the log read later wins.
				if (last == null || !log.date.before(last.date))
					last = log;
				unit.maxGoal = Math.max(unit.maxGoal, log.score);
				// A lower ordinal replaces the current top grade, starting from F, so the best
				// grade is the one with the smallest ordinal.
				if (log.grade.compareTo(unit.topGrade) < 0)
					unit.topGrade = log.grade;
			}
			int times = unit.learnLogs.size();
			unit.isLearned = times > 0;
			unit.goal = unit.isLearned ? last.score : 0;
			// Stars are looked up by the top grade's ordinal; a unit with no logs keeps F.
			unit.star = STARS[unit.topGrade.ordinal()];
			fltTotalStar += unit.star;
			// The status is picked by how many times the unit was learned and capped at the last
			// status.
			unit.statues = UnitStatues.values()[Math.min(times, UnitStatues.values().length - 1)];
			// Example: unit 3 stays locked while neither unit 3 nor unit 2 has a log.
			unit.isLocked = i > 0 && !unit.isLearned && !unitData.get(i - 1).isLearned;
			// The interval is DAY shifted left by times-1, with at most 10 shifts; a unit learned
			// 3 times is due 4 days after its last session.
			unit.isReviewNeeded = unit.isLearned && now - last.date.getTime() >= DAY << Math.min(times - 1, 10);
		}

		DayDayUp = 0;
		// Counts back from today while each day has a session, so with no session today the streak
		// is 0.
		for (long day = dayOf(now); days.contains(day); day--)
			DayDayUp++;
	}

	public static String GradeToString(ScoreGrade grade) {
		switch (grade) {
		case BeyoundGod:
			return "SSS";
		case God:
			return "SS";
		default:
			// Other grades use the enum name with _Plus shown as + and _Minus as -, so S_Plus
			// shows as S+.
			return grade.name().replace("_Plus", "+").replace("_Minus", "-");
		}
	}

	/**
	 * The words to review on the widget: every word that carries a mark.
	 */
	public static ArrayList<HashMap<String, String>> LoadWordForWidget() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		DBAdapter db = new DBAdapter(instance);
		db.open();
		// Column 1 becomes each widget item's title and column 4 its text.
		Cursor cr = db.queryWordByMark();
		if (cr.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ItemTitle", cr.getString(1));
				map.put("ItemText", cr.getString(4));
				list.add(map);
			} while (cr.moveToNext());
		}
		cr.close();
		db.close();
		return list;
	}
}
