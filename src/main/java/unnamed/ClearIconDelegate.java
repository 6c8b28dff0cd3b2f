package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Clear-text icon: shown while the focused field holds text, and a click empties the field. It fades
 * and scales in, and fades out.
 */
public final class ClearIconDelegate extends IconDelegate {
    public EditText editText;
    public AnimatorSet running;
    public final View.OnFocusChangeListener focusListener;

    public ClearIconDelegate(View iconView) {
        super(iconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText != null && editText.getText() != null) {
                    editText.getText().clear();
                }
            }
        });
        this.focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                updateIcon();
            }
        };
    }

    @Override
    public View.OnFocusChangeListener getFocusChangeListener() {
        return focusListener;
    }

    @Override
    public void onEditTextAttached(EditText editText) {
        this.editText = editText;
        updateIcon();
    }

    @Override
    public void afterEditTextChanged(Editable text) {
        updateIcon();
    }

    public void updateIcon() {
        boolean show = editText != null && editText.hasFocus() && editText.length() > 0;
        boolean shown = iconView.getVisibility() == View.VISIBLE;
        if (show != shown) {
            animateIcon(show);
        }
    }

    private void animateIcon(boolean show) {
        if (running != null) {
            running.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        ValueAnimator fade = show ? ValueAnimator.ofFloat(0.0F, 1.0F) : ValueAnimator.ofFloat(1.0F, 0.0F);
        fade.setDuration(show ? 150L : 100L);
        fade.addUpdateListener(new FadeScaleUpdateListener(this, 0));
        if (show) {
            iconView.setVisibility(View.VISIBLE);
            ValueAnimator scale = ValueAnimator.ofFloat(0.8F, 1.0F);
            scale.setDuration(150L);
            scale.addUpdateListener(new FadeScaleUpdateListener(this, 1));
            set.playTogether(fade, scale);
        } else {
            set.play(fade);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    iconView.setVisibility(View.GONE);
                }
            });
        }
        running = set;
        set.start();
    }
}
