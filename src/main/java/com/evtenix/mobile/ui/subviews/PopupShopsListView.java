/*
 * A list of pop-up shop rows whose adapter reads the view's own data list and listener fields. The
 * first refreshView call creates and attaches the adapter. Later calls swap the list and listener
 * and ask that same adapter to redraw. Each row is a PopupShopsListCell that forwards taps to the
 * listener given last.
 */
package com.evtenix.mobile.ui.subviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtenix.app.MainActivity;
import com.evtenix.mobile.model.local.SlickEvent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PopupShopsListView extends ListView {

    /**
     * Set by the first refreshView call; isInitialized lets callers check whether an adapter is
     * attached yet.
     */
    private boolean initialized = false;
    private ArrayList<SlickEvent> dataSource;
    private PopupListAdapter listAdapter;
    private PopupShopsListCell.PopupShopsListCellClickListener parentListener;


    public PopupShopsListView(Context context) {
        super(context);
    }

    public PopupShopsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupShopsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupShopsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void refreshView(ArrayList<SlickEvent> inputData, PopupShopsListCell.PopupShopsListCellClickListener inputListener)
    {
        if(!initialized)
        {
            initialized = true;
            parentListener = inputListener;
            dataSource = inputData;
            listAdapter = new PopupListAdapter();
            this.setAdapter(listAdapter);
        }
        else
        {
            parentListener = inputListener;
            dataSource = inputData;
            listAdapter.notifyDataSetChanged();
        }
    }

    public boolean isInitialized()
    {
		return initialized;
	}

    class PopupListAdapter extends BaseAdapter {

        public PopupListAdapter()
        {
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so refreshView may be called with null data.
            if (dataSource == null) return 0;
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            // A recycled row is reused as a PopupShopsListCell, and a new one is created only when
            // the list has none to recycle.
            PopupShopsListCell current = (PopupShopsListCell) v;
            if (current == null) current = new PopupShopsListCell(MainActivity.getInstance());
            if(dataSource != null && dataSource.size() > 0) {
                current.setDataSource(dataSource.get(position), parentListener);
            }
            return current;
        }
    }

}
