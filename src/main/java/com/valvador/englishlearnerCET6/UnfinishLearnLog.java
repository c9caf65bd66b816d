/*
 * Holds the state of a learning session that has not finished, as public fields that other code
 * reads and writes directly, and is marked Serializable so it can be saved and restored. It keeps
 * the selected unit ids, the current question and its answer, counters for correct answers, clicks
 * and combos, the grade tallies, timing, the word lists with the round of each word, and progress.
 * Counters start at zero, the choice count at 8 and the lists empty, so a new instance can be
 * filled at once.
 */
package com.valvador.englishlearnerCET6;

import com.valvador.englishlearnerCET6.util.WordItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UnfinishLearnLog implements Serializable
{
	//单元编号
	public String[] intUnitIDArray;

	public int[] wordShow;
	
	public int intCurrentIndex;
	//当前题目的正确答案
	public int intCurrentAnswer;

	//测试项个数
	public int int_SelCount = 8;
	//总单词数
	public int int_AllWordCount = 0;
	//正确答案数
	public int intCorrectCount = 0;
	//点击题目次数(包括错误选择)
	public int intClickCount = 0;
	//正确率
	public float fltCorrectRate = 0;
	//连击数
	public int intComboCount = 0;
		
	public int intBoo = 0;
	//标志为连击
	public boolean bContinue = false;

	//得分
	public int intScore = 0;
	
	public int intOK;
	public int intGreat;
	public int intGood;
	public int intPerfect;
	public int intMaxCombo;
	public int intMarvelous;
	
	//时长
	public long duration;
	//更新时间
	public Date datUpdateTime;
	public Date startDate;

	public boolean isSlientMode = false;
	// is Review
	public boolean isReview = false;
	//正在学的内容
	public ArrayList<WordItem> listItem = new ArrayList<WordItem>();
	//整个单元的单词列表
	public ArrayList<WordItem> loadWordList = new ArrayList<WordItem>();
	//指出哪个单词在哪一轮背诵中
	public ArrayList<Integer> wordRound = new ArrayList<Integer>();
	//本轮单词的错误次数
	public int wrongTimeOfCurrent = 0;
	//背诵第多少轮
	public int round = 0;
	
	public int curProgress;
	public int maxProgress;
	
	public boolean canSaveUnfinishLog = true;
	
	public ArrayList<String> achiveList = new ArrayList<>();
	
}
