/*
 * Lets the user pick pictures of one project from a horizontal gallery, tune a montage of them
 * (column count, date display, free text) and preview, save or share it as a JPEG. onCreate loads
 * the project chosen by the "PRO_id" extra, builds the montage controller and the gallery, and
 * wires the feature-bar buttons so each setting change only updates the controller and reveals the
 * refresh button. Previews are built by AsyncGenerateSeq: it reads the gallery selection, encodes
 * the montage in the background, then shows a scaled bitmap in a zoomable view. The
 * running/waiting flags keep runs from overlapping, iconProgressUpdating lets the action-bar
 * spinner be reapplied once the options menu exists, and mLastPicSave carries the saved image from
 * the save action to the share action.
 */
package com.brarenia.dailyme.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.PicturesController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.SeqPicController;
import com.brarenia.dailyme.activities.interfaces.AdsActionBarActivity;
import com.brarenia.dailyme.components.SubHorizontalGallery;
import com.brarenia.dailyme.components.SubHorizontalGallery.onGalleryItemSelectedListener;
import com.brarenia.dailyme.components.SubHorizontalGallery.onStateChangeListener;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Vector;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * GenerateSeqActivity:
 * This Activity contains a preview, picture sub gallery selection and feature bar.
 * */
public class GenerateSeqActivity extends AdsActionBarActivity {

	public final static String TAG = "GenerateSeqActivity";

	private PicturesController mPictureController;
	
	// Property related to Seq Preview
    private static int SIZE_PIC_TILE_PREVIEW = 200;			// Tile size passed to the sequence controller
    /**
     * Column count used only for the initial plural label of the column button.
     */
    private static int NBCOLUMN_DEFAULT = 4;

    
    //Property Feature bar
	private TextView mTxtColumns;

	
	// Link to the layout views of this activity
	private ImageView mIvPreview;
	private ImageView mIvRefresh;
	
	// Handling of Preview image zooming
	private PhotoViewAttacher mPreviewAttacher;

	// Feature bar
    private SubHorizontalGallery mSubHorGallery;					// gallery containing images selection.
	
	//Shareable info
	protected ProObj proObj = null;
	/**
	 * Replaced by the gallery's current selection on each background run, then passed to the
	 * encoder.
	 */
	private Vector<String> mSelectIds = null;
	private SeqPicController mSeqPicController = null;
	/**
	 * Uri returned by the last save, or null if nothing has been saved yet; share reuses it
	 * instead of saving again.
	 */
	private Uri mLastPicSave = null;
	
	/**
	 * Null until onCreateOptionsMenu runs, so the spinner code must check it.
	 */
	private Menu optionsMenu;
	private boolean iconProgressUpdating = false;		// the spinner's state, for a menu built later
	private volatile boolean taskGenerateOneRunning = false;		// Show that a preview generation is already running.
	private boolean taskGenerateOneWaiting = false;		// if true another generation was requested while one was running; refresh stays visible.
	
	// Tutorial Launch 
	private int showcaseCounter;
	private ShowcaseView showcaseView;
		
	/**
	 * Last text entered in the dialog, used to prefill it next time; null until the first entry.
	 */
	private String mText;
	
