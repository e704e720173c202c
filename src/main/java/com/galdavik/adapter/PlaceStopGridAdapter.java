/*
 * Builds the tile grid for one place stop. The constructor walks the report sections in a fixed
 * order. For each section in the given list it appends a title string id, an icon drawable id and
 * a has-content flag, so the three lists stay index-aligned. getView inflates or reuses a tile,
 * then fills in the icon and title for its position and shows a check mark when the flag is set.
 * Clicks on newly inflated tiles go to the hosting PlaceStopActivity through throttled
 * subscriptions held in one CompositeDisposable, which releaseClickGuard disposes.
 */
package com.galdavik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;
import com.galdavik.model.Place;
import com.galdavik.utility.ThrottledClicks;

import java.util.ArrayList;
import java.util.Map;

public class PlaceStopGridAdapter extends BaseAdapter {
    /**
     * The hosting activity. It is declared as Activity, but the constructor only accepts a
     * PlaceStopActivity, so the cast in getView holds.
     */
    private Activity context;
    /**
     * Entry i of iconResIds, titleResIds and hasContent describes tile i. All three lists get one
     * entry per added section, and getCount uses this list's size.
     */
    private ArrayList<Integer> iconResIds;
    private ArrayList<Integer> titleResIds;
    private ArrayList<Boolean> hasContent;
    /**
     * A single params object shared by every check mark; each positionCheckMark call overwrites
     * its margins and assigns it again.
     */
    private RelativeLayout.LayoutParams itemParams;
    /**
     * The last non-zero measured width and height of a tile. It is reused when the view being
     * bound reports a measured height of 0.
     */
    private int[] measuredSize={0,0};
    private CompositeDisposable clickGuard;

