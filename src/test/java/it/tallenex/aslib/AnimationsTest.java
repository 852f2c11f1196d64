/*
 * Tests aslib's view animations, colour filters, RelativeAnimator and tween classes on a plain
 * Activity whose root is a LinearLayout. The screen is built anew before each test, after the base
 * class has cleared the app's singletons. Most checks sample an Animation's Transformation
 * directly at its start, or let drawFrames run about a second of frames and then read the final
 * visibility. The tween tests go through UITweenAnimationManager's singleton and the tween
 * engine's global accessor registry. The threaded test waits in real time, polling and idling the
 * main looper until the tween reaches its target.
 */
package it.tallenex.aslib;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.controls.RelativeAnimator;
import it.tallenex.aslib.helpers.AnimationHelper;
import it.tallenex.aslib.helpers.ColorHelper;
import it.tallenex.aslib.tween.UITweenAnimationManager;
import it.tallenex.aslib.tween.accessor.ImageViewContainerAccessor;
import it.tallenex.aslib.tween.accessor.ViewContainerAccessor;
import it.tallenex.aslib.tween.container.ImageViewContainer;
import it.tallenex.aslib.tween.container.ViewContainer;
import it.tallenex.aslib.tween.ui.TweenImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** aslib's animation helpers, colour filters, RelativeAnimator and tween classes. */
public class AnimationsTest extends AppTestBase {
    private Activity activity;
    private LinearLayout screen;

    @Before
    public void screen() {
        activity = Robolectric.setupActivity(Activity.class);
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
    }

    /**
     * Adds a 100×100 view with the given visibility to the screen, so each animation has a size
     * and a parent.
     */
    private View shown(int visibility) {
        View view = new View(activity);
        view.setVisibility(visibility);
        screen.addView(view, new LinearLayout.LayoutParams(100, 100));
        return view;
    }

    @Test
    public void slideFadeAndRotate() {
        View slide = shown(View.VISIBLE), in = shown(View.INVISIBLE), out = shown(View.VISIBLE), rotate = shown(View.VISIBLE);
        // StartTranslateAnimation leaves its animation on the view, and the checks below read it
        // from there rather than waiting for frames.
        AnimationHelper.StartTranslateAnimation(slide, 100);
        Animation animation = slide.getAnimation();
        // Width, height and parent sizes of 100 resolve any relative values the animation holds.
        animation.initialize(100, 100, 100, 100);
        Transformation start = new Transformation();
        // An animation that has not started reports −1 (START_ON_FIRST_FRAME), so 0 is used in
        // that case; either way the sample is taken at the very start.
        animation.getTransformation(animation.getStartTime() < 0 ? 0 : animation.getStartTime(), start);
        float[] values = new float[9];
        start.getMatrix().getValues(values);
        // At the start the view is shifted up by the full 100 passed in, so it slides in from
        // above.
        assertEquals(-100f, values[Matrix.MTRANS_Y], 0.01f);

        AnimationHelper.StartVisibleAnimation(in, 100);
        AnimationHelper.StartInvisibleAnimation(out, 100);
        AnimationHelper.startRotateAnimation(rotate);
        assertTrue(rotate.getAnimation() instanceof RotateAnimation);
        // About 960 ms of frames outlast the 100 ms fades, so the visibilities read below are the
        // final ones each animation leaves.
        drawFrames(activity);
        assertEquals(View.VISIBLE, in.getVisibility());
        assertEquals(View.INVISIBLE, out.getVisibility());
    }

    @Test
    public void opaqueColourFilters() {
        // The expected filter is the colour with alpha forced to FF, in SRC_ATOP mode. The hex
        // string is accepted with and without a leading #, and on a drawable as well as on a
        // view's background.
        PorterDuffColorFilter expected = new PorterDuffColorFilter(0xFF1A2B3C, PorterDuff.Mode.SRC_ATOP);
        ColorDrawable drawable = new ColorDrawable(0);
        ColorHelper.applyColorFilter("1A2B3C", drawable);
        assertEquals(expected, drawable.getColorFilter());
        screen.setBackground(new ColorDrawable(0));
        ColorHelper.applyColorFilter("#1A2B3C", screen);
        assertEquals(expected, screen.getBackground().getColorFilter());
    }

