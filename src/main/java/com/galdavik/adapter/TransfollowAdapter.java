package com.galdavik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.activity.TransfollowActivity;
import com.galdavik.enums.DocumentAction;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class is responsible for filling the Grid View on the screen with
 * menu items.
 */
public class TransfollowAdapter extends BaseAdapter {

    /** The activity. */
    private Activity                    activity;

    /** The layout params. */
    private RelativeLayout.LayoutParams layoutParams;

    /** The dimensions. */
    private int[]                       dimensions     = { 0, 0 };

    /** The Document Action Icons. */
    private ArrayList<Integer>          icons          = new ArrayList<Integer>();

    /** The Document Action Names. */
    private ArrayList<Integer>      labels         = new ArrayList<Integer>();

    /**
     * Labels, icons and checkedStates are filled in step, so index i names the same action in all
     * three lists.
     */
    private ArrayList<Boolean>          checkedStates = new ArrayList<Boolean>();

    /**
     * Instantiates a new Transfollow adapter.
     * 
     * @param context
     *            the activity context.
     */
    public TransfollowAdapter(TransfollowActivity context,
                              Map<DocumentAction , Boolean> docActions ,
                              ArrayList<DocumentAction> availableActions) {
        this.activity = context;
        // One params object is shared by every check layout, so all of them carry the margins from
        // the latest computation.
        this.layoutParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        // The order of these checks fixes the grid order, with show-document before signature.
        // Only actions in availableActions get a cell.
        if (availableActions.contains(DocumentAction.SHOW_DOCUMENT)) {
            labels.add( R.string.TSSC_show_documents);
            icons.add(R.drawable.transfollow_view_doc);
            // An action missing from docActions counts as unchecked, which also avoids unboxing a
            // null Boolean.
            if(docActions.get(DocumentAction.SHOW_DOCUMENT) != null) {
                if (docActions.get(DocumentAction.SHOW_DOCUMENT)) {
                    checkedStates.add(true);
                } else {
                    checkedStates.add(false);
                }
            } else {
                checkedStates.add(false);
            }
        }
        if (availableActions.contains(DocumentAction.SIGNATURE)) {
            labels.add(R.string.TSSC_signature);
            icons.add(R.drawable.transfollow_sign);
            if((docActions.get( DocumentAction.SIGNATURE) != null)) {
                if (docActions.get(DocumentAction.SIGNATURE)) {
                    checkedStates.add(true);
                } else {
                    checkedStates.add(false);
                }
            } else {
                checkedStates.add(false);
            }
        }

    }

    /**
     * Applies layout margins to the given layout.
     * 
     * The left margin is set as 53/200 of the measured width of the view,
     * and the top margin as 1/10 of its measured height. The last measured
     * size is kept when the view has not been measured yet.
     * 
     * @param view
     * @param id
     * @param layout
     */
    private void applyLayoutMargins(View view, int id, RelativeLayout layout) {

        // A view that has not been measured (height 0) reuses the last measured size. Before any
        // measurement both values are 0, so both margins are 0.
        if (view.getMeasuredHeight() > 0) {
            dimensions[0] = view.getMeasuredWidth();
            dimensions[1] = view.getMeasuredHeight();
        }
        // For a 400x150 view: left = 400*53/200 = 106, top = 150/10 = 15. Integer division
        // truncates.
        layoutParams.leftMargin = (dimensions[0] * 53) / 200;
        layoutParams.topMargin = (dimensions[1]) / 10;
        layout.setLayoutParams(layoutParams);

    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.transfollow_item, null);
        }
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.grid_item_image);
        iconImage.setImageResource(icons.get(i));

        TextView textView = (TextView) convertView.findViewById(R.id.grid_item_text);
        textView.setText(labels.get(i));
        RelativeLayout checkLayout = (RelativeLayout) convertView.findViewById(R.id.checkRL);
        // The tag is the label resource id, but it is replaced by the TextView below when the
        // action is checked.
        checkLayout.setTag(labels.get(i));

        applyLayoutMargins(convertView, i, checkLayout);
        
        // The check mark shows only for actions marked true in docActions.
        if(checkedStates.get(i))
        {
        	checkLayout.setVisibility(RelativeLayout.VISIBLE);
        	checkLayout.setTag(textView);
        }
        else
        {
        	checkLayout.setVisibility(RelativeLayout.GONE);
        }

        convertView.setTag(icons.get(i));
        convertView.setTag(icons.get(i));

        return convertView;
    }
}
