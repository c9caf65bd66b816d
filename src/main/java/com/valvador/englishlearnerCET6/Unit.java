package com.valvador.englishlearnerCET6;

import java.util.List;

public class Unit {
	/**
	 * A new unit starts at grade F, not learned and locked.
	 */
	public Unit()
	{
		topGrade = ScoreGrade.F;
		statues = UnitStatues.NotLearn;
	}
	//单元号
	public int id;
	//path（文件名，不带后缀）
	public String path;
	//单元下单词数
	public int count;
	//单元星星数 
	public double star;
	//最高分
	public int goal;
	//历史最高分
	public int maxGoal;
	//最高评分
	public ScoreGrade topGrade;
	//最大进度
	public int maxProgress;
	//局部学习日志
	public List<LearnLog> learnLogs;
	//单元状态
	UnitStatues statues;
	//是否学过
	public boolean isLearned = false;
	//是否锁定
	public boolean isLocked = true;
	//是否该复习了
	public boolean isReviewNeeded;
	
}
