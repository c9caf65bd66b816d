/*
 * A ViewFlipper for the unit picker's pages. It sets one animation pair for next and another for
 * previous, and it records the shown child index in intCurrentPage after each turn. isFlipping is
 * redefined to report whether the current in-animation is running, not whether automatic flipping
 * is on.
 */
package com.valvador.englishlearnerCET6;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * The picker's pages. intCurrentPage follows showNext/showPrevious, and isFlipping is true while
 * a page turn is running.
 */
public class MyViewFlipper extends ViewFlipper {
	public int intCurrentPage = 0;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showNext() {
		setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.leftflipin));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.leftflipout));
		super.showNext();
		// Read after the turn, so it holds the index of the page now shown.
		intCurrentPage = getDisplayedChild();
	}

	@Override
	public void showPrevious() {
		setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipin));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipout));
		super.showPrevious();
		intCurrentPage = getDisplayedChild();
	}

	@Override
	public boolean isFlipping() {
		Animation in = getInAnimation();
		// False before any animation is set and once it has ended.
		return in != null && in.hasStarted() && !in.hasEnded();
	}
}
