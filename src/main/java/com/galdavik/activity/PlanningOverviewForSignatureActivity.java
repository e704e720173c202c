package com.galdavik.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavik.adapter.PlacesExpandableAdapter;
import com.galdavik.adapter.PlanningListAdapter;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Dialog2;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class shows the planning of a place, or of a single job of that place,
 * with the check-off state of each of its records and the product counters.
 */
@SuppressLint({ "InflateParams", "DefaultLocale", "NewApi" })
public class PlanningOverviewForSignatureActivity extends BaseActivity implements View.OnClickListener
{
	/**Button to scan the products*/
	private Button scanButton;
	/**Variable to get the placename*/
	String placeName;
	String jobName;
	String placeId;
	String tripId;
	String jobsId;
	String entityType;

	/**
	 * This method filters out the jobs from a passed Place for this specific screen.<br>
	 * The filtering is done on the Job id.
	 * @param p Place
	 * @return A list with the job having the same job id, or null when there is none
	 */
	private List<Job> filterJobsById(Place p) 
	{
		List<Job> jobs = p.getSignatures();
		if(jobs!=null && !jobs.isEmpty()){
		Job filter = new Job();
		filter.setJobId(jobsId);
		if(jobs.contains(filter)){
			Job j = jobs.get(jobs.indexOf(filter));
			List<Job> filteredJobs = new ArrayList<Job>();
			filteredJobs.add(j);
			return filteredJobs;
		}
		}
		return null;
	}

	/**
	 * This method iterates through all Records found under the Place and sets the 
	 * appropriate Dialog Bean for each record, which is a {@link Dialog2} object.<br>
	 * The Dialog bean tells whether problems, pallets, extra info or pictures
	 * are associated with that record and whether the record is confirmed.
	 * @param place This is a place filled with Jobs and Products.
	 * @return Place object which has all records with their associated DialogBean 
	 */
	private Place attachDialogBeans(Place place,String placeId,String tripID,String placeName)
	{
		String id = place.getPlaceId();
		List<String> comments = place.getNotes();
		List<Job> jobs = place.getSignatures();
		
		// Parent and child ids set per level: a place uses trip and place, a job uses place and
		// job, a product uses job and product (or place and product when the place has no jobs).
		// createDialogBean relies on this.
		place.setPlaceStatus(createDialogBean(place.getPlaceId(),placeName,tripID,id, SendItemType.PLACE,comments));
		if(jobs!=null && !jobs.isEmpty())
		{
			for(Job j : jobs)
			{
				String id1 = place.getPlaceId();
				String id2 = j.getJobId();
				List<String> comments1 = j.getComments();
				Dialog2 dialog = createDialogBean(place.getPlaceId(),placeName,id1,id2,SendItemType.JOB,comments1);
				if(dialog!=null){
				dialog.setPlaceId(place.getPlaceId());
				dialog.setTripId(tripID);
				}
				j.setDialog(dialog);
				
				List<Product2> items = j.getItems();
				if(items!=null && !items.isEmpty()){
					for(Product2 p:items)
					{
						String id3 = j.getJobId();
						String id4 = p.getProductId();
						List<String> comments2 = p.getTags();
						Dialog2 dialog1 = createDialogBean(place.getPlaceId(),placeName,id3,id4,SendItemType.PRODUCT,comments2);
						if(dialog1!=null) {
					    dialog1.setPlaceId(place.getPlaceId());
					    dialog1.setTripId(tripID);
						}
						p.setScanRecord(dialog1);
					}
				}
				
				
			}
		}
		else
		{
				// Used only when the place has no jobs. Its products get jobName as reason when
				// one was passed in.
				List<Product2> items = place.getPlaceProducts();
				if(items!=null && !items.isEmpty()){
					for(Product2 p:items)
					{
						String id3 = place.getPlaceId();
						String id4 = p.getProductId();
						List<String> comments2 = p.getTags();
						Dialog2 dialog1 = createDialogBean(place.getPlaceId(),placeName,id3,id4,SendItemType.PRODUCT,comments2);
						if(dialog1!=null) {
							dialog1.setPlaceId(place.getPlaceId());
						    dialog1.setTripId(tripID);
						    if(jobName!=null)
						    	dialog1.setReason(jobName);
						}
						p.setScanRecord(dialog1);
					}
				}
		}
		

		
		return place;
	}

