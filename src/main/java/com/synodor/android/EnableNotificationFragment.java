/*
 * Full-screen prompt that asks the user to turn on notifications. After layout it rings a bell
 * drawing by rotating two image views with a fading sine swing, then shows the counter view and
 * bounces it. Both buttons share one click listener: it logs an analytics event, opens the app
 * info screen for the enable button, and closes the fragment after a short delay. View references
 * are captured in onCreateView and used in onViewCreated, so these two callbacks must run in that
 * order.
 */
package com.synodor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.UIUtils;

public class EnableNotificationFragment extends ConvoBaseFragment {

    private View bellTop = null;

    private View bellHammer = null;

    private View counterTv = null;

    private View getNotifBtn = null;

    private View crossBtn = null;

    /**
     * Both flags are set in the constructor, so they are in place before any lifecycle callback
     * runs.
     */
    public EnableNotificationFragment() {
        setIsBottomBarAllowed(false);
        setInAppUiAllowed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_enable_notification, container, false);

        counterTv = rootView.findViewById(R.id.counter_tv);
        bellTop = rootView.findViewById(R.id.bell_top_iv);
        bellHammer = rootView.findViewById(R.id.bell_hammer_iv);

        getNotifBtn = rootView.findViewById(R.id.get_notifications_btn);
        crossBtn = rootView.findViewById(R.id.cross_btn);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enable button keeps 200 ms, so finish() runs 200 ms after the app info
                // screen is launched. The close button sets 0, and any other id keeps 200.
                int delay = 200;
                switch (v.getId()) {
                    case R.id.cross_btn:
                        MixPanelEventSender.sendDefaultEvent("Tap On Close Notification");
                        delay = 0;
                        break;
                    case R.id.get_notifications_btn:
                        UIUtils.launchAppInfoActivity(getActivity());
                        MixPanelEventSender.sendDefaultEvent("Tap On Enable Notification");
                        break;
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, delay);
            }
        };

        getNotifBtn.setOnClickListener(clickListener);
        crossBtn.setOnClickListener(clickListener);

        // Posted so it runs after the pending layout pass; before then the measured sizes used for
        // the pivots may still be zero.
        view.post(new Runnable() {
            @Override
            public void run() {

                // The bell top swings about the middle of its top edge.
                bellTop.setPivotX(bellTop.getMeasuredWidth() / 2);

                bellTop.setPivotY(0);

                bellHammer.setPivotX(bellHammer.getMeasuredWidth() / 2);

                // The hammer's pivot sits one bell-top height above the hammer's own top edge, so
                // it swings around a point well above itself rather than its centre.
                bellHammer.setPivotY(-1 * bellTop.getMeasuredHeight());

                Animation animation = new Animation() {

                    private float startAngle = 15f;

                    private final static double BELL_TOP_ITERATIONS = 1440.0;

                    private final static double HAMMER_ITERATIONS = BELL_TOP_ITERATIONS * 1.25;

                    private final static double TOP_ITERATIONS = 4.0;

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // startAngle drops by 2 degrees only on frames whose interpolatedTime is
                        // an exact multiple of 0.125; on every other frame it is unchanged.
                        if (interpolatedTime > .0f) {

                            if (interpolatedTime % 0.125f == .0f) {
                                startAngle -= 2;
                            }
                        }

                        // The amplitude fades linearly to zero. With startAngle 15, t = 0.5 gives
                        // 15 - 7.5 = 7.5 degrees, and t = 1 gives 0.
                        float angle = startAngle - (interpolatedTime * startAngle);

                        // 1440 degrees of phase over the run is four full sine periods, so the top
                        // swings back and forth four times in 1600 ms.
                        double radians = Math.toRadians(BELL_TOP_ITERATIONS * interpolatedTime);


                        double sine = Math.sin(radians);

                        float angleTime = (float) sine * angle;


                        bellTop.setRotation(angleTime);

                        // The hammer waits until 3% of the run (48 ms of 1600) and uses 1.25 times
                        // the frequency, five periods in all, so it moves out of step with the
                        // top. Its phase is still measured from t = 0, not from the delay.
                        if(interpolatedTime >= 0.03f){

                            radians = Math.toRadians(HAMMER_ITERATIONS * interpolatedTime);

                            sine = Math.sin(radians);

                            angleTime = (float) sine * angle;

                            bellHammer.setRotation(angleTime);
                        }
                    }
                };
                // The animation is started on bellTop only. applyTransformation sets rotation on
                // both views directly instead of through the Transformation, and that is how the
                // hammer moves as well.
                animation.setDuration(1600L);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The counter appears only once the swing has finished.
                        counterTv.setVisibility(View.VISIBLE);
                        AnimationUtils.bounce(counterTv);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                bellTop.startAnimation(animation);
            }
        });
    }
}
