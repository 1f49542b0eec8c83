package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garritia.hd.base.MainTab;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.personal.LoginActivity;
import com.garritia.hd.ui.personal.RegisterActivity;
import com.garritia.hd.ui.start.SplashActivity;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void withoutTokenTheStartScreenOffersLoginAndRegister() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash_buttons).getVisibility());
        splash.findViewById(R.id.btn_register).performClick();
        assertTrue(next() instanceof RegisterActivity);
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
}
