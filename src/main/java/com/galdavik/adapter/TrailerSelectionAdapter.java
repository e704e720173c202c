package com.galdavik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.activity.R;
import com.galdavik.activity.TrailerSelection;
import com.galdavik.model.FormField;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter class will responsible to fill the data in List items.
 *
 */
public class TrailerSelectionAdapter extends BaseAdapter implements Filterable {

	/** The trailer selection. */
	private TrailerSelection trailerSelection;
	
	/** The trailer filter. */
	private TrailerFilter trailerFilter;
	
	/** The trailers. */
	private List<FormField> trailers;
	
	/** The filtered trailers. */
	private List<FormField> filteredTrailers;
	
	/** The radio image. */
	private ImageView radioImage;

	/**
	 * Instantiates a new trailer selection adapter.
	 *
	 * @param activity the activity
	 * @param trailerSource the trailer source
	 */
	public TrailerSelectionAdapter(TrailerSelection activity,
			List<FormField> trailerSource) {

		trailerSelection = activity;
		trailers = trailerSource;
        // Both lists start as the same list. Filtering only replaces filteredTrailers with a new
        // list, so trailers keeps the full source for later queries.
        filteredTrailers = trailerSource;
	}
	
	/**
	 * Gets the filtered trailers.
	 *
	 * @return the filtered trailers
	 */
	public List<FormField> getFilteredTrailers(){
		return filteredTrailers;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return filteredTrailers.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {

		// The filter is created in getView, or here if no row has been bound yet.
		if (trailerFilter == null) {
			trailerFilter = new TrailerFilter(trailerSelection);
		}
		return trailerFilter;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(trailerSelection,
					R.layout.trailer_selection, null);
		}

		// Each row bind creates a new filter and drops the previous one, along with its last
		// query.
		trailerFilter = new TrailerFilter(trailerSelection);

		final TextView textView = (TextView) convertView
				.findViewById(R.id.activitiesTextView);
		TextView idtextView = (TextView) convertView
				.findViewById(R.id.activitiesTextView_id);
		radioImage = (ImageView) convertView.findViewById(R.id.RB1);

		textView.setText(filteredTrailers.get(position).getType());
		idtextView.setText("(" + filteredTrailers.get(position).getCode() + ")");
		// The radio drawable follows isRequired: on when required, off otherwise.
		if (filteredTrailers.get(position).isRequired()) {

			radioImage.setImageDrawable(trailerSelection.getResources()
					.getDrawable(R.drawable.radiobutton_on));
		} else {
			radioImage.setImageDrawable(trailerSelection.getResources()
					.getDrawable(R.drawable.radiobutton_off));
		}
		return convertView;
	}

	
	/**
	 * A class to implement filtering of list based on search.
	 */
	private class TrailerFilter extends Filter {
		
		/** The activity. */
		private final TrailerSelection activity;
		
		/** The last query. */
		private String lastQuery;

		/**
		 * Instantiates a new trailer filter.
		 *
		 * @param activity the activity
		 */
		public TrailerFilter(TrailerSelection activity) {
			super();
			this.activity = activity;
		}

		/* (non-Javadoc)
		 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// The constraint must not be null. Matching is a case-insensitive substring test on
			// the display name, and an empty query matches every trailer.
			lastQuery = constraint.toString().toLowerCase();

			int count = trailers.size();
			// Sized to the full list, since at most every trailer can match.
			List<FormField> nlist = new ArrayList<FormField>(count);

			for (FormField elem : trailers) {
				if (elem.getDisplayName().toLowerCase().contains(lastQuery)) {
					nlist.add(elem);
				}
			}
			results.values = nlist;
			results.count = nlist.size();

			return results;

		}

		/* (non-Javadoc)
		 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The shown list is replaced while the source list stays whole, so the next query
			// again searches all trailers.
			filteredTrailers = (List<FormField>) results.values;

			// An empty result keeps the empty list and also shows a short toast through
			// runOnUiThread on the activity.
			if (filteredTrailers.size() == 0) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity,
								R.string.no_trailer_found, Toast.LENGTH_SHORT)
								.show();

					}
				});

			}
			// Tells the view to reread getCount and getView against the new filtered list.
			notifyDataSetChanged();

		}

	}

}