    @Test
    public void relativeAnimatorFadesToTheChosenChild() {
        // The duration is given as an attribute read by the constructor. The plain animator at the
        // end shows the 2000 used when the attribute is absent.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(it.tallenex.aslib.R.attr.duration, "500").build();
        RelativeAnimator animator = new RelativeAnimator(activity, attrs);
        View first = new View(activity), second = new View(activity), hidden = new View(activity);
        hidden.setVisibility(View.INVISIBLE);
        animator.addView(first);
        animator.addView(second);
        animator.addView(hidden);

        // Choosing child 1 fades it in from alpha 0 and fades the shown child 0 out from alpha 1.
        // The invisible third child gets no animation.
        animator.startAnimation(1);
        assertEquals(1, animator.getChildIndex());
        assertEquals(500, second.getAnimation().getDuration());
        assertEquals(0f, alphaAtStart(second.getAnimation()), 0.001f);
        assertEquals(1f, alphaAtStart(first.getAnimation()), 0.001f);
        assertEquals(null, hidden.getAnimation());
        // Moving on to child 2 leaves child 0 invisible, and going back to 0 shows it again.
        animator.startAnimation(2);
        assertEquals(View.INVISIBLE, first.getVisibility());
        animator.startAnimation(0);
        assertEquals(View.VISIBLE, first.getVisibility());

        first.setVisibility(View.GONE);
        hidden.setVisibility(View.VISIBLE);
        // resetInitialState is expected to show child 0 and hide the third child again, whatever
        // their visibility was set to just before.
        animator.resetInitialState();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, hidden.getVisibility());

