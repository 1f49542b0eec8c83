package com.garritia.hd.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garritia.hd.AppHarness;
import com.garritia.hd.R;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.cache.FileCacheManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class SettingsTest extends AppHarness {

    /** Logs in as a new account, launches the app and opens settings from the personal tab. */
    static SettingsActivity openSettings(String account) {
        storeSession(register(account, "设" + account));
        launch();
        Activity main = next();
        ((android.view.ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.PERSONAL.ordinal()).performClick();
        idle();
        main.findViewById(R.id.tv_setting).performClick();
        return next();
    }

    static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void settingsShowsCacheSizeAndClearEmptiesIt() throws Exception {
        FileCacheManager.getInstance().init();
        write(new File(FileCacheManager.getInstance().getCacheRoot(), "a.jpg"), 1024 * 1024);
        write(new File(FileCacheManager.getInstance().getThumbCacheRoot(), "b.jpg"), 512 * 1024);
        final SettingsActivity settings = openSettings("set01");
        final TextView cache = (TextView) settings.findViewById(R.id.cache_text);
        assertEquals("清理缓存(1.50M)", cache.getText().toString());
        cache.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "清理成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("清理缓存(0M)", cache.getText().toString());
        assertEquals("0.00M", FileCacheManager.getInstance().getCacheSize("%.2fM"));
        assertTrue(new File(FileCacheManager.getInstance().getThumbCacheRoot()).isDirectory());
    }
}
