/* Stand-in for the old StickyListHeaders ListView (small working replacement): each row shows its group's header above the group's first item; positions stay data indices. */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new Wrapper((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** A row: the header (first of its group only) over the item. */
	private static class Row extends LinearLayout {
		View header, item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private static class Wrapper implements ListAdapter {
		private final StickyListHeadersAdapter a;

		Wrapper(StickyListHeadersAdapter a) {
			this.a = a;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			row.removeAllViews();
			// Headers scroll with their group's first row and never pin to the top of the list,
			// unlike the StickyListHeaders library, where the current header stays in view.
			if (position == 0 || a.getHeaderId(position) != a.getHeaderId(position - 1)) {
				row.header = a.getHeaderView(position, row.header, parent);
				row.addView(row.header);
			}
			row.item = a.getView(position, row.item, parent);
			row.addView(row.item);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return a.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return a.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			a.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			a.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return a.getCount();
		}

		@Override
		public Object getItem(int position) {
			return a.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return a.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return a.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return a.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return a.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return a.isEmpty();
		}
	}
}
