/*
 * Flattens sections of items into the flat row list a ListView reads. Subclasses give the section
 * count, each section's item count and the views. The final methods map a flat position back to
 * its section and index by walking the sections from the start, so each lookup takes time linear
 * in the section count. getView then picks the header or item view, and the two view types keep
 * ListView from recycling a header as an item.
 */
package com.norvavel.music.fm.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a PinnedHeaderListView: each section is one header row followed by its items, so
 * section s starts at the sum of (1 + count) of the sections before it.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		// Each section adds its header row plus its items: sections of 2 and 0 items give 3 + 1 =
		// 4 rows.
		for (int s = 0; s < getSectionCount(); s++) {
			count += 1 + getCountForSection(s);
		}
		return count;
	}

	public final int getSectionForPosition(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + 1 + getCountForSection(s);
			// With sections of 2 and 0 items the ends are 3 and 4, so position 3 is section 1's
			// header.
			if (position < end) {
				return s;
			}
			start = end;
		}
		// Positions past the end fall into the last section; with no sections the result is -1.
		return getSectionCount() - 1;
	}

	/**
	 * Index of the row inside its section; -1 for the section's header.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + 1 + getCountForSection(s);
			if (position < end) {
				// Position 2 in a section starting at 0 gives 2 - 0 - 1 = 1, the section's second
				// item.
				return position - start - 1;
			}
			start = end;
		}
		// An out-of-range position also gives -1, so isSectionHeader reports it as a header.
		return -1;
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants; ListView keeps a separate recycle pool for each.
		return 2;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		View view;
		if (isSectionHeader(position)) {
			view = getSectionHeaderView(section, convertView, parent);
		} else {
			view = getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
		}
		// A section without a header, or a row the adapter leaves unbound, shows as an empty row.
		return view != null ? view : new View(parent.getContext());
	}
}
