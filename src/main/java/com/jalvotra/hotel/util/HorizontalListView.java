/*
 * Puts every adapter view into one horizontal LinearLayout inside the scroll view, and rebuilds it
 * in full whenever the adapter reports a change or invalidation.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/* A list that lays its adapter's views side by side and scrolls sideways (nearby places strip). */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout container;
    private ListAdapter adapter;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillList();
        }

        @Override
        public void onInvalidated() {
            fillList();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is unregistered so that its changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillList();
        scrollTo(0, 0);
    }

    private void fillList() {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes every view anew on each rebuild; no views are
            // recycled.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