	//TODO mSubHorGallery.setActivityContext(this); maybe not needed anymore
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generateseq_activity_layout);
        
        // Show the Up button in the action bar.
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Get the project
        SnapDB snapDB = new SnapDB(this);
        // getExtras() must be non-null here. Bundle.getInt returns 0 when the key is absent, and
        // -1 means no project, in which case proObj stays null.
        int proId = getIntent().getExtras().getInt("PRO_id");
        Log.d(TAG, "extra: proId " + proId);
        // The database is opened only around the single project lookup and closed right after.
        snapDB.open();
        if (proId != -1) {
        	proObj = snapDB.getProj(proId);
        }
        snapDB.close();

        // init the different Sequence controllers
        mSeqPicController = new SeqPicController(this, "toto", SIZE_PIC_TILE_PREVIEW);
        mSelectIds = new Vector<String>();
        
        // Load pictures list
        mPictureController = AppController.getInstance().initPictureController(this.getApplicationContext(), proId);
        
        /* setup views and handlers*/
        mIvRefresh = (ImageView) findViewById(R.id.gseq_refresh);
        mIvRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GenerateSeqActivity.this.generatePreviewSequence();
			}
		});
        // Hidden at start because the first preview is generated right away at the end of
        // onCreate.
        mIvRefresh.setVisibility(View.INVISIBLE);
        
        mIvPreview = (ImageView) findViewById(R.id.gseq_preview);
        // Wraps the preview for pinch zoom; onPostExecute calls update() after each new bitmap so
        // the zoom matrix fits it.
        mPreviewAttacher = new PhotoViewAttacher(mIvPreview);
        
        mSubHorGallery = (SubHorizontalGallery) findViewById(R.id.gseq_subHorizontalGal);
        mSubHorGallery.setActivityContext(this);
        mSubHorGallery.setThumbIds(mPictureController.getPictures());
        mSubHorGallery.setMenuSelectionAlwaysVisible(true);
        // A gallery state change rebuilds the options menu and marks the preview as stale.
        mSubHorGallery.setOnStateChange(new onStateChangeListener() {
            @Override
            public void onEvent() {
            	GenerateSeqActivity.this.supportInvalidateOptionsMenu();
            	GenerateSeqActivity.this.mIvRefresh.setVisibility(View.VISIBLE);
            }
        });
        
        mSubHorGallery.setOnGalleryItemSelected(new onGalleryItemSelectedListener() {
			
			@Override
			public void onEvent() {
				// Display the refresh button if nb of Selected photo is different from current sequence.
				if(mSeqPicController.getCurrentNbImages() != mSubHorGallery.getSelected().size()){
					mIvRefresh.setVisibility(View.VISIBLE);
				}
			}
		});

        
    	// add subfeature to feature bar
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.proj_show_select_txt);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuLayout = inflater.inflate(R.layout.generateseq_sub_menu_feature,
                mainLayout, false);
        // The inflated sub-menu is appended as the last child, and setupFeatureBar is called only
        // after this.
        mainLayout.addView(menuLayout, mainLayout.getChildCount());
        setupFeatureBar();
         
        // generate First Sequence preview
        generatePreviewSequence();
        
        launchShowViewTuto();
        
    }
	
	/**
	 * The tutorial runs only from Honeycomb on. singleShot(2) has the library show it once for
	 * that id, and each click advances it one step.
	 */
	void launchShowViewTuto() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			showcaseView = new ShowcaseView.Builder(this)
	          .useDecorViewAsParent()
	          .setTarget(new ViewTarget(R.id.shg_txt_select, this))
	          .setContentTitle(getString(R.string.showcase_genseq_select_title))
	          .setContentText(getString(R.string.showcase_genseq_select_details))
	          .setStyle(R.style.CustomShowcaseTheme2)
	          .singleShot(2)
	          .setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The step is chosen by how many clicks have happened so far. When the
						// refresh button is hidden, case 0 advances the counter and falls through
						// to case 1, so the feature bar is shown instead of the refresh step.
						switch(showcaseCounter) {
						case 0:	
							// step 1: in case refresh is enabled then show refresh
							if (findViewById(R.id.gseq_refresh).getVisibility() == View.VISIBLE) {
					            showcaseView.setShowcase(new ViewTarget(R.id.gseq_refresh, GenerateSeqActivity.this), true);
					            showcaseView.setContentTitle(getString(R.string.showcase_genseq_refresh_title));
					            showcaseView.setContentText(getString(R.string.showcase_genseq_refresh_details));
					            break;
							}
							showcaseCounter++;
						case 1:
				            showcaseView.setShowcase(new ViewTarget(R.id.gseq_bar_features, GenerateSeqActivity.this), true);
				            showcaseView.setContentTitle(getString(R.string.showcase_genseq_tune_title));
				            showcaseView.setContentText(getString(R.string.showcase_genseq_tune_details));
				            break;
						// Case 2 points at the save action in the action bar.
						case 2:
							// save
							showcaseView.setShowcase(new ActionItemTarget(GenerateSeqActivity.this, R.id.action_save_seq), true);
				            showcaseView.setContentTitle(getString(R.string.showcase_genseq_save_title));
				            showcaseView.setContentText(getString(R.string.showcase_genseq_save_details));
				            break;
						// Last step: it changes the button text to "close", so the next click
						// (case 4) hides the tutorial.
						case 3:
							// share
							showcaseView.setShowcase(new ActionItemTarget(GenerateSeqActivity.this, R.id.action_share_seq), true);
				            showcaseView.setContentTitle(getString(R.string.showcase_genseq_share_title));
				            showcaseView.setContentText(getString(R.string.showcase_genseq_share_details));
				            showcaseView.setButtonText(getString(R.string.showcase_close));
				            
				            break;
						case 4:
				            showcaseView.hide();
				            break;
						}
						// This runs after every click. After case 4 the counter is 5, which
						// matches no case, so further clicks do nothing.
						showcaseCounter++;
					}      
				
			}).build();

			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// A 12 dp margin converted to pixels, e.g. a density of 2.0 gives 24 px.
			int margin = (int) (getResources().getDisplayMetrics().density * 12);
			lps.setMargins(margin, margin, margin, margin);
			showcaseView.setButtonPosition(lps);
			showcaseView.setButtonText(getString(R.string.showcase_next));
		}
	}
	
    
    /**
     * Wires the three feature-bar buttons. Each one refuses to act on a project without pictures,
     * and none regenerates the preview itself.
     */
    private void setupFeatureBar() {
    	mTxtColumns = (TextView) findViewById(R.id.gseq_bar_columnstxt);
    	mTxtColumns.setText(getResources().getQuantityString(R.plurals.sub_menu_generate_seq_column, NBCOLUMN_DEFAULT));
    	
    	// Nb columns button
    	LinearLayout lNbColum = (LinearLayout) findViewById(R.id.gseq_bar_features_num);
    	lNbColum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        //check that the project has pictures
		        if (mPictureController.length() == 0) {
					Toast.makeText(GenerateSeqActivity.this, GenerateSeqActivity.this.getString(R.string.project_show_nopics), Toast.LENGTH_LONG).show();
				} else {
					// Cycles the column count from 1 to NB_COL_MAX and back. At NB_COL_MAX, (MAX %
					// MAX) + 1 = 1 wraps it; at 1 it gives 2.
					mSeqPicController.setNbCol((mSeqPicController.getNbCol() % SeqPicController.NB_COL_MAX) + 1);
					TextView num1 = (TextView)findViewById(R.id.gseq_bar_features_num1);
					TextView num2 = (TextView)findViewById(R.id.gseq_bar_features_num2);
					TextView num3 = (TextView)findViewById(R.id.gseq_bar_features_num3);
					final int SIZESMALL = 12;
					final int SIZEBIG = 16;
					int nbCol = mSeqPicController.getNbCol();
					// The three labels show a window of consecutive counts, with the current one
					// in the large size. For example, nbCol 1 shows 1, 2, 3 with 1 enlarged, and
					// at the maximum the window ends at nbCol.
					if(nbCol == 1) {
						num1.setText(""+nbCol);
						num1.setTextSize(SIZEBIG);
						num2.setText(""+(nbCol+1));
						num3.setText(""+(nbCol+2));
						num3.setTextSize(SIZESMALL);
					} else if(nbCol == SeqPicController.NB_COL_MAX) {
						num1.setText(""+(nbCol-2));
						num2.setText(""+(nbCol-1));
						num2.setTextSize(SIZESMALL);
						num3.setText(""+nbCol);
						num3.setTextSize(SIZEBIG);
					} else {
						num1.setText(""+(nbCol-1));
						num1.setTextSize(SIZESMALL);
						num2.setText(""+nbCol);
						num2.setTextSize(SIZEBIG);
						num3.setText(""+(nbCol+1));

					}
					// The quantity string picks the singular or plural wording for nbCol.
					mTxtColumns.setText(getResources().getQuantityString(R.plurals.sub_menu_generate_seq_column, nbCol));
					
					// The new setting takes effect only when the user taps refresh.
					mIvRefresh.setVisibility(View.VISIBLE);
				}
			}
		});
    	
    	// Date activation button
    	LinearLayout tv_bar_feature_date = (LinearLayout) findViewById(R.id.gseq_bar_features_date);
    	tv_bar_feature_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        //check that the project has pictures
		        if (mPictureController.length() == 0) {
					Toast.makeText(GenerateSeqActivity.this, GenerateSeqActivity.this.getString(R.string.project_show_nopics), Toast.LENGTH_LONG).show();
				} else {
					Log.d(TAG, "date Visibility");
					// The toast describes the state after the toggle, so it is chosen from the
					// current state before it is flipped.
					if(mSeqPicController.isDateVisible()) {
				    	Toast.makeText(GenerateSeqActivity.this, getString(R.string.sub_menu_generate_date_toast_without), Toast.LENGTH_SHORT).show();
					} else {
				    	Toast.makeText(GenerateSeqActivity.this, getString(R.string.sub_menu_generate_date_toast_with), Toast.LENGTH_SHORT).show();
					}
					mSeqPicController.setDateVisibility(mSeqPicController.isDateVisible()?false:true);    		        
			        mIvRefresh.setVisibility(View.VISIBLE);
				}
			}
		});
		
    	// Text button
    	LinearLayout tv_bar_feature_text = (LinearLayout) findViewById(R.id.gseq_bar_features_text);
    	tv_bar_feature_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Check that the project has pictures
				if (mPictureController.length() == 0) {
					Toast.makeText(GenerateSeqActivity.this, GenerateSeqActivity.this.getString(R.string.project_show_nopics), Toast.LENGTH_LONG).show();
				} else {
					inputUserText();
				}
			}	
		});
    }
	
    /**
     * Only the positive button applies the text; dismissing the dialog keeps the previous text in
     * both the controller and mText.
     */
    private void inputUserText() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle(getString(R.string.sub_menu_generate_date_dialog_title));
		// Set an EditText view to get user input 
		final EditText inputText = new EditText(this);
		inputText.setText(mText);
		alert.setView(inputText);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = inputText.getText().toString();
		  // The text is stored both in the controller for rendering and in mText for prefilling
		  // the next dialog.
		  mSeqPicController.setText(value);
			mText = value;
		  mIvRefresh.setVisibility(View.VISIBLE);
		  }
		});
		 
		alert.show();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves nothing beyond the default state.
		super.onSaveInstanceState(outState);
	}

    /**
	 * Generate a montage preview.
	 */
    private void generatePreviewSequence() {
    	Log.d(TAG, "generate Preview");
    	if (mPictureController.length() >= 0) {
    		// A new task object is created on each call because an AsyncTask instance can be
    		// executed only once.
    		AsyncGenerateSeq seq = new AsyncGenerateSeq();
    		seq.execute();
    	}
    }
    
    


	/**
	 * Generate montage of current project pics as preview
	 * */
	private class AsyncGenerateSeq extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// check that the project has pictures
			if (mPictureController.length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.project_show_nopics, Toast.LENGTH_LONG).show();
				cancel(true);
		    }
			
			// check that two generation task is not done in parralel
			if(taskGenerateOneRunning){
				cancel(true);
				taskGenerateOneWaiting = true;
			} else {
				taskGenerateOneWaiting = false;
			}
			
			// The spinner is turned on even for a cancelled task; onCancelled turns it off again
			// when no run is active.
			GenerateSeqActivity.this.setIconProgressActionBar(true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			Log.d("GENEREATE SEQ", "preparing...");
        	// check if a task is running: wait, without spinning, for its onPostExecute
        	while(taskGenerateOneRunning) SystemClock.sleep(10);
        	// Set on the background thread and cleared on the UI thread in onPostExecute; the
        	// field is volatile so both threads see the change.
        	taskGenerateOneRunning = true;
			
			// get current selection
	        mSelectIds = GenerateSeqActivity.this.mSubHorGallery.getSelected();
	        mSeqPicController.encode(GenerateSeqActivity.this, mSelectIds);
	        
	        Log.d("GENEREATE SEQ", "...End");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The current preview is passed to the scaling helper with 1024 as its size limit
			// before display.
			Bitmap bm = DMBitmapUtils.getScaledBitmap(getApplicationContext(), mSeqPicController.getCurrentPreview(), 1024);
			Log.d(TAG, "bm "+bm.getWidth()+"x"+bm.getHeight());
			mIvPreview.setImageBitmap(bm);
			
			mPreviewAttacher.update();
			
			GenerateSeqActivity.this.setIconProgressActionBar(false);
			// Refresh stays visible only if another generation was requested while this one ran.
			if(taskGenerateOneWaiting == false) {
				mIvRefresh.setVisibility(View.INVISIBLE);
			}
			// Cleared last, after the UI is updated, so a waiting doInBackground resumes only once
			// this preview is shown.
			taskGenerateOneRunning = false;
		}
		@Override
		protected void onCancelled() {
			// A cancelled run never reaches onPostExecute; the spinner stays only for a run still going.
			if (!taskGenerateOneRunning)
				GenerateSeqActivity.this.setIconProgressActionBar(false);
		}
		
	}
    

	// /////////////////////////////////////////////////////////
	// OPTION MENU
	// /////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_generate_seq, menu);
		// Kept so setIconProgressActionBar can find the progress item later.
		optionsMenu = menu;
		// The first preview generation is already started from onCreate, which may run before the
		// menu exists. The spinner is therefore set here, as last asked, as soon as the menu is
		// available, and a rebuilt menu keeps it.
		setIconProgressActionBar(iconProgressUpdating);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// The Up button behaves like Back.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_save_seq:
			//Check that the project has pictures
			if( mPictureController.length() > 0) {
		        // Save current sequence
		        mSeqPicController.setPicName(DMBitmapUtils.newJpegPath(this, proObj.getName()));
		        mLastPicSave = mSeqPicController.saveCurrentPreview(); 
			}
			else {
				Toast.makeText(this, getString(R.string.project_show_nopics), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.action_share_seq:
			// Share saves first only when nothing has been saved yet. Otherwise it sends the last
			// saved file, even if the settings have changed since.
			if (mLastPicSave == null && mPictureController.length() > 0 ) {
				// save current picture before sharing
		        mSeqPicController.setPicName(DMBitmapUtils.newJpegPath(this, proObj.getName()));
		        mLastPicSave = mSeqPicController.saveCurrentPreview(); 
			} 
			// Still null when the project has no pictures and nothing was saved, which leads to
			// the toast below.
			if (mLastPicSave != null) {
				// Share last saved image
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, mLastPicSave);
				// The MIME type matches the JPEG written by the save action.
				shareIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(shareIntent, getResources()
			    .getText(R.string.preview_pic_share_sendto)));
			} else {
				Toast.makeText(this, getString(R.string.main_save_picture_no_text), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Other items, if any, go to the base class.
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setIconProgressActionBar(boolean updating) {
		// Stored before the menu check so onCreateOptionsMenu can apply the last requested state
		// to a menu built later.
		iconProgressUpdating = updating;

		if (optionsMenu != null) {
			MenuItem refreshItem = optionsMenu
					.findItem(R.id.action_updating);
			if (refreshItem != null) {
				if (updating) {
					// While updating, the item shows the indeterminate progress layout; otherwise
					// it is disabled and hidden.
					refreshItem.setActionView(R.layout.common_icon_progress_indeterminate);
					refreshItem.setEnabled(true);
					refreshItem.setVisible(true);
				} else {
					refreshItem.setEnabled(false);
					refreshItem.setVisible(false);
				}
			}
		}
	}	
}
