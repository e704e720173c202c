/*
 * Receives images shared from other apps through send intents and passes them on to the next
 * screen without showing anything itself. handleIncomingIntent takes either a list of stream URIs
 * or a single one out of the launch intent or a newly delivered intent. It forwards both under
 * fixed extra keys either to the login screen or straight to the picture gallery, depending on a
 * stored auto-login preference and whether the app was shut down, and then finishes.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.galdavik.constants.IntentKeys;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.ArrayList;

// For importing images shared with the application
public class ImportPicturesActivity extends BaseActivity 
{
	/**
	 * With a null argument the activity's own launch intent is read. Only SEND_MULTIPLE fills
	 * imageUris and only SEND fills imageUri, so any other action forwards both as null.
	 */
	private void handleIncomingIntent(Intent intent)
	{
		ArrayList<Parcelable> imageUris = null;
		Parcelable imageUri = null;

		if (intent != null) 
		{
			if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
					&& intent.hasExtra(Intent.EXTRA_STREAM)) 
			{
				imageUris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			}
			else if (Intent.ACTION_SEND.equals(intent.getAction()) && 
					 intent.hasExtra(Intent.EXTRA_STREAM)) 
			{
				imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}
		}
		else 
		{
			if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
					&& getIntent().hasExtra(Intent.EXTRA_STREAM)) 
			{
				imageUris = getIntent().getParcelableArrayListExtra(
						Intent.EXTRA_STREAM);
			}
			else if (Intent.ACTION_SEND.equals(getIntent().getAction())
					&& getIntent().hasExtra(Intent.EXTRA_STREAM)) 
			{
				imageUri = getIntent().getParcelableExtra(
						Intent.EXTRA_STREAM);
			}
		}

		Intent activityIntent = null;
		// The preference defaults to "true", and Boolean.parseBoolean yields true only for "true"
		// in any case, so a missing value sends the user to login.
		String autoLoginFlag=SharedPrefsWrapper.getInstance(getApplicationContext()).getString(IntentKeys.autoLoginFlag, "true");
		boolean autoLoginFlagBoolean=Boolean.parseBoolean(autoLoginFlag);
		//For some reason app got shut down, login screen should be opened first.
		
		if (Utility.wasAppShutDown(getApplicationContext()) || autoLoginFlagBoolean) 
		{
			activityIntent = new Intent(this, LoginActivity.class);
			// Both extras are always put, whichever was filled, so at least one of them is null
			// for the receiver.
			activityIntent.putParcelableArrayListExtra("StreamOfDataMultiple", imageUris);
			activityIntent.putExtra("StreamOfDataSingle", imageUri);
			activityIntent.putExtra("LoginIntent", 3);
		}
		else 
		{
			activityIntent = new Intent(this, PicturesGalleryActivity.class);
			activityIntent.putParcelableArrayListExtra("StreamOfDataMultiple", imageUris);
			activityIntent.putExtra("StreamOfDataSingle", imageUri);
		}
		
		startActivity(activityIntent);
		// Finishing right after the start keeps this pass-through screen out of the back stack.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Null makes handleIncomingIntent fall back to getIntent() for the launch intent.
		handleIncomingIntent(null);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIncomingIntent(intent);
	}
}
