package com.weldabex.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldabex.gallery.R;
import com.weldabex.gallery.json.bean.Message;

import java.util.ArrayList;

/**
 * 短信模版列表，每行显示一条模版内容
 */
public class SelectSmsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Message> mMessages;

	/**
	 * The list is kept by reference; a null list fails on the first getCount.
	 */
	public SelectSmsListAdapter(Context context, ArrayList<Message> messages) {
		mInflater = LayoutInflater.from(context);
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; the text is set on every call so a reused row never keeps an old
		// template.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_sms_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(mMessages.get(position).getContent());
		return convertView;
	}
}
