package unnamed;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer listener that owns a back-press callback (see DelegatingOwner).
 */
public interface Owner extends DrawerLayout.DrawerListener {
}
