/*
 * Unit picker for EnglishCMActivity, built on SelectUnit. It swaps in its own background,
 * ChallengeModeUnitAdapter and a title that shows MainApp.intTotalScore. It also skips the review
 * check, always answers true to CheckTmpResume and hides the second options menu item. Choosing an
 * unlocked unit starts EnglishCMActivity with that single unit and finishes this screen.
 */
package com.valvador.englishlearnerCET6.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.MainApp;
import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SelectUnit;
import com.valvador.englishlearnerCET6.Unit;
import com.valvador.englishlearnerCET6.UnitAdapter;
import com.valvador.englishlearnerCET6.adapter.ChallengeModeUnitAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitCMActivity extends SelectUnit {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		  ((ImageView)findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk3);

	}
	
	@Override
	protected UnitAdapter getUnitAdapter(List<Unit> unitData)
	{
		return new ChallengeModeUnitAdapter(this,
				unitData);
	}

	@Override
	protected void CheckReview()
	{
		
	}
	
	@Override
	protected boolean CheckTmpResume() {
		return true;
	}
	
	@Override
	protected void ShowUnit(int position)
	{
		ArrayList<Unit> unitData=getUnitData();
		boolean isLoadingUnit=isLoadingUnit();
		
		// Taps beyond the list or while units are still loading are ignored.
		if (position >= unitData.size()
				|| isLoadingUnit == true)
			return;

		Unit unit = unitData.get(position);
		
		if (unit.isLocked) {
			return;
		}
		
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		// The unit goes out twice, as a one-element int array under "name" and as its decimal
		// string under "id".
		bd.putIntArray("name", new int[]{unit.id});
		bd.putStringArray("id", new String[]{""+unit.id});
		intent.putExtras(bd);
		intent.setClass(SelectUnitCMActivity.this, EnglishCMActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Assumes the menu holds at least two items, since getItem(1) is the second.
		menu.getItem(1).setVisible(false);
		return true;
	}
	
	@Override
	protected void initTitleBar() {

		Drawable d = getResources().getDrawable(R.drawable.star);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		// The title is a fixed label followed by the current total score, read once when the title
		// bar is set up.
		SpannableString ss = new SpannableString("累计得分:"
				+ MainApp.intTotalScore);

		titleBar = (TextView) findViewById(R.id.UnitSel_TitleBar);
		titleBar.setText(ss);

	}
}
