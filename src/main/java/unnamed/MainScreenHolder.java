package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.solnolia.skinff.MainActivity;

/**
 * Holds the main screen for the card adapter and the install queue, and pads the main screen for
 * the system bars: each view gets the padding it had in the layout (captured by MainActivity
 * before this listener is set) plus the bars it touches.
 */
public final class MainScreenHolder implements OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainScreenHolder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        MainActivity a = activity;
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (a.chromePad != null) {
            a.chromePad.setPadding(a.chromePadLeft + bars.left, a.chromePadTop + bars.top,
                    a.chromePadRight + bars.right, a.chromePadBottom);
        }
        if (a.cardList != null) {
            a.cardList.setPadding(a.gridPadLeft + bars.left, a.gridPadTop,
                    a.gridPadRight + bars.right, a.gridPadBottom + bars.bottom);
        }
        if (a.skeletonView != null) {
            a.skeletonView.setPadding(a.skeletonPadLeft + bars.left, a.skeletonPadTop,
                    a.skeletonPadRight + bars.right, a.skeletonPadBottom + bars.bottom);
        }
        if (a.drawerPanel != null) {
            a.drawerPanel.setPadding(a.drawerPadLeft + bars.left, a.drawerPadTop + bars.top,
                    a.drawerPadRight, a.drawerPadBottom + bars.bottom);
        }
        return insets;
    }
}
