/*
 * Drives the splash screen through its start-up checks: location permission, then GPS, then
 * network, then a version request whose reply decides between offering an update and going on to
 * login, or to main when is_login is cached. start sets the permission and the GPS provider before
 * building the activity. The tests check that each refusal stops before any request, that a newer
 * version downloads the APK and opens the installer, and how PublicMethod.getLatLng handles
 * location being off or on.
 */
package com.solvitix.upun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.solvitix.upun.activity.LoginActivity;
import com.solvitix.upun.activity.MainActivity;
import com.solvitix.upun.activity.SplashActivity;
import com.solvitix.upun.util.AppFileHelper;
import com.solvitix.upun.util.ApkUpdater;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.PublicMethod;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {
    /**
     * With code "1" no update is offered and the app goes on to login; the code "2" reply does
     * offer one, and its URL is built from the upun.base.url property so the download hits the
     * mock server.
     */
    private static final String NO_UPDATE = "{\"code\":200,\"data\":{\"code\":\"1\",\"version\":\"1.0\",\"url\":\"x.apk\"}}";
    private static final String UPDATE = "{\"code\":200,\"data\":{\"code\":\"2\",\"version\":\"2.0\",\"url\":\""
            + System.getProperty("upun.base.url") + "apk/upun-2.apk\"}}";

    /**
     * When permitted is false, the permission is left ungranted so the activity has to ask for it;
     * gps switches the GPS provider on or off before onCreate runs.
     */
    private SplashActivity start(boolean permitted, boolean gps) {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (!permitted) {
            shadowOf(splash).getNextStartedActivity(); // the permission request's own screen
        }
        return splash;
    }

    private static String started(SplashActivity splash) throws Exception {
        return awaitStarted(splash).getComponent().getClassName();
    }

    /**
     * Presses a button on whichever AlertDialog was shown last.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void versionCheckWithoutUpdateOpensLogin() throws Exception {
        reply(NO_UPDATE);
        assertEquals(LoginActivity.class.getName(), started(start(true, true)));
        // The version check is posted as the form body type=android.
        assertEquals("type=android", request().getBody().readUtf8());
    }

    @Test
    public void cachedLoginOpensMain() throws Exception {
        CacheUtil.setBoolean(RuntimeEnvironment.getApplication(), "is_login", true);
        reply(NO_UPDATE);
        assertEquals(MainActivity.class.getName(), started(start(true, true)));
    }

    @Test
    public void locationPermissionAnswerDecidesStart() throws Exception {
        String[] coarse = {Manifest.permission.ACCESS_COARSE_LOCATION};
        SplashActivity denied = start(false, true);
        // Only coarse location is requested.
        assertArrayEquals(coarse, shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        // A denial shows a toast and finishes the screen without contacting the server.
        denied.onRequestPermissionsResult(1, coarse, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了定位权限，无法进入APP", awaitToast());
        assertTrue(denied.isFinishing());
        assertEquals(0, server.getRequestCount());

        reply(NO_UPDATE);
        SplashActivity granted = start(false, true);
        // A grant delivered later still leads through the version check to login.
        granted.onRequestPermissionsResult(1, coarse, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), started(granted));
    }

    @Test
    public void gpsOffShowsDialogWhoseButtonCloses() throws Exception {
        SplashActivity splash = start(true, false);
        // With the permission held but GPS off, a dialog is shown, and its negative button
        // finishes the screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        await(splash::isFinishing);

        SplashActivity asked = start(false, false);
        // A permission granted through the result callback also reaches the GPS check, and neither
        // path sends a request.
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(DialogInterface.BUTTON_NEGATIVE);
        await(asked::isFinishing);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noNetworkToastsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, the screen shows the network toast and stays open without
        // sending anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = start(true, true);
        assertEquals(string(R.string.login_is_network), awaitToast());
        assertFalse(splash.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedOrUnreadableVersionReply() throws Exception {
        reply("{\"code\":500}");
        // A code of 500 is not an error here: the app still goes on to login.
        assertEquals(LoginActivity.class.getName(), started(start(true, true)));
        // An empty body and an HTML body both count as unreadable, showing operation_fail and
        // keeping the screen open.
        for (String body : new String[]{"", "<html>"}) {
            ShadowToast.reset();
            reply(body);
            SplashActivity splash = start(true, true);
            assertEquals(string(R.string.operation_fail), awaitToast());
            assertFalse(splash.isFinishing());
        }
    }

    @Test
    public void newerVersionDownloadsApkAndOpensInstaller() throws Exception {
        // External storage is reported as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[5000];
        // The nonzero last byte means a truncated download would fail the byte comparison.
        apk[4999] = 7;
        reply(UPDATE);
        serve("/apk/upun-2.apk", new MockResponse().setBody(new Buffer().write(apk)));
        SplashActivity splash = start(true, true);
        // The update prompt is shown only after the version reply arrives, so the test waits for
        // it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent install = awaitStarted(splash);
        // The download's progress dialog was shown, and it is already dismissed by the time the
        // installer starts.
        assertTrue(ShadowDialog.getShownDialogs().contains(ApkUpdater.pBar));
        assertFalse(ApkUpdater.pBar.isShowing());
        // The first recorded request is the version check, which is skipped so the next one read
        // is the APK download.
        request();
        assertEquals("/apk/upun-2.apk", request(true).getPath());
        File file = new File(AppFileHelper.DOWNLOAD_PATH, "upun-2.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent views the downloaded file with the APK MIME type.
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void declinedUpdateGoesOnIntoApp() throws Exception {
        reply(UPDATE);
        SplashActivity splash = start(true, true);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), started(splash));
        // Declining sends no download request, so only the version check is counted.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void getLatLngWithLocationOffToastsAndOtherwiseAsksOneFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        // The activity is only constructed, not created, so none of the splash flow runs while
        // getLatLng is tested.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // With every provider off, getLatLng returns null and shows a toast.
        assertNull(PublicMethod.getLatLng(splash));
        assertEquals("请开启定位服务", ShadowToast.getTextOfLatestToast());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no fix yet, getLatLng returns an empty string at once.
        assertEquals("", PublicMethod.getLatLng(splash));
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // After one simulated fix, no update listener remains, so the location request ends after
        // a single fix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
