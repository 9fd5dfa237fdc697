/*
 * Combines a list of image file paths into one collage bitmap: a white grid of mNbCol columns with
 * a bottom band holding an optional logo, a date range and a caption. encode() takes every tile's
 * size from the first image decoded at mImageMaxWidth, has createSupportBitmap allocate
 * mCurrentPreview and draw the bottom band, then draws each image, cropped to that tile size, into
 * its cell. The result stays in mCurrentPreview until the next encode(). saveCurrentPreview()
 * writes it as JPEG to the path in mPicName and registers new files with the MediaStore.
 * setImageMaxWidth() should come before encode() because it recomputes the spacing and logo sizes
 * the layout uses.
 */
package com.brarenia.dailyme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMSystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * SeqPic controller
 * does all the work between the incoming data and the presentation/consolidation
 * into a unique bitmap, without all view aspects.
 */
public class SeqPicController {
	private static String TAG = "SeqPicController";

    public static int NB_COL_MAX = 8;  
  

    
	/**
	 * Used as a full file path by saveCurrentPreview, not only as a title.
	 */
	private String mPicName;
    private Context mContext;
    private Bitmap mCurrentPreview;
    private int mCurrentNbImages = 0;
    private String mText="";
    private int mNbCol = 4;
    /**
     * These defaults equal what setImageMaxWidth(200) derives: 200/20 = 10, round(200/3.33) = 60,
     * 200/4 = 50.
     */
    private int mImageMaxWidth=200;
    private int mTOP_SPACING=10;
    private int mBOTTOM_SPACING=60;
    private int mLEFT_SPACING=10;
    private int mLOGO_WIDTH=50;

	private boolean dateVisibility = true;
	private boolean logoVisibility = true;
	private boolean textVisibility = true;
	
	  public SeqPicController(Context context, String name, int max_size) { 
		  this.mPicName=name; 
		  mContext = context; 


	    }
    
    public int getNbCol() {
		return mNbCol;
	}

	public void setNbCol(int mNbCol) {
		this.mNbCol = mNbCol;
	}

	public int getCurrentNbImages() {
		return mCurrentNbImages;
	}

	public Boolean isDateVisible() {
		return dateVisibility;
	}

	public void setDateVisibility(Boolean b) {
		this.dateVisibility = b;
	}

	public boolean isTextVisible() {
		return textVisibility;
	}

	public void setTextVisibility(boolean b) {
		this.textVisibility = b;
	}
 
	public void setText(String t) {
		mText = t;
	}


  
	
	public Boolean isLogoVisible() {
		return logoVisibility;
	}

	public void setLogoVisibility(Boolean b) {
		this.logoVisibility = b;
	}

	public void setImageMaxWidth(int mImageMaxWidth) {
		this.mImageMaxWidth = mImageMaxWidth;
		// Integer division: a width of 400 gives top and left spacing 20, bottom spacing
		// round(120.12) = 120 and a logo width of 100.
		this.mTOP_SPACING = this.mImageMaxWidth/20;
		this.mLEFT_SPACING = this.mImageMaxWidth/20;
		this.mBOTTOM_SPACING = (int)Math.round(this.mImageMaxWidth/3.33);
		this.mLOGO_WIDTH = this.mImageMaxWidth/4;
				
	} 
	
    public void setPicName(String name) {
    	mPicName=name;
    }
    
    
    
    
   /**
    * Reads a timestamp from the first and last paths, so the images must be in chronological
    * order. The timestamp is the 15 characters just before a 4-character extension such as ".jpg",
    * so each path needs at least 19 characters.
    */
   private void drawDates(Resources res,Canvas c_bar,Vector<String> images, int pos_left, int pos_top, int text_width) {
    	String nameFirstImage = images.firstElement();
		String nameLastImage= images.lastElement();
		
		Log.d(TAG, "date: " + nameLastImage.substring(nameLastImage.length()-19, nameLastImage.length()-4));
		
		 // In this pattern two single quotes produce a literal apostrophe, giving day, abbreviated
		 // month name, an apostrophe and a two-digit year, all in the default locale.
		 String firstDate = new SimpleDateFormat("dd MMM''yy").format(DMSystemUtils.fromStringToDate(nameFirstImage.substring(nameFirstImage.length()-19, nameFirstImage.length()-4)));
		 String lastDate = new SimpleDateFormat("dd MMM''yy").format(DMSystemUtils.fromStringToDate(nameLastImage.substring(nameLastImage.length()-19, nameLastImage.length()-4)));
		 
		// single column: dates stacked vertically
    	 if (mNbCol == 1) {
			
        	// A single column is narrow, so the dates are stacked: the first date sits 20 px above
        	// the baseline, a small centred "v" comes below it and the last date sits 10 px below.
        	// Both dates get 20 px of extra width.
        	drawText(res,c_bar,firstDate,pos_left,pos_top-20,text_width+20, Paint.Align.LEFT );
			drawText(res,c_bar,"v",pos_left+(text_width+20)/2,pos_top - 6,text_width  , Paint.Align.CENTER,14 );
			drawText(res,c_bar,lastDate,pos_left,pos_top + 10,text_width+20   , Paint.Align.LEFT );
			
		} else {
			 // With several columns, both dates share one line as "first > last".
			 String textDate = firstDate + " > " + lastDate;
		        
			drawText(res,c_bar,textDate,pos_left,pos_top,text_width ,Paint.Align.LEFT);
		}
    } 
   
   
   private void drawText(Resources res,Canvas c_bar,String text, int pos_left, int pos_top, int text_width, Paint.Align alignement) {
	   // Text is capped at a base size of 30 unless a caller passes another limit.
	   drawText( res,c_bar,text,  pos_left,  pos_top,  text_width,  alignement,30);
   }
   private void drawText(Resources res,Canvas c_bar,String text, int pos_left, int pos_top, int text_width, Paint.Align alignement, int max_size_text) {
	    
       Typeface tf = Typeface.create("libelsuit", Typeface.NORMAL); 
       Paint paint = new Paint();  
       paint.setStyle(Paint.Style.FILL);
       paint.setColor(res.getColor(R.color.DM2_brown)); 
       paint.setFakeBoldText(true);

       paint.setTypeface(tf); 
       paint.setTextScaleX(0.5f);
       paint.setTextAlign(alignement);

       paint.setAntiAlias(true);
       // The width is doubled to match the 0.5 horizontal text scale set above. The size limit is
       // 1.5 times max_size_text in integer arithmetic: 30 gives 15 + 30 = 45, and 14 gives 7 + 14
       // = 21.
       int sizeCalculated=DMSystemUtils.determineMaxTextSize(text, text_width*2, max_size_text/2+max_size_text);
       paint.setTextSize(sizeCalculated) ;

       c_bar.drawText(text, pos_left,pos_top, paint);
		
    }
    
