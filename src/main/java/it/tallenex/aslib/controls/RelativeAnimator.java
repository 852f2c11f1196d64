/*
 * Cross-fades between the children of a RelativeLayout: startAnimation(index) fades the chosen
 * child in and fades out every other visible child, reusing one fade-in and one fade-out animation
 * whose length comes from the duration attribute. The first startAnimation call snapshots each
 * child's visibility, and resetInitialState puts those visibilities and matching alphas back.
 * getChildIndex reports the index last passed in.
 */
package it.tallenex.aslib.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import it.tallenex.aslib.R;

import java.util.ArrayList;
import java.util.List;

public class RelativeAnimator extends RelativeLayout {
	private int _duration = 2000;
	private View _currentChild = null;
	/**
	 * Stays -1 until startAnimation runs, which is how that method knows to take the visibility
	 * snapshot.
	 */
	private int _currentChildIndex = -1;
	private Animation _fadeIn = null;
	private Animation _fadeOut = null;
	private List<Integer> _states;
	
	/**
	 * Reads no XML attributes, so the fade length stays 2000 ms.
	 */
	public RelativeAnimator(Context context) {
		super(context);
	}
	
	public RelativeAnimator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RelativeAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeAnimator, defStyle, 0);

		if (a != null)
		{
			try
			{
				// When the attribute is absent the field's 2000 stays.
				_duration = a.getInteger(
						R.styleable.RelativeAnimator_duration,
						_duration);
			}
			finally
			{
				if (a != null)
					a.recycle();
			}
		}
	}
	
	/**
	 * Only the first call records anything; later calls keep that snapshot even if children are
	 * added, removed or reordered.
	 */
	private void saveInitialState() {
		if (_states == null) {
			_states = new ArrayList<Integer>();
			
			for (int i = 0; i < this.getChildCount(); i++) {
				View child = this.getChildAt(i);
				int visibility = child.getVisibility();
				
				_states.add(visibility);
			}
		}
	}
	
	public void resetInitialState() {
		saveInitialState();
		
		for (int i = 0; i < _states.size(); i++) {
			Integer state = _states.get(i);
			View child = this.getChildAt(i);
			
			child.setVisibility(state);
			
			// Visibility alone would not undo an alpha held by fillAfter from an earlier fade, so
			// a 1 ms fill pins visible children at full alpha and invisible ones at zero; GONE
			// children get no animation.
			if (state == View.VISIBLE) {
				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new DecelerateInterpolator());
				fadeIn.setFillAfter(true);
				fadeIn.setDuration(1);
	
				child.startAnimation(fadeIn);
			}
			
			if (state == View.INVISIBLE) {
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setFillAfter(true);
				fadeOut.setDuration(1);
	
				child.startAnimation(fadeOut);
			}
		}
	}

	public void startAnimation(int index)
	{
		if (_currentChildIndex == -1)
			saveInitialState();

		_currentChildIndex = index;

		if (_fadeIn == null)
		{
			_fadeIn = new AlphaAnimation(0, 1);
			_fadeIn.setInterpolator(new DecelerateInterpolator());
			_fadeIn.setFillAfter(true);
			_fadeIn.setDuration(_duration);
		}

		if (_fadeOut == null)
		{
			_fadeOut = new AlphaAnimation(1, 0);
			_fadeOut.setInterpolator(new AccelerateInterpolator());
			_fadeOut.setFillAfter(true);
			_fadeOut.setDuration(_duration);
		}

		// getChildAt gives null for an index outside the children, so then every visible child
		// fades out and none fades in, yet the index is still stored.
		_currentChild = this.getChildAt(index);

		for (int i = 0; i < this.getChildCount(); i++)
		{
			if (i != index)
			{
				View child = this.getChildAt(i);

				// A child already faded out is hidden rather than faded out again from full alpha.
				if (child.getVisibility() == View.VISIBLE && child.getAnimation() == _fadeOut)
					child.setVisibility(View.INVISIBLE);
				else if (child.getVisibility() == View.VISIBLE)
					child.startAnimation(_fadeOut);
			}
		}

		if (_currentChild != null)
		{
			// A child hidden above after its fade-out is shown again.
			if (_currentChild.getAnimation() == _fadeOut)
				_currentChild.setVisibility(View.VISIBLE);
			_currentChild.startAnimation(_fadeIn);
		}
   }

	public int getChildIndex()
	{
		return _currentChildIndex;
	}
}