	/**
	 * This method counts the jobs of the place together with their products, or the products
	 * of the place when it has no jobs, and stores that count in the place.
	 * @param place This is a place filled with Jobs and Products.
	 * @return The same Place object with its item count set
	 */
	private Place setItemCount(Place place)
	{
		// Jobs plus their products, else the place's products. Example: two jobs with 3 and 0
		// items give 5, and a jobless place with 4 products gives 4.
		int  count = 0;
		List<Job> jobs = place.getSignatures();
		if(jobs!=null && !place.getSignatures().isEmpty())
		{
			count = place.getSignatures().size();
			for(Job job:place.getSignatures()){
				if(job.getItems()!=null && !job.getItems().isEmpty())
					count+= job.getItems().size();
			}
		}
		else if(place.getPlaceProducts()!=null && !place.getPlaceProducts().isEmpty())
		{
			count = place.getPlaceProducts().size();
		}

		place.setItemCount(count);
		return place;
	}


	/**
	 * This method creates the Dialog Bean which will tell which type of Information(Pallets,Problems,
	 * Extra info,Pictures)
	 *   is linked with the current record.<br>
	 *   Basically it tells whether the record has any type of Information or not.
	 *    
	 * @param parentId Particular section Id which will tell the place ID or Job ID
	 * @param childId Specific Record which will tell job id or product id
	 * @param type Type of record  whether it is Place, Job or Product
	 * @param comments Tags or comments assigned to that Record.
	 * @return The Dialog Bean which contains info about the type(Pallets,Problems,Extra info,
	 * Pictures) and information linked 
	 *  with this record.
	 */
	private Dialog2 createDialogBean(String placeId,String placeName,String parentId, String childId,SendItemType type,final List<String> comments)
	{
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

		Dialog2 bean = new Dialog2();
		bean.setParentId(parentId);
		bean.setChildId(childId);
		bean.setEntityType(type.toString());
		bean.setPlaceName(placeName);

		Map<ReportSection,Integer> counter = db.getFilledCheckOffItems(parentId,childId,type.toString());
		
		// A section is only evaluated when codes of that kind exist for this type.
		ArrayList<ReportSection> mandatory = new ArrayList<ReportSection>();
		
		if(db.getAnomalyCount(type)>0)
			mandatory.add(ReportSection.PROBLEMS);
		if(db.countPalletCodes(type)>0)
			mandatory.add(ReportSection.PALLETS);
		if(db.countExtraInfoCodes(type)>0)
			mandatory.add(ReportSection.EXTRAINFO);

		if(mandatory.contains(ReportSection.PROBLEMS))
		{
			// When a problem count is present but 0, the problem flag is not set here.
			if(counter.get(ReportSection.PROBLEMS)!=null) 
			{
				if(counter.get(ReportSection.PROBLEMS)>0)
					bean.setProblem(true);
			}
			else
				bean.setProblem(false);
		}
		
		if(mandatory.contains(ReportSection.PALLETS))
		{
			if(counter.get(ReportSection.PALLETS)==null || 
					(counter.get(ReportSection.PALLETS)!=null && counter.get(ReportSection.PALLETS)<=0))
				bean.setPallet(false);
			else
				bean.setPallet(true);
		}
		if(mandatory.contains(ReportSection.EXTRAINFO))
		{	
			if(counter.get(ReportSection.EXTRAINFO)==null ||
					(counter.get(ReportSection.EXTRAINFO)!=null && counter.get(ReportSection.EXTRAINFO)<=0)){
				bean.setExtraInfo(false);
			}
			else{
				bean.setExtraInfo(true);
			}
		}
		
		// Products always have a scan option, so a product's picture flag is true exactly when it
		// has tags.
		if(hasScanOption(type)){
			if(comments!=null && !comments.isEmpty())
				bean.setPicture(true);
			}
		else
			bean.setPicture(false);

		// Ticked when any kind of information is linked.
		if(bean.isPallet() || bean.isExtraInfo() || bean.isPicture() || bean.isProblem() 
				|| bean.isProducts())
			bean.setTicked(true);
		else
			bean.setTicked(false);
		
		if(type.toString().equalsIgnoreCase(SendItemType.JOB.toString())){
			boolean isJobReadyForCheckOff = Utility.isJobReadyForCheckOff(getApplicationContext(), parentId, childId);
			bean.setConfirmed(isJobReadyForCheckOff);
		}else if(type.toString().equalsIgnoreCase(SendItemType.PRODUCT.toString())){
			boolean isProductReadyForCheckOff;
			// A parent id equal to the place id marks a product directly under the place;
			// otherwise the parent is a job.
			if(placeId.equalsIgnoreCase(parentId))
				isProductReadyForCheckOff = Utility.isPlaceSignatureValid(getApplicationContext(), placeId);
			else
				isProductReadyForCheckOff = Utility.isJobReadyForCheckOff(getApplicationContext(), placeId, parentId);
			bean.setConfirmed(isProductReadyForCheckOff);
		}else if(type.toString().equalsIgnoreCase(SendItemType.PLACE.toString())){
			// For a place, childId is the place id.
			boolean isPlaceReadyForSend = Utility.isPlaceSignatureValid(getApplicationContext(), childId);
			bean.setConfirmed(isPlaceReadyForSend);
		}else{
			bean.setConfirmed(false);
		}
		
		Log.i("DialogBean : ", ""+bean);
		// Coming from "CALL_FROM_QP" forces confirmed after the log line, so the log shows the
		// value before the override.
		if(getIntent().hasExtra("CALL_FROM_QP")){
			if(getIntent().getBooleanExtra("CALL_FROM_QP", false)){
				bean.setConfirmed(true);
			}
		}
		return bean;
	}
	
