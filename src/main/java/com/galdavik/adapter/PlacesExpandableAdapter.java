/*
 * Renders one place as an expandable list with exactly one group row. The group row shows name,
 * number, arrival date and time, comment, a tick mark and a "scanned/total" count from
 * buildCountsText. There is at most one child, and only when the place has jobs (signatures) or
 * products. The child is a nested ScaledExpandableListView that lists jobs through
 * PlanningListAdapter or, when there are no jobs, products through ProductsExpandableAdapter. The
 * count is taken from the place's own products when that list is non-null, and otherwise from the
 * products of each job.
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
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacesExpandableAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity;
    private Place data;
    private PlanningOverviewForSignatureActivity planningActivity;
    /**
     * Passed on to the nested PlanningListAdapter for job lists.
     */
    boolean compact;

    public PlacesExpandableAdapter(BaseActivity activity, Place data, PlanningOverviewForSignatureActivity planningActivity, boolean compact) {
        this.activity = activity;
        this.data = data;
        this.planningActivity = planningActivity;
        this.compact = compact;
    }

    /**
     * Builds the "scanned/total" product count text, or returns null when nothing is scanned.
     */
    private String buildCountsText() {
        List<Product2> listproducts = data.getPlaceProducts();
        // A non-null place product list chooses this branch even when empty. An empty list leaves
        // count3 at 0, so the result is null and the job products are not consulted.
        if (listproducts != null) {
            List<Product2> listDublicate = new ArrayList<>();
            int count2 = 0, count3 = 0;

            List<String> listProductName =
                    new ArrayList<>();

            List<Product2> productListSet = data.getPlaceProducts();
            List<String> scanStatusList = new ArrayList<
                    String>();
            // Non-cancelled products give the total, counted by name. Every product, cancelled or
            // not, adds a name-plus-status string that the scanned count is matched against.
            for (int i = 0; i < productListSet.size(); i++) {
                if (!productListSet.get(i).getCancelled())
                    listProductName.add(productListSet.get(i).getProductName());
                scanStatusList.add(productListSet.get(i).getProductName() + productListSet.get(i).getScanStatus().toString());
            }


            // Each distinct product adds how often its name appears among non-cancelled names to
            // the total, and how often name+SCANNED or name+MANUAL_CHECK_OFF appears to the
            // scanned count. For example, A SCANNED and B NEW give total 2 and scanned 1, so
            // "1/2".
            for (int j = 0; j < productListSet.size(); j++) {
                if (!listDublicate.contains(productListSet.get(j))) {
                    listDublicate.add(productListSet.get(j));
                    count2 = count2 + Collections.frequency(listProductName, productListSet.get(j).getProductName());
                    count3 = count3 + Collections.frequency(scanStatusList, productListSet.get(j).getProductName() + ScanStatus.SCANNED.toString()) + Collections.frequency(scanStatusList, productListSet.get(j).getProductName() + ScanStatus.MANUAL_CHECK_OFF.toString());
                }
            }

            // Zero scanned gives null even when the total is positive; getGroupView then hides the
            // count box.
            if (count3 == 0)
                return null;
            else
                return count3 + "/" + count2;
        } else {
            ArrayList<String> listProductNameForSignature =
                    new ArrayList<>();
            ArrayList<String> listProductNames = new ArrayList<>();
            List<String> listDublicate = new ArrayList<>();
            int count2 = 0, count3 = 0;
            List<String> scanStatusList = new ArrayList<
                    String
                    >();
            // Here each key is jobId + "_" + productName, so the same product name under two jobs
            // is counted as two keys. Jobs with null or empty item lists add nothing.
            if (data.getSignatures() != null && !data.getSignatures().isEmpty()) {
                for (int i = 0; i < data.getSignatures().size(); i++)
                    if (data.getSignatures().get(i).getItems() != null && !data.getSignatures().get(i).getItems().isEmpty()) {
                        List<Product2> productList1 =
                                data.getSignatures().get(i).getItems();
                        for (int j = 0; j < productList1.size(); j++) {
                            if (!productList1.get(j).getCancelled()) {
                                listProductNameForSignature.add(data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName());
                            }
                            scanStatusList.add(data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName() + productList1.get(j).getScanStatus().toString());
                        }

                }

                for (int i = 0; i < data.getSignatures().size(); i++)
                    if (data.getSignatures().get(i).getItems() != null && !data.getSignatures().get(i).getItems().isEmpty()) {
                        List<Product2> productList1 =
                                data.getSignatures().get(i).getItems();
                        for (int j = 0; j < productList1.size(); j++) {
                            // Deduplication is on the key string. For example, job 7 with items X
                            // (SCANNED) and Y (MANUAL) gives keys 7_X and 7_Y, total 2 and scanned
                            // 1, which is "1/2".
                            if (!listDublicate.contains(data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName())) {
                                listDublicate.add(data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName());
                                count2 = count2 + Collections.frequency(listProductNameForSignature, data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName());
                                count3 = count3 + Collections.frequency(scanStatusList, data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName() + ScanStatus.SCANNED.toString()) + Collections.frequency(scanStatusList, data.getSignatures().get(i).getJobId() + "_" + productList1.get(j).getProductName() + ScanStatus.MANUAL_CHECK_OFF.toString());
                            }
                        }
                }
            }
            if (count3 == 0) {
                return null;
            }
            return count3 + "/" + count2;
        }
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
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list and adapter are built on every call, and convertView is not reused.
        // Jobs take precedence: products are listed only when there are no jobs.
        List<Job> signatures = data.getSignatures();
        View view = null;
        if (signatures != null && !signatures.isEmpty()) {
            // The job list is sized from the place's item count, the product list from the
            // product count.
            ScaledExpandableListView jobListView = new ScaledExpandableListView(activity, planningActivity, data.getItemCount());
            jobListView.setAdapter(new PlanningListAdapter(activity, planningActivity, signatures, compact));

            jobListView.setGroupIndicator(null);
            view = jobListView;
        } else {
            if (data.getPlaceProducts() != null && !data.getPlaceProducts().isEmpty()) {
                ScaledExpandableListView expandableListView = new ScaledExpandableListView
                        (activity, planningActivity, data.getPlaceProducts().size());
                view = expandableListView;
                // The two true flags make the product rows hide the job connector and run
                // connector styling.
                ProductsExpandableAdapter productsExpandableAdapter =
                        new ProductsExpandableAdapter
                                (activity, data.getPlaceProducts(), true, true);
                expandableListView.setAdapter(productsExpandableAdapter);
                expandableListView.setGroupIndicator(null);
            }
        }

        // getChildrenCount reports no child when both lists are null or empty, so the convertView
        // fallback applies only in that case.
        return view == null ? convertView : view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 1 when either jobs or place products are present, and 0 only when both are null
        // or empty.
        return (data.getSignatures() == null || data.getSignatures().isEmpty()) &&
                (data.getPlaceProducts() == null || data.getPlaceProducts().isEmpty()) ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Always one group: the place itself.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout
                    .childlevelplacesview, parent, false);
        }

        ImageView input = (ImageView) view.findViewById(R.id.circle);
        RelativeLayout add = (RelativeLayout) view.findViewById(R.id.startStopButtonPlace);
        // The status circle and start/stop button are always hidden in this read-only view.
        input.setVisibility(View.GONE);
        add.setVisibility(View.GONE);

        TextView name = (TextView) view.findViewById(R.id.placename);
        TextView number = (TextView) view.findViewById(R.id.activitytodo);
        TextView day = (TextView) view.findViewById(R.id.placeday);
        TextView month1 = (TextView) view.findViewById(R.id.placemonth);
        TextView time = (TextView) view.findViewById(R.id.placetime);
        final RelativeLayout rlScanDupCount = (RelativeLayout) view.findViewById(R.id.dublicate_count_rl);
        final ImageView checkMark = (ImageView) view.findViewById(R.id.checkMarkIcon);
        // The place status must be non-null, since isTicked is called on it directly.
        final Dialog2 dialog = data.getPlaceStatus();
        // When ticked, the count box also opens the details dialog. The listener on the check mark
        // below is attached whether or not the mark is visible.
        if (dialog.isTicked()) {
            checkMark.setVisibility(View.VISIBLE);
            rlScanDupCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showDetailsDialog((BaseActivity) activity, dialog, null);
                }
            });
        } else {
            checkMark.setVisibility(View.GONE);
        }
        checkMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showDetailsDialog((BaseActivity) activity, dialog, null);
            }
        });
        TextView tvScanDupCount = (TextView) view.findViewById(R.id.scan_dublicate_count);
        day.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        month1.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        time.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));

        TextView comments = (TextView) view.findViewById(R.id.placecomments);

        String countText = buildCountsText();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // With no count, the count box is hidden and the check mark is pinned to the right edge,
        // vertically centred, with no margins. When a count is present, the check mark's layout
        // params are left as they are.
        if (countText == null) {
            rlScanDupCount.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 0, 0);
            checkMark.setLayoutParams(params);
        } else {
            rlScanDupCount.setVisibility(View.VISIBLE);
            tvScanDupCount.setText(countText);
        }

        // The display name feeds the name line and the comment feeds the comments.
        name.setText(data.getPlaceDisplay());
        number.setText(data.getPlaceNumber());
        if (data.getPlaceDate() != null) {
            // A non-empty result must have at least four parts. Parts 0 and 3 joined by a space
            // fill the month view, part 1 the time and part 2 the day. A null or empty result
            // leaves the previous texts in place.
            String[] DateTime = Utility.parseArrivalDate2(data.getPlaceDate());
            if (DateTime != null && DateTime.length != 0) {
                month1.setText(DateTime[0] + " " + DateTime[3]);
                time.setText(DateTime[1]);
                day.setText(DateTime[2]);
            }
        } else {
            // Without a date, the three date views and the separating comma are all hidden.
            day.setVisibility(View.GONE);
            month1.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.comma)).setVisibility(View.GONE);
        }
        // While collapsed with something to expand, the comment is cut to two lines with an ending
        // ellipsis. Otherwise it shows in full, and the reset matters because views are recycled.
        if (((data.getSignatures() != null && !data.getSignatures()
                .isEmpty()) || (data.getPlaceProducts() != null && !data.getPlaceProducts()
                .isEmpty())) && !isExpanded) {
            comments.setMaxLines(2);
            comments.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            comments.setMaxLines(Integer.MAX_VALUE);
            comments.setEllipsize(null);
        }
        String additionalPlaceInfo = data.getComment();
        // The "||~||" marker is removed before formatting. The comment must not be null here.
        if (additionalPlaceInfo.contains("||~||")) {
            additionalPlaceInfo = additionalPlaceInfo.replace("||~||", "").trim();
        }

        // The comment is shown with its HTML tags stripped, in the same grey used for the name and
        // date views.
        comments.setText(Utility.stripHtmlTags(additionalPlaceInfo));
        comments.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        name.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions, which stay fixed because there is exactly one group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
