/*
 * Stores the medals the user holds as boolean flags in the "medals" preferences and shows a toast
 * with the description when a medal is granted. MEDALS, MEDAL_PICS and MEDAL_DESCS are parallel
 * arrays: the medal at index i uses picture i and description i. A new medal therefore needs an
 * entry at the same index in all three.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * The medals a user holds, kept in preferences across starts.
 */
public class MedalManager {
	public static final String MEDAL_BLESS = "bless";
	public static final String DAY_DAY_UP_3 = "dayup_3";
	public static final String DAY_DAY_UP_10 = "dayup_10";
	public static final String DAY_DAY_UP_30 = "dayup_30";
	public static final String DAY_DAY_UP_100 = "dayup_100";
	public static final String DAY_DAY_UP_300 = "dayup_300";
	//所有勋章及其图片、说明
	static final String[] MEDALS = { MEDAL_BLESS, DAY_DAY_UP_3, DAY_DAY_UP_10, DAY_DAY_UP_30, DAY_DAY_UP_100, DAY_DAY_UP_300 };
	static final int[] MEDAL_PICS = { R.drawable.bless, R.drawable.dayup_3, R.drawable.dayup_10, R.drawable.dayup_30,
			R.drawable.dayup_100, R.drawable.dayup_300 };
	static final String[] MEDAL_DESCS = { "生日快乐：收到了生日祝福", "天天向上：连续学习3天", "天天向上：连续学习10天",
			"天天向上：连续学习30天", "天天向上：连续学习100天", "天天向上：连续学习300天" };

	private Context mContext;
	private SharedPreferences mPrefs;

	public MedalManager(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("medals", 0);
	}

	public boolean isMedalExisted(String medal) {
		// False for any medal never granted.
		return mPrefs.getBoolean(medal, false);
	}

	/**
	 * Records the medal and tells the user.
	 */
	public void get(String medal) {
		// commit writes synchronously, so the flag is stored before the toast appears.
		mPrefs.edit().putBoolean(medal, true).commit();
		// The description is found by the medal's index in MEDALS; a medal not in MEDALS gives
		// index -1, and the lookup throws.
		View view = LayoutInflater.from(mContext).inflate(R.layout.get_medal, null);
		((TextView) view.findViewById(R.id.get_medal_title))
				.setText("获得勋章 " + MEDAL_DESCS[Arrays.asList(MEDALS).indexOf(medal)]);
		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void getWhenNone(String medal) {
		// Grants and announces only the first time, so repeated checks raise no second toast.
		if (!isMedalExisted(medal))
			get(medal);
	}
}
