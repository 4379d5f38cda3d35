/*
 * Computes and starts the slide that finishes a drag or fling of AppExchangeView's content, either
 * showing it or dismissing it. It reads the view's drag state, velocity, direction, orientation
 * and offsets, and decides the final dismissed state. It then picks start and end positions on one
 * axis and sizes the duration from the fling speed or from the distance left. Finally it clears
 * the offsets and either finishes at once or starts an animation whose listener is the view's own.
 */
package cn.domob.exchange.view;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
         * A {@link Runnable} that will manage a fling gesture.
         */
        final class FlingRunnable implements Runnable {

            private AppExchangeView view;

            /**
             * Create a new FlingRunnable.
             */
            FlingRunnable(AppExchangeView view) {
                this.view = view;
            }

            @Override
            public void run() {
                // A fling decides the outcome from its sign. For directions 0 and 2 a negative
                // velocity dismisses; for other directions a positive one does. For example,
                // direction 0 with velocity -300 gives true ^ false = true.
                if (view.dragState == AppExchangeView.DragState.FLYING) {
                    view.dismissed = (view.exchangeDirection == 0 || view.exchangeDirection == 2) ^ view.velocity > 0;
                }
                int duration = 0;
                int dstX = 0, dstY = 0;
                int startX = 0, startY = 0;


                // Orientation 1 moves along Y using contentHeight; any other value moves along X
                // using contentWidth. The shown position is 0. The hidden one is minus the content
                // size for direction 0 (on X, direction 2) and plus it otherwise.
                if (view.layoutOrientation == 1) {
                    int contentSize = view.contentHeight;

                    // Showing slides from the hidden position to 0; dismissing slides from 0 to
                    // the hidden position.
                    if (!view.dismissed) {
                        startY = view.exchangeDirection == 0 ? -contentSize : contentSize;
                    } else {
                        dstY = view.exchangeDirection == 0 ? -contentSize : contentSize;
                    }
                    // On release during a drag, the content goes to whichever end is nearer. Take
                    // height 400, direction 0, showing: start is -400 and end is 0. At offset -300
                    // the start is nearer (100 < 300), so dismissed flips and the content slides
                    // from -300 back to -400.
                    if (view.dragState == AppExchangeView.DragState.TRACKING) {

                        if (Math.abs(view.offsetY - startY) < Math
                                .abs(view.offsetY - dstY)) {
                            view.dismissed = !view.dismissed;
                            dstY = startY;
                        }
                        startY = (int) view.offsetY;

                    } else if (view.dragState == AppExchangeView.DragState.FLYING) {
                        startY = (int) view.offsetY;

                    }
                    // A dismissing fling keeps the fling's speed: 400 px at velocity 200 gives
                    // 2000 ms, and never less than 20 ms. Otherwise the time scales with the
                    // distance left, so animationDuration 300 over 100 of 400 px gives 75 ms.
                    if (view.dragState == AppExchangeView.DragState.FLYING
                            && view.shouldDismiss()) {
                        duration = (int) (1000 * Math.abs((dstY - startY)
                                / view.velocity));
                        duration = Math.max(duration, 20);
                    } else {
                        // use alignment animation duration.
                        duration = view.animationDuration * Math.abs(dstY - startY) / view.contentHeight;
                    }
                } else {
                    int contentSize = view.contentWidth;
                    if (!view.dismissed) {
                        startX = view.exchangeDirection == 2 ? -contentSize : contentSize;
                    } else {
                        dstX = view.exchangeDirection == 2 ? -contentSize : contentSize;
                    }


                    if (view.dragState == AppExchangeView.DragState.TRACKING) {
                        if (Math.abs(view.offsetX - startX) < Math
                                .abs(view.offsetX - dstX)) {
                            view.dismissed = !view.dismissed;
                            dstX = startX;
                        }
                        startX = (int) view.offsetX;

                    } else if (view.dragState == AppExchangeView.DragState.FLYING) {
                        startX = (int) view.offsetX;

                    }
                    if (view.dragState == AppExchangeView.DragState.FLYING
                            && view.shouldDismiss()) {
                        duration = (int) (1000 * Math.abs((dstX - startX)
                                / view.velocity));
                        duration = Math.max(duration, 20);
                    } else {
                        // use alignment animation duration.
                        duration = view.animationDuration * Math.abs(dstX - startX) / view.contentWidth;
                    }
                }

                // The offsets are cleared because the animation now carries the position from
                // start to end.
                view.offsetX = view.offsetY = 0.0f;

                // do nothing if it is in the right place already.
                if (duration == 0) {
                    view.dragState = AppExchangeView.DragState.READY;
                    if (view.dismissed) {
                        view.contentView.setVisibility(View.GONE);
                        if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
                            Log.i("DomobExchange", "set content gone");
                        }

                    }
                    view.onSlideFinished();
                } else {
                    TranslateAnimation ta = null;
                    // Direction 4 scales about the centre instead of sliding: 600 ms to show and
                    // 700 ms to hide. duration only decides whether it runs.
                    if (view.exchangeDirection == 4) {
                        if (!view.dismissed) {
                            Animation scaleAnimation = new ScaleAnimation(
                                    0.0f,
                                    1.0f,
                                    0.0f,
                                    1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f);
                            scaleAnimation.setDuration(600);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setInterpolator(view.interpolator);
                            scaleAnimation.setAnimationListener(view.animationListener);

                            view.startAnimation(scaleAnimation);
                        } else {
                            Animation scaleAnimation = new ScaleAnimation(
                                    1.0f,
                                    0.0f,
                                    1.0f,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f);
                            scaleAnimation.setDuration(700);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setInterpolator(view.interpolator);
                            scaleAnimation.setAnimationListener(view.animationListener);

                            view.startAnimation(scaleAnimation);
                        }
                    } else {
                        ta = new TranslateAnimation(startX, dstX,
                                 startY, dstY);
                        ta.setDuration(duration);
                        ta.setAnimationListener(view.animationListener);
                        // A dismissing fling moves at constant speed so it matches the fling.
                        // Other slides use the view's interpolator if it has one, or else the
                        // animation default.
                        if (view.dragState == AppExchangeView.DragState.FLYING && view.shouldDismiss()) {
                            ta.setInterpolator(new LinearInterpolator());

                        } else if (view.interpolator != null) {
                            ta.setInterpolator(view.interpolator);

                        }
                        view.startAnimation(ta);
                    }
                }
            }
        }