	/**
	 * Tells whether pictures or scans can be linked with records of the given type.
	 */
	private boolean hasScanOption(SendItemType type) {
		boolean status=false;		
		// Types other than place, job and product fall back to trip scope and always give false.
		ProgressScope progressScope = ProgressScope.TRIP;
        if(SendItemType.PLACE == type)
        	progressScope = ProgressScope.PLACE;
        else if(SendItemType.JOB == type)
        	progressScope = ProgressScope.JOB;
        else if(SendItemType.PRODUCT == type)
        	progressScope = ProgressScope.PRODUCT;
		
		ScanAction action = ScanUtil.companion.getScanAction(TXSmartApp.getContext(), progressScope);
		if(SendItemType.JOB == type){
			if(action==ScanAction.JOB_PHOTO || action==ScanAction.JOB_DOC_SCANNER ||action == ScanAction.DIALOG_OPTION){
				status = true;
			}
		}else if(SendItemType.PLACE == type){
			if(action == ScanAction.PLACE_PHOTO || action==ScanAction.PLACE_DOC_SCANNER || action == ScanAction.DIALOG_OPTION){
				status = true;
			}
		}else if(SendItemType.PRODUCT == type){
			// Products always allow scans, whatever the configured action.
			return true;
		}
		return status;
	}

	@Override
	protected void applyLanguage() {

		super.applyLanguage();

		final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

		// Rebuilt from the database on every resume, so check-off changes made elsewhere show on
		// return.
		Place place = dbHelper.getPlace2(placeId);
		place = setItemCount(place);
		place = attachDialogBeans(place,placeId,tripId,placeName);

		ExpandableListView listView = (ExpandableListView)findViewById(R.id.ParentLevelView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setGroupIndicator(null);
		listView.setFocusable(false);

		BaseExpandableListAdapter adapter = null;
		// The "ENTITY_TYPE" extra is required. "place" shows the whole place; any other value
		// shows only the job with jobsId, which may be null.
		if(entityType.equals("place")){
				adapter = new PlacesExpandableAdapter(PlanningOverviewForSignatureActivity.this, place, PlanningOverviewForSignatureActivity.this,jobsId==null ? false : true);

		}else{
			adapter = new PlanningListAdapter(PlanningOverviewForSignatureActivity.this, PlanningOverviewForSignatureActivity.this, filterJobsById(place),jobsId==null ? false : true);
		}
		listView.setAdapter(adapter);
		listView.setIndicatorBounds(0, 0);
		// The first group is always opened expanded.
		listView.expandGroup(0);
		((LinearLayout)findViewById(R.id.CountLinearLayout)).setVisibility(View.VISIBLE);
		TextView ungrouped = (TextView) findViewById(R.id.newlyAddedCountTextView);
		TextView grouped = (TextView) findViewById(R.id.unscannedCountTextView);
		TextView total = (TextView) findViewById(R.id.scannedCountTextView);

		Utility.updateProductCounters(place,jobsId,ungrouped,grouped,total);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.homeimage_trip_screen)
		goHome();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.tripviewmain);
		scanButton = (Button)findViewById(R.id.scan_button);
		scanButton.setVisibility(View.GONE);
		TextView tv = (TextView)findViewById(R.id.planningtitle);
		jobName = getIntent().getStringExtra("job_name");
		placeId= getIntent().getStringExtra("PlaceID");
		tripId= getIntent().getStringExtra("TripID");
		placeName= getIntent().getStringExtra("PlaceName");
		jobsId= getIntent().getStringExtra("jobsId");
		entityType=getIntent().getStringExtra("ENTITY_TYPE");
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setSingleLine(true);
		// The title is "placeName, jobName" when a job name was passed in, otherwise just the
		// place name.
		tv.setText((jobName!=null) ? (placeName+", "+jobName) : placeName);
		tv.setSelected(true);

		((ImageView)findViewById(R.id.refreshImageTripScreen)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.homeimage_trip_screen)).setOnClickListener(this);

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		applyLanguage();
	}
}
