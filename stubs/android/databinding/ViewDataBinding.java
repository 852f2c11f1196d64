/*
 * Stand-in for the Android data binding runtime's ViewDataBinding, which no registry serves. It
 * holds only what aslib calls: the root view of an inflated layout. No binding is generated.
 */
package android.databinding;

import android.view.View;

public class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
