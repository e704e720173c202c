/*
 * Lists products as flat group rows with no children. Each row shows the product name, with "*"
 * appended when getScanned is true, its note with HTML stripped, a check mark and connector images
 * chosen by the row's position. The check mark opens the details dialog only when the product's
 * scan record is ticked. The mark can also be made visible, without a listener, by a scan status
 * of MANUAL, SCANNED, NEW or MANUAL_CHECK_OFF. The two constructor flags control whether the job
 * connector is hidden and whether connector styling runs past the circle image.
 */
package com.galdavik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.R;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Dialog2;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.List;

public class ProductsExpandableAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity;
    private List<Product2> products;
    /**
     * When true, styleConnectors ends by setting the job connector to INVISIBLE.
     */
    private boolean showConnectors;
    private boolean hideJobConnector;

    public ProductsExpandableAdapter(BaseActivity activity, List<Product2> data,
                                     boolean hideJobitemsJobConnector, boolean showConnectors) {
        this.activity = activity;
        this.products = data;
        this.hideJobConnector = hideJobitemsJobConnector;
        this.showConnectors = showConnectors;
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
        // Every group reports 0 children, so there are no child rows to build.
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // One group row per product. The list must be non-null, since size is called on it
        // directly.
        return products.size();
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
                    .subchildlevelproductsview, parent, false);
        }
        final Product2 product = products.get(groupPosition);
        final ImageView failedImage = (ImageView) view.findViewById(R.id.FailedProductImage);
        // The scan record must be non-null, since isTicked is called on it directly.
        final Dialog2 dialog = product.getScanRecord();
        final ImageView checkMark = (ImageView) view.findViewById(R.id.checkMarkIcon);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pins the check mark right and vertically centred, 20 pixels from the right edge, on
        // every bind, so a recycled row keeps no earlier placement.
        params.setMargins(0, 0, 20, 0);
        checkMark.setLayoutParams(params);
        String scanStatus = product.getScanStatus().toString();
        if (dialog.isTicked()) {
            checkMark.setVisibility(View.VISIBLE);
            checkMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showDetailsDialog(activity, dialog, product);
                }
            });
        } else {
            checkMark.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row does not keep the previous product's
            // click handler.
            checkMark.setOnClickListener(null);
        }
        // This runs after the ticked check, so a listed status shows the mark even when the record
        // is not ticked. For example, SCANNED with an unticked record gives a visible mark with no
        // click listener.
        if (scanStatus.equals(ScanStatus.MANUAL.toString()) || scanStatus.equals(ScanStatus.SCANNED.toString()) || scanStatus.equals(ScanStatus.NEW.toString()) || scanStatus.equals(ScanStatus.MANUAL_CHECK_OFF.toString())) {
            checkMark.setVisibility(View.VISIBLE);
        }
        failedImage.setVisibility(View.GONE);
        TextView productName = (TextView) view.findViewById(R.id.productname);
        TextView productComment = (TextView) view.findViewById(R.id.productcomment);
        String productPiecesQty = product.getProductName();
        productPiecesQty = productPiecesQty + ((product.getScanned()) ? "*" : "");
        productName.setText(productPiecesQty);
        productComment.setText(Utility.stripHtmlTags(product.getProductNote()));
        ImageView jobConnector = (ImageView) view.findViewById(R.id.jobConnector);
        ImageView placeConnector = (ImageView) view.findViewById(R.id.placeConnectorOfpro);
        // The place connector is always hidden in product rows. The job connector is hidden only
        // when the constructor flag asks for it.
        placeConnector.setVisibility(View.GONE);
        if (hideJobConnector) {
            jobConnector.setVisibility(View.GONE);
        }
        styleConnectors(groupPosition, view);
        productComment.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        productName.setTextColor(activity.getResources().getColor(R.color.gray_trip_comment));
        return view;
    }

    /**
     * With several products, the circle background marks the first, last or middle row. For
     * example, 3 products give first, mid and last. A single product gets the plain circle image.
     * When showConnectors is true, the job connector ends INVISIBLE, keeping its space, even if
     * getGroupView set it GONE.
     */
    private void styleConnectors(int groupPosition, View view) {
        ImageView jobConnector = (ImageView) view.findViewById(R.id.jobConnector);
        ImageView productCircle = (ImageView) view.findViewById(R.id.productCircleImage);
        if (products.size() > 1) {
            if (groupPosition == 0) {
                productCircle.setBackgroundResource(R.drawable.black_first);
            } else if (groupPosition == products.size() - 1) {
                productCircle.setBackgroundResource(R.drawable.black_last);
            } else {
                productCircle.setBackgroundResource(R.drawable.black_mid);
            }
            if (!showConnectors) return;
        } else {
            productCircle.setImageResource(R.drawable.circleblack);
            if (!showConnectors) return;
        }
        jobConnector.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Nothing is selectable below the product rows, because none exist.
        return false;
    }

}
