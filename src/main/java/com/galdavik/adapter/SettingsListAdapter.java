/*
 * Shows five fixed settings rows, with the title from titleResIds and the subtitle from values at
 * the same index, so values needs at least five entries. Each row sets its text and tags and then
 * picks blocked or unblocked text styles from Utility.isFunctionBlocked results. The fonts are
 * applied again after a style change on most paths, either inside a case or in the shared code
 * after the switch. Only the GPS row formats its value: it shows seconds or whole minutes
 * depending on a stored preference.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

public class SettingsListAdapter extends BaseAdapter {

    /**
     * This array fixes the row count and order, and both match the positions handled by the switch
     * in getView.
     */
    private Integer[] titleResIds = new Integer[]{
            R.string.Language,
            R.string.GPSInterval,
            R.string.NewMessage,
            R.string.ProfileTitle,
            R.string.Navigation_text};

    /**
     * Indexed 0 to 4 by position; index 1 must hold an integer string whenever minutes are shown.
     */
    private String[] values;

    private Typeface regularFont;

    private Typeface semiboldFont;

    private Context context;

    public SettingsListAdapter(Context context, String[] values) {

        this.values = values;

        this.context = context;

        regularFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Regular.ttf");

        semiboldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    public int getCount() {

        return titleResIds.length;
    }

    public Object getItem(int position) {

        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {

        View view = v;

        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.settinglist, null);
        }

        TextView titleTextView = view.findViewById(R.id.title_text);

        titleTextView.setTypeface(semiboldFont);

        titleTextView.setText(titleResIds[position]);

        titleTextView.setSelected(true);

        titleTextView.setTypeface(semiboldFont);

        // The tag holds the resolved title text, not the resource id.
        titleTextView.setTag(context.getString(titleResIds[position]));

        TextView subtitleTextView = view.findViewById(R.id.sub_title_text);

        subtitleTextView.setTypeface(regularFont);

        //check for blocked functionality
        switch (position) {
            // Language always uses unblocked styles, and the break falls through to the font
            // reapply after the switch.
            case 0:
                //language
                subtitleTextView.setText("" + values[0]);

                subtitleTextView.setTag(values[0] + "");

                subtitleTextView.setTextAppearance(context, R.style.unBlockedSubTitleStyle);
                titleTextView.setTextAppearance(context, R.style.unBlockedTitleStyle);

                break;
            case 1:
                //GPS_INTERVAL
                String isSecsFormat = SharedPrefsWrapper.getInstance(context).getString("false", "false");

                Log.e(SettingsListAdapter.class.getSimpleName(), "GPS_INTERVAL before putting on UI is : " + values[1]);

                if (isSecsFormat.equals("true")){
                    subtitleTextView.setText(values[1] + " secs");

                    subtitleTextView.setTag(values[1] + "");

                    Log.e(SettingsListAdapter.class.getSimpleName(), "GPS_INTERVAL is displayed in seconds :" + values[1] + "secs");

                }else {

                    // The value is taken as seconds and shown in whole minutes by integer
                    // division, e.g. "150" shows "2 mins" while the tag keeps "150". A non-numeric
                    // value throws NumberFormatException.
                    int sec = Integer.parseInt(values[1]);
                    int min = sec / 60;

                    subtitleTextView.setText(min + " mins");

                    subtitleTextView.setTag(sec + "");

                    Log.e(SettingsListAdapter.class.getSimpleName(), "GPS_INTERVAL is displayed in seconds :" + min + " mins");

                }

                // The row is greyed when function 0 or 7 is reported blocked. Fonts are reapplied
                // only on the unblocked path, and the case then returns without reaching the
                // shared reapply.
                if (Utility.isFunctionBlocked(context, 0) || Utility.isFunctionBlocked(context, 7)) {

                    subtitleTextView.setTextAppearance(context, R.style.blockedTextStyle);
                    titleTextView.setTextAppearance(context, R.style.blockedTextStyle);

                } else {
                    subtitleTextView.setTextAppearance(context, R.style.unBlockedSubTitleStyle);
                    titleTextView.setTextAppearance(context, R.style.unBlockedTitleStyle);
                    titleTextView.setTypeface(semiboldFont);
                    subtitleTextView.setTypeface(regularFont);
                }

                return view;
            case 2:
                //NEW_MESSAGE
                subtitleTextView.setText(values[2] + " mins");

                subtitleTextView.setTag(values[2]);

                // When function 8 is blocked, the break leads to the shared font reapply; the
                // unblocked path applies the fonts itself and returns, so both paths end with the
                // same fonts.
                if (Utility.isFunctionBlocked(context, 8)) {

                    subtitleTextView.setTextAppearance(context, R.style.blockedTextStyle);
                    titleTextView.setTextAppearance(context, R.style.blockedTextStyle);

                } else {
                    subtitleTextView.setTextAppearance(context, R.style.unBlockedSubTitleStyle);
                    titleTextView.setTextAppearance(context, R.style.unBlockedTitleStyle);
                    titleTextView.setTypeface(semiboldFont);
                    subtitleTextView.setTypeface(regularFont);
                    return view;
                }

                break;
            case 3:
                //Profile
                subtitleTextView.setText(values[3]);

                subtitleTextView.setTag(values[3]);

                // The profile row always uses unblocked styles and falls through to the shared
                // font reapply.
                subtitleTextView.setTextAppearance(context, R.style.unBlockedSubTitleStyle);
                titleTextView.setTextAppearance(context, R.style.unBlockedTitleStyle);

                break;
            case 4:
                //Navigation
                subtitleTextView.setText(values[4]);

                subtitleTextView.setTag(values[4]);

                // Greyed when function 9 is reported blocked; both paths return inside the case,
                // so only the unblocked one reapplies the fonts.
                if (Utility.isFunctionBlocked(context, 9)) {

                    subtitleTextView.setTextAppearance(context, R.style.blockedTextStyle);
                    titleTextView.setTextAppearance(context, R.style.blockedTextStyle);
                } else {
                    subtitleTextView.setTextAppearance(context, R.style.unBlockedSubTitleStyle);
                    titleTextView.setTextAppearance(context, R.style.unBlockedTitleStyle);
                    titleTextView.setTypeface(semiboldFont);
                    subtitleTextView.setTypeface(regularFont);
                }

                return view;
        }

        // Reached by the language row, the profile row and a blocked message row, restoring the
        // fonts after their style changes.
        titleTextView.setTypeface(semiboldFont);
        subtitleTextView.setTypeface(regularFont);

        return view;
    }

}
