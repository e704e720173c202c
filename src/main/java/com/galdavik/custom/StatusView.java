package com.galdavik.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavik.activity.R;

/**
 * Compound view showing a status message together with a progress bar.
 */
public class StatusView extends LinearLayout
{
  private TextView messageView;
  private ProgressBar progressBar;

  /**
   * Views are inflated in the constructor, so setMessage can be called as soon as the view exists.
   */
  public StatusView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflateViews();
  }

  /**
   * Function used to inflate the layout which contains the frame of status view
   */
  private void inflateViews()
  {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // With attachToRoot true the layout becomes a child of this view, and the returned view is
    // this view itself.
    View view = inflater.inflate(R.layout.status_layout_view, this, true);
    messageView = (TextView)view.findViewById(R.id.text);
    progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
  }

  /**
   * Function used to set the message shown in the status view
   * @param msg
   */
  public void setMessage(String msg)
  {
    messageView.setText(msg);
  }
}
