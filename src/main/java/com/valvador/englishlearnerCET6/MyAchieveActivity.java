/*
 * Shows the learner's totals and the medals held. The figures come from MainApp's unit list and
 * static totals, so they reflect the last ReadLearnLogsDB call. Medals appear in MEDALS order, and
 * only the held ones are shown.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Achievements: total score, units learned, stars out of units*3, and the medals held.
 */
public class MyAchieveActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_achieve_activity);

		ArrayList<Unit> unitData = ((MainApp) getApplicationContext()).getUnitData();
		int learned = 0;
		// A unit counts as learned once it has a log; each unit gives at most 3 stars, hence
		// units*3 as the star maximum.
		for (Unit unit : unitData)
			if (unit.isLearned)
				learned++;
		((TextView) findViewById(R.id.achieve_total_score)).setText("累计得分: " + MainApp.intTotalScore);
		((TextView) findViewById(R.id.achieve_total_unit)).setText("已学单元: " + learned + "/" + unitData.size());
		((TextView) findViewById(R.id.achieve_total_star)).setText("★ " + MainApp.fltTotalStar + "/" + unitData.size() * 3);

		MedalManager medalManager = new MedalManager(this);
		ViewGroup medals = (ViewGroup) findViewById(R.id.achieve_medal_layout);
		for (int i = 0; i < MedalManager.MEDALS.length; i++) {
			if (medalManager.isMedalExisted(MedalManager.MEDALS[i])) {
				// Inflated against the container without attaching, so layout params come from the
				// container; it is then added explicitly.
				View medal = getLayoutInflater().inflate(R.layout.medal_in_achieve, medals, false);
				((ImageView) medal.findViewById(R.id.medal_image)).setImageResource(MedalManager.MEDAL_PICS[i]);
				((TextView) medal.findViewById(R.id.medal_desc)).setText(MedalManager.MEDAL_DESCS[i]);
				medals.addView(medal);
			}
		}
	}
}
