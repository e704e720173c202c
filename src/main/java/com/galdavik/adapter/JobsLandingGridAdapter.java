/*
 * Builds the job report menu grid from the sections the caller marks as visible, in a fixed order.
 * It fills three parallel lists (icon, title and checked state) that are indexed by grid position.
 * A section is checked when reportCount has a value above zero for it. getView binds a recycled
 * stopplace_item cell and tags the icon and the cell with the icon resource. It then positions a
 * check badge with margins scaled from the last measured cell size and shows the badge only for
 * checked sections.
 */
package com.galdavik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.JobsLandingActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;

import java.util.ArrayList;
import java.util.Map;

public class JobsLandingGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * icons, titles and checkStates must stay the same length. Every visible section appends
     * exactly one entry to each, so one position indexes all three consistently.
     */
    private ArrayList<Integer> icons = new ArrayList<Integer>();
    private ArrayList<Integer> titles = new ArrayList<Integer>();
    private ArrayList<Boolean> checkStates = new ArrayList<Boolean>();

    /**
     * Width and height of the most recently measured cell. Both start at 0, so badge margins are 0
     * until some cell has been laid out.
     */
    private int[] measuredSize = {0,0};
    /**
     * A single LayoutParams instance is shared by every cell's badge, and each getView call
     * overwrites its margins before applying it.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    public JobsLandingGridAdapter(JobsLandingActivity jobsLandingGridActivity, Map<ReportSection, Integer> reportCount, ArrayList<ReportSection> visibleSections){
        activity = jobsLandingGridActivity;
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(visibleSections.contains(ReportSection.PROBLEMS)) {
            titles.add(R.string.Title_problem);
            icons.add(R.drawable.problems);
            // A section missing from reportCount is treated like a count of 0, which leaves its
            // badge hidden. The null check runs before the comparison, so the Integer is never
            // unboxed while null.
            checkStates.add(reportCount.get(ReportSection.PROBLEMS) != null && reportCount.get(ReportSection.PROBLEMS) > 0);
        }
        if(visibleSections.contains(ReportSection.PALLETS)) {
            titles.add(R.string.Title_Pallet);
            icons.add(R.drawable.pallets);
            checkStates.add(reportCount.get(ReportSection.PALLETS) != null && reportCount.get(ReportSection.PALLETS) > 0);
        }
        if(visibleSections.contains(ReportSection.PRODUCTS)) {
            titles.add(R.string.Products);
            icons.add(R.drawable.products);
            checkStates.add(reportCount.get(ReportSection.PRODUCTS) != null && reportCount.get(ReportSection.PRODUCTS) > 0);
        }
        if(visibleSections.contains(ReportSection.EXTRAINFO)) {
            titles.add(R.string.Title_ExtraInfo);
            icons.add(R.drawable.extrainfo);
            checkStates.add(reportCount.get(ReportSection.EXTRAINFO) != null && reportCount.get(ReportSection.EXTRAINFO) > 0);
        }
        if(visibleSections.contains(ReportSection.SIGNATURE)) {
            titles.add(R.string.Signature);
            icons.add(R.drawable.signature);
            checkStates.add(reportCount.get(ReportSection.SIGNATURE) != null && reportCount.get(ReportSection.SIGNATURE) > 0);
        }
        if(visibleSections.contains(ReportSection.TRANSFOLLOW)) {
            titles.add(R.string.transfollow_text);
            icons.add(R.drawable.transfollow);
            checkStates.add(reportCount.get(ReportSection.TRANSFOLLOW) != null && reportCount.get(ReportSection.TRANSFOLLOW) > 0);
        }
        if(visibleSections.contains(ReportSection.PIONIRA)) {
            titles.add(R.string.pionira_name);
            icons.add(R.drawable.ecmr_pionira);
            checkStates.add(reportCount.get(ReportSection.PIONIRA) != null && reportCount.get(ReportSection.PIONIRA) > 0);
        }
        // The picture section shows either the document scanner or the pictures icon and title,
        // depending on the job-scope scan action. Its checked state is recorded in both cases, so
        // the three lists stay aligned.
        if(visibleSections.contains(ReportSection.PICTURE)) {
            if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.JOB_DOC_SCANNER) {
                icons.add(R.drawable.doc_scan);
                titles.add(R.string.doc_scanner);
            } else {
                icons.add(R.drawable.picture_lp);
                titles.add(R.string.Pictures_text);
            }
            checkStates.add(reportCount.get(ReportSection.PICTURE) != null && reportCount.get(ReportSection.PICTURE) > 0);
        }
    }

    @Override
    public int getCount() {
        // titles decides the count; icons and checkStates have the same length.
        return titles.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        if(view==null){
            view=View.inflate(activity, R.layout.stopplace_item, null);
        }
        ImageView mIcon = (ImageView)view.findViewById(R.id.grid_item_image);
        mIcon.setImageResource(icons.get(position));
        // The icon is tagged with its resource name as a string, while the whole cell is tagged
        // below with the integer resource id.
        mIcon.setTag(activity.getResources().getResourceName(icons.get(position)));
        TextView mTitle = (TextView)view.findViewById(R.id.grid_item_text);
        mTitle.setText(titles.get(position));
        RelativeLayout checkedRl = (RelativeLayout) view.findViewById(R.id.checkRL);
        checkedRl.setTag(activity.getString(R.string.tag_checked_item_imageview));
        // Margins are applied on every bind, before visibility is set, so recycled cells pick up
        // the latest measured size.
        applyMargins(view, position, checkedRl);
        checkedRl.setVisibility(checkStates.get(position) ? View.VISIBLE : View.GONE);
        view.setTag(icons.get(position));
        return view;
    }

    private void applyMargins(View view, int position, RelativeLayout checkedRl) {
        // A cell that has not been measured yet, such as one just inflated, reports height 0 and
        // reuses the size stored from an earlier cell.
        if(view.getMeasuredHeight() > 0) {
            measuredSize[0] = view.getMeasuredWidth();
            measuredSize[1] = view.getMeasuredHeight();
        }
        // Integer arithmetic truncates: a 200 by 150 cell gives a left margin of 53 and a top
        // margin of 15, and a 100-wide cell gives 5300 / 200 = 26.
        itemLayoutParams.leftMargin = 53 * measuredSize[0] / 200;
        itemLayoutParams.topMargin = measuredSize[1] / 10;
        checkedRl.setLayoutParams(itemLayoutParams);
    }
}
