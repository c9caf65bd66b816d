/*
 * Runs one study session over the chosen units. It loads their words, asks them in shuffled rounds
 * as multiple choice, scores each answer by speed and combo, and writes per-word stats to the
 * database as it goes. At the end it stores a LearnLog and shows the grade. All session state
 * lives in the serialisable l, so back can save it to MainApp's file and a later start with
 * "resume" continues it. Control passes from AskWord to a list tap, then to Answer and back to
 * AskWord, and showRoundAnimation with the handler inserts a 1.5 second pause between rounds.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.adapter.MySimpleAdapter;
import com.valvador.englishlearnerCET6.ui.FailedWordsActivity;
import com.valvador.englishlearnerCET6.ui.NoteActivity;
import com.valvador.englishlearnerCET6.util.RoundItem;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The study screen. Each round asks, in l.wordRound order, the words not yet answered right; a
 * word answered wrong comes back in a later round, and the session ends when every loaded word
 * has been answered right. l.wordShow holds per word 1 once answered right and 2 once answered
 * wrong.
 */
public class english extends Activity {
	/**
	 * When true, ReadWords sets the revision flag even if some units are unlearned.
	 */
	protected boolean forceReview = false;
	/**
	 * When false, the session never resumes from the unfinished-session file and never deletes it.
	 */
	protected boolean checkUnfinishLog = true;
	//学习结束或中途退出后返回的界面
	protected Class<?> sourceClass = SelectUnit.class;
	protected UnfinishLearnLog l;
	protected ArrayList<Unit> unitData;
	protected DBAdapter db;

	//判定：用时少于1、2、3、5秒为Marvelous、Perfect、Great、Good，其余为OK
	private static final long[] JUDGE_TIMES = { 1000, 2000, 3000, 5000 };
	/**
	 * Points per judgement, indexed like JUDGE_TEXTS: index 0 (Marvelous) gives 100 and index 4
	 * (OK) gives 20.
	 */
	private static final int[] JUDGE_POINTS = { 100, 80, 60, 40, 20 };
	private static final int[] JUDGE_TEXTS = { R.string.perfMar, R.string.perfPer, R.string.perfGreat,
			R.string.perfGood, R.string.perfOK };
	/**
	 * Mark button i toggles bit 1<<i of the word's mark and shows MARK_COLORS[i] while that bit is
	 * set.
	 */
	private static final int[] MARK_IDS = { R.id.english_mark_aways_wrong, R.id.english_mark_funny,
			R.id.english_mark_haveto, R.id.english_mark_known };
	private static final int[] MARK_COLORS = { 0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00 };

	private MySimpleAdapter adapter;
	private TextToSpeech mTts;
	//出题的时间
	private long askTime;
	//本段学习开始的时间
	private long segmentStart;
	/**
	 * Set once the session is logged, so later taps and the back key no longer change or save it.
	 */
	private boolean finished = false;

