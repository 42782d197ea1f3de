/*
 * Lets a touch on the page's back view animate the button and close the page only on a release
 * inside it, so a finger slid off the button before lifting leaves the page open.
 */
package com.eldato.UI;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.bbs.DateUtils;

/**
 * The page's back button: a press inside plays the press animation, a release inside closes the
 * page.
 */
class BackTouchListener implements View.OnTouchListener {
    private final ActitivitisesWap activity;

    BackTouchListener(ActitivitisesWap activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && DateUtils.isTouchInside(event, v)) {
            if (activity.backImage != null)
                activity.backImage.startAnimation(activity.scaleAnimationA);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The release animation runs on every lift, inside or not, so the button always
            // springs back.
            if (activity.backImage != null)
                activity.backImage.startAnimation(activity.scaleAnimationB);
            if (DateUtils.isTouchInside(event, v))
                activity.close(v);
        }
        // Every event is consumed, so the view keeps getting the gesture's later events, including
        // its release.
        return true;
    }
}
