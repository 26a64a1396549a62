/*
 * The form checks only that an email was entered. An AsyncTask then posts the name and email as
 * JSON to the active gathering's "identifications" resource. On a 200 or 201 answer the token is
 * parsed and stored in the app's Identification, so later requests carry it, and the screen
 * closes. Any other outcome shows an error message and leaves the form open.
 */
package com.zenmebex.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.GsonContentProducer;
import com.zenmebex.android.data.Identification;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.Dialog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Asks the visitor for name and email, sends them to the gathering's "identifications" resource
 * and keeps the token that the server answers with.
 */
public class VisitorIdentificationActivity extends Dialog {
	EditText nameEditText, emailEditText;
	TextView messageTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_identification_view);

		nameEditText = (EditText) findViewById(R.id.name_edit_text);
		emailEditText = (EditText) findViewById(R.id.email_edit_text);
		messageTextView = (TextView) findViewById(R.id.message_text_view);

		applyDesignCustomizations();
		// The hint and main text colours are both derived from the design's "bg" colour, passing
		// the background's light/dark test, with 0.4 for the hint and 0.9 for the main text.
		int bgColor = getCurrentDesign().getColors().getColor("bg");
		int hintTextColor = UI.offsetColor(bgColor, .4f, UI.isLightColor(bgColor));
		int mainTextColor = UI.offsetColor(bgColor, .9f, UI.isLightColor(bgColor));
		nameEditText.setHintTextColor(hintTextColor);
		nameEditText.setTextColor(mainTextColor);
		emailEditText.setHintTextColor(hintTextColor);
		emailEditText.setTextColor(mainTextColor);
		messageTextView.setTextColor(mainTextColor);
	}

	/**
	 * Each tap with an email entered starts a new IdentifyTask.
	 */
	public void onSubmitIdentification(View view) {
		// Without an email nothing is sent; the screen says why.
		if (TextUtils.isEmpty(emailEditText.getText())) {
			messageTextView.setText(R.string.identification_email_required);
		} else {
			new IdentifyTask().execute(new IdentificationParams(
					nameEditText.getText().toString(), emailEditText.getText().toString()));
		}
	}

	/**
	 * Serialized by GsonContentProducer: the field names are the keys of the request body.
	 */
	static class IdentificationParams {
		String name;
		String email;

		IdentificationParams(String name, String email) {
			this.name = name;
			this.email = email;
		}
	}

	static class IdentificationResult {
		String token;
	}

	class IdentifyTask extends AsyncTask<IdentificationParams, Void, String> {

		@Override
		protected String doInBackground(IdentificationParams... params) {
			HttpResponse response = null;
			// Stays null when the request fails or is refused, which selects the error message.
			String token = null;
			try {
				// Runs on the task's background thread, since network I/O is not allowed on the UI
				// thread.
				response = getActiveGathering().getEndpoint().post(
						getGatheringConfiguration().getResourceUri("identifications"),
						new GsonContentProducer(params[0]));
				if (Endpoint.wasCreated(response)) {
					String json = EntityUtils.toString(response.getEntity(), "UTF-8");
					// Only the token member of the JSON answer is kept; Gson skips any other
					// members.
					token = new Gson().fromJson(json, IdentificationResult.class).token;
				}
			} catch (IOException ex) {
				Log.printStackTrace(ex);
			} finally {
				// The entity is consumed whether or not it was read, so the connection is
				// released; a failure here is ignored because the token is already decided.
				if (response != null) {
					try {
						HttpEntity entity = response.getEntity();
						if (entity != null)
							entity.consumeContent();
					}
					catch (IOException ex) { }
				}
			}
			return token;
		}

		@Override
		protected void onPostExecute(String token) {
			// Runs on the UI thread, so the views and finish() can be used here; a non-null token
			// means the server accepted the identification.
			if (token != null) {
				Identification identification = getGDApplication().getIdentification();
				identification.setToken(token);
				finish();
			} else {
				messageTextView.setText(R.string.identification_error);
			}
		}
	}
}
