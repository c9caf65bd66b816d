/*
 * Study screen built on english with the review flags changed: reviews are forced, unfinished logs
 * are neither checked nor saved, and the screen returns to SelectUnitCMActivity. ReadWords adds
 * the words of three extra randomly chosen units to those the base class loaded.
 * initWordsRoundList then orders every loaded word by its correct ratio.
 */
package com.valvador.englishlearnerCET6.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.english;
import com.valvador.englishlearnerCET6.util.RoundItem;
import com.valvador.englishlearnerCET6.util.WordItem;

public class EnglishCMActivity extends english {

	
	public EnglishCMActivity()
	{
		forceReview=true;
		checkUnfinishLog=false;
		
		sourceClass=SelectUnitCMActivity.class;

	}
	@Override
	protected void showRoundAnimation()
	{

		findViewById(R.id.round_interval_layout).setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils
				.loadAnimation(this, R.anim.zoomin);
		findViewById(R.id.round_interval_round).startAnimation(anim);
		((TextView) findViewById(R.id.round_interval_round)).setText("START");

		// The handler receives message 0 three seconds after the START zoom begins.
		handler.sendEmptyMessageDelayed(0, 3000);
		
	}
	@Override
	protected void SaveUnfinishLog() {
		
	}
	
	
	
	@Override
	protected void initWordsRoundList() {
		
		RoundItem[] rounds = new RoundItem[l.int_AllWordCount];
		for(int i=0;i<rounds.length;i++)
		{
			WordItem item=l.loadWordList.get(i);
			// The ratio is correct/(correct+wrong): 3 right and 1 wrong gives 0.75, and with both
			// at 0 the float division yields NaN.
			rounds[i]=new RoundItem(i,(float)item.correct/(float)(item.correct+item.wrong));
		}

		
		l.round++;

		l.wordRound.clear();
		//Sort or DisOrt
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(EnglishCMActivity.this);
		boolean disorted = prefs.getBoolean("pref_disorted_order",
				true);
		// The preference defaults to true, so rounds are shuffled before quickSort2 runs unless
		// the user turns it off.
		if (disorted)
			rounds = getDisSequence(rounds);
		quickSort2(rounds, 0, rounds.length - 1);
		for (int i = 0; i < rounds.length; i++)
		{
			l.wordRound.add(rounds[i].index);
		}
	}
	
	@Override
	protected void ReadWords(int[] names_id) {
		super.ReadWords(names_id);
		Cursor cursor;
		
		// Picks three distinct random units of unitData whose ids are neither already
		// chosen nor in names_id.
		int[] moniIds=new int[3];
		
		for(int i=0;i<moniIds.length;i++)
		{
			
			int id=0;
			//Get unique id
			do
			{
				id=unitData.get((int) (Math.random()*unitData.size())).id;
			}while(containMember(moniIds,id)||containMember(names_id,id));
			
			moniIds[i]=id;
		}
		
		cursor=db.queryWordByUnit(moniIds,false);
		
		if(cursor!=null)
		{
		// The do-while reads the row the cursor is on before calling moveToNext.
		do
		{
			WordItem item=new WordItem(cursor);
			
			
			l.loadWordList.add(item);
			
		}while(cursor.moveToNext());

cursor.close();
		}
		
		
	}
	
	private boolean containMember(int[] ids,int id)
	{
		for(int i=0;i<ids.length;i++)
		{
			if(ids[i]==id)
				return true;
		}
		return false;
	}

}
