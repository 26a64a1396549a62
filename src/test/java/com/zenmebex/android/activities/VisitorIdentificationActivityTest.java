/*
 * Robolectric test of the visitor identification form. Submitting a name with no email must show
 * the email-required message, keep the activity open and add no identification on the server.
 * Submitting again with a unique email must finish the activity and record that email on the
 * server. It must also leave the app authenticated, with the server's token readable through
 * Identification.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.server;
import static com.zenmebex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.Identification;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorIdentificationActivityTest {

    @Test
    public void emptyEmailIsRefusedAndGoodOneStoresToken() throws Exception {
        final VisitorIdentificationActivity activity = Robolectric.buildActivity(VisitorIdentificationActivity.class).setup().get();
        final Application app = activity.getGDApplication();
        // The record count is taken before the submits, so the refused submit can be shown to add
        // none.
        int before = server().records(1, "identifications").size();
        ((EditText) activity.findViewById(R.id.name_edit_text)).setText("Ida");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.identification_email_required),
                ((TextView) activity.findViewById(R.id.message_text_view)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(before, server().records(1, "identifications").size());

        // nanoTime makes the address unique per run, so the newest server record can be tied to
        // this submit.
        String email = "ida" + System.nanoTime() + "@example.com";
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText(email);
        activity.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> activity.isFinishing());
        List<JsonObject> ids = server().records(1, "identifications");
        // Takes the newest record, which the email check then confirms belongs to this submit.
        JsonObject id = ids.get(ids.size() - 1);
        assertEquals(email, id.get("email").getAsString());
        assertTrue(app.getIdentification().isAuthenticated());
        // A newly built Identification must return the same token the server put on the record.
        assertEquals(id.get("token").getAsString(), new Identification(app).getToken());
    }
}
