package unnamed;

import android.content.Intent;

/**
 * Exposes an Intent and a way to dismiss the host.
 */
public interface IntentHost {
    Intent getIntent();
    void dismiss();
}
