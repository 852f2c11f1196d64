/*
 * Tests aslib's RecyclerView and its adapters on a list that fills a plain Activity, using the
 * three items a, b and c. Each test sets an adapter, gives it the data, and then calls layout.
 * layout measures the list at exactly 480×800, lays it out and idles the main looper, so the rows
 * exist as children before the checks. Clicks go through performClick on those child rows, and
 * each click is followed by another layout before the rows are read again.
 */
package it.tallenex.aslib;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.ui.recyclerview.ExpandableRecyclerViewBaseAdapter;
import it.tallenex.aslib.ui.recyclerview.RecyclerView;
import it.tallenex.aslib.ui.recyclerview.RecyclerViewBaseAdapter;
import it.tallenex.aslib.ui.recyclerview.RecyclerViewGroupChildAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** aslib's RecyclerView and its adapters. */
public class ListsTest extends AppTestBase {
    /**
     * A built-in layout whose root is a single TextView, which the adapters here cast itemView to.
     */
    private static final int ROW = android.R.layout.simple_list_item_1;
    private Activity activity;
    private RecyclerView list;
    /**
     * Kept as a field, so JUnit's new test instance per method gives each test its own list.
     */
    private final ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));

    @Before
    public void screen() {
        activity = Robolectric.setupActivity(Activity.class);
        list = new RecyclerView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(list);
    }

    /** Lays the list out as a frame would. */
    private void layout() {
        // Exact sizes give the list room for all three rows, and idle then runs what was posted to
        // the main looper.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        idle();
    }

    static class Rows extends RecyclerViewBaseAdapter {
        Rows() {
            mResLayout = ROW;
        }

        @Override
        public void onBindViewHolder(RecyclerViewBaseViewHolder holder, int position) {
            // super runs first, then the text is set. rowsSelectionAndClicks expects clicks and
            // selection to work on these rows, and this override does not set either up itself.
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position)));
        }
    }

    private Rows show(Rows adapter) {
        // The adapter gets the list before it is set as the adapter and before the data arrives;
        // layout then creates the rows.
        adapter.setRecyclerView(list);
        list.setAdapter(adapter);
        adapter.setData(items);
        layout();
        return adapter;
    }

    @Test
    public void listsVerticallyWithDividers() {
        // Both the attribute constructor and the context-only one are expected to give a vertical
        // LinearLayoutManager and one item decoration.
        for (RecyclerView view : new RecyclerView[]{list, new RecyclerView(activity)}) {
            assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) view.getLayoutManager()).getOrientation());
            assertEquals(1, view.getItemDecorationCount());
        }
    }

    @Test
    public void rowsSelectionAndClicks() {
        int[] clicked = {-1};
        Rows adapter = new Rows();
        adapter.setItemClickListener((v, position) -> clicked[0] = position);
        show(adapter);
        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());

        // Clicking row 1 reports position 1 to the listener and selects that row. Clicking row 2
        // then moves the selection, and getSelectedItem returns its item.
        list.getChildAt(1).performClick();
        layout();
        assertEquals(1, clicked[0]);
        assertTrue(list.getChildAt(1).isSelected());
        list.getChildAt(2).performClick();
        layout();
        assertFalse(list.getChildAt(1).isSelected());
        assertTrue(list.getChildAt(2).isSelected());
        assertEquals("c", adapter.getSelectedItem());

        // The selectAndScroll calls set the selected position directly, first to 0 and then to the
        // last, 2.
        adapter.selectAndScrollPosition(0);
        assertEquals(0, adapter.getSelectedItemPosition());
        adapter.selectAndScrollLastPosition();
        assertEquals(2, adapter.getSelectedItemPosition());
    }

    @Test
    public void emptyViewOnlyWithoutItems() {
        View empty = new View(activity);
        Rows adapter = new Rows();
        adapter.setEmptyView(empty);
        show(adapter);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Clearing the data shows the empty view and hides the list. With no items, selecting the
        // last position selects nothing, giving −1.
        adapter.clear();
        assertEquals(View.VISIBLE, empty.getVisibility());
        adapter.selectAndScrollLastPosition();
        assertEquals(-1, adapter.getSelectedItemPosition());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void newRowsAnimateByType() {
        // The expected animation class for each AnimationType, indexed by ordinal, so this order
        // must follow the enum's.
        Class<?>[] expected = {TranslateAnimation.class, AlphaAnimation.class, ScaleAnimation.class};
        for (RecyclerViewBaseAdapter.AnimationType type : RecyclerViewBaseAdapter.AnimationType.values()) {
            Rows adapter = new Rows();
            adapter.setAnimationType(type);
            // Each type gets a new adapter on the same list, and the third row's animation is
            // checked after layout.
            show(adapter);
            assertSame(type.name(), expected[type.ordinal()], list.getChildAt(2).getAnimation().getClass());
        }
    }

    @Test
    public void dataBindingRows() {
        Rows adapter = new Rows();
        adapter.useDataBinding(true);
        show(adapter);
        // With data binding on, the holder's binding root is the row itself, which still shows the
        // bound text.
        RecyclerViewBaseAdapter.RecyclerViewBaseViewHolder holder = (RecyclerViewBaseAdapter.RecyclerViewBaseViewHolder) list.getChildViewHolder(list.getChildAt(0));
        assertSame(holder.itemView, holder.mViewDataBinding.getRoot());
        assertEquals("a", ((TextView) holder.itemView).getText().toString());
    }

    @Test
    public void expandableRowsExpandCollapseAndMove() {
        // expand adds one child row into mllAnchor, and everything else comes from the base
        // adapter.
        ExpandableRecyclerViewBaseAdapter adapter = new ExpandableRecyclerViewBaseAdapter(activity, ROW, ROW) {
            @Override
            protected void expand(int position) {
                mllAnchor.addView(makeChildViewHolder().itemView);
            }
        };
        list.setAdapter(adapter);
        adapter.setData(items);
        layout();

        // A collapsed group row holds one view and an expanded one holds two, the second of which
        // holds the child that expand added. Clicking row 0 expands it, clicking row 1 moves the
        // expansion there and collapses row 0, and clicking row 1 again collapses it, giving −1.
        list.getChildAt(0).performClick();
        layout();
        assertEquals(0, adapter.getCurrentExpandedGroup());
        assertEquals(2, ((android.view.ViewGroup) list.getChildAt(0)).getChildCount());
        list.getChildAt(1).performClick();
        layout();
        assertEquals(1, adapter.getCurrentExpandedGroup());
        assertEquals(1, ((android.view.ViewGroup) list.getChildAt(0)).getChildCount());
        assertNotNull(((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0));
        list.getChildAt(1).performClick();
        layout();
        assertEquals(-1, adapter.getCurrentExpandedGroup());
        assertEquals(1, ((android.view.ViewGroup) list.getChildAt(1)).getChildCount());
    }

    @Test
    public void groupAndChildRowsByType() {
        // Position 0 is typed as a group and every other position as a child, and each type is
        // bound with its own text.
        RecyclerViewGroupChildAdapter adapter = new RecyclerViewGroupChildAdapter() {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? GROUP_VIEW : CHILD_VIEW;
            }

            protected GroupViewHolder makeGroupViewHolder(View view) {
                return new GroupViewHolder(view);
            }

            protected ChildViewHolder makeChildViewHolder(View view) {
                return new ChildViewHolder(view);
            }

            protected void onBindGroupViewHolder(RecyclerViewBaseViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("group");
            }

            protected void onBindChildViewHolder(RecyclerViewBaseViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("child " + getItem(position));
            }
        };
        // Both row types use the same TextView layout.
        adapter.setMasterResource(ROW);
        adapter.setChildResource(ROW);
        list.setAdapter(adapter);
        adapter.setData(items);
        layout();
        assertEquals("group", ((TextView) list.getChildAt(0)).getText().toString());
        // Row 2 is a child showing item c.
        assertEquals("child c", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
