/*
 * An ArrayAdapter that can narrow its items to one first-character group and still take adds,
 * removes and sorts while narrowed. The first filtering copies all current items into
 * mOriginalValues, and the visible list then holds only the matching subset. add, remove and sort
 * keep both lists in step, and add shows a new item only if it matches mConstraint. A null
 * constraint restores everything and drops the copy, and clear ends filtering. The shared state is
 * guarded by mLock because Filter runs performFiltering on a worker thread.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An ArrayAdapter whose filter keeps the items whose text (toString) starts with a character of
 * a group: QuickSearchBar's letter groups ("ABC", ... "XYZ", any case), "0123456789", "OTHER"
 * for every other first character, and null for all items.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * The comparison uses contentEquals, so case matters: "other" is treated as the letter group
	 * O, T, H, E, R.
	 */
	private static final String OTHER = "OTHER";

	private final Object mLock = new Object();
	/** Every item while a filter shows part of them; null when all are shown. */
	private List<T> mOriginalValues;
	private CharSequence mConstraint;
	private GroupFilter mFilter;

	public MyArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public void add(T object) {
		synchronized (mLock) {
			// While a filter is active, a new item always joins the full list but reaches the
			// visible list only when it matches the active group.
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
				if (!matches(object, mConstraint)) {
					return;
				}
			}
		}
		super.add(object);
	}

	@Override
	public void remove(T object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				// The item is removed from both lists. An item hidden by the filter is simply not
				// found in the visible list.
				mOriginalValues.remove(object);
			}
		}
		super.remove(object);
	}

	/**
	 * Empties the adapter and ends any filter.
	 */
	@Override
	public void clear() {
		synchronized (mLock) {
			mOriginalValues = null;
			mConstraint = null;
		}
		super.clear();
	}

	@Override
	public void sort(Comparator<? super T> comparator) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				// The full list is sorted too, so the order holds when the filter is lifted and
				// all items return.
				Collections.sort(mOriginalValues, comparator);
			}
		}
		super.sort(comparator);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new GroupFilter();
		}
		return mFilter;
	}

	static boolean matches(Object item, CharSequence group) {
		if (group == null || group.length() == 0) {
			return true;
		}
		String text = String.valueOf(item);
		// Empty text counts as a space, which falls only in the OTHER group. For example, "apple"
		// gives 'A' and matches "ABC", while "_x" gives '_' and matches only OTHER.
		char first = text.length() == 0 ? ' ' : Character.toUpperCase(text.charAt(0));
		if (OTHER.contentEquals(group)) {
			return !(first >= 'A' && first <= 'Z' || first >= '0' && first <= '9');
		}
		// Both sides are upper-cased, so letter groups match in either case. "0123456789" matches
		// a leading digit.
		return group.toString().toUpperCase().indexOf(first) >= 0;
	}

	private class GroupFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> all;
			synchronized (mLock) {
				if (mOriginalValues == null) {
					// Only the first filtering takes this snapshot. Later filterings reuse it, so
					// going from one group to another starts from all items rather than from the
					// previous subset.
					mOriginalValues = new ArrayList<T>();
					for (int i = 0; i < getCount(); i++) {
						mOriginalValues.add(getItem(i));
					}
				}
				// The copy is made under the lock, so the loop below can run unlocked while add or
				// remove change mOriginalValues.
				all = new ArrayList<T>(mOriginalValues);
			}
			List<T> values = new ArrayList<T>();
			for (T item : all) {
				if (matches(item, constraint)) {
					values.add(item);
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Notification is turned off so that clear and addAll cause one refresh at the end;
			// notifyDataSetChanged turns it back on.
			setNotifyOnChange(false);
			// The super calls bypass this class's clear and add overrides. Those would end the
			// filter or write into mOriginalValues.
			MyArrayAdapter.super.clear();
			MyArrayAdapter.super.addAll((List<T>) results.values);
			synchronized (mLock) {
				mConstraint = constraint;
				// A null constraint shows everything, so the snapshot is dropped and add, remove
				// and sort go back to acting on the visible list only.
				if (constraint == null) {
					mOriginalValues = null;
				}
			}
			notifyDataSetChanged();
		}
	}
}
