/*
 * Adapter where at most one row is expanded at a time. Each row is wrapped in a vertical
 * container, and one shared anchor layout is moved into whichever row is expanded. A click
 * collapses the row if it is already expanded, or else collapses the previous row and expands this
 * one; notifyItemChanged rebinds both, and onBindViewHolder then attaches or removes the anchor.
 * Subclasses fill the anchor by overriding expand(int), and can inflate child rows from mResChild
 * through makeChildViewHolder.
 */
package it.tallenex.aslib.ui.recyclerview;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExpandableRecyclerViewBaseAdapter extends RecyclerViewBaseAdapter {

    /**
     * -1 means no row is expanded.
     */
    protected int mCurrentExpandedPosition = -1;
    protected int mResChild;

    /**
     * When true, binding skips the anchor handling, so expand and hide are never called from
     * onBindViewHolder.
     */
    protected boolean mAlwaysExpanded = false;

    protected Context mContext;
    /**
     * One anchor shared by all rows; a view can have only one parent, so clearAnchor detaches it
     * before adding it to another row.
     */
    protected LinearLayout mllAnchor;
    protected LinearLayout mllContainer;

    public ExpandableRecyclerViewBaseAdapter(Context context, int resLayout, int resChild) {
        super();

        mContext = context;
        mResLayout = resLayout;
        mResChild = resChild;

        setupAnchor();
    }

    protected void setupAnchor() {
        mllAnchor = new LinearLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mllAnchor.setLayoutParams(params);
        mllAnchor.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onBindViewHolder(RecyclerViewBaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        if (!mIsSelectable)
            holder.itemView.setClickable(false);

        if (!mAlwaysExpanded) {
            // The expanded row gets the emptied anchor before expand fills it; every other row
            // removes the anchor in case a recycled holder still carries it.
            if (mCurrentExpandedPosition == position) {
                clearAnchor(holder);
                expand(position);
            } else hide(holder);
        }

        // Replaces the listener set by the base bind, so clicks here update mSelectedPosition
        // without calling the base notifyPositionChanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedPosition = position;

                if (mItemClickListener != null) mItemClickListener.onItemClick(v, position);

                // Example: with row 2 expanded, clicking row 5 rebinds row 2 collapsed and row 5
                // expanded; clicking row 2 again sets -1 and rebinds only row 2. With nothing
                // expanded, the first notify is given -1.
                if (position == mCurrentExpandedPosition) {
                    mCurrentExpandedPosition = -1;
                    notifyItemChanged(position);
                } else {
                    notifyItemChanged(mCurrentExpandedPosition);
                    mCurrentExpandedPosition = position;
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    protected RecyclerViewBaseViewHolder makeViewHolder(View view) {
        // The inflated row becomes the wrapper's first child, so an anchor added later lands below
        // it; mllContainer only refers to the most recently created wrapper.
        mllContainer = new LinearLayout(mContext);
        mllContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mllContainer.setOrientation(LinearLayout.VERTICAL);
        mllContainer.addView(view);

        return new MasterViewHolder(mllContainer);
    }

    protected RecyclerViewBaseViewHolder makeChildViewHolder() {
        // Inflates with no parent, so the layout's root params are not resolved against a parent.
        return makeChildViewHolder(LayoutInflater.from(mContext).inflate(mResChild, null));
    }

    protected RecyclerViewBaseViewHolder makeChildViewHolder(View view) {
        return new ChildViewHolder(view);
    }


    protected void clearAnchor(RecyclerViewBaseViewHolder holder) {
        mllAnchor.removeAllViews();
        if (mllAnchor.getParent() != null)
            ((ViewGroup)mllAnchor.getParent()).removeView(mllAnchor);
        ((ViewGroup)holder.itemView).addView(mllAnchor);
    }

    protected void expand() { expand(-1); }

    /**
     * Empty hook; subclasses override it to add views to mllAnchor for the given position.
     */
    protected void expand(int pos) { }

    protected void hide(RecyclerView.ViewHolder holder) {
        ((ViewGroup)holder.itemView).removeView(mllAnchor);
    }

    public int getCurrentExpandedGroup() {
        return mCurrentExpandedPosition;
    }

    public void setCurrentExpandedGroup(int pos) {
        mCurrentExpandedPosition = pos;
    }

    public class ChildViewHolder extends RecyclerViewBaseViewHolder {
        public ChildViewHolder(View v) {
            super(v);
        }

        public ChildViewHolder(ViewDataBinding vb) {
            super(vb);
        }
    }

    public class MasterViewHolder extends RecyclerViewBaseViewHolder {
        public MasterViewHolder(View v) {
            super(v);
        }

        public MasterViewHolder(ViewDataBinding vb) {
            super(vb);
        }
    }
}
