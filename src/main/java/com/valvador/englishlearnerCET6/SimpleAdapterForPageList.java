/*
 * Adds nothing to SimpleAdapter; it binds the map keys named in from to the views in to for the
 * page list.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The page numbers that pageList shows.
 */
public class SimpleAdapterForPageList extends SimpleAdapter {
	public SimpleAdapterForPageList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
