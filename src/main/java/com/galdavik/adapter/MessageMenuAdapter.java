/*
 * Shows the fixed three-entry message menu: inbox, outbox and new message, in that order. The
 * constructor loads the labels from string resources, and getView picks each row's icon and tag by
 * position. The switch cases and the label order must therefore stay in step. Only the inbox row
 * can show a badge, holding the unread count passed at construction.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.MessageListActivity;
import com.galdavik.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the adapter View in Message menu List.
 *
 */
public class MessageMenuAdapter extends BaseAdapter {

	/**
	 * Captured once at construction; the badge does not change until a new adapter is built.
	 */
	private int unreadCount;
	private MessageListActivity activity;
	private List<String> labels;
	
	public MessageMenuAdapter(MessageListActivity mMessageListActivity,int unreadedMessage) {
		this.activity = mMessageListActivity;
		this.unreadCount = unreadedMessage;

		// The insertion order defines the positions that the switch in getView relies on: 0 inbox,
		// 1 outbox, 2 new message.
		labels = new ArrayList<String>();
		labels.add(activity.getResources().getString(R.string.inbox));
		labels.add(activity.getResources().getString(R.string.outbox));
		labels.add(activity.getResources().getString( R.string.new_message_message_module));
		
	}
	@Override
	public int getCount() {

		return (labels != null) ? labels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.message_screen_list, null);
		}
		TextView label = (TextView) convertView.findViewById(R.id.item_text);
		ImageView logo = (ImageView) convertView.findViewById(R.id.item_logo);
		RelativeLayout messageRL = (RelativeLayout) convertView.findViewById(R.id.mInboxRL);

		switch (position) {
		case 0:
			logo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.inbox_logo));
			// The tag identifies which menu entry the row is, independent of its localized label
			// text.
			messageRL.setTag(activity.getString(R.string.tag_inbox_rl));

			// A count of zero or less leaves the badge layout as the inflated view has it.
			if (unreadCount > 0) {
				RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.messageCountRL);
				TextView count = (TextView) convertView.findViewById(R.id.unreadedMessageCount);
				rl.setVisibility(View.VISIBLE);
				// For example, 5 unread messages show the text "5".
				count.setText(String.valueOf(unreadCount).toString());
			}
			break;

		case 1:
			logo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.outbox_logo));
			messageRL.setTag(activity.getString(R.string.tag_outbox_rl));
			break;
		case 2:
			logo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newmessage_logo));
			messageRL.setTag(activity.getString(R.string.tag_new_message_rl));
			break;

		// Positions above 2 do not occur, because getCount returns the size of the three-entry
		// label list.
		default:
			break;
		}
		label.setText(labels.get(position).toString());
		return convertView;
	}
}
