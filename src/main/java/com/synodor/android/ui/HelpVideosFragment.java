package com.synodor.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.ThemeUtil;

/**
 * Overlay that shows the help videos page (the help videos URL of the login data, or its string
 * default) in a WebView. Links leading away from the page open in an outside app.
 */
public class HelpVideosFragment extends ConvoBaseFragment {

    private WebView videosView;
    private View loadingSpinner;

    public static HelpVideosFragment newInstance() {
        HelpVideosFragment fragment = new HelpVideosFragment();
        fragment.setOverlay(true);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        return fragment;
    }

    public HelpVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_videos, container, false);
        rootView.findViewById(R.id.title_bar).setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        rootView.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        videosView = rootView.findViewById(R.id.help_videos_view);
        loadingSpinner = rootView.findViewById(R.id.loading_indicator);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String url = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getHelpVideosUrl(getContext());
        videosView.getSettings().setJavaScriptEnabled(true);
        videosView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri target = Uri.parse(link);
                if (target.getHost() != null && target.getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the page.
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                loadingSpinner.setVisibility(View.GONE);
            }
        });
        videosView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
