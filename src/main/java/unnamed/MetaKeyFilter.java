/*
 * Wraps another KeyListener and intercepts only the delete and forward-delete keys. For those
 * keys, AttributeHolder.handleDeleteKey works on the Editable first; if it reports the key
 * handled, the meta state is advanced and the delegate is skipped. Other keys and the remaining
 * KeyListener calls go to the delegate.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class MetaKeyFilter implements KeyListener {
    public final KeyListener delegate;
    public final MetaStateTracker metaStateTracker;

    public MetaKeyFilter(KeyListener delegate) {
        MetaStateTracker metaStateTracker = new MetaStateTracker(13);
        this.delegate = delegate;
        this.metaStateTracker = metaStateTracker;
    }

    @Override // android.text.method.KeyListener
    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    @Override // android.text.method.KeyListener
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The last argument is false for KEYCODE_DEL and true for KEYCODE_FORWARD_DEL;
            // otherwise both keys take the same path.
            handled = AttributeHolder.handleDeleteKey(editable, keyEvent, false);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    handled = AttributeHolder.handleDeleteKey(editable, keyEvent, true);
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        if (handled) {
            // The delegate never sees a key consumed here, so transient meta states such as a
            // one-shot shift are released here, as after a normal keypress.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }
        // The delegate receives the key only when the delete handling did not take it.
        return handled || this.delegate.onKeyDown(view, editable, keyCode, keyEvent);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, keyCode, keyEvent);
    }
}
