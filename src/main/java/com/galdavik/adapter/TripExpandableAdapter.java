/*
 * Shows trip jobs as groups. Each job with items gets exactly one child: a new
 * ScaledExpandableListView backed by a ProductExpandableAdapter over that job's Product2 list, so
 * product lists are nested inside the trip list. Group rows show the vehicle and driver ids, or
 * fixed product labels for the PRODUCTS_WITH_NO_JOBS placeholder job. The title is blue when the
 * job id is in expandedJobIds, and a timeline circle is picked by group position. Expanding or
 * collapsing a group writes that state into the Job through setCompleted.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;
import com.galdavik.custom.ScaledExpandableListView;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.List;

public class TripExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Job> jobs;
	private boolean hideConnectors;
	private TripActivity activity;

	// Custom Fonts
	private Typeface regularFont;
	private Typeface semiboldFont;
	/**
	 * Held by reference and only read here, so changes the caller makes are seen on the next group
	 * bind.
	 */
	private List<String> expandedJobIds;

	public TripExpandableAdapter(Context context, List<Job> jobs, boolean hideConnectors, TripActivity activity, List<String> expandedJobIds) {
		this.jobs = jobs;
		this.hideConnectors = hideConnectors;
		this.context = context;
		this.activity = activity;
		this.expandedJobIds = expandedJobIds;

		// Load Custom Fonts
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
	}

	/**
	 * With 4 jobs, group 0 gets black_first, groups 1 and 2 get black_mid and group 3 gets
	 * black_last as background. A single job gets the plain circle as its image instead. A null
	 * jobs list leaves the circle untouched.
	 */
	private void applyCircleBackground(int groupPosition, View view) {
		ImageView jobCircle = (ImageView) view.findViewById(R.id.jobCircleImage);

		if (jobs != null) {
			if (jobs.size() > 1) {
				jobCircle
						.setBackgroundResource(groupPosition == 0 ? R.drawable.black_first : groupPosition == jobs.size() - 1 ? R.drawable.black_last : R.drawable.black_mid);
			} else {
				jobCircle.setImageResource(R.drawable.circleblack);
			}
		}

		// INVISIBLE keeps the connector's space while hiding it. When hideConnectors is false, its
		// visibility is left as it is.
		if (hideConnectors) {
			ImageView circleConnector = (ImageView) view.findViewById(R.id.placeConnector);
			circleConnector.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosiiton) {
		return childPosiiton;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored: a new nested list and adapter are built on every call. Null is
		// returned only when there are no products, and getChildrenCount reports 0 children in
		// that case.
		ScaledExpandableListView expandableListView = null;
		List<Product2> products = jobs.get(groupPosition).getItems();
		if (products != null && !products.isEmpty()) {
			expandableListView = new ScaledExpandableListView(context, activity, products.size());
			// Tells the product adapter whether this job is the last group in the trip.
			boolean lastJob = (groupPosition == jobs.size() - 1);
			ExpandableListAdapter expandableListAdapter = new ProductExpandableAdapter(context, products, lastJob, hideConnectors);
			expandableListView.setAdapter(expandableListAdapter);
			expandableListView.setGroupIndicator(null);
			expandableListView.setCacheColorHint(Color.TRANSPARENT);
		}
		return expandableListView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A job has at most one child, the nested product list, and none when its items are null
		// or empty.
		return (jobs.get(groupPosition).getItems() != null && !jobs.get(groupPosition).getItems().isEmpty()) ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.job_heirarchy, parent, false);
		}
		TextView jobTitle = (TextView) convertView.findViewById(R.id.jobname);
		TextView jobComment = (TextView) convertView.findViewById(R.id.jobcomment);
		Job job = jobs.get(groupPosition);
		// getJobId must be non-null, because equals is called on it.
		if (job.getJobId().equals(TaskStatus.PRODUCTS_WITH_NO_JOBS.toString())) {
			jobTitle.setText(R.string.View_Products);
			jobComment.setText(R.string.Products);
		} else {
			jobTitle.setText(job.getVehicleId());
			jobComment.setText(Utility.stripHtmlTags(job.getDriverId()));
		}
		// The comment is truncated to two lines only for a collapsed job that has items. Jobs
		// without items always show the full comment.
		if (job.getItems() != null && !job.getItems().isEmpty() && !isExpanded) {
			jobComment.setMaxLines(2);
			jobComment.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			jobComment.setMaxLines(Integer.MAX_VALUE);
			jobComment.setEllipsize(null);
		}

		applyCircleBackground(groupPosition, convertView);

		// expandedJobIds is checked on every bind, so a title changes color the next time its
		// group is redrawn after the list changes.
		jobTitle.setTextColor(expandedJobIds.contains(job.getJobId())? context.getResources().getColor(R.color.Blue) : context.getResources().getColor(R.color.notStartedTrip_Title_Color));
		jobTitle.setTypeface(semiboldFont);
		jobComment.setTypeface(regularFont);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The Job's completed flag records expansion here: false on collapse and true on expand,
		// set before the base class is notified.
		jobs.get(groupPosition).setCompleted(false);
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		jobs.get(groupPosition).setCompleted(true);
		super.onGroupExpanded(groupPosition);
	}
}
