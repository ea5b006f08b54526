/*
 * Opens VipPayActivity against the test backend and checks its plan list and its buy button.
 * openWithPlans starts the backend, builds the screen and waits until three plan buttons and two
 * pay-type buttons have been added to their groups. One test logs in, checks the third plan and
 * buys; the status text must report the order unpaid and vipState must stay "0". The other buys
 * without logging in and expects LoginMainActivity to start.
 */
package com.quasarix.realtimetranslation.activity;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIP page lists the plans and pay types; an order stays unpaid and nobody becomes VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipPayActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity openWithPlans() {
        TestSupport.startBackend();
        Activity activity = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        RadioGroup plans = activity.findViewById(R.id.rg_plans);
        RadioGroup payTypes = activity.findViewById(R.id.rg_pay_types);
        // Both groups fill asynchronously; with a plan or pay-type count other than 3 and 2, this
        // wait is never met.
        waitFor(() -> plans.getChildCount() == 3 && payTypes.getChildCount() == 2);
        return activity;
    }

    @Test
    public void listsPlansAndTheOrderStaysUnpaid() throws Exception {
        TestSupport.login(context, "13900000041");
        Activity activity = openWithPlans();
        RadioGroup plans = activity.findViewById(R.id.rg_plans);
        // A plan label is the name, two spaces, then the price in yuan with two decimals.
        assertEquals("月度会员  ¥30.00", ((RadioButton) plans.getChildAt(0)).getText().toString());
        ((RadioButton) plans.getChildAt(2)).setChecked(true);

        activity.findViewById(R.id.btn_buy).performClick();
        TextView status = activity.findViewById(R.id.tv_status);
        // The status text stays empty until the order call answers.
        waitFor(() -> status.getText().length() > 0);
        assertEquals("订单未支付", status.getText().toString());
        assertEquals("0", new SharedPreferencesSettings(context).getPreferenceValue("vipState", ""));
    }

    @Test
    public void buyingLoggedOutOpensLogin() {
        Activity activity = openWithPlans();
        activity.findViewById(R.id.btn_buy).performClick();
        // Nobody is logged in here, so buy opens the login screen.
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
