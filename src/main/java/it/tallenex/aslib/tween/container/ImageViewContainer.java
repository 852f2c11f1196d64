/*
 * Lets a tween engine animate skew on a TweenImageView, on top of the position, rotation and alpha
 * handled by ViewContainer. getAccessor gives the engine an ImageViewContainerAccessor. setView
 * must run before any setter so the image view is stored. Each skew setter rebuilds the image
 * matrix from the drawable's intrinsic size and the view's current size, then applies the other
 * axis's last stored skew so both axes stay combined.
 */
package it.tallenex.aslib.tween.container;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import aurelienribon.tweenengine.TweenAccessor;

import it.tallenex.aslib.tween.accessor.ImageViewContainerAccessor;
import it.tallenex.aslib.tween.ui.TweenImageView;

public class ImageViewContainer extends ViewContainer {

    private TweenImageView _imageView = null;

    /**
     * Last skew applied on each axis; each setter reads the other one, so changing X keeps the
     * current Y skew and the reverse.
     */
    private float _skewX;
    private float _skewY;

    public ImageViewContainer() {
        super();
    }

    @Override
    public TweenAccessor<ViewContainer> getAccessor() {
        return new ImageViewContainerAccessor();
    }

    @Override
    public void setView(View view) {
        _imageView = (TweenImageView)view;
        super.setView(view);
    }

    public void setSkewX(float v) {
        Matrix matrix = new Matrix();
        // Fits the image's intrinsic bounds into the view's bounds, centered, before skewing;
        // starting from a new Matrix means skews never pile up across calls.
        matrix.setRectToRect(new RectF(0, 0, getImageWidth(), getImageHeight()), new RectF(0, 0, _imageView.getWidth(), _imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postSkew(v, _skewY);
        // The image matrix only takes effect while the scale type is MATRIX.
        _imageView.setScaleType(ImageView.ScaleType.MATRIX);
        _imageView.setImageMatrix(matrix);
        _skewX = v;
    }

    public void setSkewY(float v) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, getImageWidth(), getImageHeight()), new RectF(0, 0, _imageView.getWidth(), _imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postSkew(_skewX, v);
        _imageView.setScaleType(ImageView.ScaleType.MATRIX);
        _imageView.setImageMatrix(matrix);
        _skewY = v;
    }

    /**
     * Picks the view's larger side and divides it by the image's intrinsic size on that same axis;
     * e.g. a 400x200 view showing a 100-wide image gives 4.
     */
    public float getAspectRatio() {
        float factor;
        if (_imageView.getWidth() > _imageView.getHeight())
            factor = (_imageView.getWidth()/getImageWidth());
        else
            factor = (_imageView.getHeight()/getImageHeight());
        return factor;
    }

    public float getImageWidth() {
        return _imageView.getOriginalWidth();
    }

    public float getImageHeight() {
        return _imageView.get_originalHeight();
    }

    public float getSkewX() {
        return _skewX;
    }

    public float getSkewY() {
        return _skewY;
    }
}
