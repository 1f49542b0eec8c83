/*
 * Checks where the start screen sends the user. With no stored session it shows login and register
 * buttons, and each opens its screen. With a stored session it finishes and opens main with one
 * tab per MainTab value, and a picfun link sent to it reaches main unchanged.
 */
package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garritia.hd.base.MainTab;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.personal.LoginActivity;
import com.garritia.hd.ui.personal.RegisterActivity;
import com.garritia.hd.ui.start.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHarness {

    @Test
    public void withoutTokenTheStartScreenOffersLoginAndRegister() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash_buttons).getVisibility());
        splash.findViewById(R.id.btn_register).performClick();
        assertTrue(next() instanceof RegisterActivity);
        // The start screen stays open after the register click, so its login button can be clicked
        // next.
        splash.findViewById(R.id.btn_login).performClick();
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void withStoredSessionItOpensMainWithItsTabs() {
        storeSession(register("start01", "起始"));
        Activity splash = launch();
        assertTrue(splash.isFinishing());
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        assertEquals(MainTab.values().length, tabs.getChildCount());
    }

    @Test
    public void aPicfunLinkGivenToTheStartScreenReachesMain() {
        storeSession(register("start02", "链接"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("picfun://detail?id=7"));
        // The link is resolved through the manifest's intent filters to whichever activity
        // declares the picfun scheme, then made explicit so start can launch it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity splash = start(link);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.isFinishing());
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        // Main receives the same URI in its intent, so the link's data passes through the start
        // screen.
        assertEquals(link.getData(), main.getIntent().getData());
    }
}
