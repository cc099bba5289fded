/*
 * The widget fixes five 40dp stars with one drawable and ignores the AttributeSet, unlike the
 * library widget, which reads its star count and drawables from layout attributes.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Small replacement for the ScaleRatingBar library widget (not served): a row of five stars;
 * tapping the n-th star sets the rating to n and tells the listener.
 */
public class ScaleRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(ScaleRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private static final int ON = 0xFFFFC107;
    private static final int OFF = 0x66FFFFFF;
    private float rating;
    private OnRatingChangeListener listener;

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(androidx.appcompat.R.drawable.abc_star_black_48dp);
            final int value = i + 1;
            star.setOnClickListener(v -> setRating(value, true));
            addView(star, new LayoutParams(size, size));
        }
        setRating(0, false);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float value) {
        setRating(value, false);
    }

    private void setRating(float value, boolean fromUser) {
        rating = Math.max(0, Math.min(STARS, value));
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setColorFilter(i < rating ? ON : OFF);
        }
        if (listener != null) listener.onRatingChange(this, rating, fromUser);
    }
}
