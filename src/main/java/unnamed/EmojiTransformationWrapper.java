/*
 * Wraps an optional TransformationMethod. Displayed text passes first through the wrapped method,
 * then through the EmojiProcessor singleton over the whole text, but only while that singleton
 * reports load state 1. Focus changes are forwarded to the wrapped method and nothing else.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class EmojiTransformationWrapper implements TransformationMethod {

    public final TransformationMethod delegate;

    public EmojiTransformationWrapper(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override
    public final CharSequence getTransformation(CharSequence charSequence,
                                                View view) {
        // Layout editor previews return the raw text, so neither the delegate nor the processor
        // runs there.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        // A null delegate leaves the input unchanged. A delegate that returns null ends the method
        // with null before the processor is consulted.
        CharSequence transformation = transformationMethod != null ? transformationMethod.getTransformation(charSequence, view) : charSequence;
        if (transformation == null) {
            return null;
        }
        if (EmojiProcessor.getInstance().getLoadState() == 1) {
            EmojiProcessor processor = EmojiProcessor.getInstance();
            // The processor receives the full range of the already transformed text; for example,
            // text of length 5 is processed from 0 to 5.
            return processor.process(transformation, 0, transformation.length());
        }
        return transformation;
    }

    @Override
    public final void onFocusChanged(View view,
                               CharSequence charSequence,
                               boolean focused,
                               int direction,
                               Rect rect) {
        TransformationMethod transformationMethod = this.delegate;
        // With no delegate, focus changes are simply dropped.
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view,
                    charSequence,
                    focused,
                    direction,
                    rect);
        }
    }
}
