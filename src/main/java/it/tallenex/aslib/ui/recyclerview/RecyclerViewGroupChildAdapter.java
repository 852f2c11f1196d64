/*
 * Abstract adapter with two row kinds: groups inflated from mResLayout and children inflated from
 * mChildResLayout. Subclasses tell them apart by returning GROUP_VIEW or CHILD_VIEW from
 * getItemViewType. Creation dispatches on that type to the abstract holder factories. Binding
 * first runs the base selection and animation logic, then hands the holder to the group or child
 * bind method.
 */
package it.tallenex.aslib.ui.recyclerview;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerViewGroupChildAdapter extends RecyclerViewBaseAdapter {

    /**
     * A subclass must override getItemViewType to return these values, since the inherited one
     * returns 0, which matches neither.
     */
    public static final int GROUP_VIEW = 1;
    public static final int CHILD_VIEW = 2;

    protected int mChildResLayout;

    public RecyclerViewGroupChildAdapter() {
        super();
    }

    public void setMasterResource(int id) {
        mResLayout = id;
    }

    public void setChildResource(int id) {
        mChildResLayout = id;
    }

    abstract protected GroupViewHolder makeGroupViewHolder(View view);
    abstract protected ChildViewHolder makeChildViewHolder(View view);

    @Override
    public RecyclerViewBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           RecyclerViewBaseViewHolder viewHolder = null;

           // Inflates with the parent's context and ignores mContext and useDataBinding; any other
           // view type leaves the holder null.
           if (viewType == GROUP_VIEW)
               viewHolder = makeGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(mResLayout, parent, false));
           else if (viewType == CHILD_VIEW)
               viewHolder = makeChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(mChildResLayout, parent, false));

           return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewBaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        // Any type other than GROUP_VIEW is bound as a child.
        if (viewHolder.getItemViewType() == GROUP_VIEW) onBindGroupViewHolder(viewHolder, position);
        else onBindChildViewHolder(viewHolder, position);
    }

    abstract protected void onBindGroupViewHolder(RecyclerViewBaseViewHolder holder, int position);
    abstract protected void onBindChildViewHolder(RecyclerViewBaseViewHolder holder, int position);

    protected class GroupViewHolder extends RecyclerViewBaseViewHolder {
        public GroupViewHolder(View v) {
            super(v);
        }

        public GroupViewHolder(ViewDataBinding vb) {
            super(vb);
        }
    }

    protected class ChildViewHolder extends RecyclerViewBaseViewHolder {
        public ChildViewHolder(View v) {
            super(v);
        }

        public ChildViewHolder(ViewDataBinding vb) {
            super(vb);

        }
    }
}
