/*
 * Tests of the profile screen against the stub server. Before each test the server is reset, the
 * user logs in and the MainActivity launch flow is run until HomeActivity is started.
 * MyProfileActivity is then opened, and the test waits for its list adapter. Helpers find rows by
 * label prefix, tap them through the activity's click handler and fetch dialog fragments by tag.
 * They also read the values a row shows, while member and stored read what the server now holds.
 * Each edit is therefore checked both on screen and on the server.
 */
package prilatia.net.optixapp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.adapters.CustomPropertyItem;
import prilatia.net.optixapp.adapters.FooterItem;
import prilatia.net.optixapp.adapters.HeaderItem;
import prilatia.net.optixapp.adapters.MultiOptionItem;
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter;
import prilatia.net.optixapp.adapters.PropertyItem;
import prilatia.net.optixapp.dataModels.PropertyOption;
import prilatia.net.optixapp.fragments.Dialogs.CustomDatePickerDialog;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    /**
     * A single server is shared by all tests and started once; openProfile resets it before every
     * test.
     */
    private static StubServer server;
    private MyProfileActivity activity;

    @BeforeClass
    public static void startBackend() {
        server = StubBackend.start();
    }

    /** The launch flow loads the venue, its locations and profile field settings; then the profile opens. */
    @Before
    public void openProfile() {
        // The reset stops edits made by an earlier test from showing up in the next one.
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        PersistenceUtil.setOnboardingFinished(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Started activities are consumed one by one until HomeActivity appears, so the launch
        // flow has loaded what the profile needs.
        StubBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The profile list is filled after asynchronous loading, so the adapter may be null just
        // after setup.
        StubBackend.await(() -> adapter() != null);
    }

    private ProfileOptionsAdapter adapter() {
        return (ProfileOptionsAdapter) ((RecyclerView) activity.findViewById(R.id.profileOptionsListView)).getAdapter();
    }

    /**
     * One branch per row type. Anything not matched earlier is cast to FooterItem, so any other
     * item type throws ClassCastException.
     */
    private String label(Object item) {
        if (item instanceof PropertyItem) return ((PropertyItem) item).getTitle();
        if (item instanceof CustomPropertyItem) return ((CustomPropertyItem) item).getProperty().getLabel();
        if (item instanceof MultiOptionItem) return ((MultiOptionItem) item).getTitle();
        if (item instanceof HeaderItem) return ((HeaderItem) item).getTitle();
        return ((FooterItem) item).getText();
    }

    /**
     * Returns the first row whose label starts with the text, so "Company" finds "Company *".
     * Returns -1 when no row matches. adapter() is fetched again on every step, so a replaced
     * adapter is still read.
     */
    private int position(String label) {
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (label(adapter().getItemAt(i)).startsWith(label)) return i;
        }
        return -1;
    }

    /** Taps the row, as its click in the list does. */
    private void tap(String label) {
        // Executing pending transactions attaches any dialog fragment the click added, so the
        // fragment can be found by tag right away.
        activity.onOptionItemClicked(label, position(label));
        activity.getFragmentManager().executePendingTransactions();
    }

    /** The dialog of the fragment with this tag, once shown. */
    private AlertDialog dialog(String tag) {
        // Idling the main looper runs posted work, so the fragment's dialog exists before
        // getDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The values a custom property row shows, joined. */
    private String shown(String label) {
        // A PropertyItem gives its selected values through String.valueOf, so a null shows as
        // "null". A CustomPropertyItem has its option values joined by commas, so Startups then
        // Photography gives "Startups,Photography".
        Object item = adapter().getItemAt(position(label));
        StringBuilder out = new StringBuilder();
        if (item instanceof PropertyItem) return String.valueOf(((PropertyItem) item).getSelectedValuesAsString());
        for (PropertyOption value : ((CustomPropertyItem) item).getProperty().getValues()) out.append(out.length() > 0 ? "," : "").append(value.getValue());
        return out.toString();
    }

    private static JsonObject member() {
        // Member checks read the first entry of the server's members array.
        return server.data.getAsJsonArray("members").get(0).getAsJsonObject();
    }

    private static String stored(int propertyId) {
        // Custom property values are keyed by the id as a string. The JSON text of the value array
        // is returned, for example "[\"By the window\"]", or null when the property is absent.
        JsonElement values = member().getAsJsonObject("properties").get(String.valueOf(propertyId));
        return values == null ? null : values.toString();
    }

    @Test
    public void profileShowsMemberFieldsInVenueOrderAndVisibleCustomProperties() {
        assertEquals("Alex Rivera", header());
        assertEquals("alex.rivera@example.com", ((TextView) activity.findViewById(R.id.subtitleTextView)).getText().toString());

        PropertyItem city = (PropertyItem) adapter().getItemAt(position("City"));
        assertEquals("Minneapolis", city.getSelectedValuesAsString());
        // Phone and the required company field come first, in that order.
        assertEquals("Phone", label(adapter().getItemAt(0)));
        assertEquals("Company *", label(adapter().getItemAt(1)));
        assertEquals("North Loop", shown("Home location"));
        // LinkedIn, Parking permit and the front-desk section have no rows at all; the last row
        // must be the footer.
        assertEquals(-1, position("LinkedIn"));
        assertEquals(Arrays.asList("Design", "Prototyping", "Research"),
                ((MultiOptionItem) adapter().getItemAt(position("Skills"))).getSubOptionsArray());

        assertTrue(adapter().getItemAt(position("About your work")) instanceof HeaderItem);
        CustomPropertyItem desk = (CustomPropertyItem) adapter().getItemAt(position("Desk preference"));
        assertEquals("Quiet zone", desk.getProperty().getValues().get(0).getValue());
        assertEquals(-1, position("Parking permit"));
        assertEquals(-1, position("For the front desk"));
        assertTrue(adapter().getItemAt(adapter().getItemCount() - 1) instanceof FooterItem);

        // Leaving with no edit still gives RESULT_OK, but without a HasChanged extra.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("HasChanged"));
    }

    @Test
    public void nameFromTextDialogIsSplitSavedAndShown() {
        // Clicking the title opens the name dialog, which is found by its tag "Change your name".
        activity.findViewById(R.id.titleTextView).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog name = dialog("Change your name");
        ((EditText) name.findViewById(android.R.id.input)).setText("Ana Maria Souza");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubBackend.await(() -> header().equals("Ana Maria Souza"));
        // The name is split at the first space: "Ana Maria Souza" becomes name "Ana" and surname
        // "Maria Souza".
        assertEquals("Ana", member().get("name").getAsString());
        assertEquals("Maria Souza", member().get("surname").getAsString());
    }

    @Test
    public void selectMultiSelectAndDatePropertiesReachTheServer() {
        tap("Desk preference");
        // Clicking position 2 picks the third option, which becomes the single stored value of
        // property 502.
        dialog("Desk preference").getListView().performItemClick(null, 2, 2);
        StubBackend.await(() -> shown("Desk preference").equals("By the window"));
        assertEquals("[\"By the window\"]", stored(502));

        tap("Interests");
        AlertDialog interests = dialog("Interests");
        // Items 0 and 2 are checked and then confirmed. The stored array for property 503 keeps
        // that order: Startups, then Photography.
        interests.getListView().performItemClick(null, 0, 0);
        interests.getListView().performItemClick(null, 2, 2);
        interests.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.await(() -> shown("Interests").equals("Startups,Photography"));
        assertEquals("[\"Startups\",\"Photography\"]", stored(503));

        tap("Start date");
        CustomDatePickerDialog date = activity.getDatePickerDialog();
        // Date picker months are zero-based, so month 2 is shown and stored as 03.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.await(() -> shown("Start date").equals("2024-03-05"));
        assertEquals("[\"2024-03-05\"]", stored(504));
    }

    @Test
    public void requiredSkillsCannotBeSavedEmpty() {
        tap("Skills");
        // Tapping Skills starts an activity for a result; the test answers it directly with a
        // saved_chips list.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putStringArrayListExtra("saved_chips", new ArrayList<>()));
        // An empty chip list is refused with a toast.
        assertEquals("Skills are required and cannot be empty", ShadowToast.getTextOfLatestToast());

        tap("Skills");
        search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("saved_chips", new ArrayList<>(Arrays.asList("Design", "Writing"))));
        // A non-empty list reaches the server as one comma-joined string, "Design,Writing".
        StubBackend.await(() -> member().get("skills").getAsString().equals("Design,Writing"));
    }

    @Test
    public void backAfterHomeLocationChangeReturnsHasChanged() {
        tap("Home location");
        // The dialog's tag is the row's full label, which is looked up because it can be longer
        // than the prefix used to find the row. Item 1 is the second location.
        dialog(label(adapter().getItemAt(position("Home location")))).getListView().performItemClick(null, 1, 1);
        JsonObject second = server.data.getAsJsonArray("locations").get(1).getAsJsonObject();
        StubBackend.await(() -> shown("Home location").equals(second.get("name").getAsString()));
        // The server stores the chosen location's id as the member's home_location_id.
        assertEquals(second.get("location_id"), member().get("home_location_id"));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After a home location change, back returns RESULT_OK with HasChanged set to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("HasChanged", false));
    }
}
