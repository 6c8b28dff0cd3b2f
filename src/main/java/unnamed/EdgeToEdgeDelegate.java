package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class EdgeToEdgeDelegate extends EdgeToEdgeBase {

    @Override
    public void setSystemBarStyles(BarStyle statusBarStyle,
                                   BarStyle navigationBarStyle,
                                   Window window,
                                   View view,
                                   boolean forceLightStatusBar,
                                   boolean forceLightNavigationBar) {

        // All four arguments are checked before any window state changes.
        StorageInstaller.throwIfNull(statusBarStyle,
                "statusBarStyle");

        StorageInstaller.throwIfNull(navigationBarStyle,
                "navigationBarStyle");

        StorageInstaller.throwIfNull(window,
                "window");

        StorageInstaller.throwIfNull(view,
                "view");


        StorageInstaller.setFitsSystemWindows(window,
                false);

        // 0 is fully transparent, so content drawn behind the bars shows through.
        window.setStatusBarColor(0);

        window.setNavigationBarColor(0);


        WindowApiHelper.configureStatusBar(window);

        WindowApiHelper.configureNavigationBar(window);

        MetaStateTracker faviconLoader = new MetaStateTracker(29,
                view);


        FileUtils controller;


        // Newest API level first. Each branch picks the controller for the running SDK.
        if (Build.VERSION.SDK_INT >= 35) {

            controller = new InsetsControllerApi35(window,
                    faviconLoader);

        } else if (Build.VERSION.SDK_INT >= 30) {

            controller = new InsetsControllerApi30(window,
                    faviconLoader);

        } else if (Build.VERSION.SDK_INT >= 26) {

            controller = new InsetsControllerApi26(window,
                    faviconLoader);

        } else {

            controller = new InsetsControllerBase(window,
                    faviconLoader);

        }


        // The flags are inverted: forcing light bars passes false here.
        controller.applyStatusBarAppearance(!forceLightStatusBar);

        controller.applyNavigationBarAppearance(!forceLightNavigationBar);

    }

}
