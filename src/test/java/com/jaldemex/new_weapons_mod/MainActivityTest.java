package com.jaldemex.new_weapons_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.sun.net.httpserver.HttpServer;
import settingsserver.SettingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fresh for each test, so a test that never calls answer() leaves no file and the server
     * replies 404.
     */
    @Rule
    public TemporaryFolder settings = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        StartAppSDK.appId = null;
        StartAppSDK.userConsent = null;
        StartAppAd.splashEnabled = true;
        StartAppAd.autoInterstitialEnabled = true;
        StartAppAd.splashShown = null;
        StartAppAd.autoInterstitialPreferences = null;
        StartAppAd.backPresses = 0;
        server = SettingsServer.start(new URL(context.getString(R.string.minfootyuiduddurlnk)), settings.getRoot().toPath());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Writes the lines the settings server sends for the app's package. */
    private void answer(String lines) throws Exception {
        // The server replies 200 only when a file named exactly like the queried package exists;
        // each call overwrites it, so the next launch() reads the new reply.
        Files.write(settings.getRoot().toPath().resolve(context.getString(R.string.aapotyuiduddcodo)), lines.getBytes());
    }

    /** Starts MainActivity and waits until the settings answer has been handled. */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 200 rounds of 25 ms, about 5 seconds: the sleep gives the request time to
        // complete and idling the looper runs work posted to the main thread. Any handled reply,
        // even one with an empty GDPR line, leaves the field non-null and ends the loop.
        for (int i = 0; i < 200 && activity.gdprCountryCode == null; i++) {
            TimeUnit.MILLISECONDS.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no settings message", activity.gdprCountryCode);
        return activity;
    }

    private boolean gdprDialogShown() {
        // Read with a false default, so it stays false until a consent choice has been stored in
        // the activity's preferences file.
        return context.getSharedPreferences(MainActivity.PREFS_GDPR_INFO, Context.MODE_PRIVATE).getBoolean("gdpr_dlg_shown", false);
    }

    private Dialog showingDialog() {
        // The latest dialog may already be dismissed, so only one still showing is returned and
        // null means nothing is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsMainScreenWithItsButtonsAndMenu() throws Exception {
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.strtpapotyuiduddcodo), StartAppSDK.appId);
        assertFalse(StartAppAd.splashEnabled);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getSupportActionBar().isShowing());
        // Ids are looked up by name so one loop covers 1 to 8; an unknown name gives id 0,
        // findViewById returns null and the test fails with an exception.
        for (int n = 1; n <= 8; n++) {
            assertTrue(activity.findViewById(context.getResources().getIdentifier("imgoZk0pchuyuqBtn" + n, "id", context.getPackageName())).isShown());
            assertTrue(activity.findViewById(context.getResources().getIdentifier("buttnZk0pchuyuq" + n, "id", context.getPackageName())).isShown());
        }
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertNull(showingDialog());
    }

    @Test
    public void settingsAnswerFillsTheFields() throws Exception {
        // Reply lines in order: mode, GDPR line, terms URL, dialog title, dialog message, dialog
        // URL; with mode 3 each one lands in its field.
        answer("3\n1:FR\nhttp://localhost/terms\nTitle\nMessage\nmarket://details?id=x\n");
        MainActivity activity = launch();
        assertEquals("1:FR", activity.gdprCountryCode);
        assertEquals("http://localhost/terms", activity.termsUrl);
        assertEquals("Title", activity.dialogTitle);
        assertEquals("Message", activity.dialogMessage);
        assertEquals("market://details?id=x", activity.dialogUrl);
    }

    @Test
    public void modeZeroTakesOnlyTheGdprLineAndBadAnswersKeepTheCountryCode() throws Exception {
        // Mode 0 keeps only the GDPR line, so dialogUrl stays empty; the non-numeric mode below
        // and the deleted file, a 404, both fall back to the country code 0:US.
        answer("0\n1:DE\nhttp://localhost/terms\nTitle\nMessage\nmarket://details?id=x\n");
        MainActivity activity = launch();
        assertEquals("1:DE", activity.gdprCountryCode);
        assertEquals("", activity.dialogUrl);
        answer("three\n1:FR\nhttp://localhost/terms\nTitle\nMessage\nmarket://details?id=x\n");
        activity = launch();
        assertEquals("0:US", activity.gdprCountryCode);
        assertEquals("", activity.dialogUrl);
        Files.delete(settings.getRoot().toPath().resolve(context.getString(R.string.aapotyuiduddcodo)));
        assertEquals("0:US", launch().gdprCountryCode);
    }

    @Test
    public void consentDialogComesFirstAndAcceptIsStored() throws Exception {
        // A GDPR line of 1:FR brings up the consent dialog, and the splash waits until it is
        // answered.
        answer("0\n1:FR\n");
        launch();
        Dialog dialog = showingDialog();
        assertNull(StartAppAd.splashShown);
        // Accepting closes the dialog, stores the shown flag, records consent as true and then
        // shows the splash.
        dialog.findViewById(R.id.okZk0pchuyuqBttno).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(gdprDialogShown());
        assertEquals(Boolean.TRUE, StartAppSDK.userConsent);
        assertEquals(SplashConfig.Theme.OCEAN, StartAppAd.splashShown.theme);
        // With the flag stored, a second launch opens no new dialog, so the shown list still holds
        // only the first one.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancellingTheConsentDialogDeclines() throws Exception {
        answer("0\n1:FR\n");
        launch();
        // Dialog.cancel hands its cancel message to the main looper, so the looper is idled before
        // the decline is checked.
        showingDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gdprDialogShown());
        assertEquals(Boolean.FALSE, StartAppSDK.userConsent);
        assertNotNull(StartAppAd.splashShown);
    }

    @Test
    public void adsAreSetUpWithoutConsentWhenNoneIsNeeded() throws Exception {
        // No reply file, so a 404 gives the country code 0:US: no consent is asked and the ads are
        // set up at once, 54 seconds between interstitials.
        launch();
        assertEquals(SplashConfig.Theme.OCEAN, StartAppAd.splashShown.theme);
        assertFalse(StartAppAd.autoInterstitialEnabled);
        assertEquals(54, StartAppAd.autoInterstitialPreferences.secondsBetweenAds);
        assertNull(StartAppSDK.userConsent);
        StartAppAd.splashShown = null;
        // A reply holding only the mode leaves the GDPR line empty, which also skips consent and
        // still shows the splash.
        answer("3\n");
        assertEquals("", launch().gdprCountryCode);
        assertNotNull(StartAppAd.splashShown);
    }

    @Test
    public void linkDialogShowsAfter203msAndOpensItsUrl() throws Exception {
        // Mode 3 with a market: dialog URL posts the link dialog with a 203 ms delay, so nothing
        // shows until the clock moves on that far.
        answer("3\n0:US\nhttp://localhost/terms\nNew version\nUpdate now\nmarket://details?id=x\n");
        MainActivity activity = launch();
        assertNull(showingDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(203));
        AlertDialog dialog = (AlertDialog) showingDialog();
        assertEquals("New version", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Update now", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The looper is idled after the click so the started intent can be read: a view intent on
        // the dialog URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=x", intent.getDataString());
    }

    @Test
    public void noLinkDialogForOtherModesOrUrls() throws Exception {
        // Mode 2 with a market: URL, then mode 3 with an http: URL; even one second later neither
        // has brought up a dialog, and 0:US asks for no consent.
        answer("2\n0:US\n\nTitle\nMessage\nmarket://details?id=x\n");
        launch();
        answer("3\n0:US\n\nTitle\nMessage\nhttp://localhost/app\n");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void withoutNetworkTheNoInternetDialogClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Built directly rather than through launch(), since this test waits for no settings
        // reply.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) showingDialog();
        assertEquals(context.getString(R.string.nointconotyuiduddtxtto), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the no-internet dialog finishes the activity once the looper runs
        // the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryButtonsOpenTheirCategory() throws Exception {
        MainActivity activity = launch();
        // The first image button and the eighth text button each send their number as a string
        // extra.
        activity.findViewById(R.id.imgoZk0pchuyuqBtn1).performClick();
        assertCategoryShown(nextStarted(activity), "1", R.string.cat1);
        activity.findViewById(R.id.buttnZk0pchuyuq8).performClick();
        assertCategoryShown(nextStarted(activity), "8", R.string.cat8);
    }

    private void assertCategoryShown(Intent intent, String number, int name) {
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(number, intent.getStringExtra("otyuiduddmm"));
        // CategoryActivity is started from the very intent MainActivity sent, so the extra is
        // checked end to end: "8" must pick the cat8 name.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals(context.getString(name), ((TextView) category.findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void menuOpensAboutAndPrivacyAndAsksForConsentAgain() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_mnuabout);
        Intent about = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(context.getString(R.string.abottuotyuiduddurlnk), about.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_mnuprivacy);
        assertEquals(context.getString(R.string.pliccyotyuiduddurlnk), nextStarted(activity).getDataString());
        // Cleared so the last check shows that declining from the menu shows no splash.
        StartAppAd.splashShown = null;
        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        // Cancelling the dialog opened from the menu stores nothing, unlike on first launch:
        // consent stays unset and the flag stays false.
        showingDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StartAppSDK.userConsent);
        assertFalse(gdprDialogShown());
        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        Dialog dialog = showingDialog();
        // The dialog's own cancel button records a decline and sets the flag.
        dialog.findViewById(R.id.cancelZk0pchuyuqBttno).performClick();
        assertEquals(Boolean.FALSE, StartAppSDK.userConsent);
        assertTrue(gdprDialogShown());
        assertNull(StartAppAd.splashShown);
    }

    @Test
    public void backTellsTheAdSdkAndCloses() throws Exception {
        MainActivity activity = launch();
        // Back is passed to the ad SDK once, then the activity finishes.
        activity.onBackPressed();
        assertEquals(1, StartAppAd.backPresses);
        assertTrue(activity.isFinishing());
    }
}
