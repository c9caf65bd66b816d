/*
 * Builds a vertical stack of horizontal rows from a BaseAdapter, each row holding up to the column
 * count of cells that share its width evenly. setAdapter creates every row and cell at once and
 * wires each cell's touch, click and long-click callbacks to the three listener fields. Those
 * fields are read only when an event arrives, so listeners may be set before or after setAdapter.
 * The column count, however, is read only inside setAdapter, so it has to be set first.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays an adapter's views out in rows of setColumnCount cells. Every touch on a cell goes to the
 * onTouchListener first; a tap calls onItemClick and a long press onLongPress with the cell's
 * position.
 */
public class gridViewExt extends LinearLayout {
	public interface onItemClickListener {
		boolean onItemClick(int position, View view);
	}

	public interface onLongPressExt {
		boolean onLongPress(int position, View view);
	}

	public interface onTouchListener {
		boolean onTouch(int position, MotionEvent event, View view);
	}

	private int mColumnCount = 1;
	private onItemClickListener mClickListener;
	private onLongPressExt mLongPressListener;
	private onTouchListener mTouchListener;

	public gridViewExt(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setColumnCount(int columnCount) {
		// Clamped to at least 1 because setAdapter takes positions modulo this count, so 0 or a
		// negative value gives one cell per row.
		mColumnCount = Math.max(columnCount, 1);
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row starts at positions 0, n, 2n and so on; with 3 columns and 7 items the
			// rows hold 3, 3 and 1 cells.
			if (i % mColumnCount == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// The weight sum equals the column count and each cell gets width 0 with weight 1,
				// so a short last row still gives each cell one column's width instead of
				// stretching it.
				row.setWeightSum(mColumnCount);
			}
			// Copied so each callback reports its own cell's position.
			final int position = i;
			View cell = adapter.getView(i, null, row);
			cell.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (mTouchListener != null)
						mTouchListener.onTouch(position, event, v);
					// Returning false leaves the event to the cell, so its click and long-click
					// handlers still run after the touch listener.
					return false;
				}
			});
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mClickListener != null)
						mClickListener.onItemClick(position, v);
				}
			});
			cell.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Without a listener the long press is not consumed, so releasing it can still
					// deliver a click.
					return mLongPressListener != null && mLongPressListener.onLongPress(position, v);
				}
			});
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mClickListener = listener;
	}

	public void setOnLongPressListener(onLongPressExt listener) {
		mLongPressListener = listener;
	}

	/**
	 * Overloads View's setOnTouchListener by parameter type, so it only stores the per-cell
	 * callback and leaves the grid's own touch handling alone.
	 */
	public void setOnTouchListener(onTouchListener listener) {
		mTouchListener = listener;
	}
}
