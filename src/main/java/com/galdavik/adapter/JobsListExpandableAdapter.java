/*
 * Shows jobs as groups and each job's items as child rows, with every item cast to Product2. A
 * group row shows the vehicle id, or a fallback title, above the driver id with HTML stripped, and
 * its comment is shown in full only while the group is expanded. The expand icon carries the group
 * position as its tag and sends clicks to the activity. A child row shows the product name,
 * starred when scanned, and a note that a tap switches between two lines and full length. A
 * timeline circle is chosen by the child's position within its job.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.JobsListActivity;
import com.galdavik.activity.R;
import com.galdavik.model.Job;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.List;

public class JobsListExpandableAdapter extends BaseExpandableListAdapter {

	private JobsListActivity activity;
	private List<Job> jobs;

	// Custom Fonts
	private Typeface regularFont;
	private Typeface semiboldFont;

	public JobsListExpandableAdapter(JobsListActivity activity, List<Job> jobs) {
		this.activity = activity;
		this.jobs = jobs;

		// Load Custom Fonts
		this.regularFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/OpenSans-Regular.ttf");
		this.semiboldFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/OpenSans-Semibold.ttf");
	}

	/**
	 * With more than one item, the circle gets the first, mid or last segment as its background
	 * and its image is cleared; with 3 items, children 0, 1 and 2 get black_first, black_mid and
	 * black_last. A single item gets the plain circle image with no background. Each branch clears
	 * whatever the other one sets, so recycled rows show no leftover drawables.
	 */
	private void styleProductConnector(int childPosition, int groupPosition, View view) {
		ImageView productConnector = (ImageView) view.findViewById(R.id.placeConnectorOfpro);
		ImageView jobConnector = (ImageView) view.findViewById(R.id.jobConnector);
		ImageView productCircle = (ImageView) view.findViewById(R.id.productCircleImage);

		int size = jobs.get(groupPosition).getItems().size();
		if (size > 1) {
			productCircle.setImageDrawable(null);
			productCircle.setBackgroundResource(childPosition == 0 ? R.drawable.black_first : childPosition == jobs.get(groupPosition).getItems().size() - 1 ? R.drawable.black_last : R.drawable.black_mid);
			// GONE removes the job connector's space for multi-item jobs, while INVISIBLE keeps
			// the space for a single item.
			jobConnector.setVisibility(View.GONE);
		} else {
			productCircle.setBackgroundResource(0);
			productCircle.setImageResource(R.drawable.circleblack);
			jobConnector.setVisibility(View.INVISIBLE);
		}

		// The product connector is hidden in both branches.
		productConnector.setVisibility(View.GONE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating against the parent with attachToRoot false lets the row's layout params
			// come from the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.subchildlevelproductsview, parent, false);
		}

		Product2 itemInfo = (Product2) jobs.get(groupPosition).getItems().get(childPosition);

		// Error Icon
		ImageView statusIcon = (ImageView) convertView.findViewById(R.id.FailedProductImage);
		// The failure icon is hidden on every bind, whatever the product's state.
		statusIcon.setVisibility(View.GONE);

		TextView productName = (TextView) convertView.findViewById(R.id.productname);
		TextView productComment = (TextView) convertView.findViewById(R.id.productcomment);
		productComment.setEllipsize(TextUtils.TruncateAt.END);
		productComment.setMaxLines(2);
		// The tag records the note's state: true means collapsed to two lines. It is reset on
		// every bind, so recycled rows always start collapsed.
		productComment.setTag(true);

		String prodName = itemInfo.getProductName();
		if (itemInfo.getScanned()) {
			productName.setText(prodName + "*");
		} else
			productName.setText(String.valueOf(prodName));
		productComment.setText(Utility.stripHtmlTags(itemInfo.getProductNote()));
		productName.setTypeface(semiboldFont);
		productComment.setTypeface(regularFont);

		styleProductConnector(childPosition, groupPosition, convertView);

		// ProductTitle and productComments On click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView productComments = (TextView) v.findViewById(R.id.productcomment);
				// Only an explicit false tag, meaning expanded, collapses the note. A null or true
				// tag expands it to unlimited lines and stores false.
				if (productComments.getTag() != null && (Boolean) productComments.getTag() == false) {
					productComments.setMaxLines(2);
					productComments.setEllipsize(TextUtils.TruncateAt.END);
					productComments.setTag(true);
				} else {
					productComments.setMaxLines(Integer.MAX_VALUE);
					productComments.setEllipsize(null);
					productComments.setTag(false);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null item list counts as no children. Child views are requested only for positions
		// below this count, so getChildView never reads a null list.
		return (jobs.get(groupPosition).getItems() != null) ? jobs.get(groupPosition).getItems().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return jobs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return jobs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.jobslistitem, null);
		}

		TextView jobTitle = (TextView) convertView.findViewById(R.id.JobTitle);
		TextView jobComment = (TextView) convertView.findViewById(R.id.JobComments);

		// The expanded state comes from the list on every bind, so a recycled row picks up the
		// correct line limit.
		if (isExpanded) {
			jobComment.setMaxLines(Integer.MAX_VALUE);
			jobComment.setEllipsize(null);
		} else {
			jobComment.setMaxLines(2);
			jobComment.setEllipsize(TextUtils.TruncateAt.END);
		}

		ImageView jobExpandIcon = (ImageView) convertView.findViewById(R.id.job_expand_icon);
		// The activity, acting as click listener, reads this tag to find out which group's icon
		// was tapped.
		jobExpandIcon.setTag(groupPosition);
		jobExpandIcon.setOnClickListener(activity);

		// A job without a vehicle id falls back to the View_Products title.
		if(jobs.get(groupPosition).getVehicleId() != null) {
			jobTitle.setText(jobs.get(groupPosition).getVehicleId());
		} else {
			jobTitle.setText(R.string.View_Products);
		}

		jobComment.setText(Utility.stripHtmlTags(jobs.get(groupPosition).getDriverId()));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
