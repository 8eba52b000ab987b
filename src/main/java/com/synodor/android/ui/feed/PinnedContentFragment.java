/*
 * Shows the pinned items in a list screen that slides in from the right as an overlay, with a back
 * button that calls onBackPressed. create builds the adapter before any view exists. onCreateView
 * inflates the layout, adds a gray footer and colors the title bar, and onViewCreated then
 * attaches the adapter. setPinnedContents must therefore run before the view is created.
 */
package com.synodor.android.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synodor.android.R;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.ThemeUtil;

import java.util.List;

public class PinnedContentFragment extends ConvoBaseFragment {

	private View rootView;
	private ListView listView;
	/**
	 * This field is set only by setPinnedContents; if that was never called, the list is given a
	 * null adapter.
	 */
	private PinnedContentAdapter pinnedContentAdapter;
	private View backButton;
	private View terminatingFooter;
	
	public PinnedContentFragment() {
		super();
	}
	
	public static PinnedContentFragment create(Context context,List<PinnedContent> pinnedContents) {
		PinnedContentFragment fragment = new PinnedContentFragment();
		fragment.setPinnedContents(context,pinnedContents);
		fragment.setAnimationType(FragmentAnimationType.RightSlide);
		fragment.setOverlay(true);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.pinned_content_fragment, null);
		listView =rootView.findViewById(R.id.pinned_posts_list_view);
		backButton = rootView.findViewById(R.id.back_btn);
		terminatingFooter = inflater.inflate(R.layout.feed_item_bottom_terminator, null);
		terminatingFooter.setBackgroundColor(getResources().getColor(R.color.background_color_light_gray));
		// The footer is added here, before onViewCreated calls setAdapter, which older ListView
		// versions require.
		listView.addFooterView(terminatingFooter);
		RelativeLayout topbar = rootView.findViewById(R.id.pinned_posts_title_bar);
		topbar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView.setAdapter(pinnedContentAdapter);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		
		Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
		// When the base class gives no animation but a resource id was passed, the animation is
		// loaded from that resource. With neither, null is returned and the transition runs
		// without an animation.
		if(animation==null && nextAnim != 0) {
			animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
			
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {

				
				}
			});
		}
		return animation;
	}
	
	/**
	 * Replaces the adapter. A call made after the view exists does not reach the list, since
	 * setAdapter runs only in onViewCreated.
	 */
	public void setPinnedContents(Context context,List<PinnedContent> pinnedContents) {
		pinnedContentAdapter = new PinnedContentAdapter(context, pinnedContents);
	}

}
