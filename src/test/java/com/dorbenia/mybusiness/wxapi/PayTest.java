/*
 * Walks the payment bridge of LoginWebActivity, reading each reply through lastJs. buyProductWX
 * takes an order as JSON, and payResult opens the pay-result screen with an errCode as the payment
 * app's callback would. The tests expect a successful payment to leave its order id as history
 * that validation calls report until a success confirmation clears it. Storage permission must be
 * granted first, or validation only asks for it.
 */
package com.dorbenia.mybusiness.wxapi;

import android.content.Intent;
import android.widget.TextView;

import com.dorbenia.mybusiness.model.login.BridgeTestBase;
import com.dorbenia.mybusiness.sas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends BridgeTestBase {
    /**
     * Only orderId is read back by these tests, as order-1 in the page calls.
     */
    private static final String ORDER = "{\"orderId\":\"order-1\",\"appid\":\"wx1\",\"partnerid\":\"p\","
            + "\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The pay-result screen as the payment app would open it; only a test builds such a result. */
    private PbWXEntryHandleActivity payResult(int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbWXEntryHandleActivity.class);
        intent.putExtra("errCode", errCode);
        PbWXEntryHandleActivity screen = Robolectric.buildActivity(PbWXEntryHandleActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void purchaseFlow() throws Exception {
        grantStorage();
        activity.buyWXProductValidate("");
        // No paid order is stored yet, so validation tells the page wxPayRead().
        assertEquals("wxPayRead()", lastJs());
        // Input that is not JSON must be tolerated without throwing; the valid order that follows
        // is the one paid.
        activity.buyProductWX("not json");
        activity.buyProductWX(ORDER);

        // errCode 0 is success: the screen shows the success text, finishes itself, and the page
        // gets a call with an empty name and the order id.
        PbWXEntryHandleActivity screen = payResult(0);
        assertEquals(screen.getString(R.string.wx_pay_success),
                ((TextView) screen.findViewById(R.id.wx_pay_result)).getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals("(order-1)", lastJs());

        activity.buyWXProductValidate("");
        // The paid order now counts as history, so validation reports it instead of wxPayRead().
        assertEquals("wxHasHisBuy(order-1)", lastJs());
        activity.autoGetHisBuyRecord("");
        assertEquals("getHisBuyWXRecord(order-1)", lastJs());
        activity.buyValidateSuccess("");
        assertEquals("wxDealOrderSuccess(success)", lastJs());
    }

    @Test
    public void eachConfirmationClearsTheHistory() throws Exception {
        grantStorage();
        activity.buyWXProductValidate("");
        // Each of the three confirmations, authValidateSuccess, buyValidateSuccess and
        // buyHisValidateSuccess, must clear the stored order, as the empty getHisBuyWXRecord()
        // after it shows.
        for (int confirmation = 0; confirmation < 3; confirmation++) {
            activity.buyProductWX(ORDER);
            payResult(0);
            activity.autoGetHisBuyRecord("");
            assertEquals("getHisBuyWXRecord(order-1)", lastJs());
            if (confirmation == 0) {
                activity.authValidateSuccess("");
            } else if (confirmation == 1) {
                activity.buyValidateSuccess("");
            } else {
                activity.buyHisValidateSuccess("");
                assertEquals("wxHisDealOrderSuccess(success)", lastJs());
            }
            activity.autoGetHisBuyRecord("");
            assertEquals("getHisBuyWXRecord()", lastJs());
        }
    }

    @Test
    public void cancelledPaymentLeavesNoHistory() throws Exception {
        grantStorage();
        activity.buyWXProductValidate("");
        activity.buyProductWX(ORDER);
        // errCode -2 is a cancel: the page gets () and no order is stored, so validation falls
        // back to wxPayRead().
        PbWXEntryHandleActivity screen = payResult(-2);
        assertEquals(screen.getString(R.string.wx_pay_cancel),
                ((TextView) screen.findViewById(R.id.wx_pay_result)).getText().toString());
        assertEquals("()", lastJs());
        activity.buyWXProductValidate("");
        assertEquals("wxPayRead()", lastJs());
    }

    @Test
    public void validatingWithoutStorageAsksForIt() throws Exception {
        activity.buyWXProductValidate("");
        assertEquals("wxDealPerMiss()", lastJs());
        // Without the permission, validation tells the page wxDealPerMiss() and requests
        // WRITE_EXTERNAL_STORAGE under request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
