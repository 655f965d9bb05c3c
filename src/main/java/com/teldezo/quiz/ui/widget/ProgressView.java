/*
 * Square image view that spins by starting a rotation animation loaded from app resources. Views
 * inflated from layout XML spin at once for 15 seconds a turn, and views built with the
 * context-only constructor stay still until setAnimation(int) is called.
 */
package com.teldezo.quiz.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teldezo.quiz.R;

public class ProgressView extends SquareImageView {

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    private void setAnimation(AttributeSet attrs) {
        // attributes are not read; a fixed 15 second rotation is used
        setAnimation(15000);
    }

    /**
     * Duration is in milliseconds; each call loads a new animation and starts it in place of any
     * running one.
     */
    public void setAnimation(int duration) {
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.app__progress_rotate);
        mAnimation.setDuration(duration);
        startAnimation(mAnimation);
    }
}
