/*
 * Builds the app's about screen: it shows the installed version name, a legal-notice link, a
 * column of icon-and-label rows and a feedback-mail link. Every click sends a "ui_action"/"click"
 * event with a per-item label to the app's analytics tracker before it acts. The two row builders
 * inflate the same row layout and differ only in the click action: one shows a toast and the other
 * opens a link. An image view also counts taps, and from the ninth tap on each tap switches on the
 * special-version preference.
 */
package com.brarenia.dailyme.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.util.DMPrefsUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds one piece of state besides its views: the tap counter, which lives as long as this
 * fragment instance.
 */
public class AboutFragment extends Fragment {

	// for unblocking special version
	private int nbClick_unblockSpecialVersion = 0;
	
    /**
     * Inflates the layout, fills the version label, wires the legal and feedback links, adds the
     * four rows in order and arms the tap counter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Place of the application version
        View tv = inflater.inflate(R.layout.about_fragment_principal, container, false);
        
        // A failure anywhere in this block skips the rest of it, so if the version lookup fails
        // the legal link gets no click listener.
        try{
	        TextView aboutV = (TextView)tv.findViewById(R.id.TxtAboutV);
	
	        // Flag 0 asks for no extra package data, which is enough to read versionName.
	        PackageInfo pinfo = getActivity().getApplicationContext().getPackageManager().
	        		getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
	        String versionName = pinfo.versionName;
	        // Appends to the label's text from the layout; a label "Version " and a versionName
	        // "1.2" give "Version 1.2".
	        aboutV.setText(aboutV.getText() + versionName);
	       
	        // bottom link: privacy policy and terms of service
	        TextView txt_pp_tos = (TextView) tv.findViewById(R.id.legal);
	        txt_pp_tos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// send analytics event
					Tracker t = ((AppController) getActivity().getApplication()).getTracker(
							AppController.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
						        .setCategory("ui_action")
						        .setAction("click")
						        .setLabel(getString(R.string.about_pp_tos_analyticsID))
						        .build());
			
					Toast.makeText(getActivity(), R.string.about_pp_tos_details, Toast.LENGTH_LONG).show();
				}
        	});
        }catch(Exception ex){
       		// Some exceptions carry a null message, and logging needs a non-null string, so
       		// "bottom link" stands in.
       		Log.e("aboutfrag", ex.getMessage() == null ? "bottom link" : ex.getMessage());
        }
        
        // items
        LinearLayout items = (LinearLayout)tv.findViewById(R.id.AboutListItem);
        // The FAQ row uses text size 24, while the three link rows get 18 from the shorter
        // add_item overload.
        add_item_toast(inflater, container, items, R.drawable.question, R.string.about_faq, R.string.about_faq_analyticsID, R.string.about_faq_details, 24);
        add_item(inflater, container, items, R.drawable.googlestore, R.string.about_review, R.string.about_review_analyticsID, "market://details?id=com.brarenia.jenaijamais");
        add_item(inflater, container, items, R.drawable.fb, R.string.about_fb, R.string.about_fb_analyticsID, "https://facebook.example/app-page");
        add_item(inflater, container, items, R.drawable.twitter, R.string.about_twitter, R.string.about_twitter_analyticsID, "https://twitter.example/app-page");
        
        // The feedback link opens a pre-filled mail: recipient and subject come from string
        // resources and the body is empty.
        TextView txt_feedback = (TextView)tv.findViewById(R.id.TxtMail);
        txt_feedback.setOnClickListener(
			new View.OnClickListener()
			{
			    public void onClick(View v)
			    {
			    	// send analytics event
					Tracker t = ((AppController) getActivity().getApplication()).getTracker(
							AppController.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
						        .setCategory("ui_action")
						        .setAction("click")
						        .setLabel(getString(R.string.about_mail_analyticsID))
						        .build());
					
			        Intent email = new Intent(Intent.ACTION_SEND);
	                email.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.feedback_email)});
	                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_topic));
	                email.putExtra(Intent.EXTRA_TEXT, "");
	                // The message/rfc822 type limits the chooser to apps that handle email
	                // messages.
	                email.setType("message/rfc822");
	                startActivity(Intent.createChooser(email, getString(R.string.feedback_email_dialog_title)));
			    }
			}
		);
        
        // HAXX for unblocking the special version
        ImageView iv = (ImageView) tv.findViewById(R.id.AboutItem_image);
        // Taps are counted on the image found with that id in the inflated tree.
        iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The counter is read before it is incremented, so taps one to eight see 0 to 7
				// and do nothing, and the ninth tap (counter 8) and every later tap activate and
				// commit the preference again.
				if (nbClick_unblockSpecialVersion > 7) {
					DMPrefsUtils prefs = DMPrefsUtils.getInstance();
					prefs.getPrefs(getActivity().getApplicationContext());
					prefs.active_SpecialVersion();
					prefs.commitPrefs();
					Toast.makeText(getActivity(), "Awesome Special Version ACTIVATED", Toast.LENGTH_LONG).show();
				}
				nbClick_unblockSpecialVersion ++;
			}
		});
        
        return tv;
    }

    /**
     * Link row with the default text size of 18.
     */
    private void add_item(LayoutInflater inflater, ViewGroup container, LinearLayout items, int imageResId, int textResId, int analyticsStringId, String url) {
    	add_item(inflater, container, items, imageResId, textResId, analyticsStringId, url, 18.0f);
    }
    
