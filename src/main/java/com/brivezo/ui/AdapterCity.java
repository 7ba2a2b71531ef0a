/*
 * Expandable list adapter for ActivityChooseCity. Groups carry section titles, and each child row
 * shows up to three cities side by side. getChildrenCount reports rows, while getChild indexes
 * single cities, so bindChildView maps a row number to city indices. Clicks on city cells go back
 * to the activity, except for the "-1" placeholder.
 */
package com.brivezo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivezo.model.City;
import com.brivezo.ui.ActivityChooseCity.CityGroup;
import com.brivezo.util.CollectionUtil;
import com.brivezo.util.ViewUtil;
import com.brivezo.widget.adapter.ExpandableAdapterBase;

import java.util.ArrayList;
import java.util.List;

class AdapterCity extends ExpandableAdapterBase<CityGroup, City> implements View.OnClickListener {

	final ActivityChooseCity activity;

	public AdapterCity(ActivityChooseCity activity, Context context) {
		super(context);

		this.activity = activity;
	}

	/**
	 * Flattens every group, the GPS group included, into one new list. selectCity uses it for its
	 * membership check, and the GPS lookups search it.
	 */
	public List<City> getCityData() {
		List<City> citys = new ArrayList<City>();
		if (data != null) {
			for (CityGroup cityGroup : data) {
				CollectionUtil.addAll(citys, cityGroup.cities);
			}
		}
		return citys;
	}

	@Override
	protected int getChildrenCount(CityGroup group) {
		final int column = 3;//每行的城市数量
		// Ceiling division into rows of three. For example, 7 cities give (7 + 2) / 3 = 3 rows,
		// and 0 cities give 0 rows.
		return (CollectionUtil.size(group.cities) + column - 1) / column;
	}

	@Override
	protected City getChild(CityGroup group, int position) {
		return CollectionUtil.get(group.cities, position);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolderGroup holder = null;
		if (convertView == null) {
			convertView = ViewUtil.inflate(mContext, R.layout.grid_item_city_group);
			holder = createGroupHolder(convertView);
			// The holder is cached on the view so a recycled view skips the findViewById lookups.
			convertView.setTag(R.id.place_holder, holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag(R.id.place_holder);
		}

		bindGroupView(holder, getGroup(groupPosition));
		return convertView;
	}

	private void bindGroupView(ViewHolderGroup holder, CityGroup group) {
		if (holder != null) {
			holder.groupText.setText(group.title);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolderChild holder = null;
		if (convertView == null) {
			convertView = ViewUtil.inflate(mContext, R.layout.grid_item_city_content);
			holder = createChildHolder(convertView);
			// The child holder is stored and read back under this same numeric tag key, so both
			// calls must change together.
			convertView.setTag(2131492886, holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag(2131492886);
		}
		bindChildView(holder, getGroup(groupPosition), childPosition, isLastChild);
		return convertView;
	}

	private void bindChildView(ViewHolderChild holder, CityGroup group, int position, boolean isLastChild) {
		if (holder != null) {
			final int column = 3;//每行的城市数量
			final int size = CollectionUtil.size(group.cities);
			
			// For example, with 7 cities row 2 starts at index 6. Index 6 is shown, and slots for
			// 7 and 8 are hidden because they are not below 7.
			int start = position * column;

			for (int i = 0; i < column; i++) {
				final int index = start + i;
				if (index >= 0 && index < size) {
					holder.cityViews[i].setVisibility(View.VISIBLE);

					City city = getChild(group, index);
					holder.cityViews[i].setText(city.getCityName());
					// The City is tagged onto its cell so onClick can read it back without
					// recomputing the index.
					holder.cityViews[i].setTag(R.id.place_holder, city);
					holder.cityViews[i].setOnClickListener(this);
				} else {
					// INVISIBLE rather than GONE keeps the empty cells' width, so a short last row
					// stays aligned with the columns above.
					holder.cityViews[i].setVisibility(View.INVISIBLE);
				}
			}
			// This extra container is shown only under the last row of each group.
			holder.container.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		City city = (City) v.getTag(R.id.place_holder);
		// The "-1" placeholder shown while locating is not selectable.
		if (!"-1".equals(city.getId()))
			activity.onCitySelected(city);
	}

	private ViewHolderGroup createGroupHolder(View convertView) {
		ViewHolderGroup holder = new ViewHolderGroup();
		holder.groupText = (TextView) convertView.findViewById(R.id.fragment_choose_city_group_txt);
		return holder;
	}

	private ViewHolderChild createChildHolder(View convertView) {
		ViewHolderChild holder = new ViewHolderChild();
		holder.container = convertView.findViewById(R.id.item_content_city_container);

		holder.cityViews[0] = (TextView) convertView.findViewById(R.id.city_name_item0);
		holder.cityViews[1] = (TextView) convertView.findViewById(R.id.city_name_item1);
		holder.cityViews[2] = (TextView) convertView.findViewById(R.id.city_name_item2);
		return holder;
	}

	static class ViewHolderGroup {
		TextView groupText;
	}

	static class ViewHolderChild {
		View container;
		/**
		 * Three cells per row, matching the column count used in getChildrenCount and
		 * bindChildView.
		 */
		TextView[] cityViews = new TextView[3];
	}
}
