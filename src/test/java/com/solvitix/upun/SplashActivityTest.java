package com.solvitix.upun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.solvitix.upun.activity.LoginActivity;
import com.solvitix.upun.activity.MainActivity;
import com.solvitix.upun.activity.SplashActivity;
import com.solvitix.upun.util.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

    private SplashActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void versionCheckWithoutUpdateOpensLogin() throws Exception {
        reply("{\"code\":200,\"data\":{\"code\":\"1\",\"version\":\"1.0\",\"url\":\"x.apk\"}}");
        SplashActivity splash = start();
        assertEquals(LoginActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals("type=android", request().getBody().readUtf8());
    }

    @Test
    public void cachedLoginOpensMain() throws Exception {
        CacheUtil.setBoolean(RuntimeEnvironment.getApplication(), "is_login", true);
        reply("{\"code\":200,\"data\":{\"code\":\"1\",\"version\":\"1.0\",\"url\":\"x.apk\"}}");
        assertEquals(MainActivity.class.getName(), awaitStarted(start()).getComponent().getClassName());
    }
}
