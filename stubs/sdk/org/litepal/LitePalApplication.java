package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the LitePal ORM's application class (LitePal is not served by any registry): keeps the
 * application context for static access, which DataSupport opens its database with.
 */
public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The application context, set once the application's onCreate has run.
     */
    public static Context getContext() {
        // Gives null before onCreate runs, unlike LitePal, which throws.
        return context;
    }
}
