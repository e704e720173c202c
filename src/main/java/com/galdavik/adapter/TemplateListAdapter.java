/*
 * Binds a list of ListEntry objects into rows of a template list, and each row shows the entry's
 * title in the Open Sans font loaded from the app assets. Each row's arrow image carries its row
 * position as a tag. Tapping the arrow opens TemplateMessageActivity with the entry's title,
 * position and subtitle as extras, then finishes the hosting list activity.
 */
package com.galdavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.activity.TemplateListActivity;
import com.galdavik.activity.TemplateMessageActivity;
import com.galdavik.model.ListEntry;

import java.util.List;

/**
 * This adapter class will responsible to fill the data in List items.
 *
 */
public class TemplateListAdapter extends BaseAdapter {

	/** The items. */
	private List<ListEntry> items;
	
	/** The context. */
	private Context context;
	
	/** The typeface. */
	private Typeface typeface;

	/**
	 * Instantiates a new template list adapter.
	 *
	 * @param contentlist the contentlist
	 * @param templateListActivity the template list activity
	 */
	public TemplateListAdapter(List<ListEntry> contentlist,
			TemplateListActivity templateListActivity) {
		this.context = templateListActivity;
		this.items = contentlist;
		// The font is loaded once here and shared by every row, so getView reads no assets.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Regular.ttf");

	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no recycled row is offered. A reused row keeps its old
		// text, tag and listener until the lines below overwrite them.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.templatelist, null);
		}
		final TextView msg = (TextView) convertView
				.findViewById(R.id.template_msg);
		ImageView imageArrow = (ImageView) convertView
				.findViewById(R.id.imagearrow);

		msg.setTypeface(typeface);
		msg.setText(items.get(position).getTitle());
		// The tag is rewritten on every bind, so a recycled arrow reports the row it now shows
		// rather than an earlier one. onClick reads the tag back to pick the entry.
		imageArrow.setTag(position);
		imageArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Intent templateMessageIntent = new Intent(context,
						TemplateMessageActivity.class);
				templateMessageIntent
						.putExtra("messageText", items.get(index).getTitle());
				templateMessageIntent.putExtra("TemplateMessageID", items
						.get(index).getPosition());
				templateMessageIntent.putExtra("DriverCode", items.get(index)
						.getSubtitle());
				// The context came from a TemplateListActivity, so the cast after this call closes
				// the list once the message screen is launched.
				context.startActivity(templateMessageIntent);
				((Activity) context).finish();
			}
		});

		return convertView;
	}
}
