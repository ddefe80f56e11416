package com.weldabex.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldabex.gallery.R;
import com.weldabex.gallery.json.bean.BackList;

import java.util.ArrayList;

/**
 * 云端备份列表，每行显示备份时间和联系人数
 */
public class RestoreListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BackList> mBackLists;

	/**
	 * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
	 * it; a null list fails on the first getCount.
	 */
	public RestoreListAdapter(Context context, ArrayList<BackList> backLists) {
		mInflater = LayoutInflater.from(context);
		mBackLists = backLists;
	}

	@Override
	public int getCount() {
		return mBackLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mBackLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; both texts are set on every call so a reused row never keeps another
		// backup's values.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.restore_item, parent, false);
		}
		BackList backList = mBackLists.get(position);
		((TextView) convertView.findViewById(R.id.back_time)).setText(backList.getBackDate());
		((TextView) convertView.findViewById(R.id.local_counts1)).setText(backList.getCount());
		return convertView;
	}
}
