/*
 * Forwards every editor action from a text field to the activity's submitKey, whatever the action
 * id or key event.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
   public EditorActionListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      activity.submitKey();
      // Returning true marks the action as handled for the text view.
      return true;
   }

   public final MainActivity activity;
}
