/*
 * Tests hand EmailDeepLinkService a work intent whose "data" extra is a Uri built from a path.
 * They then read the activity it started. open calls onHandleWork directly and synchronously, then
 * takes the next started activity. It also requires that activity to carry exactly NEW_TASK and
 * CLEAR_TASK. The tests check invoice links by id and by token, and a table of other paths,
 * including one unknown path.
 */
package prilatia.net.optixapp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceDetailActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.bookings.activity.MyBookingsActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class EmailDeepLinkServiceTest {
    private Application app;
    private EmailDeepLinkService service;

    @Before
    public void setUp() {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The service is only created, not started; every test drives onHandleWork itself.
        service = Robolectric.buildService(EmailDeepLinkService.class).create().get();
    }

    @Test
    public void invoiceLinksOpenTheInvoiceScreenByIdOrByToken() {
        Intent invoice = open("/invoice/members/482");
        assertEquals(InvoiceDetailActivity.class.getName(), invoice.getComponent().getClassName());
        // The trailing path segment 482 becomes the int extra invoice_id.
        assertEquals(482, invoice.getIntExtra("invoice_id", -1));

        Intent pending = open("/pending-invoice/tok-93");
        assertEquals(InvoiceDetailActivity.class.getName(), pending.getComponent().getClassName());
        // A pending-invoice link passes its last segment through unchanged as the string extra
        // access_token.
        assertEquals("tok-93", pending.getStringExtra("access_token"));
    }

    @Test
    public void eachOtherPathOpensItsScreen() {
        Object[][] routes = {
                {"/bookings/upcoming", MyBookingsActivity.class},
                {"/organizations/3101", TeamOverviewActivity.class},
                {"/messages", ConversationsActivity.class},
                {"/settings", SettingsActivity.class},
                {"/payments", MainPaymentMethodsActivity.class},
                {"/reviewPlan", PlanActivity.class},
                {"/unknown", MainActivity.class},
        };
        for (Object[] route : routes) {
            // The path is the assertion message, so a failure names the route that went wrong.
            // "/unknown" checks the fallback to MainActivity.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), open((String) route[0]).getComponent().getClassName());
        }
    }

    private Intent open(String path) {
        service.onHandleWork(new Intent().putExtra("data", Uri.parse("https://deeplinks.example" + path)));
        Intent started = shadowOf(app).getNextStartedActivity();
        // assertEquals on getFlags means no other flag may be set alongside these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        return started;
    }
}
