/*
 * Shows one place's comment in its own screen, with back and home controls, reading the place name
 * and the comment text from the launching intent's "placeName" and "comments" extras. onCreate
 * wires both controls to onClick, which either finishes the screen or calls goHome. The comment
 * view scrolls inside itself, and when the text holds the "||~||" separator, only the part after
 * its first occurrence is shown.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This activity is a separate comment display screen
 */
public class ShowAllCommentActivity extends BaseActivity implements OnClickListener {

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton_comment :  {
			finish();
			break;
		}
		case R.id.homeimage_comment_screen :{
			goHome();
			break;
		}
		
		}	
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.showallcommentscreen);
		
		Button backButton = (Button) findViewById(R.id.backButton_comment);
		backButton.setOnClickListener(this);
		ImageView homeButton = (ImageView) findViewById(R.id.homeimage_comment_screen);
		homeButton.setOnClickListener(this);
		
		TextView comments = (TextView) findViewById(R.id.comment_text);
		comments.setMovementMethod(new ScrollingMovementMethod());
		
		TextView placeNameTextView=(TextView) findViewById(R.id.textid_place_for_comment);
		
		Intent i=getIntent();
		String place=i.getStringExtra("placeName");
		String commentString=i.getStringExtra("comments");
		placeNameTextView.setText(place);
		placeNameTextView.setSelected(true);
		
		// A null or empty comment leaves the comment view showing whatever the layout gives it.
		if(commentString != null){
		if(commentString.length()==0){
			//set nothing
		}else{
			if(commentString.contains("||~||")){
				// The skip is the separator's five characters, for example "a||~|| b " finds the
				// separator at 1, starts at 6, and " b " trims to "b".
				comments.setText(commentString.substring((commentString.indexOf("||~||")+5), commentString.length()).trim());//showing only the part after the separator
			}else{
				comments.setText(commentString);
			}
			
		}
		}
	}
}
