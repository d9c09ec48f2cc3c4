/*
 * Plays a short entry effect on a floating view that appears at a screen edge: two horizontal
 * translations and a fade-in, all added to one AnimationSet and started together. The left-edge
 * and right-edge versions mirror each other and differ only in the sign of each 50-pixel shift.
 */
package com.privoto.plugin.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    //左侧边缘进入的抖动动画
    public static void leftEdgeFloatViewAnim(View view) {
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        // The 1 ms step shifts the view 50 pixels left almost at once, and the 200 ms step below
        // shifts it 50 pixels right with easing; only the 200 ms step calls setFillAfter.
        TranslateAnimation translateAnimationLeft = new TranslateAnimation(0, -50, 0, 0);
        translateAnimationLeft.setDuration(1);
        animationSet.addAnimation(translateAnimationLeft);

        TranslateAnimation translateAnimationRight = new TranslateAnimation(0, 50, 0, 0);
        translateAnimationRight.setDuration(200);
        translateAnimationRight.setFillAfter(true);
        translateAnimationRight.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(translateAnimationRight);

        // The fade from transparent to opaque lasts 100 ms, half as long as the slower
        // translation.
        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0f, 1);
        alphaAnimationIn.setDuration(100);
        animationSet.addAnimation(alphaAnimationIn);

        view.startAnimation(animationSet);
    }

    //右侧边缘进入的抖动动画
    public static void rightEdgeFloatViewAnim(View view) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimationRight = new TranslateAnimation(0, 50, 0, 0);
        translateAnimationRight.setDuration(1);
        animationSet.addAnimation(translateAnimationRight);

        TranslateAnimation translateAnimationLeft = new TranslateAnimation(0, -50, 0, 0);
        translateAnimationLeft.setDuration(200);
        translateAnimationLeft.setFillAfter(true);
        translateAnimationLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(translateAnimationLeft);

        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0f, 1);
        alphaAnimationIn.setDuration(100);
        animationSet.addAnimation(alphaAnimationIn);

        view.startAnimation(animationSet);
    }
}