	/**
	 * Message 0: the round animation is over, ask the next word.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent by showRoundAnimation 1.5 seconds after the round label appears.
			if (msg.what == 0) {
				findViewById(R.id.round_interval_layout).setVisibility(View.GONE);
				AskWord();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		((ViewStub) findViewById(R.id.english_tab_viewstub)).inflate();
		((ViewStub) findViewById(R.id.round_interval_stub)).inflate();
		db = new DBAdapter(this);
		db.open();
		unitData = ((MainApp) getApplicationContext()).getUnitData();
		initControls();
		segmentStart = System.currentTimeMillis();

		Bundle extras = getIntent().getExtras();
		// Resume path: the session comes from the saved file and goes on with its current word,
		// skipping the round animation.
		if (checkUnfinishLog && extras.getBoolean("resume", false)) {
			ReadUnfinishLog();
			// The file was missing or unreadable, so return to the source screen.
			if (l == null) {
				leave();
				return;
			}
			updateStatus();
			findViewById(R.id.round_interval_layout).setVisibility(View.GONE);
			AskWord();
			return;
		}
		l = new UnfinishLearnLog();
		l.intUnitIDArray = extras.getStringArray("id");
		l.startDate = new Date();
		// "name" carries the unit ids as ints for the word query, while "id" keeps them as strings
		// for the log.
		ReadWords(extras.getIntArray("name"));
		l.int_AllWordCount = l.loadWordList.size();
		l.maxProgress = l.int_AllWordCount;
		// One status slot per loaded word, indexed like loadWordList.
		l.wordShow = new int[l.int_AllWordCount];
		updateStatus();
		initWordsRoundList();
		showRoundAnimation();
	}

	@Override
	protected void onDestroy() {
		mTts.shutdown();
		db.close();
		super.onDestroy();
	}

	private void initControls() {
		mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				// The language is set only after the engine reports a successful init.
				if (status == TextToSpeech.SUCCESS)
					mTts.setLanguage(Locale.US);
			}
		});
		findViewById(R.id.btnSpeach).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// QUEUE_ADD queues repeated taps instead of cutting off the word being spoken.
				mTts.speak(currentWord().english, TextToSpeech.QUEUE_ADD, null);
			}
		});
		findViewById(R.id.english_note).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(english.this, NoteActivity.class);
				intent.putExtra("title", currentWord().english);
				intent.putExtra("rowId", currentWord().rowId);
				startActivity(intent);
			}
		});
		for (int i = 0; i < MARK_IDS.length; i++) {
			// Example: the third button toggles bit 4, saves the word and repaints all four marks.
			final int flag = 1 << i;
			findViewById(MARK_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					currentWord().mark ^= flag;
					db.UpdateWord(currentWord());
					updateMarks(currentWord());
				}
			});
		}
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Answer(position);
			}
		});
	}

	/**
	 * Adds the units' words to l.loadWordList. 所学单元都已学过（或强制复习）时为复习，跳过标记为已掌握的单词。
	 */
	protected void ReadWords(int[] unitIds) {
		// Any requested unit not yet learned makes this a first-time session rather than a
		// revision.
		boolean allLearned = true;
		for (Unit unit : unitData)
			for (int id : unitIds)
				if (unit.id == id && !unit.isLearned)
					allLearned = false;
		l.isReview = forceReview || allLearned;
		// l.isReview is stored with the session, so a resumed session keeps the same mode.
		Cursor cursor = db.queryWordByUnit(unitIds, l.isReview);
		if (cursor.getCount() > 0) {
			do {
				l.loadWordList.add(new WordItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Counts the next round and sets its order: every loaded word, shuffled.
	 */
	protected void initWordsRoundList() {
		// Every round lists all loaded words; AskWord skips those already answered right.
		l.round++;
		RoundItem[] rounds = new RoundItem[l.int_AllWordCount];
		for (int i = 0; i < rounds.length; i++)
			rounds[i] = new RoundItem(i, 0);
		l.wordRound.clear();
		for (RoundItem item : getDisSequence(rounds))
			l.wordRound.add(item.index);
	}

	protected void showRoundAnimation() {
		findViewById(R.id.round_interval_layout).setVisibility(View.VISIBLE);
		TextView round = (TextView) findViewById(R.id.round_interval_round);
		round.setText("第" + l.round + "轮");
		round.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoomin));
		// The delayed message 0 hides the overlay and asks the first word of the round.
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	protected RoundItem[] getDisSequence(RoundItem[] items) {
		// Shuffles a copy, so the passed array keeps its order.
		ArrayList<RoundItem> list = new ArrayList<RoundItem>(Arrays.asList(items));
		Collections.shuffle(list);
		return list.toArray(new RoundItem[list.size()]);
	}

	/**
	 * Sorts by ratio, lowest first. Float.compare orders NaN (a word never answered) after all
	 * numbers, so such words still get a place.
	 */
	protected void quickSort2(RoundItem[] items, int low, int high) {
		// Sorts items[low..high] in place, with both ends inclusive.
		if (low >= high)
			return;
		// Takes the middle element as pivot; the unsigned shift keeps low+high from turning
		// negative on overflow.
		float pivot = items[(low + high) >>> 1].ratio;
		int i = low, j = high;
		while (i <= j) {
			while (Float.compare(items[i].ratio, pivot) < 0)
				i++;
			while (Float.compare(items[j].ratio, pivot) > 0)
				j--;
			// Swaps and steps past both ends; once i passes j, the range splits into [low..j] and
			// [i..high].
			if (i <= j) {
				RoundItem tmp = items[i];
				items[i++] = items[j];
				items[j--] = tmp;
			}
		}
		quickSort2(items, low, j);
		quickSort2(items, i, high);
	}

	private WordItem currentWord() {
		// intCurrentIndex points into the round order, and the value found there is the word's
		// index in loadWordList.
		return l.loadWordList.get(l.wordRound.get(l.intCurrentIndex));
	}

	/**
	 * Asks the next word of the round not yet answered right: its English and int_SelCount
	 * meanings, the right one among those of other loaded words.
	 */
	private void AskWord() {
		// Skips words already answered right in this session.
		while (l.intCurrentIndex < l.wordRound.size() && (l.wordShow[l.wordRound.get(l.intCurrentIndex)] & 1) != 0)
			l.intCurrentIndex++;
		if (l.intCurrentIndex >= l.wordRound.size()) {
			// curProgress counts right answers, one per word, so reaching the word count means
			// every word is done; with no words loaded, the first call ends the session at once.
			if (l.curProgress >= l.int_AllWordCount) {
				Finish();
				return;
			}
			// Otherwise some word was missed, so a new shuffled round begins.
			l.intCurrentIndex = 0;
			initWordsRoundList();
			showRoundAnimation();
			return;
		}
		WordItem word = currentWord();
		ArrayList<WordItem> others = new ArrayList<WordItem>(l.loadWordList);
		// The asked word is removed so it can't appear twice among the options.
		others.remove(word);
		Collections.shuffle(others);
		l.listItem.clear();
		// Takes int_SelCount-1 distractors, or fewer when too few words are loaded.
		l.listItem.addAll(others.subList(0, Math.min(l.int_SelCount - 1, others.size())));
		// A random slot from 0 to listItem.size() inclusive; for example, 3 distractors give slot
		// 0 to 3 for the right meaning.
		l.intCurrentAnswer = (int) (Math.random() * (l.listItem.size() + 1));
		l.listItem.add(l.intCurrentAnswer, word);
		for (WordItem item : l.listItem)
			item.showWord = View.GONE;
		// Reset so that only a right first tap on this word scores.
		l.wrongTimeOfCurrent = 0;
		adapter = new MySimpleAdapter(this, R.layout.listitem, l.listItem);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((TextView) findViewById(R.id.english_title)).setText(word.english);
		updateMarks(word);
		// Answer time is measured from here.
		askTime = System.currentTimeMillis();
	}

	private void Answer(int position) {
		// 第N轮的画面显示时，列表还是上一题的选项
		if (finished || position >= l.listItem.size()
				|| findViewById(R.id.round_interval_layout).getVisibility() == View.VISIBLE)
			return;
		WordItem word = currentWord();
		TextView notice = (TextView) findViewById(R.id.PerfNotic);
		// A wrong tap keeps the same question on screen, so the user can tap again.
		if (position != l.intCurrentAnswer) {
			// 答错：Boo，连击中断，显示正确选项的英文
			l.intClickCount++;
			l.intBoo++;
			l.intComboCount = 0;
			l.wrongTimeOfCurrent++;
			// Bit 2 marks the word as missed in this session, for the failed-words list.
			l.wordShow[l.wordRound.get(l.intCurrentIndex)] |= 2;
			word.wrong++;
			word.time = System.currentTimeMillis();
			db.UpdateWord(word);
			l.listItem.get(l.intCurrentAnswer).showWord = View.VISIBLE;
			adapter.notifyDataSetChanged();
			notice.setText(R.string.perfBoo);
			findViewById(R.id.comboLayout).setVisibility(View.INVISIBLE);
			return;
		}
		// 答错后再点正确答案只进入下一题，本轮之后再考
		if (l.wrongTimeOfCurrent == 0) {
			int judge = 0;
			// Counts the thresholds already passed: 2500 ms passes 1000 and 2000 and gives judge 2
			// (Great, 60 points), while 5000 ms or more gives 4 (OK).
			while (judge < JUDGE_TIMES.length && System.currentTimeMillis() - askTime >= JUDGE_TIMES[judge])
				judge++;
			switch (judge) {
			case 0: l.intMarvelous++; break;
			case 1: l.intPerfect++; break;
			case 2: l.intGreat++; break;
			case 3: l.intGood++; break;
			default: l.intOK++; break;
			}
			l.intClickCount++;
			l.intCorrectCount++;
			// The combo grows with each right first tap; for example, a third one in a row judged
			// Marvelous adds 100 + 10*2 = 120 to the session score.
			l.intComboCount++;
			l.intMaxCombo = Math.max(l.intMaxCombo, l.intComboCount);
			// 得分：判定分，连击时每连击一次另加10分
			l.intScore += JUDGE_POINTS[judge] + 10 * (l.intComboCount - 1);
			notice.setText(JUDGE_TEXTS[judge]);
			((TextView) findViewById(R.id.combo)).setText(l.intComboCount + " Combo");
			findViewById(R.id.comboLayout).setVisibility(l.intComboCount > 1 ? View.VISIBLE : View.INVISIBLE);
			word.correct++;
			// The word's own score gets only the judgement points, without the combo bonus.
			word.score += JUDGE_POINTS[judge];
			word.time = System.currentTimeMillis();
			db.UpdateWord(word);
			// Bit 1 removes the word from later rounds, and progress rises only here, once per
			// word.
			l.wordShow[l.wordRound.get(l.intCurrentIndex)] |= 1;
			l.curProgress++;
			updateStatus();
		}
		// Reached both by a right first tap and by a right tap after wrong ones; in the latter
		// case the word lacks bit 1 and comes back in the next round.
		l.intCurrentIndex++;
		AskWord();
	}

	private void updateStatus() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_horizontal);
		// maxProgress is the loaded word count, set when the session starts.
		progress.setMax(l.maxProgress);
		progress.setProgress(l.curProgress);
		((TextView) findViewById(R.id.persentage)).setText(l.curProgress + "/" + l.maxProgress);
		((TextView) findViewById(R.id.english_total_score)).setText("得分:" + l.intScore);
	}

	private void updateMarks(WordItem word) {
		for (int i = 0; i < MARK_IDS.length; i++) {
			TextView mark = (TextView) findViewById(MARK_IDS[i]);
			boolean on = (word.mark & (1 << i)) != 0;
			// An unset mark gets a translucent grey background and grey text.
			mark.setBackgroundColor(on ? MARK_COLORS[i] : Color.argb(160, 0xD0, 0xD0, 0xD0));
			mark.setTextColor(on ? 0xFFFFFFFF : Color.rgb(0xB0, 0xB0, 0xB0));
		}
		// 没有作答记录时正确率按100%显示
		float rate = word.correct + word.wrong == 0 ? 1 : (float) word.correct / (word.correct + word.wrong);
		TextView correctRate = (TextView) findViewById(R.id.english_correctRate);
		// Red falls and blue rises with the rate; 3 right and 1 wrong give 75%, so red is 63 and
		// blue is 191.
		correctRate.setBackgroundColor(Color.argb(255, (int) (255 * (1 - rate)), 0, (int) (255 * rate)));
		correctRate.setText(new DecimalFormat("0%").format(rate));
	}

	/**
	 * 评分规则：答错次数占全部作答次数的比例每满5%降一级，从S+降到F；没有答错时，全部为Marvelous得
	 * BeyoundGod，只有Marvelous和Perfect得God。
	 */
	static ScoreGrade getGrade(UnfinishLearnLog log) {
		// Needs at least one right answer, so a session with no answers falls through to the step
		// formula.
		if (log.intBoo == 0 && log.intCorrectCount > 0 && log.intMarvelous == log.intCorrectCount)
			return ScoreGrade.BeyoundGod;
		if (log.intBoo == 0 && log.intCorrectCount > 0 && log.intMarvelous + log.intPerfect == log.intCorrectCount)
			return ScoreGrade.God;
		// Each full 5% of wrong answers is one step: 3 wrong out of 20 answers gives 3*20/20 = 3,
		// three grades past S_Plus, capped at F. With no answers the divisor is 1 and the step is
		// 0.
		int step = log.intBoo * 20 / Math.max(log.intCorrectCount + log.intBoo, 1);
		return ScoreGrade.values()[Math.min(ScoreGrade.S_Plus.ordinal() + step, ScoreGrade.F.ordinal())];
	}

	/**
	 * Every word answered right: log the session, reload the units' records and show the score.
	 */
	private void Finish() {
		finished = true;
		// Adds the time since the start or the last save, so a resumed session counts all of its
		// segments.
		l.duration += System.currentTimeMillis() - segmentStart;
		ScoreGrade grade = getGrade(l);
		LearnLog log = new LearnLog();
		// Unit ids stay strings, matching the log's unit column.
		log.units = l.intUnitIDArray;
		log.score = l.intScore;
		log.grade = grade;
		// The start time, not the finish time, dates the log and its day in the streak.
		log.date = l.startDate;
		log.duration = l.duration;
		log.max_combo = l.intMaxCombo;
		log.marvelous = l.intMarvelous;
		log.perfect = l.intPerfect;
		log.great = l.intGreat;
		log.good = l.intGood;
		log.ok = l.intOK;
		log.boo = l.intBoo;
		db.insertLog(log);
		// Only sessions that use the unfinished-session file remove it; the units' records are
		// then reloaded, so the picker and the achievements include this session.
		if (checkUnfinishLog)
			MainApp.DropUnfinishLog();
		((MainApp) getApplicationContext()).ReadLearnLogsDB();

		View score = getLayoutInflater().inflate(R.layout.score, null);
		((TextView) score.findViewById(R.id.Symble)).setText(MainApp.GradeToString(grade));
		((TextView) score.findViewById(R.id.ScoreString)).setText("得分:" + l.intScore);
		int[] ids = { R.id.sMar, R.id.sPer, R.id.sGreat, R.id.sGood, R.id.sOK, R.id.sBoo };
		int[] counts = { l.intMarvelous, l.intPerfect, l.intGreat, l.intGood, l.intOK, l.intBoo };
		for (int i = 0; i < ids.length; i++)
			((TextView) score.findViewById(ids[i]))
					.setText(getString(i < JUDGE_TEXTS.length ? JUDGE_TEXTS[i] : R.string.perfBoo) + ": " + counts[i]);
		((TextView) score.findViewById(R.id.sMaxCombo)).setText("Max Combo: " + l.intMaxCombo);
		// Not cancelable, so the user must choose one of the two buttons.
		new AlertDialog.Builder(this).setTitle("学习完成").setView(score).setCancelable(false)
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						leave();
					}
				}).setNegativeButton("错词", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<HashMap<String, String>> failed = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < l.int_AllWordCount; i++) {
							// Bit 2 is set for every word answered wrong at least once, even if it
							// was answered right later.
							if ((l.wordShow[i] & 2) != 0) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("english", l.loadWordList.get(i).english);
								map.put("chinese", l.loadWordList.get(i).chinese);
								failed.add(map);
							}
						}
						// The source screen starts before the failed-words screen, so closing the
						// failed-words screen returns there.
						leave();
						startActivity(new Intent(english.this, FailedWordsActivity.class).putExtra("data", failed));
					}
				}).show();
	}

	private void leave() {
		startActivity(new Intent(this, sourceClass));
		finish();
	}

	/**
	 * Serialises the session to MainApp's unfinished-session file.
	 */
	protected void SaveUnfinishLog() {
		// Moves the running segment into duration and restarts it, so saving twice doesn't count
		// the same time twice.
		l.duration += System.currentTimeMillis() - segmentStart;
		segmentStart = System.currentTimeMillis();
		l.datUpdateTime = new Date();
		try {
			// Overwrites any earlier unfinished session.
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(new File(MainApp.STRAPPPATH, MainApp.UNFINISH_LOG)));
			out.writeObject(l);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ReadUnfinishLog() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(new File(MainApp.STRAPPPATH, MainApp.UNFINISH_LOG)));
			// On failure l stays null, and onCreate handles that by leaving.
			l = (UnfinishLearnLog) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A finished session is already logged, so it isn't saved for resuming.
			if (checkUnfinishLog && !finished)
				SaveUnfinishLog();
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
