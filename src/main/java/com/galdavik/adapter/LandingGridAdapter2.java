/*
 * Supplies one grid cell per slide pair. The pair's first integer serves as the image drawable,
 * the image's view id and the cell's tag. The second integer is the caption's string resource.
 * Each getView clears the cell's image container and adds a freshly built ImageView. That view's
 * clicks go to the hosting HomeActivity, both directly and through a ThrottledClicks stream that
 * is registered with the shared imageRotator container. stopRotation disposes that container,
 * which the constructor creates once.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.R;
import com.galdavik.utility.ThrottledClicks;

import java.util.ArrayList;

/**
 * Adapter class showing the landing grid images
 */
public class LandingGridAdapter2 extends BaseAdapter {

    /**
     * Cast to HomeActivity when wiring clicks, so it must be a HomeActivity instance.
     */
    private Context context;

    /**
     * Each pair is (drawable resource id, string resource id), and list positions map one-to-one
     * to grid positions.
     */
    private ArrayList<Pair<Integer, Integer>> slides;

    /**
     * Holds the click subscriptions handed over in addImage; an RxJava CompositeDisposable that is
     * already disposed disposes anything added to it afterwards.
     */
    private io.reactivex.disposables.CompositeDisposable imageRotator;

    private Typeface typeface;

    public LandingGridAdapter2(Context context, ArrayList<Pair<Integer, Integer>> slides) {

        this.context = context;

        this.slides = slides;

        imageRotator = new io.reactivex.disposables.CompositeDisposable();

        // Loaded from assets once and reused for every caption.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    private void addImage(LinearLayout linearLayout, int position) {

        ImageView image = new ImageView(context);

        // The drawable id doubles as the view id, so the clicked view carries the slide's
        // identity.
        image.setId(slides.get(position).first);

        image.setImageResource(slides.get(position).first);

        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        image.setOnClickListener((HomeActivity) context);

        // The throttled stream is built with a 2000 value and passed, together with imageRotator
        // and this cell's container, to replaceCellClicks.
        ThrottledClicks.replaceCellClicks(imageRotator, linearLayout,
                ThrottledClicks.throttleClicks(image, (HomeActivity) context, 2000));

        linearLayout.addView(image);
    }

    /**
     * The null and disposed checks make repeated calls harmless; the same disposed container stays
     * in the field, so cells bound later still use it.
     */
    public void stopRotation() {
        if (imageRotator != null && !imageRotator.isDisposed()) {
            imageRotator.dispose();
        }
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions offset by eight, e.g. position 0 yields id 8.
        return position + 8;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View itemView = v;

        // A recycled cell keeps its inflated layout; only a null view inflates landing_item.
        if (itemView == null) {

            itemView = View.inflate(context, R.layout.landing_item, null);
        }

        LinearLayout linearLayout = itemView.findViewById(R.id.linearGridImageLayout);
        // Clearing first stops a recycled cell from stacking the image of an earlier position
        // under the new one.
        linearLayout.removeAllViews();
        addImage(linearLayout, position);

        itemView.setTag(slides.get(position).first);

        RelativeLayout countLayout = itemView.findViewById(R.id.messageCountRL);

        // The message-count badge is hidden for every cell in this grid.
        countLayout.setVisibility(View.GONE);

        TextView txtItemText = itemView.findViewById(R.id.grid_item_text);

        txtItemText.setText(slides.get(position).second);
        txtItemText.setTypeface(typeface);

        return itemView;
    }
}
