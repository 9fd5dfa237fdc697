/*
 * A feedback banner. The XML constructor inflates the notice layout into this LinearLayout and
 * makes it the click target. A click builds an email intent with the feedback address and subject
 * from resources and opens a chooser. The one-argument constructor inflates nothing and sets no
 * listener, so a banner built in code shows nothing and never reacts.
 */
package com.brarenia.dailyme.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brarenia.dailyme.R;

public class BetaNoticeComponent extends LinearLayout implements View.OnClickListener {

    /** The layout inflater */
    private LayoutInflater _Inflater;
    /**
     * Kept so onClick can read string resources and start the chooser activity.
     */
    Context mContext;

    public BetaNoticeComponent(Context context) {
	super(context);
	mContext = context;
    }

    public BetaNoticeComponent(Context context, AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	final LinearLayout linearLayout = (LinearLayout) _Inflater.inflate(R.layout.beta_notice_layout, null);
	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	addView(linearLayout);

	linearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {

	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
		new String[] { mContext.getString(R.string.feedback_email) });
	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.feedback_email_topic));
	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	// The message/rfc822 type limits the chooser to apps that handle email messages.
	emailIntent.setType("message/rfc822");
	mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.feedback_email_dialog_title)));

    }

}