    public PlaceStopGridAdapter(PlaceStopActivity activity, Map<ReportSection, Integer> placeReportCounts, ArrayList<ReportSection> placeReportSections) {
        iconResIds = new ArrayList<Integer>();
        titleResIds = new ArrayList<Integer>();
        hasContent = new ArrayList<Boolean>();
        context = activity;
        clickGuard = new CompositeDisposable();
        itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The order of these blocks sets the tile order, whatever order the input list has. For
        // example, sections [PICTURE, PROBLEMS] give problems at position 0 and picture at
        // position 1.
        if (placeReportSections.contains(ReportSection.PROBLEMS)) {
            titleResIds.add(R.string.Title_problem);
            iconResIds.add(R.drawable.problems);
            // An absent key makes get return null, and calling intValue on null would throw, so
            // the null test comes first. A missing count and a count of 0 both give false.
            if (placeReportCounts.get(ReportSection.PROBLEMS) != null && placeReportCounts.get(ReportSection.PROBLEMS).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.PALLETS)) {
            titleResIds.add(R.string.Title_Pallet);
            iconResIds.add(R.drawable.pallets);
            if (placeReportCounts.get(ReportSection.PALLETS) != null && placeReportCounts.get(ReportSection.PALLETS).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.PRODUCTS)) {
            titleResIds.add(R.string.Products);
            iconResIds.add(R.drawable.products);
            if (placeReportCounts.get(ReportSection.PRODUCTS) != null && placeReportCounts.get(ReportSection.PRODUCTS).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }

        if (placeReportSections.contains(ReportSection.JOBS)) {
            titleResIds.add(R.string.Jobs_text);
            iconResIds.add(R.drawable.jobs);
            if (placeReportCounts.get(ReportSection.JOBS) != null && placeReportCounts.get(ReportSection.JOBS).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.EXTRAINFO)) {
            titleResIds.add(R.string.Title_ExtraInfo);
            iconResIds.add(R.drawable.extrainfo);
            if (placeReportCounts.get(ReportSection.EXTRAINFO) != null && placeReportCounts.get(ReportSection.EXTRAINFO).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.SIGNATURE)) {
            titleResIds.add(R.string.Signature);
            iconResIds.add(R.drawable.signature);
            if (placeReportCounts.get(ReportSection.SIGNATURE) != null && placeReportCounts.get(ReportSection.SIGNATURE).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        // The place is loaded only to get its sequence for the details check below;
        // activity.placeId selects it.
        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
        Place place = db.getPlace2(activity.placeId);
        // The details tile needs two things: DETAILS must be listed, and isQuestionPathPresent2
        // must return true for the place's sequence passed as a string.
        if (placeReportSections.contains(ReportSection.DETAILS) && db.isQuestionPathPresent2(String.valueOf(place.getSequence()))) {
            titleResIds.add(R.string.details);
            iconResIds.add(R.drawable.detailsicon);
            if (placeReportCounts.get(ReportSection.DETAILS) != null && placeReportCounts.get(ReportSection.DETAILS).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.RETAKES)) {
            titleResIds.add(R.string.Retake_text);
            iconResIds.add(R.drawable.retake);
            if (placeReportCounts.get(ReportSection.RETAKES) != null && placeReportCounts.get(ReportSection.RETAKES).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.TRANSFOLLOW)) {
            titleResIds.add(R.string.transfollow_text);
            iconResIds.add(R.drawable.transfollow);
            if (placeReportCounts.get(ReportSection.TRANSFOLLOW) != null && placeReportCounts.get(ReportSection.TRANSFOLLOW).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.PIONIRA)) {
            titleResIds.add(R.string.pionira_name);
            iconResIds.add(R.drawable.ecmr_pionira);
            if (placeReportCounts.get(ReportSection.PIONIRA) != null && placeReportCounts.get(ReportSection.PIONIRA).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
        if (placeReportSections.contains(ReportSection.PICTURE)) {
            // The picture tile's icon and title depend on the place-scope scan action: doc scanner
            // when it is PLACE_DOC_SCANNER, pictures otherwise. Its has-content flag is computed
            // the same way in both cases.
            if(ScanUtil.companion.getScanAction(TXSmartApp.getContext(),ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER){
                iconResIds.add(R.drawable.doc_scan);
                titleResIds.add(R.string.doc_scanner);
            } else {
                iconResIds.add(R.drawable.picture_lp);
                titleResIds.add(R.string.Pictures_text);
            }
            if (placeReportCounts.get(ReportSection.PICTURE) != null && placeReportCounts.get(ReportSection.PICTURE).intValue() > 0) {
                hasContent.add(true);
            } else {
                hasContent.add(false);
            }
        }
    }

    /**
     * Places the check mark relative to the tile size: left margin is width*53/200 and top margin
     * is height/10, both truncated by integer division. For example, a 400x300 tile gives a left
     * margin of 106 and a top margin of 30. Before any tile has been measured, both margins are 0.
     */
    private void positionCheckMark(View view, int position, RelativeLayout checkRL) {
        if (view.getMeasuredHeight() > 0) {
            measuredSize[0] = view.getMeasuredWidth();
            measuredSize[1] = view.getMeasuredHeight();
        }
        itemParams.leftMargin = measuredSize[0]* 53 / 200;
        itemParams.topMargin = measuredSize[1] / 10;
        checkRL.setLayoutParams(itemParams);
    }

    private void addIconView(LinearLayout linearLayout, int position) {
        ImageView imageView = new ImageView(context);
        // The drawable id also serves as the ImageView's view id.
        imageView.setId(iconResIds.get(position).intValue());
        imageView.setImageResource(iconResIds.get(position).intValue());
        imageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(imageView);
    }

    /**
     * Once disposed, a CompositeDisposable stays disposed, so subscriptions added by tiles
     * inflated later are disposed as soon as they are added.
     */
    public void releaseClickGuard() {
        if(clickGuard != null && !clickGuard.isDisposed()){
            clickGuard.dispose();
        }
    }

    @Override
    public int getCount() {
        // One tile per section added in the constructor, so 0 when none of the handled sections
        // are listed.
        return iconResIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are just the position; the tile data lives in the parallel lists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = null;
        if (convertView == null) {
            newView = View.inflate(context, R.layout.stopplace_item, null);
        } else {
            newView = convertView;
        }

        View clickableRL = newView.findViewById(R.id.clickableRL);
        // The clickable area is tagged with the section's icon resource id, which differs per
        // section kind.
        clickableRL.setTag(iconResIds.get(position));
        // Each newly inflated tile adds one subscription to clickGuard, and releaseClickGuard
        // disposes all of them.
        if (convertView == null) {
            clickGuard.add(ThrottledClicks.throttleClicks(clickableRL, (PlaceStopActivity) context, 2000));
        }

        LinearLayout linearLayout = (LinearLayout) newView.findViewById(R.id.linearGridImageLayout);
        // A recycled tile still holds the previous position's icon, so it is cleared first;
        // otherwise icons would pile up in the layout.
        linearLayout.removeAllViews();
        addIconView(linearLayout, position);
        TextView stopplaceText = (TextView) newView.findViewById(R.id.grid_item_text);
        stopplaceText.setText(titleResIds.get(position).intValue());

        RelativeLayout checkRL = (RelativeLayout) newView.findViewById(R.id.checkRL);
        // The tag starts as the title id and is replaced by the title TextView when the section
        // has content, so the title id is left only on hidden marks.
        checkRL.setTag(titleResIds.get(position));
        positionCheckMark(newView, position, checkRL);
        if (hasContent.get(position).booleanValue()) {
            checkRL.setVisibility(View.VISIBLE);
            checkRL.setTag(stopplaceText);
        } else {
            checkRL.setVisibility(View.GONE);
        }
        return newView;
    }
}
