/*
 * Stand-in for the Android data binding runtime's DataBindingUtil, which no registry serves. It
 * inflates the layout for real and wraps its root; no generated binding class exists here.
 */
package android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        return (T) new ViewDataBinding(inflater.inflate(layoutId, parent, attachToParent));
    }
}
