package com.zenmebex.android.util;

import static org.junit.Assert.assertEquals;

import com.zenmebex.android.Application;
import com.zenmebex.android.TestSupport;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDeleteEntityTest {

    @Test
    public void sendsADeleteThatCarriesABody() throws Exception {
        TestSupport.server();
        String base = ((Application) RuntimeEnvironment.getApplication()).getAppConfiguration().getApiBaseUrl();
        HttpDeleteEntity delete = new HttpDeleteEntity(base + "gatherings/1/notes/7");
        delete.setEntity(new StringEntity("{\"path\":\"a/b\"}", ContentType.APPLICATION_JSON));
        HttpResponse response = new DefaultHttpClient().execute(delete);

        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("{\"path\":\"a/b\"}", EntityUtils.toString(response.getEntity()));
    }
}
