/* Stand-in for StickyListHeaders' adapter interface (small working replacement). */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
