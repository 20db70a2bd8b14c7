/*
 * Lets the user write a story, optionally attach one photo from the camera or gallery, and hand
 * both to a SendStory thread once the text passes a length check and a connection check. A photo
 * first goes through onActivityResult, which sets the static selectedImageUri. nextStep then
 * resolves that Uri to a file and sets the static imageFile, which the send click passes on. Every
 * dialog is built with a Holo dialog theme wrapper and falls back to the plain activity context if
 * that throws. sendmailhandler turns result codes into an alert, and acknowledging a success
 * closes the screen.
 */
package garrovo.newsapp.cna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;

public class SendStoryActivity extends Activity {
	EditText thetext;
	ImageView imageselect;
	String text;
	String event="";
	private ProgressDialog progressDialog;
	private Thread sendStoryThread;
	/**
	 * These are the codes sendmailhandler tells apart; any other value gets the same failure text
	 * as MESSAGE_MAIL_SENT_FAILED.
	 */
	public final static int MESSAGE_MAIL_SENT_OK = 2000;
	public final static int MESSAGE_MAIL_SENT_FAILED = 2001;
	/**
	 * This is static, so it outlives one activity instance; onCreate resets it to null so a photo
	 * picked on an earlier visit is not attached.
	 */
	public static Uri selectedImageUri;
	/**
	 * onCreate does not reset this; the send click only passes it when selectedImageUri is
	 * non-null, and that is set only in onActivityResult right before nextStep sets this file.
	 */
	public static File imageFile;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendstory_2);

		selectedImageUri=null;
		
		thetext=(EditText) findViewById(R.id.thetext);
		
		RelativeLayout sendmystory=(RelativeLayout)findViewById(R.id.sendmystory);
		sendmystory.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {				
				boolean error=false;
				String errormessage="";
				String text=thetext.getText().toString();
				
				// This counts raw characters including spaces, so "abcd" (4) is rejected and
				// "abcde" (5) passes.
				if (thetext.getText().toString().length()<5){
					error=true;
					errormessage="Το κείμενο που εισάγατε είναι πολύ σύντομο";
				}
				
				if (error){
					AlertDialog.Builder builder;
					
					try{
						// If building the themed wrapper throws, the catch falls back to a builder
						// on the activity's own theme.
						builder = new AlertDialog.Builder(new ContextThemeWrapper (SendStoryActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar));
					}catch(Exception e1){
						builder = new AlertDialog.Builder(SendStoryActivity.this);
					}
					
					String message=errormessage;
					String button="OK";

					builder.setMessage(message).setNeutralButton(button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					
					builder.show();
					
					
				}else{
					String emailBody = "";
					emailBody += text;
					// This is the default-locale date and time at the moment of sending, passed
					// with the body to SendStory.
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					Calendar cal = Calendar.getInstance();
					String dateTime = dateFormat.format(cal.getTime());					
					
					ConnectionDetector cd = new ConnectionDetector(getApplicationContext());	
					if (cd.isConnectingToInternet()) {						
						// The field is cleared here, so dismissCurrentProgressDialog finds null
						// and does nothing when the handler later calls it.
						progressDialog = null;
						// The image file is passed only when a photo was picked during this visit;
						// otherwise null goes in its place.
						sendStoryThread = new SendStory(SendStoryActivity.this, dateTime, emailBody, MainActivity.site_email, selectedImageUri != null ? imageFile : null);
						sendStoryThread.start();
					} else {
						dismissCurrentProgressDialog();
						sendMessage("Παρουσιάστηκε πρόβλημα με την σύνδεσή σας στο διαδίκτυο");					
					}
				}
				
			}
		});
		
		
		imageselect=(ImageView) findViewById(R.id.imageselect);		
		imageselect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {

				final CharSequence message="Διαλέξτε φωτογραφία";

				AlertDialog.Builder builder;								
				try{
					builder = new AlertDialog.Builder(new ContextThemeWrapper (SendStoryActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar));
				}catch(Exception e){
					builder = new AlertDialog.Builder(SendStoryActivity.this);
				}

				final CharSequence camera="Κάμερα";
				final CharSequence collection="Συλλογή";
				final CharSequence cancel="Άκυρο";

				builder.setMessage(message);

				builder.setNegativeButton(camera,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The view stays disabled until onActivityResult re-enables it, so a
						// second tap can't open another picker while one is showing.
						imageselect.setClickable(false);
						Intent getNewImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code 0 marks a camera result in onActivityResult; the gallery
						// below uses 1.
						startActivityForResult(getNewImage, 0);
					}
				});

				builder.setNeutralButton(collection, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						imageselect.setClickable(false);
						Intent getNewImage = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(getNewImage, 1);
					}
				});				
				
				builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});							
				
				builder.show();
		
			}});	
		
	
		
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		Log.e("SendStoryActivity", "onActivityResult");
		Log.e("requestCode", requestCode+"");
		Log.e("resultCode", resultCode+"");
		// The view is re-enabled for every result, including a cancelled one, undoing the
		// setClickable(false) applied before either picker launched.
		imageselect.setClickable(true);
		switch (requestCode) { 
		case 0:
			if (resultCode == RESULT_OK) {  

				// When there is no Uri, the small bitmap in the "data" extra is saved into the
				// MediaStore and the content Uri string it returns is parsed.
				if (data.getData() == null) {
					selectedImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "", ""));
				}
				else if (data.getData() != null) {
					selectedImageUri = data.getData();
				}		
				
				// This runs only on RESULT_OK, so a cancelled pick keeps any earlier selection.
				nextStep();	
			}

			break; 
		// Gallery results take the same path as camera results.
		case 1:  
			if (resultCode == RESULT_OK) {  
				
				if (data.getData() == null) {
					selectedImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "", ""));
				}
				else if (data.getData() != null) {
					selectedImageUri = data.getData();
				}			
				nextStep();		
			}
			break; 
		} 
	}

	void nextStep(){			

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Turns the content Uri into a file path through the DATA column, taking the first row. A row
		// that names no file gets a copy of its content instead.
		Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		// getColumnIndex returns -1 when the provider has no DATA column; that counts as no path
		// and sends the code to copyToCache.
		String filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
		cursor.close();
		if (filePath == null) {
			filePath = copyToCache(this, selectedImageUri);
		}
		
		// The view shows a fixed marker image rather than the chosen photo.
		imageselect.setImageResource(R.drawable.photo_added);

		// This is the file the send click hands to SendStory.
		imageFile =new File(filePath);
		

		AlertDialog.Builder builder;
		
		try{
			builder = new AlertDialog.Builder(new ContextThemeWrapper (SendStoryActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar));
		}catch(Exception e){
			builder = new AlertDialog.Builder(this);
		}
		
		String message="Επιτυχής επισύναψη φωτογραφίας";
		String button="OK";

		builder.setMessage(message).setNeutralButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
					}
				});
		
		builder.show();
		
		
	}

	/**
	 * Copies a picked image whose row names no file into the cache folder and returns the copy's
	 * path. Where the content can't be read, the copy is missing or partial.
	 */
	static String copyToCache(Context context, Uri uri) {
		// The name is fixed, so each call overwrites the previous copy and only one cached photo
		// exists at a time.
		File copy = new File(context.getCacheDir(), "photo.jpg");
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			FileOutputStream fos = new FileOutputStream(copy);
			try {
				byte data[] = new byte[1024];
				int count;
				// The loop reads in 1024-byte chunks until read returns -1 at end of stream and
				// writes only the count bytes actually read.
				while ((count = is.read(data)) != -1) {
					fos.write(data, 0, count);
				}
			} finally {
				// Both streams are closed whether the loop ends normally or throws.
				is.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when the catch ran, so a caller can get a File that does not
		// exist.
		return copy.getPath();
	}

	/**
	 * Decodes the file twice, first for its size only and then with the sample size from
	 * calculateInSampleSize; the result is null when the file can't be opened or decoded.
	 */
	public static Bitmap getSampleBitmapFromFile(String bitmapFilePath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(new File(bitmapFilePath));
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Calculate inSampleSize
		int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// A fresh Options object leaves inJustDecodeBounds false, so this second pass returns
		// pixels.
		o2.inSampleSize = inSampleSize;
		try {
			FileInputStream in = new FileInputStream(new File(bitmapFilePath));
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Returns 1 when both sides already fit; otherwise it takes the smaller of the rounded ratios.
	 * For a 4000x3000 image and a 500x500 request, heightRatio is round(6.0)=6 and widthRatio is
	 * round(8.0)=8, so 6 is used.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize =1; 
			final int height =  options.outHeight;
			final int width = options.outWidth;
			int heightRatio =1; 
			int widthRatio =1; 
			if (height > reqHeight || width > reqWidth) {
				heightRatio= Math.round((float) height / (float) reqHeight);
				widthRatio = Math.round((float) width / (float) reqWidth);
				if(heightRatio < widthRatio)
					inSampleSize = heightRatio;
				else
					inSampleSize = widthRatio;
			}

			Log.e("inSampleSize", inSampleSize+"");

	
		return inSampleSize;
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the
	 * activity, which is the main thread, so handleMessage may touch views. The outcome text goes
	 * into the text field so that the OK listener can check for success.
	 */
	public Handler sendmailhandler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			
			AlertDialog.Builder builder;
			
			try{
				builder = new AlertDialog.Builder(new ContextThemeWrapper (SendStoryActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar));
			}catch(Exception e){
				e.printStackTrace();
				builder = new AlertDialog.Builder(SendStoryActivity.this);
			}

			text = "";

			dismissCurrentProgressDialog();
			switch(msg.what)
			{
			case(MESSAGE_MAIL_SENT_OK):										 
				text = "Επιτυχής αποστολή!";							
				break;
			case(MESSAGE_MAIL_SENT_FAILED):
				text = "Παρουσιάστηκε πρόβλημα. Παρακαλώ προσπαθήστε ξανά.";
				break;	
			default:
				text = "Παρουσιάστηκε πρόβλημα. Παρακαλώ προσπαθήστε ξανά.";	
				break;										
			}

			String message=text;
			String button="OK";

			builder.setMessage(message).setNeutralButton(button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Only the success text set for MESSAGE_MAIL_SENT_OK matches, so after
							// a failure the user stays on the form to retry.
							if (text.equalsIgnoreCase("Επιτυχής αποστολή!"))
								onBackPressed();							
						}
					});
			
			builder.show();
	
		};
		
	};
	
	/**
	 * The null check lets this run when no dialog exists; after hide and dismiss the field is
	 * cleared, so a repeat call does nothing.
	 */
	public void dismissCurrentProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Shows a long toast on the application context; the send click uses it when no connection is
	 * detected.
	 */
	public final void sendMessage(String message){
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}	
	
}
