/*
 * Shows one clickable child per SimpleAdapter entry in a horizontal strip, reports taps with the
 * child's index to a single listener, and highlights the child whose index is passed to
 * setCheckPage. setSimpleAdapter must run before setCheckPage, which only touches children that
 * already exist.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

/**
 * A row of page numbers under the picker; the current page is highlighted.
 */
public class pageList extends LinearLayout {
	public interface onItemClickListener {
		void onItemClick(int position, View fristView);
	}

	private onItemClickListener mListener;

	public pageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setSimpleAdapter(SimpleAdapter adapter) {
		// Rebuilding drops the old children and their highlight, so setCheckPage has to be called
		// again afterwards.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListener != null)
						mListener.onItemClick(position, v);
				}
			});
			addView(item);
		}
	}

	public void setCheckPage(int page) {
		for (int i = 0; i < getChildCount(); i++) {
			// A page outside 0 to childCount-1 leaves every child unselected with a transparent
			// background.
			getChildAt(i).setSelected(i == page);
			getChildAt(i).setBackgroundColor(i == page ? 0xFF3070C0 : 0x00000000);
		}
	}

	public void setOnItemClick(onItemClickListener listener) {
		mListener = listener;
	}
}
