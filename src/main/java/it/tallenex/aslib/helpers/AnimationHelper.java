/*
 * Static one-shot view animations: a slide-down, fades that also set the final visibility, and a
 * rotation loaded from the aslib_rotate animation resource. Each call builds a fresh Animation and
 * starts it on the given view.
 */
package it.tallenex.aslib.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import it.tallenex.aslib.R;

public class AnimationHelper {
	public static void StartTranslateAnimation(final View view, long duration) {
		// Moves the view from 100 pixels above its place down to it, decelerating.
		Animation anim = new TranslateAnimation(0, 0, -100, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(duration);
		view.startAnimation(anim);
	}

	public static void StartVisibleAnimation(final View view, long duration) {
		Animation anim = new AlphaAnimation(0, 1);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(anim);
	}

	public static void StartInvisibleAnimation(final View view, long duration)
	{
		Animation anim = new AlphaAnimation(1, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The view is made visible first so the fade from full alpha can be seen even if
				// it started hidden.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Without fillAfter the view would snap back to full alpha when the fade ends, so
				// it is hidden here instead.
				view.setVisibility(View.INVISIBLE);
			}
		});

		view.startAnimation(anim);
	}

	public static void startRotateAnimation(View view)
	{
		Animation rotation = AnimationUtils.loadAnimation(view.getContext(), R.anim.aslib_rotate);

		view.startAnimation(rotation);
	}
}
