/*
 * Shows a local image file, whose path comes in the "path" extra, inside a WebView as an HTML page
 * drawn over a drawable background, under the place name from the "placeName" extra. onCreate
 * resolves the file and first loads a background-only page. onResume then calls loadDocument each
 * time the screen comes back, and that replaces the page only if the file exists, so a missing
 * file leaves the bare background. onClick finishes the screen or calls goHome.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Activity which displays the document image
 */
public class ShowLinkedDocumentActivity extends BaseActivity implements OnClickListener {

	WebView webView;
	File document;

	private void loadDocument(File document) {
		if (document.exists()) {
			String location = "file://" + document.getAbsolutePath();

			String backImage = "file:///android_res/drawable/newbg.jpg";
			String imagePath = "<html><body background=" + backImage + "><center><p style=margin-top:10%></p>"
					+ "<img src=" + location + ">" + "</center></body></html>";

			// Since API 30 a WebView reads local files only when allowed, and from a file:// base.
			webView.getSettings().setAllowFileAccess(true);
			webView.loadDataWithBaseURL("file:///", imagePath, "text/html", "utf-8", null);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			// adding zoom controls (+ and -)
			webView.getSettings().setBuiltInZoomControls(true);
			// --to make sure webpage fits 100% of screen
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			// --end
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton_document_link: {
			finish();
			break;
		}
		case R.id.homeimage_document_link_screen: {
			goHome();
			break;
		}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.documentlinkscreen);

		Intent i = getIntent();
		String place = i.getStringExtra("placeName");

		TextView placeNameTextView = (TextView) findViewById(R.id.textid_place_for_document_link);
		placeNameTextView.setText(place);
		placeNameTextView.setSelected(true);

		Button backButton = (Button) findViewById(R.id.backButton_document_link);
		backButton.setOnClickListener(this);
		ImageView homeButton = (ImageView) findViewById(R.id.homeimage_document_link_screen);
		homeButton.setOnClickListener(this);

		String fileLocation = i.getStringExtra("path");
		// Kept in a field so that every onResume can load it again.
		document = new File(fileLocation);

		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(0); // 0x00000000
		// background shown until the document is loaded
		webView.loadData(
				"<html><body background=file:///android_res/drawable/newbg.jpg><center></center></body></html>",
				"text/html", "utf-8");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this replaces the placeholder page.
		loadDocument(document);
	}

}
