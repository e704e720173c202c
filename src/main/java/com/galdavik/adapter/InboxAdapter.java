/*
 * Lists Step objects as inbox messages. Each row shows the step description, a read or unread icon
 * with a regular or semibold font to match, and date, time and day text split out of the step's
 * code by Utility.parseArrivalDate2. Both fonts are loaded once in the constructor and reused for
 * every row.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.model.Step;
import com.galdavik.utility.Utility;

import java.util.List;

public class InboxAdapter extends BaseAdapter {
	/**
	 * The caller's list is held directly, so changes to it appear once the adapter is notified of
	 * a data change.
	 */
	List<Step> messages;
	private Context context;
	/**
	 * Overwritten on every getView call; it only carries the parsed date parts for the row being
	 * bound.
	 */
	private String[] line;

	private Typeface semiboldFont;
	private Typeface regularFont;

	public InboxAdapter(List<Step> list, Context context) {
		messages = list;
		this.context = context;

		// Load Custom-Made Fonts
		semiboldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		regularFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// Recycled rows are reused, and every field below is set again so that no values from an
		// earlier message remain.
		if (view == null) {
			view = View.inflate(context, R.layout.inboxlist, null);
		}
		ImageView mImageviewread = (ImageView) view.findViewById(R.id.Inboximageread);
		TextView mTextViewDate = (TextView) view.findViewById(R.id.Inboxtextdate);
		TextView mTextViewMessageread = (TextView) view.findViewById(R.id.Inboxtextmessageread);
		TextView mTextViewTime = (TextView) view.findViewById(R.id.Inboxtexttime);
		TextView mTextViewDay = (TextView) view.findViewById(R.id.Inboxtextday);

		// The parsed array must have at least four elements: index 0 and 3 form the date, 1 is the
		// time and 2 is the day.
		line = Utility.parseArrivalDate2(messages.get(pos).getCode());

		// Set Read/Unread image and Font
		mTextViewMessageread.setText(messages.get(pos).getDescription());
		// Only the value 1 counts as read. Any other value shows the unread icon and the semibold
		// font.
		if (messages.get(pos).isCompleted() == 1) {
			mImageviewread.setImageResource(R.drawable.read);
			mTextViewMessageread.setTypeface(regularFont);
		} else {
			mImageviewread.setImageResource(R.drawable.unread);
			mTextViewMessageread.setTypeface(semiboldFont);
		}

		// Set Text for Date, Time, Day
		mTextViewDate.setText(" " + line[0] + " " + line[3]);
		mTextViewTime.setText("- " + line[1]);
		mTextViewDay.setText(line[2]);

		// Set Fonts for Date, Time, Day
		mTextViewDate.setTypeface(regularFont);
		mTextViewTime.setTypeface(regularFont);
		mTextViewDay.setTypeface(regularFont);

		return view;
	}
}
