/*
 * Generic adapter over an untyped ArrayList that inflates rows from mResLayout, either directly or
 * through data binding, and tracks one selected row. A click stores the new selection and calls
 * notifyPositionChanged, which rebinds the old and new rows so onBindViewHolder can set their
 * selected state, then forwards the click to the RecyclerViewListener. Each bind may also play an
 * entry animation chosen by AnimationType. Changes made through setData, clear or
 * notifyAdapterDataSetChanged also toggle the empty view against the item count, once setEmptyView
 * and setRecyclerView have been called.
 */
package it.tallenex.aslib.ui.recyclerview;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.tallenex.aslib.R;

import java.util.ArrayList;

public class RecyclerViewBaseAdapter extends RecyclerView.Adapter<RecyclerViewBaseAdapter.RecyclerViewBaseViewHolder> {

    public enum AnimationType {
        GooglePlus,
        FadeIn,
        Scale
    }

    /**
     * When null, inflation uses the parent's context instead.
     */
    protected Context mContext;

    protected ArrayList mData = null;

    protected View mEmptyView;
    protected RecyclerViewListener mItemClickListener;
    protected RecyclerView mRecyclerView;

    /**
     * Position of the most recently bound row while animation is on; each new position is compared
     * with it to tell scrolling down from scrolling up.
     */
    protected int mLastPositionAnimated = -1;

    private boolean mAnimated = true;
    /**
     * Must be set before rows are created, since both inflation paths use it.
     */
    protected int mResLayout = -1;

    protected boolean mIsSelectable = true;
    /**
     * -1 means nothing is selected; mLastSelectedPosition keeps the previous value so its row can
     * be redrawn unselected.
     */
    protected int mSelectedPosition = -1;
    protected int mLastSelectedPosition = -1;

    protected boolean mUseDataBinding = false;

    protected AnimationType mAnimationType = AnimationType.GooglePlus;

    public RecyclerViewBaseAdapter() {
        mData = new ArrayList();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void isSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
    }

    public void useDataBinding(boolean useDataBinding) { mUseDataBinding = useDataBinding; }

    public boolean useDataBinding() { return mUseDataBinding; }

    public void setAnimationType(AnimationType t) { mAnimationType = t; }

    public void setAnimated(boolean b) {
        mAnimated = b;
    }

    public boolean getAnimated() {
        return mAnimated;
    }

    public void setItemClickListener(RecyclerViewListener listener) {
        mItemClickListener = listener;
    }

    public void setRecyclerView(RecyclerView rv) { mRecyclerView = rv; }

    protected ViewDataBinding makeViewDataBinding(ViewGroup parent) {
        return DataBindingUtil.inflate(LayoutInflater.from((mContext==null?parent.getContext():mContext)), mResLayout, parent, false);
    }

