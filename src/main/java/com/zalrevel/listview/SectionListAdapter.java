package com.zalrevel.listview;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevel.ContactsListActivity;
import com.zalrevel.ContactsListActivity.StandardArrayAdapter;
import com.zalrevel.HandsAddActivity;
import com.zalrevel.R;
import com.zalrevel.bean.Person;

/**
 * 通讯录分组列表的Adapter: one list row per SectionListItem of the linked adapter, showing the
 * section letter and one line per person, so group i starts at list position i. It also moves the
 * list's pinned header as the list scrolls.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private LayoutInflater mInflater;
	private StandardArrayAdapter linkedAdapter;
	private ContactsListActivity mActivity;

	public SectionListAdapter(LayoutInflater inflater, StandardArrayAdapter linkedAdapter,
			ContactsListActivity activity) {
		this.mInflater = inflater;
		this.linkedAdapter = linkedAdapter;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public SectionListItem getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.section_list_item, null);
		}
		SectionListItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.header_text)).setText(item.section);
		LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.llRoot);
		llRoot.removeAllViews();
		for (int i = 0; i < item.persons.size(); i++) {
			final Person person = item.persons.get(i);
			final int index = i;
			View row = mInflater.inflate(R.layout.layout_car_linearlayout, llRoot, false);
			((TextView) row.findViewById(R.id.name)).setText(person.name);
			Button btnAdd = (Button) row.findViewById(R.id.btnAdd);
			if (person.isAdded) {
				btnAdd.setText("已添加");
				btnAdd.setEnabled(false);
			} else {
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.setEditButton((Button) v);
						person.setPosition(position, index);
						Intent it = new Intent(mActivity, HandsAddActivity.class);
						it.putExtra(HandsAddActivity.SOURCE_TYPE, 2);
						it.putExtra("person", person);
						mActivity.startActivityForResult(it, 0);
					}
				});
			}
			llRoot.addView(row);
		}
		return convertView;
	}

	/**
	 * 分组i在列表中的位置
	 */
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Shows the first visible group's letter in the pinned header; once the next group's top is
	 * within the header's height, the header is pushed up by the difference.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		PinnedHeaderListView listView = (PinnedHeaderListView) view;
		View header = listView.getPinnedHeaderView();
		// The list reports a scroll as soon as this listener is set, before the header is given.
		if (header == null) {
			return;
		}
		((TextView) header.findViewById(R.id.header_text)).setText(getItem(firstVisibleItem).section);
		int top = 0;
		if (visibleItemCount > 1) {
			int nextTop = view.getChildAt(1).getTop();
			if (nextTop < header.getMeasuredHeight()) {
				top = nextTop - header.getMeasuredHeight();
			}
		}
		listView.setPinnedHeaderTop(top);
	}
}
