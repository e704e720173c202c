/*
 * Shows products as groups of an expandable list that has no children. Each row gives the product
 * name, a note with HTML tags stripped, and an icon for a failed scan. getGroupView binds the
 * product at its position and then calls updateConnectors. That method picks a first, middle or
 * last circle image from the row's place in the list, so the rows read as one chain. It also hides
 * the job and place connector lines when the flags given at construction say so.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.List;

public class ProductExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Product2> products;
	private Typeface regularTypeface, semiboldTypeface;
	/**
	 * Fixed at construction, so every row gets the same connector visibility.
	 */
	private boolean hideJobConnector, hidePlaceConnector;

	public ProductExpandableAdapter(Context context, List<Product2> products, boolean hideJobConnector,
			boolean hidePlaceConnector) {
		super();
		this.context = context;
		this.products = products;
		this.hideJobConnector = hideJobConnector;
		this.hidePlaceConnector = hidePlaceConnector;

		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
	}

	private void updateConnectors(final int groupPosition, View convertView) {
		ImageView placeConnectorVert = (ImageView) convertView.findViewById(R.id.placeConnectorOfpro);
		ImageView jobConnectorVert = (ImageView) convertView.findViewById(R.id.jobConnector);
		ImageView productImage = (ImageView) convertView.findViewById(R.id.productCircleImage);

		// With two or more products, each row gets a position-specific background. For example,
		// with 3 products, row 0 gets black_first, row 1 black_mid and row 2 black_last.
		if (products.size() > 1) {
			int drawableId;
			if (groupPosition == 0) {
				drawableId = R.drawable.black_first;
			} else if (groupPosition == (products.size() - 1)) {
				drawableId = R.drawable.black_last;
			} else {
				drawableId = R.drawable.black_mid;
			}
			// This branch sets the drawable as the background, while the single-product branch
			// sets it as the image source.
			productImage.setBackgroundResource(drawableId);
			// Connectors are only ever hidden here. Because the flags never change, recycled rows
			// stay consistent with newly inflated ones.
			if (hideJobConnector) { 
				jobConnectorVert.setVisibility(View.INVISIBLE);
			}
			if (hidePlaceConnector) {
				placeConnectorVert.setVisibility(View.INVISIBLE);
			}
		} else {
			// A lone product gets a plain circle, since it is neither first nor last in a chain.
			productImage.setImageResource(R.drawable.circleblack);
			if (hideJobConnector) {
				jobConnectorVert.setVisibility(View.INVISIBLE);
			}
			if (hidePlaceConnector) {
					placeConnectorVert.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return childPosititon;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No product has children, so groups never expand into child rows.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return products.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

		ImageView failedProductIcon;
		TextView productname, productcomment;

		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(context);
			convertView = infalInflater.inflate(R.layout.subchildlevelproductsview, parent, false);
		}

		Product2 product = products.get(groupPosition);

		failedProductIcon = (ImageView) convertView.findViewById(R.id.FailedProductImage);
		// GONE frees the icon's space when the product's scan did not fail.
		failedProductIcon.setVisibility(product.getScanStatus() == ScanStatus.FAILED ? View.VISIBLE : View.GONE);

		// Assign the value of the product
		String productname_str;
		productname = (TextView) convertView.findViewById(R.id.productname);
		productcomment = (TextView) convertView.findViewById(R.id.productcomment);
		productname_str = product.getProductName();
		// An asterisk marks scanned products; for example, "Milk" becomes "Milk*".
		productname_str += product.getScanned() ? "*" : "";
		productname.setText(productname_str);
		// The note is shown with its HTML tags stripped, so markup stored in the note does not
		// appear as text.
		productcomment.setText(Utility.stripHtmlTags(product.getProductNote()));

		productname.setTypeface(semiboldTypeface);
		productcomment.setTypeface(regularTypeface);
		updateConnectors(groupPosition, convertView);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are list positions, which match the products as long as the list keeps its
		// order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
