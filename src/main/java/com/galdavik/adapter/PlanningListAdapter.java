/*
 * Feeds an ExpandableListView with one group per Job and at most one child per group. That child
 * is a whole nested ScaledExpandableListView of the job's products, backed by
 * ProductsExpandableAdapter. getGroupView binds each job header from the job and its Dialog2: the
 * vehicle id as title, the HTML-stripped driver id as description, and a check mark that opens a
 * details dialog. It also shows a "scanned/total" counter from getDuplicateCountText, and whether
 * that counter exists decides where the check mark is placed. When showIndicators is false,
 * bindJobCircle adds a first, middle or last timeline marker by position.
 */
package com.galdavik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.PlanningOverviewForSignatureActivity;
import com.galdavik.activity.R;
import com.galdavik.custom.ScaledExpandableListView;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Dialog2;
import com.galdavik.model.Job;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter class which acts as an data source for products
 * of Planning jobs list
 */
public class PlanningListAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference and read directly by getGroupCount and every bind, so it must not be null.
     */
    private List<Job> jobs;
    private BaseActivity activity;
    private PlanningOverviewForSignatureActivity overviewActivity;
    /**
     * When false, each header also gets a timeline marker from bindJobCircle; when true, the
     * marker is left as the layout has it.
     */
    private boolean showIndicators;


    public PlanningListAdapter(BaseActivity activity, PlanningOverviewForSignatureActivity overviewActivity, List<Job> jobs, boolean showIndicators) {
        this.activity = activity;
        this.overviewActivity = overviewActivity;
        this.jobs = jobs;
        this.showIndicators = showIndicators;
    }

    /**
     * Returns "scanned/total" for the job's products, or null when nothing is scanned. Each
     * distinct item adds the number of non-cancelled items that share its name to the total. It
     * adds the number of items with that name in SCANNED or MANUAL_CHECK_OFF status to the scanned
     * count. Example: distinct items A (SCANNED) and B (NOT_SCANNED) give total 1+1 = 2 and
     * scanned 1+0 = 1, so "1/2". Two distinct items both named A each add that name's full counts.
     * getScanStatus must be non-null for every item.
     */
    private String getDuplicateCountText(int groupPosition) {

        List<String> nameList = new ArrayList<String>();
        List<Product2> prodList = jobs.get(groupPosition).getItems();
        List<String> productandstatusList = new ArrayList<>();
        List<Product2> plist = new ArrayList<>();
        int totalQuantity = 0;
        int scannedQuantity = 0;

        if (prodList != null && !prodList.isEmpty()) {

            for (int i = 0; i < prodList.size(); i++) {
                if (!prodList.get(i).getCancelled()) {
                    nameList.add(prodList.get(i).getProductName());
                }
                // The name-plus-status string is the lookup key for the scanned tallies; cancelled
                // items are included here, so they can raise the scanned count but not the total.
                productandstatusList.add(prodList.get(i).getProductName() + prodList.get(i).getScanStatus().toString());

            }

            for (int i = 0; i < prodList.size(); i++) {
                // contains uses Product2.equals, so items that compare equal are counted only
                // once.
                if (!plist.contains(prodList.get(i))) {

                    plist.add(prodList.get(i));

                    totalQuantity += Collections.frequency(nameList, prodList.get(i).getProductName());

                    scannedQuantity += Collections.frequency(productandstatusList, prodList.get(i).getProductName() + ScanStatus.SCANNED.toString());
                    scannedQuantity += Collections.frequency(productandstatusList, prodList.get(i).getProductName() + ScanStatus.MANUAL_CHECK_OFF.toString());
                }
            }
        }

        // A null result tells getGroupView to hide the counter and pin the check mark to the right
        // edge.
        if (scannedQuantity == 0)
            return null;

        return "" + scannedQuantity + "/" + totalQuantity;
    }

    /**
     * With several jobs, the first row gets black_first as background, the last gets black_last
     * and the rest get black_mid. A lone job instead gets the plain circle as its image, and its
     * connector is made invisible.
     */
    private void bindJobCircle(int groupPosition, View v) {

        ImageView jobCircleImageView = v.findViewById(R.id.jobCircleImage);

        ImageView connectorImageView = v.findViewById(R.id.placeConnector);

        jobCircleImageView.setVisibility(View.VISIBLE);

        if (jobs != null) {

            if (jobs.size() > 1) {

                if (groupPosition == 0) {
                    jobCircleImageView.setBackgroundResource(R.drawable.black_first);

                } else if (groupPosition == jobs.size() - 1) {
                    jobCircleImageView.setBackgroundResource(R.drawable.black_last);

                } else {
                    jobCircleImageView.setBackgroundResource(R.drawable.black_mid);
                }
            } else {

                jobCircleImageView.setImageResource(R.drawable.circleblack);
                connectorImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Object getChild(int groupPosition, int childPosition) {

        return childPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * A new nested list and adapter are built on every call; convertView is only returned when
     * there are no products, which getChildrenCount already reports as zero children. isLastGroup
     * tells the product adapter whether this job is the final group.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        List<Product2> productItems = jobs.get(groupPosition).getItems();

        ScaledExpandableListView productListview = null;

        if (productItems != null && !productItems.isEmpty()) {

            productListview = new ScaledExpandableListView(this.activity, overviewActivity, productItems.size());

            boolean isLastGroup = (groupPosition == jobs.size() - 1);

            ProductsExpandableAdapter productAdapter = new ProductsExpandableAdapter(this.activity, productItems, false, isLastGroup);

            productListview.setAdapter(productAdapter);

            // A null indicator with zero bounds removes the nested list's expand arrow and its
            // reserved space.
            productListview.setGroupIndicator(null);

            productListview.setIndicatorBounds(0, 0);
        }

        return productListview == null ? convertView : productListview;
    }

    public int getChildrenCount(int groupPosition) {

        List<Product2> products = jobs.get(groupPosition).getItems();

        // Zero or one child per job, because the entire product list lives in a single nested
        // view.
        return products == null || products.isEmpty() ? 0 : 1;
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View jobView = convertView;

        if (jobView == null) {

            LayoutInflater inflater = LayoutInflater.from(activity);

            // Inflating against the parent without attaching keeps the parent's layout params
            // while the list adds the view itself.
            jobView = inflater.inflate(R.layout.job_heirarchy, parent, false);
        }

        TextView jobsText = jobView.findViewById(R.id.jobname);

        TextView jobDescriptionText = jobView.findViewById(R.id.jobcomment);

        final Job job = jobs.get(groupPosition);

        jobsText.setText(job.getVehicleId());

        ImageView dottedImageView = jobView.findViewById(R.id.placeConnector);

        dottedImageView.setVisibility(View.GONE);

        RelativeLayout dublicate_count_rl = jobView.findViewById(R.id.dublicate_count_rl);

        final ImageView checkMarkImageView = jobView.findViewById(R.id.checkMarkIcon);

        // job.getDialog() must be non-null, since isTicked is called on it without a check.
        final Dialog2 dialog = job.getDialog();

        // When ticked, the counter area opens the details dialog. Otherwise its listener is
        // cleared and setClickable(false) is called explicitly, because clearing a listener does
        // not undo the clickable state that setOnClickListener turned on for a recycled header.
        if (dialog.isTicked()) {

            checkMarkImageView.setVisibility(View.VISIBLE);

            dublicate_count_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showDetailsDialog((BaseActivity) activity, dialog, null);
                }
            });

        } else {

            checkMarkImageView.setVisibility(View.GONE);

            dublicate_count_rl.setOnClickListener(null);
            dublicate_count_rl.setClickable(false);
        }

        // Bound whatever the tick state; before showing, it writes the vehicle id, when non-empty,
        // into the shared Dialog2 as its reason.
        checkMarkImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (job != null && job.getVehicleId() != null && !job.getVehicleId().isEmpty()) {
                    dialog.setReason(job.getVehicleId());
                }

                Utility.showDetailsDialog((BaseActivity) activity, dialog, null);
            }
        });

        TextView txtTotalScanDublicateCount = (TextView) jobView.findViewById(R.id.total_job_scan_dublicate_count);
        String dublicateCountText = getDuplicateCountText(groupPosition);

        // Fresh params on each bind, so rules from an earlier bind of a recycled header do not
        // pile up on a reused object.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Without a counter, the check mark is pinned to the parent's right with a 10-pixel right
        // margin; with one, it sits left of the now-visible counter.
        if (dublicateCountText == null) {

            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.setMargins(0, 0, 10, 0);
            checkMarkImageView.setLayoutParams(relativeParams);

            dublicate_count_rl.setVisibility(View.GONE);

        } else {

            relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.dublicate_count_rl);
            checkMarkImageView.setLayoutParams(relativeParams);

            txtTotalScanDublicateCount.setText(dublicateCountText);
            dublicate_count_rl.setVisibility(View.VISIBLE);
        }

        // A collapsed job that has products shows its description clamped to two lines with an
        // ellipsis. Expanded or product-less jobs show it in full. Both branches set both values,
        // so recycled headers are reset.
        if (job.getItems() != null && !job.getItems().isEmpty() && !isExpanded) {
            jobDescriptionText.setMaxLines(2);
            jobDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            jobDescriptionText.setMaxLines(Integer.MAX_VALUE);
            jobDescriptionText.setEllipsize(null);
        }

        jobDescriptionText.setText(Utility.stripHtmlTags(job.getDriverId()));

        if (!showIndicators)
            bindJobCircle(groupPosition, jobView);

        jobDescriptionText.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        jobsText.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));

        return jobView;
    }

    @Override
    public boolean hasStableIds() {

        // Declared stable; group ids equal group positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {

        return true;
    }

}
