/*
 * Shows a grid of thumbnails for the images of the first product in the launching Intent or, when
 * there are no products, of the first retake, and lets the user view, select, delete or add
 * images. Each resume runs applyLanguage, which rereads both lists from the Intent and starts a
 * LoadImagesTask. That task decodes every image path into a small bitmap and hands each one, in
 * path order, to the shared thumbnails list, so grid position i always matches path i. The two
 * adapters read that list by position and share selectedImagePaths, which the check boxes toggle
 * and the delete flow consumes on a worker thread before calling applyLanguage again. The back
 * button either opens ProblemsActivity or finishes, depending on the stored anomaly count and
 * whether images exist.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.constants.AppConstants;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.enums.SendItemType;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductImagesActivity extends ProductScreenBaseActivity {
	private GridView gridView;
	/**
	 * Decoded bitmaps in the same order as the current image paths; cleared before each load and
	 * in onProductsChanged so indexes never point at stale bitmaps.
	 */
	private ArrayList<Thumbnail> thumbnails;
	private ProductAdapter productAdapter;
	private RetakeAdapter retakeAdapter;
	private LoadImagesTask loadTask;
	/**
	 * A quarter of the display width, set in onCreate; portrait thumbnails get this width and all
	 * others get four times it.
	 */
	private int thumbnailWidth;
	/**
	 * Anomaly count from the database for the current entity, refreshed on each applyLanguage; any
	 * value above zero makes the back button a plain back.
	 */
	private int imageCount;
	/**
	 * Read from the "entityParentID" extra; used for the anomaly lookup and forwarded to
	 * ProblemsActivity.
	 */
	private String parentId;
	private Button backButton;
	/**
	 * PRODUCT when productList is non-empty, otherwise RETAKE; assigned in applyLanguage, which
	 * onResume runs before any click can read it.
	 */
	private String entityType;
	private String source;
	private final String tag10 = "ProductImagesActivity";
	/**
	 * Holds one decoded bitmap, which is null when BitmapFactory cannot decode the file.
	 */
	private class Thumbnail {
		Bitmap bitmap;
		public Thumbnail(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	/**
	 * Runs on the UI thread through onProgressUpdate. Creates the adapters lazily so onPostExecute
	 * always has one to attach. Both adapters append to the same thumbnails list, so the product
	 * or retake branch only decides which adapter gets notified.
	 */
	private void addThumbnails(Thumbnail... thumbnails) {
		if(productAdapter == null){
			productAdapter = new ProductAdapter();}
		if(retakeAdapter == null){
			retakeAdapter = new RetakeAdapter();}
		for (Thumbnail thumbnail : thumbnails) {
			// This product-or-retake test must agree with the one in doInBackground and
			// onPostExecute, or the notified adapter would not be the one shown.
			if(productList != null && !productList.isEmpty()){
				productAdapter.addThumbnail(thumbnail);
			}else{
				retakeAdapter.addThumbnail(thumbnail);
			}
		}

		runOnUiThread(new Runnable() {
			public void run() {
				if(productList != null && !productList.isEmpty()){
					productAdapter.notifyDataSetChanged();
				}else{
					retakeAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Starts loading the thumbnails unless the camera confirmation pop-up is on the screen.
	 */
	private void getScanner() {
		// The stored flag defaults to "false" when absent, so loading is skipped only while some
		// other value is stored.
		if(SharedPrefsWrapper.getInstance(getApplicationContext()).getString("KEY_IS_CAMERA_CONFIRMATION_POP_UP_ON_THE_SCREEN", "false").equals("false")){
			// A cancelled task's later progress updates return early, so its bitmaps never reach
			// the list that the new task fills.
			if(loadTask != null){
				loadTask.cancel(true);
			}
			loadTask = new LoadImagesTask();
			if(loadTask.getStatus() != AsyncTask.Status.RUNNING){
				Log.d(tag10, "loadImageAsyncTask is NOT running");
				// Clearing before execute makes the new task's first bitmap land at index 0,
				// aligned with the first path.
				thumbnails.clear();
				loadTask.execute();
			}else{
				Log.d(tag10,"loadImageAsyncTask is running");
			}
		}
	}

	/**
	 * Deletes the selected paths on a worker thread behind a non-cancelable progress dialog. It
	 * then clears the selection and reruns applyLanguage on the UI thread, which reloads the grid
	 * and resets the back button label.
	 */
	private void isReadOnly() {
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage(getResources().getString(R.string.Deleting));
		dlg.setCancelable(false);
		dlg.show();
		Thread thread = new Thread(){
			public void run(){
				super.run();
				deleteImages(selectedImagePaths);
				// Clearing here keeps the deleted paths from showing as checked after the reload.
				selectedImagePaths.clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyLanguage();
					}
				});
				dlg.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * Reports whether the last non-null product has any image paths. For example, products [A with
	 * 2 tags, B with 0 tags] give false, because B's list overwrites A's. A null or empty
	 * productList also gives false.
	 */
	private boolean isEnabled() {
		List<String> imagePaths = null;
		if (productList != null && !productList.isEmpty()) {
			for (Product2 bean : productList) {
				if (bean != null) {
					imagePaths = bean.getTags();
				}
			}
		}
		return imagePaths == null || imagePaths.isEmpty() ? false : true;
	}

	/**
	 * Same rule as isEnabled, applied to the retake tags of the last non-null retake.
	 */
	private boolean hasRetakeImages() {
		List<String> imagePaths = null;
		if (retakeList != null && !retakeList.isEmpty()) {
			for (Retake bean : retakeList) {
				if (bean != null) {
					imagePaths = bean.getRetakeTags();
				}
			}
		}
		return imagePaths == null || imagePaths.isEmpty() ? false : true;
	}
	/**
	 * Returns 2 unless the image exceeds the requested size in either dimension. Otherwise it
	 * divides the shorter side by its requested counterpart and rounds. For a 3264 by 2448 image
	 * at 112 by 90: 2448 / 90 = 27.2, giving 27. A result below 1 is treated as 1 by
	 * BitmapFactory.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height;
			final int halfWidth = width;

			if (halfWidth > halfHeight) {
				inSampleSize = Math.round((float) halfHeight / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) halfWidth / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight without allocating pixels. The second decodes at the reduced sample size. Returns
	 * null when the file cannot be decoded.
	 */
	public Bitmap decodeSampledBitmap(String pathName,int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Without resetting this flag, the second decode would also return only bounds and yield
		// null.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		// The lists are reread from the Intent each time, so the shown entity is always the one
		// that launched the screen.
		productList  = getIntent().getParcelableArrayListExtra("PRODUCTBEANLIST");
		retakeList  = getIntent().getParcelableArrayListExtra("RETAKEBEANLIST");
		Log.v(tag10, "Render view of Product Image Activity get called");
		String entityId = null;
		if(productList != null && !productList.isEmpty()){
			entityType = SendItemType.PRODUCT.toString();
			entityId =  getIntent().getStringExtra("product_id");
		}else{
			entityId = getIntent().getStringExtra("entityID");
			entityType = SendItemType.RETAKE.toString();
		}
		getScanner();
		// On the first load no adapter is attached yet and the count is 0, so this only applies
		// after a reload; it keeps the scrollbar visible once more than four cells exist.
		if(gridView != null && gridView.getCount() > 4)
			gridView.setScrollbarFadingEnabled(false);
		imageCount = DatabaseHelper.getInstance(getApplicationContext()).getAnomalyCount(parentId,entityId,entityType);
		// Shows BackButtonText when anomalies already exist, there are no products, or the chosen
		// entity has no images; otherwise shows info_text. This must stay in step with the
		// backbutton case in onClick.
		if(imageCount > 0 || !hasProducts() || (entityType.equals("PRODUCT") ? !isEnabled() : !hasRetakeImages())){
			backButton.setText(R.string.BackButtonText);
		}else{
			backButton.setText(R.string.info_text);
		}
	}

	/**
	 * One cell per path in the first product's tag list, showing the thumbnail at the same index
	 * once it has been decoded.
	 */
	protected class ProductAdapter extends  BaseAdapter {
		/**
		 * The view's tag holds the position set in getView. The listener toggles that path in
		 * selectedImagePaths and swaps the drawable immediately.
		 */
		View.OnClickListener checkBoxListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Log.d("ProductImage Adapter", "Item clicked at position:" + index);
				if (selectedImagePaths
						.contains(productList.get(0).getTags().get(index))) {
					selectedImagePaths.remove(productList.get(0).getTags().get(index));
					v.setBackgroundResource(R.drawable.check_inactive);
				} else {
					selectedImagePaths.add(productList.get(0).getTags().get(index));
					v.setBackgroundResource(R.drawable.check_active);
				}
			}
		};

		public void addThumbnail(Thumbnail thumbnail) {
			thumbnails.add(thumbnail);
		}

		@Override
		public int getCount() {
			// The count comes from the paths, not from the thumbnails, so cells whose bitmaps are
			// not ready yet show blank_image.
			return productList.get(0).getTags().size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Inflates only for new views; recycled views reuse the ViewHolder to skip
			// findViewById.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.productimageitem, null);
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.product_item_image);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// This bounds check covers positions whose bitmaps have not been published yet.
			if (thumbnails.size() > index && thumbnails.get(index) != null) {
				holder.thumbnailView.setBackgroundDrawable(new BitmapDrawable(
						thumbnails.get(index).getBitmap()));
				Drawable image = new BitmapDrawable(
						thumbnails.get(index).getBitmap());
				// With a 1080-pixel display, thumbnailWidth is 270, so a portrait cell is 270 wide
				// and any other cell is 1080 wide.
				if (image.getIntrinsicHeight() > image.getIntrinsicWidth()) {
					holder.thumbnailView.getLayoutParams().width = thumbnailWidth;
				} else {
					holder.thumbnailView.getLayoutParams().width = 4 * thumbnailWidth;
				}
			} else {
				holder.thumbnailView.setBackgroundResource(R.drawable.blank_image);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.checkBox);
			// The check box is re-tagged on every call because a recycled view still carries its
			// previous position.
			imageView.setTag(index);

			// The check state is recomputed from selectedImagePaths so recycled views do not show
			// another cell's state.
			imageView.setBackgroundResource(selectedImagePaths
					.contains(productList.get(0).getTags().get(index)) ? R.drawable.check_active
							: R.drawable.check_inactive);
			imageView.setOnClickListener(checkBoxListener);

			return convertView;
		}
	}
	/**
	 * Mirrors ProductAdapter, using the first retake's retake tags as its path list.
	 */
	protected class RetakeAdapter extends  BaseAdapter {
		View.OnClickListener checkBoxListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Log.d("ProductImage Adapter", "Item clicked at position:" + index);
				if (selectedImagePaths
						.contains(retakeList.get(0).getRetakeTags().get(index))) {
					selectedImagePaths.remove(retakeList.get(0).getRetakeTags().get(index));
					v.setBackgroundResource(R.drawable.check_inactive);
				} else {
					selectedImagePaths.add(retakeList.get(0).getRetakeTags().get(index));
					v.setBackgroundResource(R.drawable.check_active);
				}
			}
		};

		public void addThumbnail(Thumbnail thumbnail) {
			thumbnails.add(thumbnail);
		}

		@Override
		public int getCount() {
			return retakeList.get(0).getRetakeTags().size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.productimageitem, null);
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.product_item_image);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (thumbnails.size() > index && thumbnails.get(index) != null) {
				holder.thumbnailView.setBackgroundDrawable(new BitmapDrawable(
						thumbnails.get(index).getBitmap()));
				Drawable image = new BitmapDrawable(
						thumbnails.get(index).getBitmap());
				if (image.getIntrinsicHeight() > image.getIntrinsicWidth()) {
					holder.thumbnailView.getLayoutParams().width = thumbnailWidth;
				} else {
					holder.thumbnailView.getLayoutParams().width = 4 * thumbnailWidth;
				}
			} else {
				holder.thumbnailView.setBackgroundResource(R.drawable.blank_image);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.checkBox);
			imageView.setTag(index);

			imageView.setBackgroundResource(selectedImagePaths
					.contains(retakeList.get(0).getRetakeTags().get(index)) ? R.drawable.check_active
							: R.drawable.check_inactive);
			imageView.setOnClickListener(checkBoxListener);

			return convertView;
		}
	}

	/**
	 * Caches the thumbnail view on each cell through the view's tag.
	 */
	public static class ViewHolder {
		ImageView thumbnailView;
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Previewhomeicon:
			goHome();
			break;
		case R.id.moreButton:
			// A true module_block_key disables capture and deletion and shows a toast instead.
			if(!getIntent().getBooleanExtra("module_block_key", false))
			{
				source = getIntent().getStringExtra(AppConstants.KEY_SOURCE);
				boolean isTagScanner = source != null && source.equalsIgnoreCase("tag_scanner");
				// Uses request code 126 when the source is tag_scanner and cameraRequestCode
				// otherwise.
				startCapture(isTagScanner ? 126 : cameraRequestCode);
			}
			else
			{
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
			}
			break;
		case R.id.deleteImage:
			if(!getIntent().getBooleanExtra("module_block_key", false))
			{
				// The confirmation dialog appears only when something is selected; a Yes answer
				// runs isReadOnly.
				if(selectedImagePaths != null && !selectedImagePaths.isEmpty()){
					final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialog, int which) {
			    	        switch (which){
			    	        case DialogInterface.BUTTON_POSITIVE:
			    	            isReadOnly();
			    	            break;
			    	        case DialogInterface.BUTTON_NEGATIVE:
			    	            //No button clicked
			    	            break;
			    	        }
			    	    }
			    	};

			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	// The source value is the one read in onCreate, or the one read on the latest
			    	// "more" click.
			    	boolean isTagScanner = source != null && source.equalsIgnoreCase("tag_scanner");
			    	builder.setMessage(getString(isTagScanner ? R.string.Are_you_Sure_you_want_delete_document : R.string.Are_you_Sure_you_want_delete)).setPositiveButton(R.string.yes, dialogClickListener)
			    	    .setNegativeButton(R.string.no, dialogClickListener).show();
				}else{
					// Shows No_pictures_exists when the current entity has no images at all, and
					// please_select_pictures when images exist but none is selected.
					Toast.makeText(getApplicationContext(), (SendItemType.PRODUCT.name().equals(entityType) && !isEnabled()) || (SendItemType.RETAKE.name().equals(entityType) && !hasRetakeImages()) ? R.string.No_pictures_exists : R.string.please_select_pictures, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
			}
			break;
		case R.id.backbutton:
			// Because ?: binds more loosely than &&, the test is (flag && PRODUCT) ? isEnabled() :
			// (flag && hasRetakeImages()). A false flag therefore always finishes the screen. This
			// matches the label rule in applyLanguage.
			boolean flag = imageCount <= 0 && hasProducts();
			boolean canBeEnabled = flag && entityType.equals("PRODUCT") ? isEnabled() : flag && hasRetakeImages();
			if(canBeEnabled){
				Intent problemIntent = new Intent(this, ProblemsActivity.class);
				if (productList != null && !productList.isEmpty()) {
					problemIntent.putExtra("entityID",
							getIntent().getStringExtra("product_id"));
					problemIntent.putExtra("ENTITY_TYPE",
							SendItemType.PRODUCT.toString());
					problemIntent.putExtra("entityParentID", parentId);
				} else
						if (retakeList != null && !retakeList.isEmpty()) {
						problemIntent.putExtra("entityID",
								getIntent().getStringExtra("entityID"));
						problemIntent.putExtra("ENTITY_TYPE",
								SendItemType.PRODUCT.toString());
						problemIntent.putExtra("entityParentID", parentId);
					}
				// These extras are added for both products and retakes, after the entity-specific
				// ones.
				problemIntent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
				problemIntent.putExtra("ShowSaveButton", true);
				problemIntent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
				startActivity(problemIntent);
			}
			else
			{
				finish();
			}
			break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.secondhomescreen);
		TextView heading = (TextView) findViewById(R.id.PreviewHeading);
		heading.setText(getIntent().getStringExtra("PlaceName"));
		heading.setSelected(true);
		ImageView backButton = (ImageView) findViewById(R.id.Previewhomeicon);
		backButton.setOnClickListener(this);
		Button moreButton = (Button) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		this.backButton = (Button) findViewById(R.id.backbutton);
		this.backButton.setOnClickListener(this);
		ImageView deleteButton = (ImageView) findViewById(R.id.deleteImage);
		deleteButton.setOnClickListener(this);
		// Both lists are created here, before onResume's applyLanguage first uses them.
		selectedImagePaths = new ArrayList<String>();
		thumbnails = new ArrayList<Thumbnail>();
		gridView = (GridView) findViewById(R.id.secondGrid);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setClickable(true);
		// The indeterminate spinner stays visible until the first load reaches onPostExecute.
		setProgressBarIndeterminateVisibility(true);
		parentId = getIntent().getStringExtra("entityParentID");
		thumbnailWidth = (getWindowManager().getDefaultDisplay()).getWidth()/4;
		Log.v(tag10, "On create of Product Image Activity get called");
		source = getIntent().getStringExtra(AppConstants.KEY_SOURCE);
		moreButton.setText(getString(source != null && source.equalsIgnoreCase("tag_scanner") ? R.string.doc_scanner : R.string.Take_a_picture));
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the background task from publishing into a destroyed screen.
		if(this.loadTask != null){
			Log.d(tag10,"loadImageAsyncTask is NOT null and loadImageAsyncTask.isCancelled="+this.loadTask.isCancelled());
			this.loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(tag10, "onResume of Product Image Activity get called");
		applyLanguage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// The load is cancelled when the screen is hidden; onResume starts a fresh one through
		// applyLanguage.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	protected void onProductsChanged() {
		super.onProductsChanged();

		// Stale bitmaps would no longer match the new path positions.
		thumbnails.clear();

	}
	/**
	 * Decodes thumbnails off the UI thread and delivers them one by one through progress updates.
	 */
	class LoadImagesTask extends AsyncTask<Object, Thumbnail, Object> {



		@Override
		public void onProgressUpdate(Thumbnail... values) {
			// Updates that were queued before a cancel are dropped here.
			if(isCancelled()){
				return;
			}
			publishThumbnails((Thumbnail[]) values);
		}

		public void publishThumbnails(Thumbnail... thumbnails) {
			addThumbnails(thumbnails);
		}


		@Override
		protected Object doInBackground(Object... params)
		{
			// Publishes exactly one Thumbnail per path, even a null-bitmap one, so that thumbnails
			// stays index-aligned with the path list.
			if(productList != null && !productList.isEmpty()){
				List<String> imagePaths = productList.get(0).getTags();
				for (String imagePath : imagePaths) {
					publishProgress(new Thumbnail(decodeSampledBitmap(imagePath, 112, 90)));
				}
			}else{
				List<String> imagePaths = retakeList.get(0).getRetakeTags();
				for (String imagePath : imagePaths) {
					publishProgress(new Thumbnail(decodeSampledBitmap(imagePath, 112, 90)));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// AsyncTask skips onPostExecute for a cancelled task, so only a load that ran to
			// completion attaches its adapter and hides the spinner.
			ProductImagesActivity.this.setProgressBarIndeterminateVisibility(false);
			if(productList != null && !productList.isEmpty()){
				gridView.setAdapter(productAdapter);
			}else{
				gridView.setAdapter(retakeAdapter);
			}
		}
	}
	/**
	 * Opens ClickPicturePreview with request code 12 for the clicked image when its file exists.
	 * Otherwise it shows a toast, drops the path from the selection and deletes it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {

			String path = null;
			Log.d(tag10, "item clicked at position:" + index);
			Intent intent = new Intent(ProductImagesActivity.this,
					ClickPicturePreview.class);
			if(source!=null && !source.isEmpty())
			{
				intent.putExtra(AppConstants.KEY_SOURCE, source);
			}
			File file;
			List<String> imagePaths;
			if (productList != null && !productList.isEmpty()) {
				path = productList.get(0).getTags().get(index);
				// selectedImagePath is set only in the product branch.
				selectedImagePath = path;
				file = new File(path);
				ArrayList<Product2> beans= new ArrayList<Product2>();
				beans.add(productList.get(0));
				intent.putParcelableArrayListExtra("PRODUCTBEANLIST", beans);
				intent.putExtra("PlaceName", getIntent()
						.getStringExtra("PlaceName"));
				intent.putExtra("PlaceID", getIntent()
						.getStringExtra("PlaceID"));
				intent.putExtra("TripID", getIntent()
						.getStringExtra("TripID"));
				intent.putExtra("jobsId", getIntent()
						.getStringExtra("jobsId"));
				intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
				imagePaths =  productList.get(0).getTags();
			} else {
				path = retakeList.get(0).getRetakeTags().get(index);
				file = new File(path);
				ArrayList<Retake> beans= new ArrayList<Retake>();
				beans.add(retakeList.get(0));
				intent.putParcelableArrayListExtra("RETAKEBEANLIST", beans);
				intent.putExtra("PlaceName", getIntent()
						.getStringExtra("PlaceName"));
				intent.putExtra("PlaceID", getIntent()
						.getStringExtra("PlaceID"));
				intent.putExtra("TripID", getIntent()
						.getStringExtra("TripID"));
				intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
				imagePaths =  retakeList.get(0).getRetakeTags();
			}
			// The preview receives the clicked path as the file it may delete.
			intent.putExtra("INTENT_FILE_PATH_TO_DELETE",
					imagePaths.get(index));

			if (file.exists()) {

				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(
						getApplicationContext(),
						R.string.picture_does_not_exist,
						Toast.LENGTH_LONG).show();
				selectedImagePaths.remove(path);
				// The missing file's path is passed on as a single-item list, the same form the
				// bulk delete uses.
				deleteImages(java.util.Collections.singletonList(path));
			}
		}
	};
}
