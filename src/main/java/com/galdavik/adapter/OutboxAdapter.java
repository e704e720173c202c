/*
 * Lists sent messages, each row showing a day, a date, a time, the message text and a status icon.
 * Each getView call looks up the row's views and stores them in fields shared across calls, then
 * fills them from the Record at that position. applyTypeface works on those same fields, so it
 * must run after they are set for the current row.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.OutBoxActivity;
import com.galdavik.activity.R;
import com.galdavik.model.Record;
import com.galdavik.utility.Utility;

import java.util.List;

/**
 * This class defines the adapter View in Outbox List.
 * 
 */
public class OutboxAdapter extends BaseAdapter {

	private Context context;
	private List<Record> messages;
	private Typeface typeface;

	/**
	 * Pieces of the current row's sort key as split by the utility parser. Indexes 0 and 3 form
	 * the date, 1 the time and 2 the day.
	 */
	private String[] dateParts;

	public OutboxAdapter(List<Record> messages, OutBoxActivity context) {
		super();
		this.context = context;
		this.messages = messages;
		this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	@Override
	public int getCount() {
		return messages.size();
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
			convertView = View.inflate(context, R.layout.outboxlist, null);
		}

		// These fields are overwritten on every call, so they only ever refer to the row being
		// bound right now.
		statusIcon = (ImageView) convertView.findViewById(R.id.outboximagetreatd);
		dayText = (TextView) convertView.findViewById(R.id.Outboxtextday);
		dateText = (TextView) convertView.findViewById(R.id.Outboxtextdate);
		timeText = (TextView) convertView.findViewById(R.id.Outboxtexttime);
		messageText = (TextView) convertView.findViewById(R.id.Outboxtextmessage);

		dateParts = Utility.parseArrivalDate2(messages.get(position).getSortKey());

		// The count selects the status icon: 0 shows treated, 1 shows sent, and null or any other
		// value shows not sent. Null is mapped to 2 so that it reaches the default case.
		switch (messages.get(position).getCount() == null ? 2 : messages.get(position).getCount()) {
		case 0:
			statusIcon.setImageResource(R.drawable.messagetreated);
			break;
		case 1:
			statusIcon.setImageResource(R.drawable.messagesent);
			break;
		default:
			statusIcon.setImageResource(R.drawable.messagenotsend);
			break;
		}

		// The date reads " " + part 0 + " " + part 3, and the time is prefixed with "- " so that
		// the two read as one line.
		dateText.setText(" " + dateParts[0] + " " + dateParts[3]);
		timeText.setText("- " + dateParts[1]);
		dayText.setText(dateParts[2]);

		applyTypeface();
		messageText.setText(messages.get(position).getBuffer());
		return convertView;
	}

	/**
	 * Depends on the view fields that getView set for the current row.
	 */
	private void applyTypeface() {
		messageText.setTypeface(typeface);
		dayText.setTypeface(typeface);
		dateText.setTypeface(typeface);
		timeText.setTypeface(typeface);

	}

	private TextView dayText;
	private TextView dateText;
	private TextView timeText;
	private TextView messageText;
	private ImageView statusIcon;
}
