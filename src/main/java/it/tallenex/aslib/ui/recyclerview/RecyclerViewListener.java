/*
 * Callback given the clicked row's view and its adapter position.
 */
package it.tallenex.aslib.ui.recyclerview;

import android.view.View;

public interface RecyclerViewListener {
    public void onItemClick(View v, int position);
}
