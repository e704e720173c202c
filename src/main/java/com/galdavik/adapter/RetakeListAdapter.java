/*
 * Shows one row per Retake, reusing the product row layout. Each row shows the retake name as its
 * title and a fixed add icon. The camera icon reflects whether the retake already has tags, and
 * the row position is stored on the camera view.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.activity.RetakeListActivity;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.model.Retake;

import java.util.List;

public class RetakeListAdapter extends BaseAdapter {

    private List<Retake> retakeItems;

    private RetakeListActivity activity;

    public RetakeListAdapter(RetakeListActivity activity, List<Retake> productItems) {

        this.activity = activity;

        this.retakeItems = productItems;
    }

    public int getCount() {

        // A null list reads as empty; getView still indexes into it directly.
        return retakeItems != null ? retakeItems.size() : 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        View productView = v;

        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            productView = inflater.inflate(R.layout.productscreenlist, null);
        }

        TextView txtProductTitle = productView.findViewById(R.id.ProductTitle);

        ImageView barcodeImage = productView.findViewById(R.id.barcodeImage);

        ImageView CameraImage = productView.findViewById(R.id.cameraImage);

        // Refreshed on every bind, so a recycled row's camera view carries its current position.
        CameraImage.setTag(R.id.Clicked_position_key, position);

        txtProductTitle.setText(retakeItems.get(position).getRetakeName());

        // Every row shows the add icon whatever the retake's state; the other views of the shared
        // layout are not touched.
        barcodeImage.setImageResource(R.drawable.scan_add);

        // The camera icon only appears when a scan type is configured; it shows edit_camera once
        // the retake has tags and camera otherwise.
        if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) != ScanType.NONE) {

            CameraImage.setImageResource((retakeItems.get(position).getRetakeTags() == null || retakeItems.get(position).getRetakeTags().isEmpty()) ? R.drawable.camera : R.drawable.edit_camera);

        } else {

            CameraImage.setVisibility(View.INVISIBLE);
        }

        return productView;
    }

}
