/*
 * Applies each ValueAnimator frame to a card view. Mode 0 sets the stroke colour from an int
 * value, and any other mode sets the card elevation from a float value.
 */
package app.backend;

import android.animation.ValueAnimator;

import com.google.android.material.card.MaterialCardView;

/**
 * Listener class for card animation updates
 */
public final class CardAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MaterialCardView cardView;
    public final int mode; // 0=stroke, otherwise elevation

    public CardAnimationListener(MaterialCardView cardView, int mode) {
        this.mode = mode;
        this.cardView = cardView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator's value type must match the mode, or the cast throws a ClassCastException,
        // for example a float animator used with mode 0.
        switch (mode) {
            case 0: // Stroke color animation
                int animatedValue = (int) animator.getAnimatedValue();
                cardView.setStrokeColor(animatedValue);
                break;
            default: // Elevation animation
                float elevationValue = (float) animator.getAnimatedValue();
                cardView.setCardElevation(elevationValue);
                break;
        }
    }
}
