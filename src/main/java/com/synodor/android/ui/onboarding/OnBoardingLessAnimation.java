/*
 * Shows a five-page onboarding pager with sign-up and sign-in buttons, a row of page indicator
 * dots and a replay button. onViewCreated builds the pages and wraps them in a
 * FragmentViewPagerAdapter through getAdapter. It installs that adapter on the EndDetectViewPager,
 * then creates one dot per adapter page. Selecting a page repaints the dots and tells every page
 * of the current adapter to complete its animation. The buttons, or a swipe past the last page,
 * lead to launchSignUpFragment or launchLoginFragment, which open the login screen and close this
 * fragment after a delay.
 */
package com.synodor.android.ui.onboarding;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OnBoardingLessAnimation extends ConvoBaseFragment {

	/**
	 * Serves pages from the list passed to setAnimationFragments; getAdapter sets that list before
	 * the adapter reaches the pager.
	 */
	class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
		List<? extends ConvoBaseFragment> animationFragments;

		public FragmentViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setAnimationFragments(
				List<? extends ConvoBaseFragment> animationFragments) {
			this.animationFragments = animationFragments;
		}

		public Fragment getItem(int i) {
			return animationFragments.get(i);
		}

		public List<? extends ConvoBaseFragment> getItems() {
			return animationFragments;
		}

		/**
		 * The count is fixed at five whatever the list holds, so getItem needs at least five
		 * entries or get throws an index exception.
		 */
		public int getCount() {
			return 5;
		}
	}

	private EndDetectViewPager viewPager;

	public OnBoardingLessAnimation() {
		setIsBottomBarAllowed(false);
	}

	static {
		// Runs once when the class loads, letting AppCompat inflate vector drawables from
		// resources before any view of this screen is built.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.onboarding_less, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.buttonSignUp).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						launchSignUpFragment();
					}
				});
		view.findViewById(R.id.buttonSignIn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						launchLoginFragment();
					}
				});
		ThemeUtil.setStatusBarColor(getActivity(), true, R.color.black);
		final LinearLayout pagerIndicators = (LinearLayout) view
				.findViewById(R.id.pagerIndicators);
		// These are 4dp and 8dp in pixels for this density. For example, 8dp at density 2.0 gives 16px.
		final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F,
				getResources().getDisplayMetrics());
		final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,
				getResources().getDisplayMetrics());
		ArrayList<OnBoardingPage> pages = new ArrayList<OnBoardingPage>();
		pages.add(new PageOne());
		pages.add(new PageTwo());
		pages.add(new PageThree());
		pages.add(new PageFour());
		pages.add(new PageFive());
		// These five new page instances become the first adapter's items; each is an
		// OnBoardingPage, which the page-change listener relies on when it casts them to
		// AnimationFragment.
		List<? extends ConvoBaseFragment> animationFragments = Arrays.asList(new OnBoardingPage[] { new PageOne(), new PageTwo(), new PageThree(), new PageFour(), new PageFive() });
		this.viewPager = (EndDetectViewPager) view
				.findViewById(R.id.viewPagerOnBoarding);
		final Drawable circleConvoLight = ContextCompat.getDrawable(getContext(),
				R.drawable.circle_grey_light);
		final Drawable circleConvoDark = ContextCompat.getDrawable(getContext(),
				R.drawable.circle_grey_dark);
		// A limit of five keeps every other page alive beside the current one, so with five pages
		// none is destroyed while swiping.
		this.viewPager.setOffscreenPageLimit(5);
		// The adapter must be set before setPagerIndicators, which counts dots from
		// viewPager.getAdapter().
		this.viewPager.setAdapter(getAdapter(animationFragments));

		view.findViewById(R.id.buttonReplay).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						int i = viewPager.getCurrentItem();
						// Replay installs a new adapter on new page instances and then returns to
						// the saved index; for example, replaying on page 2 rebuilds all five
						// pages and shows page 2 again.
						List<? extends ConvoBaseFragment> animationFragments = Arrays
								.asList(new OnBoardingPage[] { new PageOne(),
										new PageTwo(), new PageThree(),
										new PageFour(), new PageFive() });
						viewPager.setAdapter(getAdapter(animationFragments));
						viewPager.setCurrentItem(i);
					}
				});
		setPagerIndicators(pagerIndicators, margin, width, viewPager,
				circleConvoLight, circleConvoDark);
		this.viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					public void onPageSelected(int pageIndex) {
						// Only the dot whose index equals pageIndex is dark; for example,
						// selecting page 3 darkens the fourth dot and lightens the other four.
						for (int i = 0; i < pagerIndicators.getChildCount(); i++) {
							ImageView imageView = (ImageView) pagerIndicators
									.getChildAt(i);
							if (i == pageIndex) {
								imageView.setImageDrawable(circleConvoDark);
							} else {
								imageView.setImageDrawable(circleConvoLight);
							}
						}

						// Items are read from the adapter installed now, so after a replay the
						// calls reach the new page instances rather than the first ones.
						List<? extends ConvoBaseFragment> animationFragments = ((FragmentViewPagerAdapter) viewPager
								.getAdapter()).getItems();
						Iterator<? extends ConvoBaseFragment> iterator = animationFragments
								.iterator();
						// Every page, not just the selected one, is asked to complete its
						// animation; the cast needs each item to implement AnimationFragment.
						while (iterator.hasNext()) {
							((AnimationFragment) iterator.next())
							.completeAnimation();
						}
					}
				});
		// A swipe beyond the last page opens the login screen just as the sign-in button does; a
		// swipe before the first page does nothing.
		this.viewPager
				.setOnSwipeOutListener(new EndDetectViewPager.OnSwipeOutListener() {
					public void onSwipeOutAtEnd() {
						launchLoginFragment();
					}

					public void onSwipeOutAtStart() {
					}
				});
	}

	/**
	 * Differs from launchLoginFragment only in passing true as the first flag to
	 * openLoginFragment.
	 */
	void launchSignUpFragment() {
		// finish() is posted on the pager with a 600 ms delay, so it runs on the UI thread after
		// the login screen has been requested below.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 600);
		// Clears any fixed orientation request on the activity before switching screens.
		ConvoMain.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		ConvoMain.context.openLoginFragment(true, false, true);
	}

	void launchLoginFragment() {
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 600);
		ConvoMain.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		ConvoMain.context.openLoginFragment(false, false, true);
	}

	/**
	 * Appends one size-by-size dot per adapter page, with margin on all four sides; it never
	 * removes existing children, so each call adds a full new set.
	 */
	void setPagerIndicators(LinearLayout pagerIndicators, int margin, int size,
			ViewPager viewPager, Drawable circleConvoLight, Drawable circleConvoDark) {
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
					size, size);
			indicatorLayoutParams.setMargins(margin, margin, margin, margin);
			// The first dot starts dark because the pager opens on page 0.
			if (i == 0) {
				imageView.setImageDrawable(circleConvoDark);
			} else {
				imageView.setImageDrawable(circleConvoLight);
			}
			imageView.setLayoutParams(indicatorLayoutParams);
			pagerIndicators.addView(imageView);
		}
	}

	/**
	 * Each call builds a new adapter around the given pages, using this fragment's child
	 * fragment manager.
	 */
	PagerAdapter getAdapter(
			List<? extends ConvoBaseFragment> animationFragments) {
		FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(
				getChildFragmentManager());
		fragmentViewPagerAdapter.setAnimationFragments(animationFragments);
		return fragmentViewPagerAdapter;
	}
}
