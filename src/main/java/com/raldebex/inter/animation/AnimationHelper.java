package com.raldebex.inter.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the home menu: the buttons leaving when a section is opened, and the two button
 * pages sliding in and out. Each call returns a new animation, so callers may change it.
 */
public class AnimationHelper {

	/**
	 * Length of one button turn; TitlesFragment starts the buttons 120 ms apart.
	 */
	private static final int DURATION_BUTTON = 300;

	/**
	 * Length of the menu button fade and of a page change.
	 */
	private static final int DURATION_PAGE = 300;

	/**
	 * Fades a menu button out; it stays transparent at the end.
	 */
	public static Animation alphaMenuButtons() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(DURATION_PAGE);
		// Without this the button would snap back to full opacity when the fade ends.
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Turns a button about its vertical axis until it is seen edge on, by narrowing it to nothing
	 * around its centre; it stays hidden at the end.
	 */
	public static Animation rotate3DButton() {
		// Width goes from 1 to 0 while height stays at 1. Both pivots are 0.5 of the view's own
		// size, i.e. its centre.
		Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION_BUTTON);
		// Without this the button would reappear at full width when the turn ends.
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * The incoming page enters from the left edge.
	 */
	public static Animation inFromLeftAnimation() {
		// -1.0 of the parent is one parent width to the left, e.g. -480 px on a 480 px wide
		// parent.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION_PAGE);
		return animation;
	}

	/**
	 * The incoming page enters from the right edge.
	 */
	public static Animation inFromRightAnimation() {
		// 1.0 of the parent is one parent width to the right, so the page starts just off screen.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION_PAGE);
		return animation;
	}

	/**
	 * The outgoing page leaves by the left edge.
	 */
	public static Animation outToLeftAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION_PAGE);
		return animation;
	}

	/**
	 * The outgoing page leaves by the right edge.
	 */
	public static Animation outToRightAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION_PAGE);
		return animation;
	}

	/**
	 * The outgoing page of the "max" effect, in either direction: it shrinks towards its centre
	 * while fading out.
	 */
	public static AnimationSet shrinkFadeOutAnimation() {
		// true makes both parts share one interpolator. The duration set below applies to both.
		AnimationSet animationSet = new AnimationSet(true);
		// Ends at half size around the centre, e.g. a 400 px wide page ends 200 px wide.
		animationSet.addAnimation(new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		animationSet.setDuration(DURATION_PAGE);
		return animationSet;
	}
}
