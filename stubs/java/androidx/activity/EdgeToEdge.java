/*
 * Stand-in for androidx.activity.EdgeToEdge (androidx.activity 1.8+, which needs a core newer than the API 29
 * framework here can link): lays the activity's window out behind transparent status and navigation bars.
 */
package androidx.activity;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

public final class EdgeToEdge {

    private EdgeToEdge() {
    }

    public static void enable(ComponentActivity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
