/*
 * Feeds a list of Unit objects to a list view, one row per unit. The list is kept by reference,
 * not copied, so changes to it show after the view is refreshed. getView inflates a unititem row
 * only when no recycled view is offered and caches its child views in a viewHolder tag. It then
 * binds the unit's id, star rating, secondary progress and review marker.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class UnitAdapter extends BaseAdapter {
    protected Context context;   
    protected List<Unit> mUnitList;   
   
  
    public UnitAdapter(Context context, List<Unit> info) {   
        this.context = context;   
        this.mUnitList = info;   
    }   

    @Override
	public int getCount() {   
        return mUnitList.size();   
    }   
   
    @Override
	public Object getItem(int position) {   
        return mUnitList.get(position);   
    }   
   
    @Override
	public long getItemId(int position) {   
        // Ids are plain positions, so an id refers to a different unit once the list is reordered.
        return position;   
    }   
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {   
    	LayoutInflater inflater = LayoutInflater.from(context);   
        viewHolder holder;   
        // Recycled rows already carry a viewHolder in their tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {   
            holder= new viewHolder();
            convertView = inflater.inflate(R.layout.unititem, null);
            holder.unit_id = (TextView)convertView.findViewById(R.id.unitId);
            holder.unitRating = (RatingBar)convertView.findViewById(R.id.ratingBar1);
            holder.unit_need_review = (ImageView)convertView.findViewById(R.id.unitNeedReview);
            convertView.setTag(holder);   
        } else {   
            holder = (viewHolder) convertView.getTag();  
        }   
        //复用的View也要绑定当前位置的单元
        Unit unit = mUnitList.get(position);
        holder.unit_id.setText(unit.id+"");
		// Progress is the star value doubled and truncated; for example, star 2.5 gives 5 and star
		// 1.7 gives 3.
		holder.unitRating.setProgress((int)(unit.star*2.0));
		holder.unitRating.setSecondaryProgress(unit.maxProgress);
		if(unit.isReviewNeeded)
			holder.unit_need_review.setVisibility(View.VISIBLE);
		else
			holder.unit_need_review.setVisibility(View.INVISIBLE);

		// A new listener is set on every bind, so a recycled row refers to the unit now at its
		// position, not the one it showed before.
		convertView.setOnClickListener(new btnClickEvent(unit));

        return convertView;   
    }   
    
    public class btnClickEvent implements View.OnClickListener {
    	Unit mUnit;
    	public btnClickEvent(Unit unit){
    		mUnit = unit;
    	}
        public void onClick(View v) {   
          
        }   
    }  
      
    public class viewHolder {   
        private TextView unit_id;  
        private AbsoluteLayout unitItemLayout;
        private TextView unit_statues;
        private TextView unit_top_grade;
        private RatingBar unitRating;
        private ImageView unit_need_review;
    }   
}