    /**
     * Scales the logo to mLOGO_WIDTH and draws it at the left spacing, with its top
     * mBOTTOM_SPACING - mTOP_SPACING/2 above final_height (55 px with the defaults), inside the
     * bottom band. The resized bitmap is returned so the caller can move the dates right by its
     * width.
     */
    private Bitmap drawLogo(Context context,Canvas c_bar,int final_height){
    	Bitmap bp_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logov3_dark);
    	Bitmap bp_logo_resized = DMBitmapUtils.getResizedBitmap(bp_logo,mLOGO_WIDTH);
        Drawable logo = new BitmapDrawable(bp_logo_resized);
        int logo_xpos=mLEFT_SPACING;
         
        int logo_ypos = final_height - (mBOTTOM_SPACING - (mTOP_SPACING / 2));
        logo.setBounds(logo_xpos,logo_ypos,logo_xpos+bp_logo_resized.getWidth(),logo_ypos+bp_logo_resized.getHeight());
      
        logo.draw(c_bar);
		return bp_logo_resized;
    }
   
    
    /**
     * create a canvas with a optimal width and height
     * @param context
     * @param images
     * @param tule_w
     * @param tule_h
     * @return a new canvas with logo drawned
     */
    private Canvas createSupportBitmap(Context context, Vector<String> images, int tule_w,int tule_h) {
    	// final w & h (for different cases) 
        final int final_width = (mLEFT_SPACING + tule_w) * mNbCol + mLEFT_SPACING;
        // Rows are rounded up. For example, 10 images in 4 columns with 200x150 tiles and the
        // default spacing give a width of (10+200)*4+10 = 850 and a height of 3*(10+150)+60 = 540.
        final int final_height = (int) Math.ceil(1.00 * images.size() / mNbCol) * (mTOP_SPACING + tule_h) + mBOTTOM_SPACING ;
      
        // creation of the final image (using above calculation)
        if (textVisibility && mText.compareTo("")!=0 && mNbCol==1) {
        	mCurrentPreview = Bitmap.createBitmap(final_width, final_height+mBOTTOM_SPACING, Bitmap.Config.ARGB_8888);
        }else
        {
        	mCurrentPreview = Bitmap.createBitmap(final_width, final_height, Bitmap.Config.ARGB_8888);

        }
        Resources res = context.getResources();
        Canvas c_bar = new Canvas(mCurrentPreview);


        // A new ARGB_8888 bitmap starts transparent, so it is filled with opaque white before
        // anything is drawn.
        c_bar.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
        Bitmap bp_logo_resized = null;
        int date_left_spacing=0;
        if  (logoVisibility)
        {
        	bp_logo_resized =drawLogo( context,c_bar, final_height);
        	date_left_spacing=bp_logo_resized.getWidth();
        }
        // The dates start one spacing after the logo plus one spacing before it; without a logo
        // they start at twice the left spacing.
        int date_left_pos=mLEFT_SPACING+date_left_spacing+mLEFT_SPACING;
        // The baseline sits a quarter of the bottom band above final_height, 15 px with the
        // default 60.
        int top_text = final_height - mBOTTOM_SPACING /4;
        if (dateVisibility) {
        	// The dates get half of the width to the right of their start; with several columns
        	// the caption uses the other half.
        	drawDates(res, c_bar, images, date_left_pos,  top_text , (final_width - date_left_pos )/2 );
        }
		
		 if (textVisibility && mText.compareTo("")!=0) {
			 if (mNbCol!=1 ){   
					// With right alignment the x coordinate is the right edge, so the caption ends
					// one spacing before the border. Its width is reduced by two spacings to keep
					// it clear of the dates.
					drawText(res,c_bar,mText,final_width-mLEFT_SPACING,top_text ,(final_width - date_left_pos )/2 -2*mLEFT_SPACING , Paint.Align.RIGHT);
			}else {
				// The baseline is three quarters of the way into the extra band added for
				// single-column captions.
				drawText(res,c_bar,mText,mLEFT_SPACING,final_height + (mBOTTOM_SPACING - (mBOTTOM_SPACING / 4)),final_width-mLEFT_SPACING*2 , Paint.Align.LEFT);
			}
		 }
		
        return c_bar;

    }

    /**
     * The images list must not be empty, because firstElement() throws NoSuchElementException on
     * an empty Vector. Any earlier preview is recycled before the new one is allocated.
     */
    public void encode(Context context, Vector<String> images) {
        
        if (mCurrentPreview != null) {
            mCurrentPreview.recycle();
        }

        int nb_images = images.size();
        mCurrentNbImages = nb_images;

       
        
        // Every tile takes this first image's size; the other images are decoded and cropped to
        // the same size, so the grid stays regular.
        Bitmap tmp = DMBitmapUtils.decodeResizedBitmapFromResource(images.firstElement(), mImageMaxWidth);
        int tule_w = tmp.getWidth();
        int tule_h = tmp.getHeight();
        Log.d(TAG, "w:"+tmp.getWidth() + " h:"+tmp.getHeight());
        
        Canvas c_bar = createSupportBitmap(context, images, tule_w, tule_h);

        // loop on bitmap creation
        int i = 0;
        Iterator<String> itr = images.iterator(); 
        while (itr.hasNext()) {

            // might have to resize in case of bigger tule from different cameras
            Bitmap bitmap_img1 = DMBitmapUtils.decodeResizedBitmapFromResourceCrop(itr.next(),tule_w,tule_h);
          
            Drawable dbp1 = new BitmapDrawable(bitmap_img1);

            //new position in grid
            int pos_left = (i % mNbCol) * tule_w + (mLEFT_SPACING * ((i % mNbCol)  + 1)) ;
            int pos_top =  (i / mNbCol) * tule_h + (mTOP_SPACING * ((i / mNbCol ) + 1));

            //set new bound and draw it on canvas
            dbp1.setBounds(
                    pos_left,
                    pos_top,
                    pos_left + tule_w,
                    pos_top  + tule_h
            );

            dbp1.draw(c_bar);

            // The pixels are already copied into mCurrentPreview, so each decoded tile is freed at
            // once and only one is held at a time.
            bitmap_img1.recycle();

            i++;
        }

        
    }


    /**
     * Returns the content Uri from the resolver insert; the file path goes into the DATA column.
     */
    private Uri addToMediaGallery(File file) {

    	 
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/jpeg");
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());

         ContentResolver contentResolver = mContext.getContentResolver();
        
       return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        
        

    }



    public Bitmap getCurrentPreview() {
        return mCurrentPreview;
    }

    /**
     * Saves the current preview as a JPEG file named mPicName.
     * @return the URI of the saved picture, or null if nothing was saved
     */
    public Uri saveCurrentPreview() {
    	boolean fileAlreadyExist = false;
    	Uri uriForMedia=null;
    	 if (mCurrentPreview != null && !"".equals(mPicName)) {
    		  OutputStream fOutputStream = null;
try {
            File file;
         
                file = new File(mPicName );
                // This check must come before the FileOutputStream is opened, because opening the
                // stream creates the file. A file that already existed is treated as already in
                // the gallery and gets a file Uri instead of a new MediaStore row.
                if (file.exists()) {
            		fileAlreadyExist = true;			                    			
                }
                fOutputStream = new FileOutputStream(file);
               
                // Saved as JPEG at quality 85, so the white background replaces any transparency.
                mCurrentPreview.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);           
                if ( ! fileAlreadyExist) {
        			 uriForMedia=addToMediaGallery(file);
        		} else {// file already in gallery 
        			uriForMedia= Uri.fromFile(file);
        		}	
                
            } catch (FileNotFoundException er1) {
                Log.w(TAG, er1 + "- er1");
                Toast.makeText(mContext,mContext.getString(R.string.main_save_picture_error),Toast.LENGTH_LONG).show();
                return null;
            } finally {
                // The stream is closed on success and also after a FileNotFoundException.
                DMBitmapUtils.closeSilently(fOutputStream);
            }
            
    	 // A failed save has returned above, after its error toast.
    	 Toast.makeText(mContext,mContext.getString(R.string.seqPicController_save_picture_done), Toast.LENGTH_LONG).show();
 
        }else {
        	// With no preview or an empty path nothing is written, and the method returns null.
        	Toast.makeText(mContext,mContext.getString(R.string.main_save_picture_no_text), Toast.LENGTH_LONG).show();
            Log.d(TAG, "no preview");
        }
    	 
    	return uriForMedia;

    }


	
	


}
