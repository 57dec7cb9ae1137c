/*
 * Robolectric tests drive MainActivity through its bottom tabs and check what each screen shows.
 * Remote config values come from a properties file named by the remoteconfig.file system property,
 * which publish() writes and each test sets or clears before it starts an activity. start()
 * launches an activity, tap() switches tabs and returns the screen now shown, and row() with
 * text() read list rows. Payments go through the billing stub, which declines unless a test
 * switches it to approve.
 */
package emit.betblue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.paystack.android.PaystackSdk;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only the property changes here, so the values reach the app through the fetch and activate
     * of a later start().
     */
    private static void publish(String values) throws IOException {
        Path file = Files.write(Files.createTempFile("remote_config", ".properties"), values.getBytes());
        file.toFile().deleteOnExit();
        System.setProperty("remoteconfig.file", file.toString());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper's queued work lets fragment transactions and posted callbacks
        // finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment tap(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The visible screen is the primary navigation fragment in the nav host's child manager,
        // not the host fragment itself.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static View row(Fragment games, int position) {
        ListView list = (ListView) games.getView();
        // A fresh row is asked of the adapter with no view to reuse, so a row can be read without
        // a layout pass over the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }

    /** The start: run alone with -Dremoteconfig.file=stubs/remote_config.properties (README). */
    @Test
    public void startsWithThreeTabsThatEachShowTheirScreen() {
        // Relies on the config file given on the command line, since this test sets no property of
        // its own.
        MainActivity activity = start();

        assertFalse(activity.getSupportActionBar().isShowing());
        Menu tabs = activity.<BottomNavigationView>findViewById(R.id.nav_view).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("VIP tips", tabs.findItem(R.id.navigation_dashboard).getTitle());
        assertTrue(tap(activity, R.id.navigation_notifications).getView().findViewById(R.id.card_number).isShown());
        // The "vip" argument tells the VIP tab apart from the free tab, which both list tips.
        assertTrue(tap(activity, R.id.navigation_dashboard).getArguments().getBoolean("vip"));
        assertFalse(tap(activity, R.id.navigation_home).getArguments().getBoolean("vip"));
    }

    @Test
    public void listsFreeTipsAndShowsVipTipsOnlyUnderALicence() throws IOException {
        // Points straight at the stub properties file, so this test does not depend on how the JVM
        // was started.
        System.setProperty("remoteconfig.file", "stubs/remote_config.properties");
        MainActivity activity = start();

        Fragment free = tap(activity, R.id.navigation_home);
        assertEquals(3, ((ListView) free.getView()).getCount());
        View won = row(free, 1);
        assertEquals("Sevilla", text(won, R.id.home_team));
        assertEquals("Over 2.5", text(won, R.id.tip));
        // Row 1 is a won tip: its odd takes the win colour and its tip does not take the lost
        // colour, while row 2's tip does take the lost colour.
        assertEquals(activity.getColor(R.color.colorWin), won.<TextView>findViewById(R.id.odd).getCurrentTextColor());
        assertNotEquals(activity.getColor(R.color.colorLost), won.<TextView>findViewById(R.id.tip).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorLost), row(free, 2).<TextView>findViewById(R.id.tip).getCurrentTextColor());
        assertNotNull(won.<ImageView>findViewById(R.id.logo).getDrawable());

        // With no licence stored, the VIP tip text is blank.
        assertEquals("", text(row(tap(activity, R.id.navigation_dashboard), 0), R.id.tip));
        // commit() writes synchronously, so the expiry is stored before the next tab switch reads
        // it.
        activity.getSharedPreferences("expiry", Context.MODE_PRIVATE).edit().putString("expiry", "2026-12-18").commit();
        // Moving away and back makes the VIP screen build its view again, now under the stored
        // licence.
        tap(activity, R.id.navigation_home);
        assertEquals("Away win", text(row(tap(activity, R.id.navigation_dashboard), 0), R.id.tip));

        // An empty value for the free list leaves the newly started activity's free list with no
        // adapter.
        publish("free_games=");
        assertNull(((ListView) tap(start(), R.id.navigation_home).getView()).getAdapter());
    }

    /**
     * The pay button is taken as child 3 of the CVV field's parent, so reordering that layout
     * breaks this helper.
     */
    private static void payByCard(MainActivity activity, String number, String expiry, String cvv) {
        activity.<EditText>findViewById(R.id.card_number).setText(number);
        activity.<EditText>findViewById(R.id.card_expiry).setText(expiry);
        EditText cvvField = activity.findViewById(R.id.card_cvv);
        cvvField.setText(cvv);
        ((ViewGroup) cvvField.getParent()).getChildAt(3).performClick();
    }

    @Test
    public void buysTheThirtyDayLicenceByCardAndItLapsesAfterIt() throws IOException {
        // The stored expiry is worked out from this "today" value: it is set 30 days later, is
        // still valid on that day and has lapsed the day after.
        publish("today=2020-01-01");
        MainActivity activity = start();
        tap(activity, R.id.navigation_notifications);

        // Each attempt checks a different stage: an empty expiry, then a number ending in 0 that
        // fails the card stub's Luhn check, then a valid card that the billing stub declines by
        // default.
        payByCard(activity, "4084084084084081", "", "408");
        assertEquals("Empty entry is not allowed", ShadowToast.getTextOfLatestToast());
        payByCard(activity, "4084084084084080", "12/30", "408");
        assertEquals("Invalid Card", ShadowToast.getTextOfLatestToast());
        payByCard(activity, "4084084084084081", "12/30", "408");
        assertEquals("Payment declined: no payment service in this build", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isExpired());

        // Approval is switched on around a single charge and off again, so later charges are
        // declined as before.
        PaystackSdk.setApprovingForTests(true);
        payByCard(activity, "4084084084084081", "12/30", "408");
        PaystackSdk.setApprovingForTests(false);
        assertEquals("Purchase Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("2020-01-31", activity.getSharedPreferences("expiry", Context.MODE_PRIVATE).getString("expiry", ""));
        publish("today=2020-01-31");
        assertFalse(start().isExpired());
        publish("today=2020-02-01");
        assertTrue(start().isExpired());
    }

    private static void answerUpdatePrompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptsForAnUpdateOnlyWhenAnotherVersionIsRequired() throws IOException {
        // With no file named, the first fetch fails and nothing is activated.
        System.clearProperty("remoteconfig.file");
        start();
        // Two starts give the fetched values time to take effect, and this required version still
        // raises no dialog.
        publish("force_update_required=true\nforce_update_current_version=1.0.2");
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());

        publish("force_update_required=true\nforce_update_current_version=1.0.3\nforce_update_store_url=https://store.example/b");
        start();
        // The fetch completes after the first checks, so the values it activated apply from the next check on.
        MainActivity activity = start();
        // Exactly one prompt has been shown across both starts.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The positive button opens the store URL from config as a view intent.
        answerUpdatePrompt(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://store.example/b", intent.getDataString());

        activity = start();
        // The negative button finishes the activity instead of opening the store.
        answerUpdatePrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
