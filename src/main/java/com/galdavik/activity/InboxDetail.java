/*
 * Shows one inbox message with its sender and arrival date, and offers reply, back and home
 * buttons. All data comes from the extras that InboxActivity puts on the intent. onResume inflates
 * the layout, reads those extras and turns missing names into empty strings, then applyLanguage
 * binds the views and listeners, so the screen is rebuilt on every resume.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.utility.Utility;

//Inbox Message Detail Screen.
public class InboxDetail extends BaseActivity 
{
	private TextView txtMessage, txtdate, txtFrom;
	private Button RepltButton, backButton;
	private ImageView Inboxhomeicon;
	private String messageDate, txtMsg, firstName, lastName;
	/**
	 * Read from "MessageID", 0 when absent, and passed on as TextMessageId when replying.
	 */
	private int MessageId;

	protected void applyLanguage()
	{
		super.applyLanguage();
		
		txtdate = (TextView) findViewById(R.id.InboxDetailtextday);
		txtdate.setTypeface(getAppTypeface());
		
		txtMessage = (TextView) findViewById(R.id.messagedetailinbox);
		txtMessage.setTypeface(getAppTypeface());
		
		txtFrom = (TextView) findViewById(R.id.fromTextView);
		RepltButton = (Button) findViewById(R.id.repltbutton);
		backButton = (Button) findViewById(R.id.backbutton);
		Inboxhomeicon = (ImageView) findViewById(R.id.inboxHomeicon);
		
		// firstName and lastName are never null here, because onResume turns missing extras into
		// "".
		if(!firstName.equals("")) 
		{
			txtFrom.setText(firstName + "  " + lastName);
		}
		else 
		{
			txtFrom.setText(lastName);
		}
		
		String last = lastName;
		String first = firstName;
		// The sender row is hidden when both names are empty or only whitespace; for example,
		// first "" and last "  " hides it.
		if ((first == null ||(first != null && TextUtils.isEmpty(first.trim()))) 
				&& (last == null ||(last != null && TextUtils.isEmpty(last.trim()))) ) 
		{
			findViewById(R.id.fromRl).setVisibility(View.GONE);
		}
		
		txtFrom.setSelected(true);

		// The result must have at least four parts; they are shown in the order 2, 0, 3, 1 with
		// fixed separators.
		String[] messageDates = Utility.parseArrivalDate2(messageDate);
		String messageDate = messageDates[2] + "  " + messageDates[0] + " "+messageDates[3]+" - "+messageDates[1];
		txtdate.setText(messageDate);
		txtMessage.setText(txtMsg);
		txtMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

		RepltButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		Inboxhomeicon.setOnClickListener(this);
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View clickedView_v) 
	{
		int id = clickedView_v.getId();
		
		switch (id) 
		{
		case R.id.inboxHomeicon: 
			goHome(); 
			break;

		case R.id.repltbutton: 
			Intent intReplyMsg = new Intent(this, NewMessageActivity.class);
			// The title is the ReplyTo string followed by both names. Token 1 and the original
			// message id travel with it to NewMessageActivity.
			String FullName = getResources().getString(R.string.ReplyTo) + " "+ firstName + " " + lastName;
			intReplyMsg.putExtra("Title", FullName);
			intReplyMsg.putExtra("Token", 1);
			intReplyMsg.putExtra("TextMessageId", MessageId);
			startActivity(intReplyMsg);
			break;
		case R.id.backbutton: 
			InboxDetail.this.onBackPressed(); 
			break;
		}
	}
	
	protected void onResume() 
	{
		super.onResume();
		setTheme(R.style.Theme_Day);
		// The layout is inflated here, not in onCreate, so the views applyLanguage looks up exist
		// only from the first resume on, and each resume inflates them again.
		setContentView(R.layout.inboxdetailscreen); 
		messageDate = getIntent().getStringExtra("ArrivalDate");
		txtMsg = getIntent().getStringExtra("Message");
		MessageId = getIntent().getIntExtra("MessageID", 0);

		// Missing name extras become "", so the rest of the code never sees null names.
		if(getIntent().getStringExtra("FirstName") == null && getIntent().getStringExtra("LastName") == null)
		{
			firstName=""; 
			lastName="";
		}
		else
		{
			 firstName=(getIntent().getStringExtra("FirstName")==null)?"":getIntent().getStringExtra("FirstName");
			 lastName=(getIntent().getStringExtra("LastName")==null)?"":getIntent().getStringExtra("LastName");
		}
		
		applyLanguage();
	}
	protected void onStart() 
	{
		super.onStart(); 
	}
	protected void onStop() 
	{
		super.onStop();
	}
}
