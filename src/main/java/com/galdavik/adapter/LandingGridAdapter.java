package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.R;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;

import java.util.ArrayList;

/**
 * Class Name - {@link LandingGridAdapter}
 * <br>Description - this is used for the bind data to grid view
 */
public class LandingGridAdapter extends BaseAdapter 
implements Animation.AnimationListener{
	private Context context;
	private Typeface typeface;
	private ArrayList<Pair<Integer,Integer>>  items;
	private RelativeLayout.LayoutParams layoutParams; 
	private int unreadMessages;
	private int unreadMessagesOther;
	/**
	 * Keeps the last non-zero measured size. A view not yet measured reuses it, and before any
	 * measure the margins are 0.
	 */
	private int[] cachedSize = {0, 0}; //for cache view size
	private io.reactivex.disposables.CompositeDisposable pendingAnimation;

	public LandingGridAdapter(Context context, int unreadMessages , ArrayList<Pair<Integer,Integer>>  items2, int unreadMessagesOther) {
		super();
		this.context = context;
		items = items2;
		typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		this.unreadMessages = unreadMessages;
		pendingAnimation = new io.reactivex.disposables.CompositeDisposable();
		this.unreadMessagesOther = unreadMessagesOther;
		layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.FILL_PARENT); 
	}

	/**
	 * Example: a 200 x 110 cell gives leftMargin 53 and topMargin 20. One LayoutParams object is
	 * shared by every badge.
	 */
	private void positionBadge(final View View, final RelativeLayout countLayout){
		
		if(View.getMeasuredHeight() > 0 ){
			cachedSize[0]=View.getMeasuredWidth();//cached view size
			cachedSize[1]=View.getMeasuredHeight();
		}
		// The badge is offset by 53/200 of the cell width and 2/11 of the cell height
		layoutParams.leftMargin= (cachedSize[0]*53)/200; 
		layoutParams.topMargin= (cachedSize[1]*2)/11;
		countLayout.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * The pair's first value serves as both the view id and the image resource. The tag is the
	 * string for the pair's second value.
	 */
	private void addIconItem(LinearLayout inflatedLayout, int pos) {
		final ImageView iconImage = new ImageView(context);
		iconImage.setId((int) (items.get(pos).first));
		iconImage
		.setImageResource((int) (items.get(pos).first));
		iconImage.setTag(""+context.getString(items.get(pos).second));
		iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		iconImage.setLayoutParams(new  ViewGroup.LayoutParams
				( ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// context must be a HomeActivity; otherwise these casts throw ClassCastException.
		iconImage.setOnClickListener((HomeActivity)context);
		/**
		 * Throttle repeat clicks.
		 */
		ThrottledClicks.replaceCellClicks(pendingAnimation, inflatedLayout,
				ThrottledClicks.throttleClicks(iconImage, (HomeActivity) context, 2000));
		inflatedLayout.addView(iconImage);
	}

	public void cancelPendingAnimation() {
		if(pendingAnimation!=null && !pendingAnimation.isDisposed()){
			pendingAnimation.dispose();}
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.landing_item, null);
		}

		LinearLayout linearImage = (LinearLayout) v
				.findViewById(R.id.linearGridImageLayout);
		linearImage.removeAllViews();
		addIconItem(linearImage, position);
		// The cell is tagged with its icon resource id.
		v.setTag(items.get(position).first);

		TextView icon_item = (TextView) v.findViewById(R.id.grid_item_text);
		icon_item.setText(items.get(position).second);
		icon_item.setTypeface(typeface);
		RelativeLayout badgeLayout = (RelativeLayout) v.findViewById(R.id.messageCountRL);
		// Badge views are tagged with their resource names.
		badgeLayout.setTag(context.getResources().getResourceName(R.id.messageCountRL));
		TextView messageCount = (TextView) v
				.findViewById(R.id.unreadedMessageCount);
		TextView textview_message_count = messageCount;
		textview_message_count.setTag(context.getResources().getResourceName(R.id.unreadedMessageCount));
		//apply badges relative to design
		positionBadge(v,badgeLayout);
		// Only cells 0 and 1 can show a badge. Cell 0 shows unreadMessages. Cell 1 shows
		// unreadMessagesOther unless function 2 is blocked. A count of 0 hides the badge, and a
		// count such as 150 shows "99" in orange.
		if (position == 0 ) {
			if(unreadMessages != 0 ){
				badgeLayout.setVisibility(View.VISIBLE);
				textview_message_count
				.setText(unreadMessages > 99 ? String.valueOf("99")
						: String.valueOf(unreadMessages));
				if(unreadMessages > 99  ){
					textview_message_count.setTextColor(context.getResources().getColor(R.color.Orange));
				}
			} else {
				badgeLayout.setVisibility(View.GONE);
			}
		} else if (position == 1 ){
			if(!Utility.isFunctionBlocked(context, 2) && unreadMessagesOther!= 0 ){
				badgeLayout.setVisibility(View.VISIBLE);
				textview_message_count
				.setText(unreadMessagesOther > 99 ? String.valueOf("99")
						: String.valueOf(unreadMessagesOther));
				if(unreadMessagesOther > 99  ){
					textview_message_count.setTextColor(context.getResources().getColor(R.color.Orange));
				}
			} else {
				badgeLayout.setVisibility(View.GONE);
			}
		}else{
			badgeLayout.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
