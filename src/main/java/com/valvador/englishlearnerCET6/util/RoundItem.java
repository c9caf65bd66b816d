package com.valvador.englishlearnerCET6.util;

/**
 * A word's place in a round: index into the loaded word list, and its correct ratio to sort by.
 */
public class RoundItem {
	public int index;
	public float ratio;

	public RoundItem(int index, float ratio) {
		this.index = index;
		this.ratio = ratio;
	}
}
