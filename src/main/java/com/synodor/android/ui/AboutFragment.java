/*
 * Shows an about screen with a back button and two text links that each open a fixed web page in
 * an external viewer through an ACTION_VIEW intent. The shared static context is copied from
 * ConvoMain in onCreate and then passed to ThemeUtil in onCreateView to colour the container and
 * the top bar, so onCreate has to run first. When the fragment's hidden state changes, that same
 * flag is passed on to ConvoMain.showHideBottomBar, and isBottomBarAllowed reports false.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.util.ThemeUtil;

public class AboutFragment extends ConvoBaseFragment {
    private static final String TAG = "AboutFragment";
    private ImageView backButton;
    /**
     * Static and public, so it is shared by every instance and any other class; it is only
     * assigned in onCreate, from ConvoMain.context.
     */
    public static Context context;
    private TextView terms, policy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ConvoMain.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout_ attributes on the root element of fragment_about are
        // not applied until the fragment system attaches the returned view.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_about, null, false);

        backButton = root.findViewById(R.id.back_btn);
        backButton.setOnClickListener(backOnClickListener);

        terms = root.findViewById(R.id.terms);
        terms.setOnClickListener(termsOnClickListener);

        policy = root.findViewById(R.id.policy);
        policy.setOnClickListener(policyOnClickListener);

        RelativeLayout container_layout = root.findViewById(R.id.container);
        // Relies on context having been set in onCreate; ThemeUtil gets the app-level context, not
        // this fragment's host activity.
        container_layout.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(context));

        RelativeLayout topbarContainer = root.findViewById(R.id.settings_panel_top_bar);
        topbarContainer.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(context));

        return root;
    }

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener termsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any app that handles the web address can take this intent; the fragment does not
            // check for one first.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/terms/"));
            startActivity(intent);
        }
    };

    private View.OnClickListener policyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/privacy-policy/"));
            startActivity(intent);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is passed straight through: true while this fragment is hidden, false when it
        // is shown again.
        if (hidden) {
            ConvoMain.showHideBottomBar(true);
        } else {
            ConvoMain.showHideBottomBar(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The base class back handling runs before finish(), so both always run, in that order.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean isBottomBarAllowed() {
        // A fixed false, so the base class is never told this screen may show the bottom bar.
        return false;
    }
}
