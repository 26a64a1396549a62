/*
 * Lets a signed-in visitor write a text post and submit it to the active gathering. onCreate tints
 * the text views from the gathering background colour, and onStart either sends an unauthenticated
 * visitor to identification or opens the keyboard on the body field. onSubmitPost wraps non-empty
 * text in PostParams and runs ComposePostTask, which posts it to the "posts" resource off the UI
 * thread and maps the HTTP status to a toast, closing the screen on 200 or 201. The task and
 * onPause share the progressDialog field.
 */
package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonContentProducer;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class PostComposeActivity extends FeatureActivity {
	EditText bodyEditText;
	TextView newPostLabel;
	ProgressDialog progressDialog;
	
	public PostComposeActivity() {
		super("posts", true);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_compose_view);
        
        newPostLabel = (TextView)findViewById(R.id.new_post_label);
        bodyEditText = (EditText)findViewById(R.id.body_edit_text);
        
        int bgColor = getGatheringDesign().getColors().getColor("bg");
		
		int hintTextColor = UI.offsetColor(bgColor, .4f, UI.isLightColor(bgColor));
		int mainTextColor = UI.offsetColor(bgColor, .9f, UI.isLightColor(bgColor));
		int labelTextColor = UI.offsetColor(bgColor, .7f, UI.isLightColor(bgColor));
		bodyEditText.setHintTextColor(hintTextColor);
		bodyEditText.setTextColor(mainTextColor);	
		newPostLabel.setTextColor(labelTextColor);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is only raised for an identified visitor; otherwise identification opens on
        // top of this screen.
        if (!getGDApplication().getIdentification().isAuthenticated()) {
        	startActivity(new Intent(this, VisitorIdentificationActivity.class));
        } else {
        	UI.activateKeyboardOnEditText(bodyEditText);
        }
        UserTracker.pageView("posts/new", "New Post", String.format("/apps/%d/gatherings/%d/posts/new", 2054, getActiveGathering().getId()));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard and dropping the dialog on pause mirrors the photo screen, and the
        // null field stops the task from dismissing a closed dialog.
        imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);
        
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    
    public void onSubmitPost(View view) {
    	// An empty body is never posted; the keyboard is raised again on the field instead.
    	if(TextUtils.isEmpty(bodyEditText.getText())) {
    		UI.activateKeyboardOnEditText(bodyEditText);
    	} else {
    		ComposePostTask composePostTask = new ComposePostTask();
        	PostParams postParams = new PostParams(bodyEditText.getText().toString());
    		composePostTask.execute(postParams);
    	}
    }
    
    /**
     * The whole object becomes the request body through GsonContentProducer, so its field name is
     * part of what is sent.
     */
    static class PostParams {
    	String text;

    	PostParams(String text) {
    		this.text = text;
    	}
    }
    
    class ComposePostTask extends AsyncTask<PostParams, Void, Integer> {
    	Activity activity;

    	/**
    	 * A field initializer, so it runs when the task is built on the UI thread in onSubmitPost.
    	 */
    	Context appContext = PostComposeActivity.this.getApplicationContext();

        protected void onPreExecute() {
            super.onPreExecute();
            activity = PostComposeActivity.this;
            // Indeterminate and not cancelable; kept in the outer field so onPause can close it.
            progressDialog = ProgressDialog.show(PostComposeActivity.this, null, PostComposeActivity.this.getString(R.string.saving) + "...", true, false);
        }

        @Override
        protected Integer doInBackground(PostParams... params) {
        	HttpResponse successResponse = null;
            // Left at 0 if the request throws, which sends onPostExecute to the error message.
            Integer statusCode = 0;
        	try {
                // The resource URI is looked up on the background thread, just before the post.
                URI resourceURI = getGatheringConfiguration().getResourceUri("posts");
                successResponse = getActiveGathering().getEndpoint().post(resourceURI, new GsonContentProducer(params[0]));
                statusCode = successResponse.getStatusLine().getStatusCode();
            } catch (IOException ex) {
				Log.printStackTrace(ex);
			} finally {
				if (successResponse != null) {
					try {
						// Consuming the entity frees the response whatever happened; an
						// IOException here is swallowed so the status code is still returned.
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
            // 200 finishes with the moderation message, 201 with the saved message; anything else
            // keeps the screen and its text open for another try.
            switch (statusCode) {
                case 200:
                    if (activity != null) {
                        PostComposeActivity.this.finish();
                    }
                    toastMsg =  context.getResources().getString(R.string.moderated_posts_message);
                    break;

                case 201:
                    if (activity != null) {
                        PostComposeActivity.this.finish();
                    }
                    toastMsg =  context.getResources().getString(R.string.post_saved);
                    break;
                    
                default:
                	toastMsg = context.getResources().getString(R.string.post_submission_error);
            }
            
            if(toastMsg != null){
            	Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
            }
             
        }
    }
}
