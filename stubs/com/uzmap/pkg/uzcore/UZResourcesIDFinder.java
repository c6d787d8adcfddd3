// Stand-in for APICloud's UZResourcesIDFinder (not served by Maven Central): looks resource ids up
// by name in the running application's resources; 0 when there is no such resource.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    public static int getResStyleID(String name) {
        return find(name, "style");
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    private static int find(String name, String type) {
        Context app = application();
        if (app == null || name == null) {
            return 0;
        }
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
