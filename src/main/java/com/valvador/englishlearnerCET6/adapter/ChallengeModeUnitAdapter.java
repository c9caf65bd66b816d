/*
 * Binds each Unit from the inherited list to a challenge-mode row. A row shows the unit's id as
 * text, a lock icon, a rating of up to three stars taken from the unit's top grade, and a separate
 * icon for the highest grade. Rows are recycled through a viewHolder stored as the view's tag, and
 * each bind installs a click listener that holds that row's unit.
 */
package com.valvador.englishlearnerCET6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.Unit;
import com.valvador.englishlearnerCET6.UnitAdapter;

import java.util.List;

public class ChallengeModeUnitAdapter extends UnitAdapter {

	public ChallengeModeUnitAdapter(Context context, List<Unit> info) {
		super(context, info);
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated and not
	 * on every rebind.
	 */
	public class viewHolder {
		private TextView unit_id;
		private RatingBar unitRating;
		private ImageView unit_lock;
		private ImageView unit_super_god;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = inflater.inflate(R.layout.unititem_cm, null);
			vh.unit_id = (TextView) convertView.findViewById(R.id.unitId);
			vh.unitRating = (RatingBar) convertView
					.findViewById(R.id.ratingBar1);
			vh.unit_lock = (ImageView) convertView.findViewById(R.id.unitlock);
			vh.unit_super_god = (ImageView) convertView
					.findViewById(R.id.unitSuperGod);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// A recycled row is bound to the unit of this position too.
		Unit unit = mUnitList.get(position);

		// The concatenation turns the id into text for setText.
		vh.unit_id.setText(unit.id + "");
		if (unit.isLocked) {
			vh.unit_lock.setVisibility(View.VISIBLE);
		} else {
			vh.unit_lock.setVisibility(View.INVISIBLE);
		}

		// Reset first, because a recycled row may still show the icon from a BeyoundGod unit; only
		// that case turns it back on.
		vh.unit_super_god.setVisibility(View.INVISIBLE);
		// Grades map to half-star steps: for example, S or S_Minus gives 2.5 and C or C_Minus
		// gives 0.5.
		switch (unit.topGrade) {
			case BeyoundGod:
				vh.unit_super_god.setVisibility(View.VISIBLE);
				// falls through: also gets the full rating
			case God:
			case S_Plus:
				vh.unitRating.setRating(3f);
				break;
			case S:
			case S_Minus:
				vh.unitRating.setRating(2.5f);
				break;
			case A_Plus:
			case A:
				vh.unitRating.setRating(2f);
				break;
			case A_Minus:
			case B_Plus:
				vh.unitRating.setRating(1.5f);
				break;
			case B:
			case B_Minus:
			case C_Plus:
				vh.unitRating.setRating(1.0f);
				break;
			case C:
			case C_Minus:
				vh.unitRating.setRating(0.5f);
				break;
			case D:
			case E:
			case F:
				vh.unitRating.setRating(0f);
				break;
			default:
				break;
		}

		// A new listener is set on every bind, so a recycled row reports the unit it now shows and
		// not the one it was created for.
		convertView.setOnClickListener(new btnClickEvent(unit));
		return convertView;
	}
}