    /**
     * Simple question to be shown in a toast
     */
    private void add_item_toast(LayoutInflater inflater, ViewGroup container, LinearLayout items, int imageResId, 
    		int textResId, 
    		int analyticsStringId, 
    		int textDetailId,
    		float txtSize) {
    	// Inflated against the container only for layout parameters (attach is false), and
    	// attached to the list at the end.
    	View item = inflater.inflate(R.layout.about_frag_item_view, container, false);
        
        LinearLayout litem = (LinearLayout)item.findViewById(R.id.AboutItem_container);
        ImageView itemimage = (ImageView)item.findViewById(R.id.AboutItem_image);
        itemimage.setImageResource(imageResId);
        TextView itemtext = (TextView)item.findViewById(R.id.AboutItem_text);
        itemtext.setText(textResId);
        itemtext.setTextSize(txtSize);
        // The whole row container takes the click, not just the image or the text.
        litem.setClickable(true);
        litem.setOnClickListener(
    		new View.OnClickListener()
			{
			    public void onClick(View v)
			    {
			    	// send analytics event
					Tracker t = ((AppController) getActivity().getApplication()).getTracker(
							AppController.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
						        .setCategory("ui_action")
						        .setAction("click")
						        .setLabel(getString(analyticsStringId))
						        .build());
					
					// textDetailId is a string resource id, so the toast reads the text at click
					// time.
					Toast.makeText(getActivity(), textDetailId, Toast.LENGTH_LONG).show();
			    }
			}
    	);
    	
        items.addView(item);        
    }
    
    /**
     * Shared builder for link rows; url is final because the click listener keeps it.
     */
    private void add_item(
    		LayoutInflater inflater, ViewGroup container, LinearLayout items, int imageResId, 
    		int textResId, 
    		int analyticsId, 
    		final String url,
    		float txtSize) {
    	View item = inflater.inflate(R.layout.about_frag_item_view, container, false);
        
        LinearLayout litem = (LinearLayout)item.findViewById(R.id.AboutItem_container);
        ImageView itemimage = (ImageView)item.findViewById(R.id.AboutItem_image);
        itemimage.setImageResource(imageResId);
        TextView itemtext = (TextView)item.findViewById(R.id.AboutItem_text);
        itemtext.setText(textResId);
        itemtext.setTextSize(txtSize);
        litem.setClickable(true);
        litem.setOnClickListener(
        	new View.OnClickListener()
			{
			    public void onClick(View v)
			    {
			    	// send analytics event
					Tracker t = ((AppController) getActivity().getApplication()).getTracker(
							AppController.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
						        .setCategory("ui_action")
						        .setAction("click")
						        .setLabel(getString(analyticsId))
						        .build());
					
					// The url is parsed on each click, so a market: link and an https: link both
					// go to whichever app handles ACTION_VIEW for that scheme.
					Uri uri = Uri.parse(url);
			    	Intent i_url = new Intent(Intent.ACTION_VIEW, uri);
			    	// A device may have no app for the link, such as no store app for market:.
			    	try {
			    		startActivity(i_url);
			    	} catch (ActivityNotFoundException ex) {
			    		Log.e("aboutfrag", "no app for " + url);
			    	}
			    }
			}
        );
        
        items.addView(item);
    }
}
