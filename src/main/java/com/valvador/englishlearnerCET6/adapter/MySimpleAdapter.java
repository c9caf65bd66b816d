/*
 * Shows a list of WordItem rows, each with a type icon, the Chinese meaning, and the English word,
 * whose visibility comes from the item. After the items, it reports one extra row built from the
 * same layout, whose title height is set by setPaddingBottom to leave empty space at the end.
 */
package com.valvador.englishlearnerCET6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.util.List;

public class MySimpleAdapter extends ArrayAdapter<WordItem> {
	Context mContext;
	int mResource;
	LayoutInflater mInflater;

	int mPaddingBottom = 0;

	public MySimpleAdapter(Context context, int layout, List<WordItem> data) {
		super(context, layout, data);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = layout;
	}

	@Override
	public int getCount() {
		// One item gives 1 row with no spacer; otherwise a spacer row is added, so 0 items give 1
		// row and 5 items give 6.
		return ((super.getCount() == 1) ? 1 : super.getCount() + 1);
	}

	public void setPaddingBottom(int paddingBottom) {
		mPaddingBottom = paddingBottom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position < super.getCount()) {
			view = mInflater.inflate(mResource, null);
			WordItem wi = getItem(position);
			ImageView iv = (ImageView) view.findViewById(R.id.ItemImage);
			iv.setImageResource(wi.typeRes);

			TextView tvChn = (TextView) view.findViewById(R.id.ItemTitle);
			tvChn.setText(wi.chinese);

			TextView tvEn = (TextView) view.findViewById(R.id.ItemCorrect);
			tvEn.setText(wi.english);
			// showWord goes straight to setVisibility, so it must hold a View visibility constant.
			tvEn.setVisibility(wi.showWord);
		} else {
			// extra trailing row used only as bottom padding
			view = mInflater.inflate(mResource, null);
			TextView tvChn = (TextView) view.findViewById(R.id.ItemTitle);
			tvChn.setHeight(mPaddingBottom);
			view.setClickable(false);
		}

		return (view);
	}
}
