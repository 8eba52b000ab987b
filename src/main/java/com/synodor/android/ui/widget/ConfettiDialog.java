/*
 * Shows a "rewards received" dialog with a count line, a close icon, the awarded items and two
 * confetti effects. onCreate inflates the layout, schedules the confetti after 500 ms and, on
 * tablets, resizes the main box, the recycler margin and the badge size. Up to three awards are
 * listed in a RecyclerView through NewAssignedAwardsAdapter; more than three switch to a
 * RewardsBadgeView built from each award's icon. When a particle system ends, the confetti view is
 * reset eight seconds later.
 */
package com.synodor.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;
import com.synodor.android.ui.adapter.NewAssignedAwardsAdapter;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;

import java.util.ArrayList;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.listeners.OnParticleSystemUpdateListener;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ConfettiDialog extends Dialog {

    /**
     * Used for resources and for the awards adapter.
     */
    private Context context;
    /**
     * The eleven color fields are shared by both confetti emitters.
     */
    int color1 = 0xFFBA42;
    int color2 = 0x307EE3;
    int color3 = 0xF24876;
    int color4 = 0x07BD6D;
    int color5 = 0x19B0F6;
    int color6 = 0xE9BF4C;
    int color7 = 0xE97B63;
    int color8 = 0xC58CEE;
    int color9 = 0x5D39E5;
    int color10 = 0x5ED225;
    int color11 = 0xE63C17;
    /**
     * Must be non-null; onCreate reads its size and iterates it.
     */
    ArrayList<AccountRewardsData> awards;

    public ConfettiDialog(Context context, ArrayList<AccountRewardsData> awards) {
        super(context);
        this.context = context;
        this.awards = awards;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_received_dialog);

        TextView awardsText = findViewById(R.id.awards_received_TV);
        ImageView closeIcon = findViewById(R.id.crossIV);
        RelativeLayout mainLayout = findViewById(R.id.mainRl);
        RewardsBadgeView rewardsBadgeView = findViewById(R.id.rewards_badge_view);
        RecyclerView recyclerView = findViewById(R.id.awards_recycler);

        // Size 1 gives "1 Reward" and size 4 gives "4 Rewards"; size 0 also gives "1 Reward",
        // because only > 1 is tested.
        awardsText.setText(context.getResources().getString(R.string.received_awards, awards.size() > 1 ? awards.size() + " Rewards" : "1 Reward"));

        KonfettiView konfettiView = findViewById(R.id.konfettiView);
        // The Handler is created on the UI thread in onCreate, so the delayed confetti and resets
        // run there.
        Handler handler = new Handler();
        // Both emitters read the view's width, height and position, so they run after the delay
        // rather than inline.
        handler.postDelayed(() -> {
            burstConfetti(konfettiView);
            topConfetti(konfettiView);
        }, 500);

        konfettiView.setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView konfettiView, ParticleSystem particleSystem, int i) {

            }

            @Override
            public void onParticleSystemEnded(KonfettiView konfettiView, ParticleSystem particleSystem, int i) {
                // The reset is posted on the same Handler and runs even if the dialog has been
                // dismissed.
                handler.postDelayed(konfettiView::reset, 8000);
            }
        });

        // The current window attributes are copied so that only the width changes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        if (DeviceUtils.isTablet()) {
            // The casts assume the layout's parents are a RelativeLayout for mainRl and
            // LinearLayouts for the recycler and badge view.
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            mainLayoutParams.height = UIUtils.dpToPx(250);
            mainLayoutParams.width = UIUtils.dpToPx(500);
            mainLayout.setLayoutParams(mainLayoutParams);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(0, UIUtils.dpToPx(30), 0, 0);
            recyclerView.setLayoutParams(layoutParams);

            rewardsBadgeView.setDrawableHeight(UIUtils.dpToPx(60));
            rewardsBadgeView.setDrawableWidth(UIUtils.dpToPx(60));

            // The badge view gets its own params with a 50 dp top margin.
            LinearLayout.LayoutParams layoutParamsRvBadge = (LinearLayout.LayoutParams) rewardsBadgeView.getLayoutParams();
            layoutParamsRvBadge.setMargins(0, UIUtils.dpToPx(50), 0, 0);
            rewardsBadgeView.setLayoutParams(layoutParamsRvBadge);
        }

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Reset stops any particles still drawing after the dialog closes.
        closeIcon.setOnClickListener(v -> {
            dismiss();
            konfettiView.reset();
        });
        if (awards.size() > 3) {
            recyclerView.setVisibility(View.GONE);
            rewardsBadgeView.setVisibility(View.VISIBLE);
            rewardsBadgeView.setEnableToolTip(false);
            ArrayList<RewardsBadge> badgesList = new ArrayList<>();
            for (AccountRewardsData data : awards) {
                // Only the icon from FileUtils.getAwardIcon is filled; the other three arguments
                // are empty strings.
                badgesList.add(new RewardsBadge("", FileUtils.getAwardIcon(data.getAwardId()), "", ""));
            }
            rewardsBadgeView.setBadgesList(badgesList);
            // 12 badges give a cap of 9; 7 give a cap of 10, which is above the count, so all are
            // shown.
            if (badgesList.size() > 10) rewardsBadgeView.setMaxVisibleBadges(9);
            else rewardsBadgeView.setMaxVisibleBadges(10);
        } else {
            recyclerView.setAdapter(new NewAssignedAwardsAdapter(context, awards));
        }
    }

    /**
     * Emits 300 particles at once from the horizontal center, a third of the way down, in every
     * direction from 0 to 359 degrees, each lasting 4 s and fading.
     */
    private void burstConfetti(KonfettiView mKonfettiView) {
        mKonfettiView.build()
                .addColors(color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(4000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6f))
                .setPosition(mKonfettiView.getX() + mKonfettiView.getWidth() / 2, mKonfettiView.getY() + mKonfettiView.getHeight() / 3)
                .burst(300);
    }

    private void topConfetti(KonfettiView mKonfettiView) {
        mKonfettiView.build()
                .addColors(color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11)
                .setDirection(0.0, 359.0)
                .setSpeed(4f, 7f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6f))
                .setPosition(-50f, mKonfettiView.getWidth() + 50f, -50f, -50f)
                .streamFor(300, 5000L);
    }
}
