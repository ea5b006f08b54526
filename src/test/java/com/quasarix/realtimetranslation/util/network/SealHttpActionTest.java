/*
 * Calls SealHttpAction against the test backend, which is started before each test, and parses
 * each reply as a JSON envelope whose code tells success. Reading user data depends on the login
 * token kept in SharedPreferences under "tokenid".
 */
package com.quasarix.realtimetranslation.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server actions reach the backend through BaseAction's client, with the stored token. */
@RunWith(RobolectricTestRunner.class)
public class SealHttpActionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void appSwitchesComeBack() throws Exception {
        JSONObject answer = new JSONObject(new SealHttpAction(context).getAppAd());
        assertEquals(200, answer.getInt("code"));
        JSONObject switches = answer.getJSONArray("data").getJSONObject(0);
        assertEquals("1", switches.getString("switchStatus"));
        assertNotEquals("444", switches.getString("switchContent"));
    }

    @Test
    public void userDataNeedsTheStoredToken() throws Exception {
        SealHttpAction action = new SealHttpAction(context);
        // With no stored token, the call is expected to return a code other than 200. optString
        // reads the numeric code as text, so it can be compared with "200".
        assertNotEquals("200", new JSONObject(action.getUserData()).optString("code"));

        TestSupport.login(context, "13900000001");
        JSONObject answer = new JSONObject(action.getUserData());
        assertEquals("200", answer.optString("code"));
        JSONObject user = answer.getJSONObject("data").getJSONObject("userInfo");
        assertEquals("13900000001", user.getString("userPhone"));
        assertEquals("0", user.getString("vipState"));

        // The same SealHttpAction instance is reused, so a failure after the preference is
        // overwritten shows that the token is read from storage on each call.
        new SharedPreferencesSettings(context).setPreferenceValue("tokenid", "not-a-token");
        assertNotEquals("200", new JSONObject(action.getUserData()).optString("code"));
    }
}
