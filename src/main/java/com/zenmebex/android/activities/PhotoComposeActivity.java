/*
 * Lets a signed-in visitor caption an image picked before this screen opened and upload it to the
 * active gathering. onCreate reads the image Uri from the launching Intent, tints the text views
 * from the gathering background colour and shows a small preview. onSubmitPhoto hands the Uri
 * string and caption to UploadPhotoTask, which rescales and JPEG-encodes the image off the UI
 * thread, posts it as multipart data to the "photos" resource and turns the HTTP status into a
 * toast. The task and onPause share the progressDialog field, so either side may dismiss it first.
 */
package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class PhotoComposeActivity extends FeatureActivity {
	EditText bodyEditText;
	TextView newPhotoLabel;
	ImageView previewImage;
	Uri selectedImageUri;
	ProgressDialog progressDialog;
	
	public PhotoComposeActivity() {
		super("photos", true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_compose_view);

	    // Stays null when the launching Intent carries no "selected_image_uri" extra;
	    // onSubmitPhoto checks for that case.
	    selectedImageUri = getIntent().getParcelableExtra("selected_image_uri");
	    bodyEditText = (EditText)findViewById(R.id.body_edit_text);
	    newPhotoLabel = (TextView)findViewById(R.id.new_photo_label);
	    previewImage = (ImageView)findViewById(R.id.preview_image);
	    
	    int bgColor = getGatheringDesign().getColors().getColor("bg");
		
		// All three colours come from the one background colour: each call passes it, an amount
		// (.4 hint, .9 body text, .7 label) and whether the background is light to UI.offsetColor.
		int hintTextColor = UI.offsetColor(bgColor, .4f, UI.isLightColor(bgColor));
		int mainTextColor = UI.offsetColor(bgColor, .9f, UI.isLightColor(bgColor));
		int labelTextColor = UI.offsetColor(bgColor, .7f, UI.isLightColor(bgColor));
		bodyEditText.setHintTextColor(hintTextColor);
		bodyEditText.setTextColor(mainTextColor);
		newPhotoLabel.setTextColor(labelTextColor);
	    
	    Bitmap bitmap = null;
	    if (selectedImageUri != null) try {
	    	// Only the path part of the given Uri is kept and rebuilt as a file Uri, so the image
	    	// must be readable as a local file path.
	    	File f = new File(selectedImageUri.getPath());
	    	Uri uri = Uri.fromFile(f);
			bitmap = UI.scaleBitmap(this, uri, 150);
		} catch (FileNotFoundException e) {
			// A missing file is only logged; the preview stays empty, but submitting is still
			// allowed and the upload task reads the same path again.
			Log.printStackTrace(e);
		}
	    
	    if (bitmap != null) {
	    	previewImage.setImageBitmap(bitmap);
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// An unauthenticated visitor is sent to identification without this activity finishing,
		// and the page view below is still tracked.
		if (!getGDApplication().getIdentification().isAuthenticated()) {
			startActivity(new Intent(this, VisitorIdentificationActivity.class));
		}
		UserTracker.pageView("photos/new", "New Photo", String.format("/apps/%d/gatherings/%d/photos/new", 2054, getActiveGathering().getId()));
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen hides the keyboard and drops any open progress dialog; nulling the
		// field makes the task's later null check skip a dismiss on a dialog already closed.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    progressDialog = null;
	}
	
	public void onSubmitPhoto(View view) {
		if (selectedImageUri != null) {
			UploadPhotoTask saveTask = new UploadPhotoTask(this, getGatheringConfiguration().getResourceUri("photos"));
			// Argument order matters: doInBackground reads params[0] as the image Uri string and
			// params[1] as the caption.
			saveTask.execute(selectedImageUri.toString(), bodyEditText.getText().toString());
		} else {
			String msg = "Sorry, please select your image again.";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/***********************************************************************************
	 * 
	 * UploadPhotoTask
	 * 
	 ***********************************************************************************/
	
	class UploadPhotoTask extends AsyncTask<String, Void, Integer> {
		Activity activity;
		URI resourceURI;
		Context appContext;
		
		public UploadPhotoTask(Activity a, URI resourceURI) {
			activity = a;
	        this.resourceURI = resourceURI;
	        // The application context outlives this activity, so onPostExecute can still show a
	        // toast after finish() has been called.
	        appContext = PhotoComposeActivity.this.getApplicationContext();
	    }

	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Indeterminate and not cancelable, so the user waits for the upload; it is stored in
	        // the outer field so onPause can dismiss it.
	        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.saving) + "...", true, false);
	    }

	    @Override
	    protected Integer doInBackground(String... params) {
	    	HttpResponse successResponse = null;
	        // Stays 0 when the request throws IOException, which onPostExecute's switch sends to
	        // the error toast.
	        Integer statusCode = 0;
	    	try {
	    		// setup params
	    		Uri imageUri = Uri.parse(params[0]);
	            String body = params[1];
	            
	            // resize bitmap to reasonable dimensions and size
	    		File photoFile = new File(imageUri.getPath());
	    		String filename = photoFile.getName();
	    		Uri uri = Uri.fromFile(photoFile);
	            // The upload uses 600 rather than the 150 used for the preview, scaling again from
	            // the file itself.
	            Bitmap bitmap = UI.scaleBitmap(activity, uri, 600);
	            
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // JPEG at quality 85, held fully in memory as a byte array before it goes into the
	            // request.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
	            byte[] bitmapByte = bos.toByteArray();
	            
	            // setup multi part request builder delegate
	            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
	            	.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
	            	.addBinaryBody("image", bitmapByte, ContentType.create("image/jpeg"), filename);

	            if (body != null) {
	            	// The caption goes in a separate "text" part with an application/json content
	            	// type.
	            	builder.addTextBody("text", body, ContentType.APPLICATION_JSON);
	            }

	            // submit photo data
	            successResponse = activity.getGDApplication().getActiveGathering().getEndpoint().multipartPost(resourceURI, builder);	
	            statusCode = successResponse.getStatusLine().getStatusCode();
	    	} catch (IOException ex) {
				Log.printStackTrace(ex);
			} finally {
				// Consuming the entity frees the response in every case; a failure here is ignored
				// so the status code already read is still returned.
				if (successResponse != null) {
					try {
						HttpEntity entity = successResponse.getEntity();
						if (entity != null)
							entity.consumeContent();
					}
					catch (IOException ex) { }
				}
			}
	        return statusCode;
	    }

	    @Override
	    protected void onPostExecute(Integer statusCode) {
	        Context context = appContext;
	        
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }

	        String toastMsg = null;
	        int toastDuration = Toast.LENGTH_LONG;
	        // 200 and 201 both count as success and close the screen; any other value, including 0
	        // from a failed request, keeps it open with an error toast.
	        switch (statusCode) {
	            case 200:
	                if (activity != null) {
	                    PhotoComposeActivity.this.finish();
	                }
	                // A 200 shows the moderation message rather than the saved message.
	                toastMsg = context.getResources().getString(R.string.moderated_photos_message);
	                break;
	            case 201:
	                if (activity != null) {
	                    PhotoComposeActivity.this.finish();
	                }
	                toastMsg = context.getResources().getString(R.string.photo_saved);
	                break;
	            default:
	                toastMsg = context.getResources().getString(R.string.photo_submission_error);
	                break;
	        }
	        Toast.makeText(context, toastMsg, toastDuration).show();
	    }
	}
}
