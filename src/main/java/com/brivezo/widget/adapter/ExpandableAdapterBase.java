package com.brivezo.widget.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An expandable list adapter over a list of groups; subclasses tell the children of a group and
 * write the group and child views.
 */
public abstract class ExpandableAdapterBase<G, C> extends BaseExpandableListAdapter {

	protected Context mContext;
	protected List<G> data = new ArrayList<G>();

	public ExpandableAdapterBase(Context context) {
		mContext = context;
	}

	protected abstract int getChildrenCount(G group);

	protected abstract C getChild(G group, int childPosition);

	public List<G> getData() {
		return data;
	}

	/**
	 * Replaces the groups; null leaves the adapter empty.
	 */
	public void setData(List<G> groups) {
		data = new ArrayList<G>();
		if (groups != null) {
			data.addAll(groups);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	/**
	 * null when groupPosition is out of range.
	 */
	@Override
	public G getGroup(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= data.size()) {
			return null;
		}
		return data.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		G group = getGroup(groupPosition);
		return group == null ? 0 : getChildrenCount(group);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		G group = getGroup(groupPosition);
		return group == null ? null : getChild(group, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
