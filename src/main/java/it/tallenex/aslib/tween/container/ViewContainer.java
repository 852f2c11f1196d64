/*
 * Mirrors a view's position, rotation and alpha in fields that a tween accessor reads and writes,
 * and pushes each new value to the view. Position is applied as left and top margins, so the view
 * must already carry LinearLayout.LayoutParams, and setView must be called before any setter.
 */
package it.tallenex.aslib.tween.container;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import aurelienribon.tweenengine.TweenAccessor;

import it.tallenex.aslib.tween.accessor.ViewContainerAccessor;

public class ViewContainer {

    private float _x;
    private float _y;
    /**
     * Starts at 1 so an alpha tween that reads before any set begins from fully opaque.
     */
    private float _alpha         = 1;
    private float _rotation;

    private View _view;

    public ViewContainer() { }

    public TweenAccessor<ViewContainer> getAccessor() {
        return new ViewContainerAccessor();
    }

    public void setView(View view) {
        _view = view;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public void setX(float x) {
        _x = x;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_view.getLayoutParams();
        // The int cast truncates, e.g. 12.9 gives a 12 pixel margin while getX still returns 12.9.
        params.leftMargin = (int)x;
        // Setting the params again requests a new layout with the changed margin.
        _view.setLayoutParams(params);
    }

    public void setY(float y) {
        _y = y;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_view.getLayoutParams();
        params.topMargin = (int)y;
        _view.setLayoutParams(params);

    }

    public void setRotation(float r) {
        _rotation = r;
        // The value is stored on every API level but only applied to the view from Honeycomb on,
        // where View.setRotation exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _view.setRotation(r);
    }

    public float getRotation() {
        return _rotation;
    }

    public void setAlpha(float alpha) {
        _alpha = alpha;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _view.setAlpha(alpha);
    }

    public float getAlpha() {
        return _alpha;
    }

    public float getWidth() {
        // Reads the width from the layout params, which can be the MATCH_PARENT or WRAP_CONTENT
        // constants rather than a measured size.
        return _view.getLayoutParams().width;
    }

    public float getHeight() {
        return _view.getLayoutParams().height;
    }
}
