/*
 * ImageView that, when inflated from a layout, registers an ImageViewContainer for itself with the
 * shared tween manager and records its drawable's intrinsic size, which the container uses as the
 * base image size when skewing.
 */
package it.tallenex.aslib.tween.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.tallenex.aslib.tween.UITweenAnimationManager;
import it.tallenex.aslib.tween.container.ImageViewContainer;

public class TweenImageView extends ImageView {

    private float _originalWidth;
    private float _originalHeight;

    public TweenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTween();
    }

    public void registerTween() {
        ImageViewContainer imageViewContainer = new ImageViewContainer();
        imageViewContainer.setView(this);
        UITweenAnimationManager.getInstance().register(imageViewContainer);
        // Reads the drawable set through the layout attributes; the size is captured only once,
        // here.
        _originalWidth = getDrawable().getIntrinsicWidth();
        _originalHeight = getDrawable().getIntrinsicHeight();
    }

    public float getOriginalWidth() {
        return _originalWidth;
    }

    public float get_originalHeight() {
        return _originalHeight;
    }
}