        RelativeAnimator plain = new RelativeAnimator(activity, Robolectric.buildAttributeSet().build());
        View only = new View(activity);
        plain.addView(only);
        plain.startAnimation(0);
        assertEquals(2000, only.getAnimation().getDuration());
    }

    /**
     * Sets the start to 0 and samples at time 0, so this returns the alpha the animation begins
     * with. It changes the start time of the animation passed in.
     */
    private static float alphaAtStart(Animation animation) {
        Transformation t = new Transformation();
        animation.initialize(1, 1, 1, 1);
        animation.setStartTime(0);
        animation.getTransformation(0, t);
        return t.getAlpha();
    }

    @Test
    public void tweenImageViewAndAccessors() {
        // The src attribute names a drawable in the app's package, so the view has an intrinsic
        // size.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@it.tallenex.brightnessmanagerbase:drawable/light").build();
        TweenImageView image = new TweenImageView(activity, attrs);
        screen.addView(image, new LinearLayout.LayoutParams(200, 100));
        // Building a TweenImageView registers an ImageViewContainer with the manager. Index 0 is
        // only right because the base setup cleared the singleton, leaving the list empty.
        ImageViewContainer container = (ImageViewContainer) UITweenAnimationManager.getInstance().getAnimateList().get(0);
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getOriginalWidth(), 0);
        assertEquals(image.getDrawable().getIntrinsicHeight(), image.get_originalHeight(), 0);

        ViewContainerAccessor accessor = new ViewContainerAccessor();
        float[] values = new float[2];
        // POSITION_XY writes int margins, so 10.9 becomes leftMargin 10. getValues still gives
        // back 10.9 and reports 2 values.
        accessor.setValues(container, ViewContainerAccessor.POSITION_XY, new float[]{10.9f, 20});
        assertEquals(10, ((LinearLayout.LayoutParams) image.getLayoutParams()).leftMargin);
        assertEquals(2, accessor.getValues(container, ViewContainerAccessor.POSITION_XY, values));
        assertArrayEquals(new float[]{10.9f, 20}, values, 0);
        accessor.setValues(container, ViewContainerAccessor.POSITION_Y, new float[]{5});
        assertEquals(5, ((LinearLayout.LayoutParams) image.getLayoutParams()).topMargin);
        // ROTATION and ALPHA land on the view's own rotation and alpha, and ALPHA reads back as a
        // single value.
        accessor.setValues(container, ViewContainerAccessor.ROTATION, new float[]{45});
        accessor.setValues(container, ViewContainerAccessor.ALPHA, new float[]{0.5f});
        assertEquals(45, image.getRotation(), 0);
        assertEquals(0.5f, image.getAlpha(), 0);
        assertEquals(1, accessor.getValues(container, ViewContainerAccessor.ALPHA, values));
        assertEquals(0.5f, values[0], 0);

        ImageViewContainerAccessor skew = new ImageViewContainerAccessor();
        skew.setValues(container, ImageViewContainerAccessor.SKEW, new float[]{0.1f, 0.2f});
        // getSkewX reads 11.0, which is the x of 10.9 plus the skew of 0.1. The SKEW accessor
        // gives back the bare 0.1 and 0.2.
        assertEquals(10.9f + 0.1f, container.getSkewX(), 0.001f);
        assertEquals(2, skew.getValues(container, ImageViewContainerAccessor.SKEW, values));
        assertArrayEquals(new float[]{0.1f, 0.2f}, values, 0.001f);
        // The tween engine keeps accessors in a static registry, so this one stays registered for
        // ImageViewContainer after the test.
        Tween.registerAccessor(ImageViewContainer.class, skew);
        TweenManager tweens = new TweenManager();
        Tween.to(container, ImageViewContainerAccessor.SKEW, 1).target(0.3f, 0.4f).start(tweens);
        // Half of a 1 s tween from 0.1, 0.2 to 0.3, 0.4 leaves the values midway: 0.1 + (0.3 −
        // 0.1) × 0.5 = 0.2 for x, and 0.3 for y.
        tweens.update(0.5f);
        skew.getValues(container, ImageViewContainerAccessor.SKEW, values);
        assertArrayEquals(new float[]{0.2f, 0.3f}, values, 0.001f);
        // ViewContainerAccessor has no SKEW case and answers −1.
        assertEquals(-1, accessor.getValues(container, ImageViewContainerAccessor.SKEW, values));
    }

    @Test
    public void tweensRunStopAndDispose() throws Exception {
        View view = shown(View.VISIBLE);
        ViewContainer container = new ViewContainer();
        container.setView(view);
        UITweenAnimationManager manager = UITweenAnimationManager.getInstance();
        manager.register(container);
        int[] updates = {0};
        // A one-slot array lets the lambda count calls, since a lambda cannot change a local int.
        manager.setListener(() -> updates[0]++);
        Tween.registerAccessor(ViewContainer.class, container.getAccessor());

        TweenManager tweens = manager.getTweenManager();
        Tween.to(container, ViewContainerAccessor.POSITION_X, 0.1f).target(50).start(tweens);
        // The animation runs on its own thread, so the loop below has to wait in real time.
        manager.startAnimationThread(activity, tweens);
        try {
            // Polls at most 500 × 10 ms, about 5 s, and idles the main looper each time so that
            // work posted to it runs. The loop stops as soon as x reaches 50.
            for (int i = 0; i < 500 && container.getX() < 50; i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(50, ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin);
            assertTrue(updates[0] > 0);

            Tween moving = Tween.to(container, ViewContainerAccessor.POSITION_Y, 10).target(80).start(tweens);
            // stopAll is expected to finish a 10 s tween that has only just started.
            manager.stopAll();
            assertTrue(moving.isFinished());
        } finally {
            // Sits in finally so the animation thread ends even when an assertion fails.
            manager.dispose();
        }
        // Allows 300 ms for the thread to end; after that, the update count must not move over
        // another 100 ms.
        Thread.sleep(300);
        idle();
        int last = updates[0];
        Thread.sleep(100);
        idle();
        assertEquals(last, updates[0]);
        // dispose drops the singleton, so getInstance builds a new one with an empty list.
        assertNotSame(manager, UITweenAnimationManager.getInstance());
        assertTrue(UITweenAnimationManager.getInstance().getAnimateList().isEmpty());
    }
}