    protected RecyclerViewBaseViewHolder makeViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from((mContext==null?parent.getContext():mContext)).inflate(mResLayout, parent, false);
        return makeViewHolder(view);
    }

    protected RecyclerViewBaseViewHolder makeViewHolder(View v) {
        return new RecyclerViewBaseViewHolder(v);
    }

    protected RecyclerViewBaseViewHolder makeViewHolder(ViewDataBinding vb) {
        return new RecyclerViewBaseViewHolder(vb);
    }

    @Override
    public RecyclerViewBaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerViewBaseViewHolder holder;

        // Data binding is chosen for the whole adapter rather than per view type, so i is not
        // used.
        if (useDataBinding()) holder = makeViewHolder(makeViewDataBinding(parent));
        else holder = makeViewHolder(parent);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewBaseViewHolder holder, final int position) {

        holder.itemView.setClickable(mIsSelectable);

        // The selected state is only updated while selection is on; with it off, rows keep
        // whatever state they had.
        if (mIsSelectable) {
            if (position == mSelectedPosition)
                holder.itemView.setSelected(true);
            else holder.itemView.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected row skips the rebind but still reaches the
                // listener.
                if (mSelectedPosition != position) {
                    mLastSelectedPosition = mSelectedPosition;
                    mSelectedPosition = position;
                    notifyPositionChanged();
                }

                if (mItemClickListener != null) mItemClickListener.onItemClick(v, position);
            }
        });

        setupAnimation(holder, position);

    }

    protected void setupAnimation(RecyclerViewBaseViewHolder holder, int position) {
        if (mAnimated) {

            Animation animation = null;
            // GooglePlus animates every bind, sliding up when the position moves past the last
            // animated one and down otherwise; FadeIn and Scale only animate forward, e.g. after
            // binding 7, binding 6 on scrolling back plays nothing.
            if (mAnimationType == AnimationType.GooglePlus ) animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), (position > mLastPositionAnimated) ? R.anim.aslib_up_from_bottom : R.anim.aslib_down_from_top);
            else if (mAnimationType == AnimationType.FadeIn && position > mLastPositionAnimated) animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.aslib_alpha_in);
            else if (mAnimationType == AnimationType.Scale && position > mLastPositionAnimated) animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.aslib_scale);

            if (animation != null) {
                // Each animation waits 100 ms before starting.
                animation.setStartOffset(100);
                holder.itemView.startAnimation(animation);
            }

            mLastPositionAnimated = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerViewBaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running entry animation on a row that leaves the window.
        if (mAnimated)
            holder.itemView.clearAnimation();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holder for one row; mViewDataBinding keeps the binding whose root is the item view, and
     * stays null when the holder was built from a plain view.
     */
    public class RecyclerViewBaseViewHolder extends RecyclerView.ViewHolder {
        public ViewDataBinding mViewDataBinding;

        public RecyclerViewBaseViewHolder(View v) {
            super(v);

            init(v);
        }

        public RecyclerViewBaseViewHolder(ViewDataBinding vb) {
            super(vb.getRoot());

            mViewDataBinding = vb;
            init(vb.getRoot());
        }

        /**
         * Called from both constructors with the row's root view; subclasses can look up child
         * views here.
         */
        protected void init(View v) {
        }
    }

    protected void setupEmptyView() {
        if (mEmptyView == null)
            return;
        if (mRecyclerView == null)
            return;

        // Hides the list and shows the empty view when there are no items, and the reverse
        // otherwise; nothing happens unless both views were supplied.
        if (getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    protected boolean isItemSelected() {
        return mSelectedPosition != -1;
    }

    protected boolean isItemSelected(int position) {
        return mSelectedPosition == position;
    }

    public void setEmptyView(View v) {
        mEmptyView = v;
        // Shown at once, until the next setupEmptyView call compares it with the item count.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Metodi da usare per aggiornare l'adapter
     * **/

    /** notifyDataSetChanged**/
    public void notifyAdapterDataSetChanged() {
        setupEmptyView();
        notifyDataSetChanged();
    }

    /** pulisci adapter */
    public void clear() {
        if (mData != null) mData.clear();
        notifyAdapterDataSetChanged();
    }

    public Object getItem(int position) {
        // Only the upper bound is checked; a negative position reaches ArrayList.get, which
        // throws.
        if (position >= mData.size()) return null;

        return mData.get(position);
    }

    public Object getSelectedItem() {
        // Returns null when nothing is selected (-1) or the stored position is past the end, e.g.
        // after the data shrank.
        if (getSelectedItemPosition() < 0 || getSelectedItemPosition() >= mData.size()) return null;

        return mData.get(getSelectedItemPosition());
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the view only after
     * notifyAdapterDataSetChanged.
     */
    public ArrayList getData() { return mData; }

    public void setData(ArrayList data) {
        // Copies the items into the existing list, so later changes to the caller's list are not
        // seen; the selection is not reset.
        mData.clear();
        mData.addAll(data);
        notifyAdapterDataSetChanged();
    }

    /**
     * Metodi da usare per la gestione della selezione di un record
     * **/

    public void setSelectedPosition(int position) {
        // Stores the position without rebinding any row, so the change shows only on the next
        // bind.
        mSelectedPosition = position;
    }

    public void setSelectedPositionAndNotify(int position) {
        // -1 is ignored, so this cannot clear the selection.
        if (position == -1) return;

        mLastSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyPositionChanged();
    }

    protected void notifyPositionChanged() {
        // Example: moving from 3 to 5 rebinds 3, now unselected, and 5; the old row is rebound
        // only while selection is on and the position really changed.
        if (mLastSelectedPosition != -1 && mSelectedPosition != mLastSelectedPosition && mIsSelectable)
            notifyItemChanged(mLastSelectedPosition);
        if (mSelectedPosition != -1)
            notifyItemChanged(mSelectedPosition);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void selectAndScrollPosition(int position) {
        if (mRecyclerView == null) return;
        // Out-of-range positions, -1 included, are ignored, and nothing happens until
        // setRecyclerView has been called.
        if (position < 0 || position >= mData.size()) return;

        setSelectedPositionAndNotify(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void selectAndScrollLastPosition() {
        // On an empty list this passes -1, which is out of range: nothing is selected or scrolled.
        selectAndScrollPosition(mData.size() - 1);
    }
}
