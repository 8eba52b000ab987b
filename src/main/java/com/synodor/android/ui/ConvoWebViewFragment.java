/*
 * Shows the news feed as a list and keeps it in step with a FeedHandler: deltas arrive through
 * feedItemsUpdated and loadedMoreItems and are merged into a FeedAdapter, with pull to refresh,
 * paging footers and a pinned-content header on top. A strip at the top tracks one note or file
 * upload at a time. The upload callbacks claim it by storing the note in the upload container's
 * tag, move its bar through setProgressBarProgress, and release the tag when the post ends, fails
 * or aborts. Most methods assume onCreateView has run, since it creates the handler and binds
 * every view they touch; loginPerformed and logoutPerformed register and tear down the manager
 * listeners and the handler. A bottom reel offers images or a link for a new post, and poll,
 * subscription and email results are answered with toasts and feed polls.
 */
package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.callback.FeedStatus;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.ResendEmailRequestModel;
import com.synodor.android.emailIntegtration.model.ResendOptionDataModel;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.FeedActionListener;
import com.synodor.android.listeners.FeedHandlerListener;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NoteManagerCallback;
import com.synodor.android.listeners.OnSessionEstablishCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.FeedTitleBar;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.poll.listener.OnClickSelectOption;
import com.synodor.android.poll.listener.WriteVoteResponseListener;
import com.synodor.android.poll.managers.PollManager;
import com.synodor.android.poll.model.DeleteVoteDetailModel;
import com.synodor.android.poll.model.DeleteVoteModel;
import com.synodor.android.poll.model.PollOptions;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.poll.model.VoteDetails;
import com.synodor.android.poll.model.WriteVoteRequestModel;
import com.synodor.android.ptcl_group_member_loc.MapMarkersHelper;
import com.synodor.android.ptcl_noc.listeners.SubOrUnSubResponseListener;
import com.synodor.android.ptcl_noc.prefrences.SubscriptionPrefrences;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.standarddizedHashTag.listners.OnReadManageSubscriptionListener;
import com.synodor.android.standarddizedHashTag.listners.OnReadSubscriptionListener;
import com.synodor.android.standarddizedHashTag.model.AddSubscriptionModel;
import com.synodor.android.standarddizedHashTag.model.Settings;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.feed.FeedAdapter;
import com.synodor.android.ui.feed.FeedItemActionOption;
import com.synodor.android.ui.feed.FeedItemOptionActionListener;
import com.synodor.android.ui.feed.PinnedContentAdapter;
import com.synodor.android.ui.feed.PinnedContentFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.CustomTypefaceSpan;
import com.synodor.android.ui.widget.DisableScrollListView;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.persistence.dao.impl.SubscriptionDAO;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.welrelor.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.helper.StringUtil;

/**
 * Implements the feed, poll, subscription, email, session and map callbacks itself, so the
 * managers built in onCreateView (PollManager, SHashTagManager, EmailIntegrationManager) report
 * straight back to this instance. Subclasses change behaviour through the empty protected hooks
 * such as onClickAddSearch, showAddress, hideView and initializeHeaderBars.
 */
public class ConvoWebViewFragment extends ConvoBaseFragment implements FeedHandlerListener, OnClickSelectOption,WriteVoteResponseListener, SubOrUnSubResponseListener,OnReadSubscriptionListener,OnReadManageSubscriptionListener,OnEmailActionListener, OnSessionEstablishCallback, OnMapReadyCallback
{
    private final String LOG_TAG = getClass().getName();

	/**
	 * Key under which mCurrentPosition is saved in onSaveInstanceState and read back from saved
	 * state; onStart also reads it from the arguments. A value of -1 in mCurrentPosition means no
	 * position was ever set, so onStart then skips updateArticleView.
	 */
	static final String ARG_POSITION = "position";
    int mCurrentPosition = -1;
    /**
     * Value of getIsSystemMessage that marks the network creator's welcome post; opening an image
     * from such a post sends one extra analytics event in both file click handlers before the
     * gallery opens.
     */
    static final int NETWORK_CREATOR_WELCOME_POST_IDENTIFIER = 3;

    /**
     * Static, so it is shared by every instance: onResume sets it true and onPause sets it false,
     * and isInForeground reports it without needing a reference to a fragment.
     */
    private static boolean mIsInForegroundMode = true;
	/**
	 * Set in onCreateView only for a fresh feed view with no saved state. loginPerformed consumes
	 * it once, showing the bottom reel on the first login after that whose session login count is
	 * above 1.
	 */
	boolean isStart = false;
	/**
	 * Collects each non-chat file whose upload failed; the file is added inside the UI-thread
	 * runnable of onFileUploadFailure, after the strip has switched to its failure state.
	 */
	ArrayList<File> listOfFiles = new ArrayList<File>();
    /**
     * True while the strip shows a file upload rather than a text-only post. Every call to
     * setProgressBarProgress sets it; abortCurrentPostingNote, fileUploadAbort, postUploadFailure
     * and a new view clear it.
     */
    public boolean isFile = false;
    public boolean  isVisible =false;

    /**
     * Remembers that the feed spinner was shown because of a logout, so onLoginStatusChanged hides
     * it again on the next login and leaves a spinner shown for any other reason alone.
     */
    private boolean loadingSpinnerOnBadAuth = false;
    private boolean isRestartingAfterKilledByOS = false;

    public ConvoWebViewFragment() {
    }

    public ConvoWebViewFragment(boolean flag) {
    }
	
	public boolean isRestartingAfterKilledByOS() {
		return isRestartingAfterKilledByOS;
	}

	public void setRestartingAfterKilledByOS(boolean isRestartingAfterKilledByOS) {
		this.isRestartingAfterKilledByOS = isRestartingAfterKilledByOS;
	}

	/**
	 * Request code passed with the image chooser in openGalleryAndSaveImageToAppData; the activity
	 * receives it back with the picked image in its result callback.
	 */
	private static final int SELECT_IMAGE = 0;
	/**
	 * Static handle set in onCreateView to the last instance whose view was created, letting code
	 * with no fragment reference reach the feed.
	 */
	public static ConvoWebViewFragment context;
	/**
	 * Stores the UUID handed to openGalleryAndSaveImageToAppData; it is static because that method
	 * is static and runs without an instance.
	 */
	private static String tempImageUUID = "";
	/**
	 * Static flag set by either sort-order toggle. The next onResume that has login data and a
	 * posDisplayOption refetches the toggled feed, clears the flag and empties the list, so the
	 * switch is repeated only once.
	 */
	private static boolean reloadFeed;

    private ProgressBar progressBar;
    protected RelativeLayout feedViewTopBar;
    LinearLayout feed_top_bars_container;
    private RelativeLayout uploadFileContainer;
    RelativeLayout progressBarContainer;
    protected ImageButton filterTopBackBtn;
    protected ImageButton groupSettingsBtn;
    ImageButton subscriptionBtn;
    protected View mainTopBarPlaceHolder;
    protected View mainTopBarTransparentPlaceHolder;
    private RelativeLayout actionBar;
    ProgressBar statusUploadLoadingSpinner;
    ImageView retryFileUploadBtn;
    ImageView crossFileUploadBtn;
    SimpleDraweeView fileUploadImageBox;
    TextView postUploadText;
    protected Activity parentActivity;
    protected View feedLoadingSpinner;
    /**
     * Set by postUploadFailure. The retry button reads it to choose between restoring the
     * publishing view of a text post and the progress view of a file; the retry and
     * onProgressStart reset it.
     */
    boolean isPostFailed = false;
    /**
     * Real upload percentage from 0 to 100 as reported by onFileProgressUpdate. fakeProgress is
     * the value the bar actually shows; it climbs toward uploadProgress one unit every 20 ms.
     */
    public int uploadProgress = 0;
    public int fakeProgress = 0;
    public int initialIndex = 0;
    public boolean isActual = false;
    public boolean isComplete = false;
    /**
     * Set on a file or post failure. onProgressStart reads it so a progress event right after a
     * failure shows the status text rather than the bar, and then clears it for the next upload.
     */
    public boolean uploadFailed = false;
    /**
     * Resource id of a post awaited through pollForItemId; checkForPostingItemId clears it when a
     * delta contains an item with that id.
     */
    private String postingItemId = null;
    private FeedManagerListenerImpl feedManagerListener;
    private RelativeLayout feedtoggleBtn;

    public static boolean isInForeground() {
        return mIsInForegroundMode;
    }
    Thread background = null;
    ImageButton addSearchBtn;
    protected View actionBarBottomLine;
    /**
     * Start and end offsets of the refresh indicator. The end value of 256 is only a starting
     * value: onCreateView replaces it with the progress_circle_bottom dimension before computing
     * the locations.
     */
    int SWIPE_PROGRESS_STARTING_LOCATION =0;
    int SWIPE_PROGRESS_ENDING_LOCATION = 256;
    protected View pinnedContentContainer;
    /**
     * Threshold for the pinned header: with fewer pins than this every pin is drawn, with this
     * many or more only the first two are drawn and a more-pins row opens the full list.
     */
    protected static final int MAX_PINS_ALLOWED = 3;
    protected MapView memberLocationMapView;
    protected View mapViewTopLayout;
    View mapView_overlay;
    GoogleMap googleMapForGroupLocation;
    protected ProgressBar loadingIndicatorMap;
    /**
     * Set when a feed setting turns swipe refresh off through the two-argument
     * enableSwipeToRefreshOnFeed; nothing in this class resets it to false.
     */
    boolean swipeDisabledFromFeed = false;
    private MapMarkersHelper mMapMarkersHelper;

    /**
     * Shows the action bar, brings back the upload strip when a file upload is under way, and
     * enables pull to refresh only for a logged-in user, so the gesture stays off before login.
     */
    public void showTopHeaderBar(){
		actionBar.setVisibility(View.VISIBLE);
			if(isFile == true){
				showHideProgressBarContainer(true);
			}

        if (ConvoMain.isLoggedIn()) {
            enableSwipeToRefreshOnFeed(true);
        }
	}

	/**
	 * Shorthand for a change that does not come from a feed setting, so swipeDisabledFromFeed
	 * keeps its value.
	 */
	public void enableSwipeToRefreshOnFeed(boolean isEnabled){
        enableSwipeToRefreshOnFeed(isEnabled, false);
    }

    /**
     * Applies the state only once the swipe layout exists. The layout is enabled only when the
     * caller and the isSwipeEnabled hook agree; for example isEnabled true with a subclass
     * returning false from the hook keeps refresh off. Only a disabling call flagged as a feed
     * setting sets swipeDisabledFromFeed.
     */
    public void enableSwipeToRefreshOnFeed(boolean isEnabled, boolean feedSetting){
		if(swipeViewNative!=null) {
            if (feedSetting && !isEnabled) {
                swipeDisabledFromFeed = true;
            }
            swipeViewNative.setEnabled(isEnabled && isSwipeEnabled());
        }
	}
	/**
	 * Hook for subclasses that must veto pull to refresh; the base feed always allows it.
	 */
	public boolean isSwipeEnabled () {
	    return true;
    }


    /**
     * Turns pull to refresh off together with hiding the bar, so the refresh gesture is not left
     * enabled while the header is gone.
     */
    public void hideTopHeaderBer(){
	    enableSwipeToRefreshOnFeed(false);
		actionBar.setVisibility(View.GONE);
	}

    public boolean isTopBarNull(){
	    return feedViewTopBar == null;
    }

	/**
	 * Sets the strip for three states. Failure shows retry, cross and message and hides spinner
	 * and bar. Complete (totalUpload without failure) shows bar and cross and hides the spinner.
	 * Neither shows bar and spinner and hides the cross. The file thumbnail is shown in every
	 * case.
	 */
	public void fileUploadUI(boolean totalUpload, boolean fail) {
        showHideProgressBarContainer(true);
		statusUploadLoadingSpinner.setVisibility((fail || totalUpload) ? View.GONE: View.VISIBLE);
		postUploadText.setVisibility(fail? View.VISIBLE: View.GONE);
		fileUploadImageBox.setVisibility(View.VISIBLE);
		progressBarContainer.setVisibility(fail ? View.GONE : View.VISIBLE);
		retryFileUploadBtn.setVisibility(fail? View.VISIBLE: View.GONE);
		crossFileUploadBtn.setVisibility((fail || totalUpload) ? View.VISIBLE: View.GONE);
	}

	/**
	 * Does nothing before onCreateView has bound the container. Showing hides the status text so
	 * an old failure message does not remain; in both cases the swipe locations are recomputed and
	 * any progress saved while the cancel dialog was open is dropped.
	 */
	public void showHideProgressBarContainer(boolean status){
        if(uploadFileContainer == null){
            return;
        }
		uploadFileContainer.setVisibility(status ? View.VISIBLE: View.GONE);
		progressBarContainer.setVisibility(status ? View.VISIBLE: View.GONE);
        if( status) {
            postUploadText.setVisibility (View.GONE);
        }
		setSwipeProgressLocations();
		saveProgressState =false;
	}

    public boolean isProgressBarContainerVisible() {
        // Returns false before the container is bound, so getBarHeights can call it at any point
        // in the lifecycle.
        return isProgressBarContainerValid() && uploadFileContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isProgressBarContainerValid() {
        return uploadFileContainer != null;
    }

    /**
     * Shows the saving-post notice, with title and message from string resources, as a one-button
     * dialog.
     */
    private void initializeNewPostSelectedOptions(){
        String title = getResources().getString(R.string.saving_post_dialog_title);
        String message = getResources().getString(R.string.saving_post_dialog_message);
        notifyUser(title, message);
    }

    /**
     * Builds a dialog with only the first button label set to OK; pressing it just dismisses the
     * dialog.
     */
    public void notifyUser(String title, String message) {
        String[] choices = new String[] { "OK" };
        DialogsUtil.DialogButtons mButtonUserListener = new DialogsUtil.DialogButtons(choices[0],null,null) {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DialogsUtil.dismissDialog(dialog);
            }
        };
        DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), message, title, mButtonUserListener));
    }

    /**
     * Opens the new-post screen addressed to the default recipient of the current view, or
     * addressed to nobody when getDefaultDirectedTo returns null.
     */
    public void openNewPost(){
        ConvoMain.context.openNewPostDirectedTo(getDefaultDirectedTo(), null);
	}

    /**
     * Picks the recipient from the title bar: a non-empty user id wins over a group id, and a
     * group is returned only when it is publishable. Otherwise, or with no title bar yet, the
     * result is null. The group is looked up first with a true flag to test it, then again with
     * the one-argument form for the returned value.
     */
    public ShareBase getDefaultDirectedTo() {
        if (feedTitleBar != null) {
            if (feedTitleBar.getUserId() != null && !feedTitleBar.getUserId().isEmpty()) {
                UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
                return userManager.getUserFromId(feedTitleBar.getUserId(), true);
            } else if (feedTitleBar.getGroupId() != null && !feedTitleBar.getGroupId().isEmpty()) {
                GroupManager groupManager = ConvoInstanceFactory.getInstance(getActivity()).getGroupManager();
                Group group = groupManager.getGroupFromId(feedTitleBar.getGroupId(), true);
                if (group != null && group.isPublishable()) {
                    return ConvoInstanceFactory.getInstance(getActivity()).getGroupManager().getGroupFromId(feedTitleBar.getGroupId());
                }
            }
        }
        return null;
    }

    /**
     * Aborts the note or link that currently owns the upload strip, read from the container tag,
     * then releases the tag and the file flag so the next upload can claim the strip. Needs the
     * container bound by onCreateView.
     */
    public void abortCurrentPostingNote() {
        NoteManager noteManager = ConvoInstanceFactory.getInstance(getActivity()).getNoteManager();
        ConvoObject noteOrLink = (ConvoObject) uploadFileContainer.getTag();
        noteManager.abortCurrentPostingNote(noteOrLink);
        uploadFileContainer.setTag(null);
        isFile = false;
    }

    /**
     * Only ever hides the invite button, and only while the fragment is attached.
     */
    public void hideShowInviteButton() {

		if(isAdded()){
            btnInvite.setVisibility(View.GONE);
		}
	}

    /**
     * True while the cancel-upload dialog is open; during that time setProgressBarProgress stops
     * moving the bar and saves its value once.
     */
    public boolean crossFileUploadBtnPressed = false;
    /**
     * Asks whether to cancel the upload. No resumes the note manager, restores the cross button
     * and hides the spinner. Yes unselects the thumbnail, aborts the upload, hides the strip and
     * calls ConvoMain.exitApplicationIfShareExternal. Both answers clear the flag that froze the
     * bar.
     */
    private void crossButtonPressed(){
        crossFileUploadBtnPressed = true;
        String title = getResources().getString(R.string.cross_button_pressed_title);
        String message = getResources().getString(R.string.cross_button_pressed_message);
        String[] choices = new String[] { "No", "Yes" };
        DialogsUtil.DialogButtons mButtonUserListener = new DialogsUtil.DialogButtons(choices[1], null, choices[0]) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1: first button ("Yes"), 3: third button ("No")
                switch (which) {
                    case DialogsUtil.NEGATIVE:
                        ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().resume();
                        crossFileUploadBtn.setVisibility(View.VISIBLE);
                        statusUploadLoadingSpinner.setVisibility(View.GONE);
                        crossFileUploadBtnPressed = false;
                        break;
                    case DialogsUtil.POSITIVE:
                        fileUploadImageBox.setSelected(false);
                        abortCurrentPostingNote();
                        showHideProgressBarContainer(false);
                        ConvoMain.exitApplicationIfShareExternal();
                        crossFileUploadBtnPressed = false;
                        break;
                }
                DialogsUtil.dismissDialog(dialog);
            }
        };
        DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), message, title, mButtonUserListener));
    }

	/**
	 * Sets UserManager.clearAddmemberSearchBar before opening the invite view, and logs an
	 * analytics event naming the news feed as the source of the tap.
	 */
	private View.OnClickListener inviteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserManager.clearAddmemberSearchBar=true;
            MixPanelEventSender.sendTapOnInviteTeammateEvent("NewsFeed");
            openInviteView();
        }
    };
	private View.OnClickListener newPostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openNewPost();
        }
    };

	/**
	 * Cross button of the upload strip; nothing is cancelled until the confirmation dialog is
	 * answered.
	 */
	private View.OnClickListener cancelUploadFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    crossButtonPressed();
		}
	};

    private View.OnClickListener filterTopBackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Opens group settings for the group id of the current title bar, so feedTitleBar must already
     * have been set by updateHeaderBar.
     */
    private View.OnClickListener groupSettingsBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConvoMain.groupSettingsBtnPressed(feedTitleBar.getGroupId());
        }
    };

    private View.OnClickListener addSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickAddSearch();
        }
    };

    private View.OnClickListener subOrUnsubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickSubOrUnSub();
        }
    };
    
    /**
     * Empty here; a subclass that shows the add-search button supplies the action.
     */
    protected void onClickAddSearch(){
    }

    /**
     * Empty here; a subclass that shows the subscription button supplies the action.
     */
    protected void onClickSubOrUnSub() {
    }

	private View.OnClickListener settingsPanelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ConvoMain.showSettingPanel(true, true, true);
        }
    };


	/**
	 * Asks the note manager to retry, then restores the strip. After a post failure it shows the
	 * publishing spinner and text and clears isPostFailed; after a file failure it shows
	 * thumbnail, bar and cross button as for a running upload.
	 */
	private View.OnClickListener retryUploadFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().retry();
			if(isPostFailed){
				crossFileUploadBtn.setVisibility(View.GONE);
				retryFileUploadBtn.setVisibility(View.GONE);
				statusUploadLoadingSpinner.setVisibility(View.VISIBLE);
                postUploadText.setText("Publishing");
                postUploadText.setVisibility(View.VISIBLE);
				fileUploadImageBox.setVisibility(View.GONE);
				progressBarContainer.setVisibility(View.GONE);
				isPostFailed = false;
			}
			else{
				crossFileUploadBtn.setVisibility(View.VISIBLE);
				retryFileUploadBtn.setVisibility(View.GONE);
				statusUploadLoadingSpinner.setVisibility(View.GONE);
				postUploadText.setVisibility(View.GONE);
				fileUploadImageBox.setVisibility(View.VISIBLE);
				progressBarContainer.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnClickListener retryUploadPost = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

    /**
     * The new-posts button scrolls the list up, or refreshes when it is already at the top.
     */
    private View.OnClickListener newPostsScrollOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollFeedToTop();
        }
    };

    protected ConnectivityStatusStrip connectivityStatusStrip;
    protected DisableScrollListView feedListView;
    protected FeedAdapter feedAdapter;
    AppBarLayout appBarLayout;
    private boolean isChildScrolling = false;
    private FeedItemOptionActionListenerImpl feedItemOptionActionListener;
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    protected SwipeRefreshLayoutWithInterceptEvent swipeViewNative;
    /**
     * Remember which footers are attached, so updateFooterViews adds each footer at most once and
     * removes it only when it was added.
     */
    private boolean isLoadingFooterAdded = false;
    private boolean isTerminatingFooterAdded = false;
    private View loadingFooter;
    private View terminatingFooter;
    private boolean showNewPostButton = false;
    /**
     * Incremented at most once per view, on the first progress value at or below zero;
     * onCreateView resets it.
     */
    public int counterDefaultImage = 0;
    private GroupMangerListenerImpl groupMangerCallback;
    private UserMangerCallbackImpl userMangerCallback;
    /**
     * Outside listener told of the unread count; feedItemsUpdated and resetFeedCounter report to
     * it only when it is set.
     */
    FeedManagerListener feedManagerListenerMain;
    private NoteManagerCallback noteManagerCallback;

    protected FeedHandler feedHandler;
    /**
     * Posts the 20 ms steps of the progress bar animation in setProgressBarProgress.
     */
    Handler handler = new Handler();

    /**
     * Length in milliseconds of the reel's collapse, expand and fade animations.
     */
    private final static int REEL_ANIMATION_DURATION = 100;
    private View rootView;
    private View bottomReel;
    private LinearLayout bottomReelContainer;
    private View reelTopBorder;
    /**
     * Whether the bottom reel shows its collapsed row. collapseReel returns early when asked for
     * the state it already has, and showLinkReel and showPhotosReel reset it so each new reel
     * starts expanded.
     */
    private boolean collapsed = false;

    private LinearLayout cameraImagesContainer;
    private LinearLayout cameraImagesContainerCollapsed;
    private View reelCameraRollContainer;
    private View reelCameraRollContainerCollapsed;
    private View reelCameraRollContainerExpanded;
    private View reelCameraRollHeaderContainer;
    private View reelLinkContainer;
    private View reelLinkContainerCollapsed;
    private View reelLinkContainerExpanded;
    private ImageButton reelCrossBtnLink;
    private ImageButton reelCrossBtnCamera;
    private TextView bottomReelTootltip;
    private View tooltipCrossBtn;

    /**
     * Requested visibility of the app bottom bar; setWebViewBottomBarState applies it through
     * resetFeedBottomBarState.
     */
    private boolean webViewBottomBarState = true;
    /**
     * Requested visibility of the header bar; setWebViewHeaderBarState applies it through
     * resetFeedHeaderBarState.
     */
    private boolean webViewHeaderBarState = true;
    /**
     * Set near the end of onCreateView; onHiddenChanged re-applies the bottom bar only once it is
     * true.
     */
    private boolean uiInitialized = false;
    private TextView nonPaymentTv;
    /**
     * Static flag written only through setNativeStatus.
     */
    private static boolean isNativeInitialized = false;
    /**
     * Latest saved state, from onCreateView or onViewStateRestored; it is passed to the member
     * map's onCreate and to the feed adapter.
     */
    public Bundle bundle;
    /**
     * Set when a delta, poll change or skipped older item arrives. When the reader reaches the
     * first row, the scroll listener clears it, hides the new-posts button and removes the blue
     * comment indicators.
     */
    private boolean hasFeedUpdates = false;
    SubscriptionDAO subscriptionDAO;
    EmailIntegrationManager emailIntegrationManager;
    /**
     * Items given a blue comment indicator by feedItemsUpdated; the scroll listener clears their
     * indicators and empties the set when the reader reaches the top.
     */
    private Set<FeedItem> updatedFeedItems;
    /**
     * Resource ids already counted as unread, so an item updated twice adds only one to
     * unreadFeedCount until resetFeedCounter clears the set.
     */
    private Set<String> feedItemsInCounter;
    private int unreadFeedCount = 0;
    SHashTagManager hashTagManager;
    /**
     * Mirrors the subscription icon: the blue icon when true, the white icon when false.
     */
    boolean isSubscribed = false;
    // Toggle change views :
    protected ImageView btnSettingsPanel;
    private ImageView btnNewPost, checkiv_act;
    protected ImageView btnInvite, checkiv_post;
    private RelativeLayout newPostsScroll;
    private View accountNotificationsIndicator;
    PollManager pollManager;

    private RelativeLayout activityToggleBtn;
    private FrameLayout fragContainer;

    protected ImageView feed_logo_toggle_down;
    protected RelativeLayout feed_toggle_container;
    protected LinearLayout logoContainer;
    protected ImageView titleLogo;
    protected TextView titleTextView;
    protected FeedTitleBar feedTitleBar;

    /**
     * Whether the sort-order menu is open; a touch scroll, onPause and either sort choice close
     * it.
     */
    private boolean istoogleVisible = false;
    /**
     * While the cancel dialog is open, setProgressBarProgress saves the bar value once in
     * savedProgress and sets this flag; the next call after the dialog closes restores
     * fakeProgress from it. showHideProgressBarContainer drops the saved value.
     */
    boolean saveProgressState = false;
    int savedProgress = 0;


    public FeedStatus feedStatus;

    public void setFeedStatus(FeedStatus feedStatus){
        this.feedStatus = feedStatus;
    }



    /**
     * Runs on the UI thread and does nothing when the strip is already visible, so a second start
     * does not reset an upload in progress. A text-only post shows the publishing spinner and text
     * and hides bar, thumbnail and buttons; a file upload shows the spinner and sets the bar to
     * 100.
     */
    public void notePostStarted(final ConvoObject noteOrLink) {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                if (!isAlreadyDisplayingNoteProgress()){
                    uploadFileContainer.setTag(noteOrLink);
                    showHideProgressBarContainer(true);
                    if (!isFile) {
                        statusUploadLoadingSpinner.setVisibility(View.VISIBLE);
                        postUploadText.setText("Publishing");
                        postUploadText.setVisibility(View.VISIBLE);
                        fileUploadImageBox.setVisibility(View.GONE);
                        progressBarContainer.setVisibility(View.GONE);
                        retryFileUploadBtn.setVisibility(View.GONE);
                        crossFileUploadBtn.setVisibility(View.GONE);
                    } else {
                        crossFileUploadBtn.setVisibility(View.GONE);
                        statusUploadLoadingSpinner.setVisibility(View.VISIBLE);
                        retryFileUploadBtn.setVisibility(View.GONE);
                        setProgressBarProgress(100);
                    }
                }
            }
        });
    }

    /**
     * Visibility of the strip stands for whether an upload already owns it.
     */
    private boolean isAlreadyDisplayingNoteProgress() {
        return uploadFileContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignores any note other than the one that owns the strip. For the owner it hides the strip,
     * then releases ownership and the file flag through abortCurrentPostingNote.
     */
    public void notePostEndedSuccessfully(final ConvoObject noteOrLink) {
        if (!isSameNoteAsInProgress(noteOrLink)) return;
        if (!isFile) {
            showHideProgressBarContainer(false);
        } else {
            showHideProgressBarContainer(false);
        }
        abortCurrentPostingNote();
    }

    private boolean hasNoteOrLinkFiles(ConvoObject noteOrLink) {
        if (noteOrLink == null) return false;
        if (noteOrLink instanceof PutNote) {
            PutNote note = (PutNote) noteOrLink;
            List<File> files = note.getNewFiles();
            if (note.getOptions() != null) {
                for (PollOptions option : note.getOptions()) {
                    if (option.getFile() != null) {
                        files.add(option.getFile());
                    }
                }
            }
            return files.isEmpty();
        } else if (noteOrLink instanceof PutLink) {
            PutLink link = (PutLink) noteOrLink;
            PostComment comment = link.getComment();
            if (comment != null) {
                if (comment.getFiles() != null && comment.getFiles().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the real progress to 0 and shows the strip with thumbnail and cross button, hiding
     * spinner, status text and retry button.
     */
    public void fileUploadStarted(final ConvoObject noteOrLink) {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                uploadProgress = 0;
                showHideProgressBarContainer(true);
                crossFileUploadBtn.setVisibility(View.VISIBLE);
                statusUploadLoadingSpinner.setVisibility(View.GONE);
                postUploadText.setVisibility(View.GONE);
                fileUploadImageBox.setVisibility(View.VISIBLE);
                retryFileUploadBtn.setVisibility(View.GONE);
                crossFileUploadBtn.setVisibility(View.VISIBLE);
            }
        });
    }

	/**
	 * Does nothing before the indicator is bound in onCreateView.
	 */
	public void setAccountNotificationsIndicator(boolean status) {
		if (accountNotificationsIndicator != null) {
			accountNotificationsIndicator.setVisibility(status ? View.VISIBLE : View.GONE);
		}
	}

    /**
     * Only swaps the spinner for the cross button and leaves the strip visible; hiding it is left
     * to notePostEndedSuccessfully.
     */
    public void fileUploadEndedSuccessfully() {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                crossFileUploadBtn.setVisibility(View.VISIBLE);
                statusUploadLoadingSpinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the host ConvoMain whether the feed is its current view; any other host activity counts
     * as showing the feed.
     */
    protected boolean isFeedView(){
        if (getActivity() instanceof ConvoMain) {
            ConvoMain cm = (ConvoMain) getActivity();
            return cm.isCurrentViewFeed();
        }
        return true;
    }

    /**
     * Sets uploadFailed before posting to the UI thread, so onProgressStart sees it at once, then
     * shows the failure state with the "Upload failed" text.
     */
    public void fileUploadFailure(final ConvoObject noteOrLink) {
        uploadFailed = true;
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                postUploadText.setText("Upload failed");
                fileUploadUI(false, true);
            }
        });
    }

    /**
     * Hides the strip and clears the file flag on the UI thread.
     */
    public void fileUploadAbort(final ConvoObject noteOrLink) {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                    showHideProgressBarContainer(false);
                    isFile = false;
            }
        });
    }

    /**
     * Switches the strip to the "Post not sent" state with retry and cross buttons. isPostFailed
     * makes the retry button restore the publishing view rather than file progress.
     */
    public void postUploadFailure(final ConvoObject noteOrLink) {
        isFile = false;
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override public void run() {
                fileUploadImageBox.setSelected(false);
                retryFileUploadBtn.setVisibility(View.VISIBLE);
                crossFileUploadBtn.setVisibility(View.VISIBLE);
                statusUploadLoadingSpinner.setVisibility(View.GONE);
                progressBarContainer.setVisibility(View.GONE);
                postUploadText.setText("Post not sent");
                postUploadText.setVisibility(View.VISIBLE);
                isPostFailed = true;
                uploadFailed = true;
            }
        });
    }

    /**
     * Shows the connectivity strip only while disconnected.
     */
    public void updateConnectivityStatus (final boolean connected) {
		UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
			@Override
			public void run() {
				connectivityStatusStrip.setVisibility(connected ? View.GONE : View.VISIBLE);
			}
		});
	}

    /**
     * Stores the title bar at once, then applies it on the UI thread. Order matters: the back
     * button reads isFilteredView before a starred view forces it true, and the invite check reads
     * it after, so a starred view hides the invite button. A "News Feed" title shows the logo in
     * place of the text.
     */
    public void updateHeaderBar(final FeedTitleBar titleBar, final boolean isStaredView){
        feedTitleBar = titleBar;

        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
		        if (isStaredView) {
			        btnSettingsPanel.setVisibility(View.VISIBLE);
			        setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
		        } else {
			        btnSettingsPanel.setVisibility(View.GONE);
			        setAccountNotificationsIndicator(false);
		        }
                filterTopBackBtn.setVisibility(titleBar.isFilteredView() ? View.VISIBLE : View.GONE);
                if (isStaredView) {
                    titleBar.setFilteredView(true);
                }
                String title = titleBar.getFilteredViewTitle();
                titleTextView.setText(title);
                if (title.equals("News Feed")) {
                    logoContainer.setVisibility(View.VISIBLE);
                    titleLogo.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleLogo.setVisibility(View.GONE);
                    logoContainer.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                }

                groupSettingsBtn.setVisibility(titleBar.isManageGroupBtnFlag() ? View.VISIBLE : View.GONE);
                // Invite needs an unfiltered view, a non-guest user and invite permission; with no
                // login data the button keeps its state.
                if (LoginInformation.getCurrentLoginData() != null) {
                    boolean canMemberInvite = LoginInformation.getCurrentLoginData().canMemberInvite();
                    if (!titleBar.isFilteredView() && !LoginInformation.getCurrentLoginData().isGuestUser() && canMemberInvite) {
                        btnInvite.setVisibility(View.VISIBLE);
                    } else {
                        btnInvite.setVisibility(View.GONE);
                    }
                }
		        // Passes the title bar's user id so the adapter can show that user's profile info,
		        // or none for a null id.
		        feedAdapter.showProfileInfo(titleBar.getUserId());
            }
        });

    }

	/**
	 * Drops the activity reference taken in onAttach.
	 */
	@Override
	public void onDetach() {
		parentActivity = null;
		super.onDetach();
	}

	public void bringViewToFront() {
		rootView.bringToFront();
	}

    /**
     * Entry point for real progress; passing -1 as the fake value marks it as real, so the
     * two-argument form copies it into uploadProgress.
     */
    public void setProgressBarProgress(int progress) {
	    if (progress<=0 && counterDefaultImage == 0) {
		    counterDefaultImage ++;
	    }
	    setProgressBarProgress(progress, -1);
    }

    /**
     * Detaches the pinned header and clears the pin list stored in its tag, so updatePinnedContent
     * finds nothing to redraw.
     */
    protected void removePinnedContentView(){
        if (pinnedContentContainer != null){
            feedListView.removeHeaderView(pinnedContentContainer);
            pinnedContentContainer.setTag(R.id.data ,null);
        }
    }

    /**
     * Builds the pinned header once and reuses it. On the first build the member map is created
     * and driven with onCreate and onResume by hand, because a MapView needs its host's lifecycle
     * calls forwarded to it. Returns at once without an activity or a pin list.
     */
    protected void drawPinnedContentView(final List<PinnedContent> pinnedContents, GroupDetail groupDetail) {
        if (getActivity() == null || pinnedContents == null) {
            return;
        }

        boolean reattachAdapter = false;

        UserManager userManager = getUserManager();

        if (pinnedContentContainer == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            pinnedContentContainer = inflater.inflate(R.layout.group_pinned_content_container,
                    feedListView, false);
            mapView_overlay = pinnedContentContainer.findViewById(R.id.mapView_overlay);

            memberLocationMapView = pinnedContentContainer.findViewById(R.id.mapView_group_member_feed);
            loadingIndicatorMap = pinnedContentContainer.findViewById(R.id.loading_indicator);
            memberLocationMapView.setVisibility(View.GONE);
            memberLocationMapView.onCreate(bundle);
            memberLocationMapView.onResume();


        }

        RelativeLayout morePins = pinnedContentContainer.findViewById(R.id.more_pins_container);
        LinearLayout pinnedContentNew = pinnedContentContainer.findViewById(R.id.pinned_content_container);
        View mapWithPin = pinnedContentContainer.findViewById(R.id.map_with_pin);
        mapView_overlay = pinnedContentContainer.findViewById(R.id.mapView_overlay);


        // The member map shows only for a group detail with a non-empty id and member locations
        // enabled; otherwise map, pin row and map layout are hidden.
        if(groupDetail != null && !TextUtils.isEmpty(groupDetail.getGroupId()) && groupDetail.getShowMemberLocation()) {
            if(mapWithPin.getVisibility() !=View.VISIBLE)
                mapWithPin.setVisibility(View.VISIBLE);
            if(memberLocationMapView.getVisibility() !=View.VISIBLE)
                memberLocationMapView.setVisibility(View.VISIBLE);

            memberLocationMapView.setEnabled(false);
        }
        else {
            mapWithPin.setVisibility(View.GONE);
            mapViewTopLayout.setVisibility(View.GONE);
            if(memberLocationMapView!=null) {
                memberLocationMapView.setVisibility(View.GONE);
            }

        }

        pinnedContentNew.removeAllViews();

        while (pinnedContentNew.getChildCount() > 1) {
            pinnedContentNew.removeViewAt(0);
        }

        // count is the number of pin rows actually built; a pin whose row comes back null uses no
        // slot.
        int count = 0;

        int totalPinsCount = pinnedContents.size();

        //  Handle empty pinned content case
        if(totalPinsCount==0) {
            pinnedContentNew.removeAllViews();
            if (morePins != null) {
                morePins.setVisibility(View.GONE);
            }
            if(groupDetail==null) {
                return;
            }
        }

        // Each pin gets its author from the user manager, falling back to the user stored in the
        // pin itself; with neither, the pin keeps its user as it was.
        for (PinnedContent pinnedContent : pinnedContents) {

            String userId = pinnedContent.getUserId();

            //Try getting the user object from UserManager
            User user = userManager.getUserFromId(userId);

            //If user->null, try getting user from the pinnedContent itself
            if(user==null)
            {
                user = pinnedContent.getUserFromId(userId);
            }

            //If user available, set it inside the pinnedContent
            if(user!=null)
            {
                pinnedContent.setUser(user);
            }

            // Below MAX_PINS_ALLOWED every pin is drawn; otherwise only two rows. Example: five
            // pins draw the first two and show the more-pins row; two pins draw both and hide it.
            if ((totalPinsCount < MAX_PINS_ALLOWED) || (count < 2)) {
                View pinnedContentView = buildPinnedContent(pinnedContent, pinnedContentNew);
                if (pinnedContentView != null) {
                    count++;
                    // Appends after the rows already added, so pins keep their list order.
                    pinnedContentNew.addView(pinnedContentView, pinnedContentNew.getChildCount());
                }
            }
        }

        // The more-pins row appears only when two rows were drawn from three or more pins, and
        // tapping it opens PinnedContentFragment with the full list.
        if ((totalPinsCount >= MAX_PINS_ALLOWED) && (count == 2)) {
            if (morePins != null) {
                morePins.setVisibility(View.VISIBLE);
                morePins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConvoMain.addAndShowFragmentInCurrentTab(PinnedContentFragment.create(getContext(), pinnedContents));
                    }
                });
            }
        } else {
            if (morePins != null) {
                morePins.setVisibility(View.GONE);
            }
        }

        // The header is added only when the list has none, so redraws reuse the attached
        // container. Below KitKat the adapter is detached around addHeaderView, because ListView
        // there accepts header views only before an adapter is set.
        if (feedListView != null) {
            if (feedListView.getHeaderViewsCount() == 0) {

                if (DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.KITKAT)) {
                    feedListView.setAdapter(null);
                    reattachAdapter = true;
                }

                feedListView.addHeaderView(pinnedContentContainer, null, false);

                if (reattachAdapter) {
                    feedListView.setAdapter(feedAdapter);
                }
            }
        }

        // Keeps the pins in the container tag so updatePinnedContent can redraw them when users or
        // groups change.
        pinnedContentContainer.setTag(R.id.data, pinnedContents);
    }

    /**
     * Redraws from the stored pins with no group detail, which hides the member map.
     */
    private void updatePinnedContent() {
        if (pinnedContentContainer != null) {
            Object pinnedContents = pinnedContentContainer.getTag(R.id.data);
            if (pinnedContents != null) {
                drawPinnedContentView((List) pinnedContents,null);
            }
        }
    }

    /**
     * Returns null when the factory has no instance.
     */
    private UserManager getUserManager() {
        UserManager userManager = null;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            userManager = instance.getUserManager();
        }
        return userManager;
    }

    /**
     * Creates one pin row from the adapter's view holder under the given parent; the caller adds
     * it to the layout.
     */
    private View buildPinnedContent(PinnedContent pinnedContent, LinearLayout parentView) {
        PinnedContentAdapter.ViewHolder viewHolder = PinnedContentAdapter.ViewHolder.create(getContext(), parentView);
        viewHolder.fillData(pinnedContent);
        return viewHolder.root;
    }

    /**
     * Asks the feed manager for a handler bound to this fragment as its listener; callers store
     * the result in feedHandler.
     */
    protected FeedHandler getFeedHandler(){
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        return feedManager.createFeedHandler(this);
    }

    public void setProgressBarProgress(int progress, int fake) {

	    // Once the cancel dialog has closed, resume the bar from the value saved while it was
	    // open.
	    if (!crossFileUploadBtnPressed && saveProgressState ) {
		    fakeProgress = savedProgress;
		    saveProgressState =false;
        }
        int f = fakeProgress;
        // A negative fake marks a real update; animation steps pass their own counter and leave
        // uploadProgress alone.
        if (fake < 0) {
            uploadProgress = progress;
        }
        boolean seekAnimator = false;
        // While real progress is ahead, the bar shows fakeProgress and a step is posted; once
        // caught up it shows the real value. Example: fake 0 and real 30 shows 0, then 1, 2 and so
        // on about 20 ms apart, and at 30 no further step is posted.
        if (uploadProgress > fakeProgress) {
            seekAnimator = true;
        } else {
            f = uploadProgress;
        }
        // A hidden bar means the strip was in post or failure mode, so it is switched to the
        // completed upload layout; below 10 percent the cross button is shown.
        if( progressBarContainer.getVisibility() == View.GONE){
            fileUploadUI (true, false);
        }else{
            fileUploadImageBox.setVisibility(View.VISIBLE);
            if (progress < 10) {
                crossFileUploadBtn.setVisibility(View.VISIBLE);
            }
        }
	    // While the dialog is open the bar is frozen and the first value seen is saved, later
	    // values ignored.
	    if (!crossFileUploadBtnPressed ) {
		    progressBar.setProgress(f);
		    if (seekAnimator) {
			    handler.postDelayed(
					    new Runnable() {
						    public void run() {
							    fakeProgress ++;
							    setProgressBarProgress(uploadProgress, fakeProgress);
						    }
					    },20);
            }
	    } else {
            if ( !saveProgressState ) {
                savedProgress = f;
            }
		    saveProgressState = true;
	    }
        // Any progress call marks the strip as a file upload.
        isFile = true;
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		bundle = savedInstanceState;
	}

	/**
	 * Keeps the soft keyboard hidden while the feed is shown and re-applies the bottom bar state.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() != null && getActivity().getWindow() != null) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		resetFeedBottomBarState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must exist before refresh(), which asks it to refresh only when it holds no
        // items.
        feedHandler = getFeedHandler();
		refresh();
		// Session callbacks refresh the feed on each login success; onDestroy unregisters the
		// first of them.
		ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().registerCallbacks(appSessionManagerCallback);
        ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().registerSessionCallback(this);
		context = this;
        emailIntegrationManager = EmailIntegrationManager.getInstance(getActivity(),this);
        fragContainer = getActivity().findViewById(R.id.llFragmentContainer);
        uploadProgress=0;
        counterDefaultImage =0;
        // A recreated fragment gets its saved position and bundle back here.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            bundle = savedInstanceState;
        }
        pollManager = new PollManager(getContext(),this);
		// True only for a fresh feed view; loginPerformed uses it to show the reel once.
		isStart = isFeedView() && savedInstanceState == null;
        feedItemOptionActionListener = new FeedItemOptionActionListenerImpl();
        subscriptionDAO = ConvoInstanceFactory.getInstance(getActivity()).getSubscriptionDAO();
        hashTagManager = new SHashTagManager(getActivity(),this,this,this);
        // Requests the hashtag subscription settings, which onReadManageSubSuccess writes to the
        // local table, when preferences flag an update or the table is empty.
        boolean isUpdated = SubscriptionPrefrences.isUpdated(getContext());
        if(isUpdated || subscriptionDAO.readAll().size() == 0  ){
            hashTagManager.ReadManageSubscriptionSettings();
        }
		rootView = inflater.inflate(R.layout.activity_convo_main, container, false);

        mainTopBarPlaceHolder = rootView.findViewById(R.id.main_top_bar_place_holder);
	    mainTopBarTransparentPlaceHolder = rootView.findViewById(R.id.main_top_bar_transparent_place_holder);
	    mapViewTopLayout = rootView.findViewById(R.id.map_view_layout);
	    actionBarBottomLine = rootView.findViewById(R.id._action_bar_bottom_line_chats);

		bottomReelContainer = rootView.findViewById(R.id.bottom_reel_container);
		reelTopBorder = rootView.findViewById(R.id.bottom_reel_border);
        accountNotificationsIndicator = rootView.findViewById(R.id.accounts_notifications_indicator);
        accountNotificationsIndicator.setBackground(ThemeUtil.getNotificationIcon(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chats_list_unread_bg)));
        feedLoadingSpinner = rootView.findViewById(R.id.feed_loading_indicator);
        mainTopBarPlaceHolder.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

		appBarLayout = rootView.findViewById(R.id.app_bar_layout);

        feed_top_bars_container = rootView.findViewById(R.id.feed_top_bars_container) ;
        swipeViewNative = rootView.findViewById(R.id.swipeList);
        swipeViewNative.setEnabled(true);
	    swipeViewNative.setColorSchemeColors(ThemeUtil.getThemeColor(getActivity()));
        // A pull sends an analytics event and polls the feed; feedItemsUpdated stops the spinner
        // when the delta arrives.
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MixPanelEventSender.sendPullRefreshOnNewsFeedEvent();

                if (feedHandler != null) {
                	feedHandler.pollFeed();
                }

                //  Don't let the swipe refresh stay alive beyond 20 seconds
                swipeViewNative.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeViewNative.setRefreshing(false);
                    }
                }, 20000);
            }

        };
        swipeViewNative.setOnRefreshListener(swipeRefreshListener);
        // Text-search results cannot be refreshed by pulling.
        if (isTextFilteredSearched()) {
            swipeViewNative.setEnabled(false);
        }

        // The new-posts button starts hidden; feedItemsUpdated shows it when new notes by others
        // arrive below a scrolled list.
        newPostsScroll = rootView.findViewById(R.id.new_post_scroll_button);
        newPostsScroll.setOnClickListener(newPostsScrollOnClickListener);
        newPostsScroll.setVisibility(View.GONE);

        ImageView postScrollArrow = rootView.findViewById(R.id.new_post_scroll_button_arrow);
        postScrollArrow.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.new_post_arrow)));
        TextView newPostTitle = rootView.findViewById(R.id.title_new_posts);
        newPostTitle.setTextColor(ThemeUtil.getTextColor(getActivity()));
        // Replaces the default end offset with the dimension before computing the locations.
        SWIPE_PROGRESS_ENDING_LOCATION = getResources().getDimensionPixelOffset(R.dimen.progress_circle_bottom);

        setSwipeProgressLocations();
        // Refresh stays off until login; loginPerformed and showTopHeaderBar turn it on again.
        enableSwipeToRefreshOnFeed(false);
        updatedFeedItems = new HashSet<FeedItem>();
        feedItemsInCounter = new HashSet<String>();

		btnSettingsPanel = rootView.findViewById(R.id.settings_panel_btn);
		btnNewPost = rootView.findViewById(R.id.new_post_btn);
        addSearchBtn = rootView.findViewById(R.id.add_search);
        subscriptionBtn = rootView.findViewById(R.id.subscription_btn);
        btnInvite = rootView.findViewById(R.id.invite_btn);
        filterTopBackBtn = rootView.findViewById(R.id.filter_top_back);
        groupSettingsBtn = rootView.findViewById(R.id.group_settings_btn);
        connectivityStatusStrip = rootView.findViewById(R.id.feed_connectivity_status);
        connectivityStatusStrip.setStyleNotConnectedToInternet(false);
        nonPaymentTv = rootView.findViewById(R.id.non_payment_tv);

        filterTopBackBtn.setOnClickListener(filterTopBackBtnClickListener);
        groupSettingsBtn.setOnClickListener(groupSettingsBtnClickListener);
        addSearchBtn.setOnClickListener(addSearchClickListener);
        subscriptionBtn.setOnClickListener(subOrUnsubClickListener);
		progressBarContainer = rootView.findViewById(R.id.progress_bar_container);
		feedViewTopBar = rootView.findViewById(R.id.feed_view_main_top_bar);
        actionBar = rootView.findViewById(R.id.chat_action_bar);

        feedListView = rootView.findViewById(R.id.feed_list_view);
        feedListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Footers are inflated once and reused; updateFooterViews attaches and detaches them.
        loadingFooter = inflater.inflate(R.layout.feed_item_bottom_loadng, null, false);
        terminatingFooter = inflater.inflate(R.layout.feed_item_bottom_terminator, null, false);
		// The adapter is built with the activity from onAttach and the saved bundle, and shares
		// the feed handler.
		feedAdapter = new FeedAdapter(parentActivity, feedItemOptionActionListener, bundle, this);
        feedAdapter.setFeedHandler(feedHandler);
        feedAdapter.setConvoLinkMethod(new ConvoLinkMethod(getContext(), new ConvoLinkMovementMethodListenerImpl()));

        feedListView.setAdapter(feedAdapter);

        // call back code for feed list view scroll so that we can load more items
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			// Set false during a fling so rows passing quickly are not flagged; any other scroll
			// state sets it true again.
			boolean shouldEvaluateVisible = true;
			// Last range seen, so rows are flagged only when the visible range changes.
			int previousFirstVisiblePosition = -1;
			int previousLastVisiblePosition = -1;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// A fling or a touch scroll collapses the bottom reel; a touch scroll also closes
				// the sort-order menu.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
						shouldEvaluateVisible = false;
						collapseReel(true);
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
						shouldEvaluateVisible = true;
					}
					break;
					default:
						shouldEvaluateVisible = true;
				}
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    collapseReel(true);
                    feed_toggle_container.setVisibility(View.GONE);
                    istoogleVisible =false;
                }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Lets a subclass react first through its own onScroll hook.
                ConvoWebViewFragment.this.onScroll(view,firstVisibleItem, visibleItemCount, totalItemCount);
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// Runs only outside a fling and only when the visible range changed.
				// lastVisibleItem is one past the last visible row. Example: first 4 with 3
				// visible shows rows 4 to 6, gives lastVisibleItem 7, and flags positions 3 and 7.
				if (shouldEvaluateVisible && (firstVisibleItem != previousFirstVisiblePosition || lastVisibleItem != previousLastVisiblePosition)) {
					boolean updateList = false;

					// Try to handle the item before the visible range
					if (firstVisibleItem > 0) {
						updateList |= feedAdapter.setItemAsHidden(firstVisibleItem - 1);
					}

					// Try to handle the item after the visible range, but don't go beyond the list boundaries
					if (lastVisibleItem < feedAdapter.getFeedItemsCount()) {
						updateList |= feedAdapter.setItemAsHidden(lastVisibleItem);
					}

					// Do not notify adapter's items' modification unless we have actually modified something
					if (updateList) {
						feedAdapter.notifyDataSetChanged();
					}
				}
				previousFirstVisiblePosition = firstVisibleItem;
				previousLastVisiblePosition = lastVisibleItem;
                // Paging and the top-of-list reset need the handler, which is null after logout.
                if (feedHandler != null) {
                    // Reaching the first row after updates arrived consumes them: hides the
                    // new-posts button and clears the blue indicators of updated items.
                    if (firstVisibleItem == 0 && hasFeedUpdates) {
                        hasFeedUpdates = false;
                        showNewPostButton = false;
                        showHideNewPostsScroll(false);
                        if(!updatedFeedItems.isEmpty()) {
                            for (Iterator<FeedItem> iterator = updatedFeedItems.iterator(); iterator.hasNext(); ) {
                                FeedItem feedItem = iterator.next();
                                feedItem.getDisplayProperties().setShowBlueCommentIndicator(false);
                            }
                            updatedFeedItems.clear();
                        }
                        // In latest-activity order the adapter keeps its own list. That list is
                        // reloaded from the handler now that the reader is at the top, after the
                        // list's layout pass (which calls this and ignores layout requests).
                        if ( FeedTogglePrefrence.getPostFilter(getActivity()).equalsIgnoreCase("latestActivity") ) {
                            view.post(() -> {
                                feedAdapter.setFeedItems(feedHandler.getFeedItems());
                                feedAdapter.notifyDataSetChanged();
                            });
                        }
                    } else {
                        // Asks for the next page only when more items exist, no fetch is running
                        // and the last visible row is the last row, so one page is requested at a
                        // time.
                        if ( feedHandler.canLoadMoreFeedItems() && !feedHandler.isFetchCallInProgress() ) {
                            if (totalItemCount > 0 && (lastVisibleItem == totalItemCount)) {
                                feedHandler.loadMoreItems();
                            }
                        }
                    }
                }
                // Subclass hooks: at the very top of the list hideView, otherwise from the second
                // row on showAddress.
                if(listIsAtTop()) {
                    hideView();
                }else if(firstVisibleItem>=1) {
                    showAddress();
                }
            }
		};
        feedListView.setOnScrollListener(onScrollListener);
		// The strip starts hidden; upload callbacks show it.
		uploadFileContainer = rootView.findViewById(R.id.upload_file_container);
		showHideProgressBarContainer(false);
		// Swallows taps on the top bar and the upload strip so they do not reach the list below.
		View.OnClickListener ignoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		};
		feedViewTopBar.setOnClickListener(ignoreClickListener);
		uploadFileContainer.setOnClickListener(ignoreClickListener);

        postUploadText = rootView.findViewById(R.id.post_upload_text);
        postUploadText.setText("Publishing");
        // A new view starts in text-post mode.
        isFile =false;
        // new logo header 
        titleLogo = rootView.findViewById(R.id.title_logo_news_feed);
        feed_toggle_container = rootView.findViewById(R.id.feed_toggle_container);
        logoContainer = rootView.findViewById(R.id.logo_container);
        feed_logo_toggle_down = rootView.findViewById(R.id.feed_logo_toggle_down);
        titleTextView =  rootView.findViewById(R.id.title_text_news_feed);
        feedtoggleBtn = rootView.findViewById(R.id.feedtoggle);
	    checkiv_act = rootView.findViewById(R.id.checkiv_act);
        checkiv_post  = rootView.findViewById(R.id.checkiv_post);
	    checkiv_act.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
        activityToggleBtn = rootView.findViewById(R.id.acttoggle);
        titleTextView = rootView.findViewById(R.id.title_text_news_feed);
        titleTextView.setTypeface(FontsUtil.openSansReg);
        statusUploadLoadingSpinner = rootView.findViewById(R.id.status_upload_loading_spinner);
        retryFileUploadBtn = rootView.findViewById(R.id.file_upload_retry_btn);
        crossFileUploadBtn = rootView.findViewById(R.id.file_upload_cross_btn);
        fileUploadImageBox = rootView.findViewById(R.id.file_upload_image_box);
        progressBar = rootView.findViewById(R.id.FileUploadProgressBar);
        // Tints the upload bar with the theme color.
        progressBar.getProgressDrawable().setColorFilter(ThemeUtil.getThemeColor(getActivity()), PorterDuff.Mode.SRC_IN);

        btnSettingsPanel.setOnClickListener(settingsPanelOnClickListener);
        btnNewPost.setOnClickListener(newPostOnClickListener);
        btnInvite.setOnClickListener(inviteOnClickListener);
        crossFileUploadBtn.setOnClickListener(cancelUploadFile);
        retryFileUploadBtn.setOnClickListener(retryUploadFile);
        updateHeader();
        // The stored sort order becomes FeedHandler's static posDisplayOption, and the check marks
        // show the active order: latestPost, or latest activity for any other value.
        String postFilter = FeedTogglePrefrence.getPostFilter(getActivity());
        FeedHandler.posDisplayOption = postFilter;
        if (FeedHandler.posDisplayOption.equalsIgnoreCase("latestPost")) {
            checkiv_post.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
            checkiv_act.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
        } else {
            checkiv_act.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
            checkiv_post.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
        }

        // Choosing latest posts saves the order, asks the handler for the toggled feed, closes the
        // menu, empties the list and flags reloadFeed so the next resume fetches again.
        feedtoggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkiv_post.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
                checkiv_act.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
                FeedTogglePrefrence.setPostFilter(getActivity(),"latestPost");
                feedHandler.fetchToggledFeed(FeedTogglePrefrence.getPostFilter(getActivity()));
                reloadFeed = true;
                feed_toggle_container.setVisibility(View.GONE);
                istoogleVisible =false;
                clearFeed();
                // Recomputes the footers for the now-empty list.
                updateCanLoadMoreItems();
                // The cache reload runs only when offline and the stored order is the one just
                // chosen.
                if(!isConnectionAvailable() && FeedTogglePrefrence.getPostFilter(getActivity()).equalsIgnoreCase("latestPost")){
                    ConvoInstanceFactory.getInstance().getFeedManager().loadedFromCache = false;
                    ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().loadFeedsFromCache();
                }
            }
        });
        // Same steps as the latest-posts toggle, for the latest-activity order.
        activityToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkiv_act.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
                checkiv_post.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
                FeedTogglePrefrence.setPostFilter(getActivity(),"latestActivity");
                feedHandler.fetchToggledFeed(FeedTogglePrefrence.getPostFilter(getActivity()));
                reloadFeed = true;
                feed_toggle_container.setVisibility(View.GONE);
                istoogleVisible =false;
                clearFeed();
                updateCanLoadMoreItems();
                if(!isConnectionAvailable() && FeedTogglePrefrence.getPostFilter(getActivity()).equalsIgnoreCase("latestActivity")){
                    ConvoInstanceFactory.getInstance().getFeedManager().loadedFromCache = false;
                    ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().loadFeedsFromCache();
                }

            }
        });
        progressBarContainer.setVisibility(View.GONE);
        if (isFeedView()) {
			fileUploadEndedSuccessfully();
			notePostEndedSuccessfully(null);
        }
        // Manager listeners are created here but registered only in createAndRegisterListeners,
        // which loginPerformed calls.
        userMangerCallback = new UserMangerCallbackImpl();
        groupMangerCallback = new GroupMangerListenerImpl();
        feedManagerListener = new FeedManagerListenerImpl();
        applyStyles();
        uiInitialized = true;
        initializeHeaderBars(rootView);
	    resetFeedHeaderBarState();
        // Invited or imported user filters cannot be refreshed by pulling.
        if (feedAdapter.isInvitedOrImportedUserFilter()) {
            enableSwipeToRefreshOnFeed(false);
        }
        //bring up the cached feed items while fetching the new ones happens
        ConvoInstanceFactory.getInstance().getFeedManager().loadedFromCache = false;
        ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().loadFeedsFromCache();
        return rootView;
    }

    /**
     * When login data allows the network name as logo, the logo and arrow are hidden and the
     * account name becomes the title. With the feed toggle enabled, the title gets a down arrow
     * and both logo and title open the sort menu; the setting is checked again at each tap.
     */
    private void updateHeader() {
        if(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().can_show_network_name_as_logo()) {
            if (titleLogo != null) {
                titleLogo.setVisibility(View.GONE);
            }
            if (feed_logo_toggle_down != null) {
                feed_logo_toggle_down.setVisibility(View.GONE);
            }
            UserAccount account = LoginInformation.getCurrentLoginData().getCurrentAccount();
            if (titleTextView != null) {
                titleTextView.setText(account.getAccountName());
                titleTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if(feed_logo_toggle_down != null) {
                feed_logo_toggle_down.setVisibility(View.VISIBLE);
            }
        }



        if(LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_feed_toggle_enabled()) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_arrow_down, 0);
            logoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginInformation.getCurrentLoginData().getNetwork_settings().is_feed_toggle_enabled()) {
                        showToggleOption();
                    }
                }
            });
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginInformation.getCurrentLoginData().getNetwork_settings().is_feed_toggle_enabled()) {
                        showToggleOption();
                    }
                }
            });
        } else {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            feed_logo_toggle_down.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the sort menu only while online, and hides the connectivity strip in either
     * case.
     */
    public void showToggleOption(){
	 if (isConnectionAvailable()) {
         if (istoogleVisible) {
             istoogleVisible = false;
             feed_toggle_container.setVisibility(View.GONE);
         } else {
             istoogleVisible = true;
             feed_toggle_container.setVisibility(View.VISIBLE);
         }
         connectivityStatusStrip.setVisibility(View.GONE);
     }
    }

    /**
     * Packs the chat id from the first hierarchy entry, chat type, sequence range, search word and
     * addressee list into a map for startChatWithSearch. Message id and sequence number are added
     * only for a text search; nothing opens without a FeedActionListener.
     */
    public void openSearchedChat(FeedItem fitem){
        HashMap<String, Object> data = new HashMap<>();
        FeedItemData  itemData = fitem.getData();

        boolean isTextSearch = feedHandler.isTextSearch();

        data.put("chatId",fitem.getHierarchy().get(0).getUid());
        data.put("isTextSearch", isTextSearch);
        data.put("chatType", itemData.getChatType());
        data.put("fromSequenceNumber", itemData.getFromSequenceNumber());
        data.put("toSequenceNumber", itemData.getToSequenceNumber());
        if (isTextSearch) {
            data.put("messageId", itemData.getMessageId());
            data.put("messageSeqNum", itemData.getSequenceNo());
        }
        data.put("textWord", feedHandler.getSearchString());
        List<String> userList = new ArrayList<>(fitem.getSharingInfo().size());
        for (SharingInfo sharingInfo : fitem.getSharingInfo()) {
            userList.add(sharingInfo.getPublishedTo());
        }
        data.put("users", userList);

        if (feedActionListener != null) {
            feedActionListener.startChatWithSearch(data);
        }
    }

	/**
	 * Keeps the activity for manager lookups; onDetach clears it.
	 */
	@Override
	public void onAttach(Activity activity) {
		parentActivity = activity;
		super.onAttach(activity);
	}

    /**
     * Pull-to-refresh progress is allowed only while the action bar is visible.
     */
    protected boolean shouldSwipeProgressBeEnabled(){
        return  actionBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds the upload strip's height when it is visible, else returns 0.
     */
    protected int getBarHeights() {
		int dim = 0;
		dim += isProgressBarContainerVisible() ? getResources().getDimensionPixelOffset(R.dimen.progress_bar_container_height) : 0;
		return dim;
	}

	protected void setSwipeProgressLocations() {
        getBarHeights();
	}

	/**
	 * Refreshes header and banner. On logout it shows the spinner and remembers why; on login it
	 * hides only a spinner that a logout showed.
	 */
	public void onLoginStatusChanged(boolean isLoggedIn) {
		updateHeader();
		updateNonPaymentBanner();
        if (!isLoggedIn) {
        	loadingSpinnerOnBadAuth = true;
        	showFeedLoading(true);
        } else {
        	if (loadingSpinnerOnBadAuth) {
        		loadingSpinnerOnBadAuth = false;
        		showFeedLoading(false);
	        }
        }
	}

	/** The banner of the network signed in, on each resume and each sign-in (a network switch). */
	private void updateNonPaymentBanner() {
	    // Hidden unless the network settings enable the banner; a null setting counts as off.
	    nonPaymentTv.setVisibility(View.GONE);
	    if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsBannerEnabled() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsBannerEnabled()) {
		    nonPaymentTv.setVisibility(View.VISIBLE);
		    nonPaymentTv.setText(LoginInformation.getCurrentLoginData().network_settings.getBanner_text());
	    }
	}

	/**
	 * Refreshes the feed on each login success reported by the session manager; feedHandler must
	 * exist by then.
	 */
	private AppSessionManagerCallback appSessionManagerCallback = new AbstractAppSessionManagerCallback() {
		@Override
		public void onLoginSuccess(LoginResponse data) {
			super.onLoginSuccess(data);
            feedHandler.refreshFeed();
		}
	};

    /**
     * A handler is rebuilt only when there is none or it holds no items, so a login keeps a loaded
     * feed. Then the handler learns whether the view is hidden, listeners are registered, refresh
     * is enabled and the invite button follows the user's rights.
     */
    public void loginPerformed() {
		AppSessionManager manager = ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager();
        if(feedHandler == null || feedHandler.getFeedItems().size() == 0) {
            feedHandler = getFeedHandler();
            feedHandler.refreshFeed();
            maybeClearAggregatedFeedNotification();
            feedAdapter.setFeedHandler(feedHandler);
        }
        feedHandler.viewStateChanged(!isVisible());
        createAndRegisterListeners();
        enableSwipeToRefreshOnFeed(true);

		if (!LoginInformation.getCurrentLoginData().isGuestUser() && LoginInformation.getCurrentLoginData().canMemberInvite()) {
			btnInvite.setVisibility(View.VISIBLE);
		} else {
			btnInvite.setVisibility(View.GONE);
		}

		// Shows the bottom reel once per fresh view, skipped while the login count is 1.
		if (isStart && manager.getLoginCount() > 1) {
            isStart = false;
			handleReel();
		}
        if (feedAdapter != null) {
		    feedAdapter.loggedIn();
        }
	}

	/**
	 * Runs only on the feed view when the app was not opened from an intent. The adapter learns
	 * the reel state first, then FeedBottomReelHandler reports images or a link; the link reel is
	 * posted to the root view so it runs on the UI thread.
	 */
	private void handleReel() {
		if (isFeedView() && !ConvoMain.isFromIntent()) {
			if (feedAdapter != null) {
				feedAdapter.setReelData(true, false);
                updateFeedItemsForNoteSnippetTooltip();
			}
			FeedBottomReelHandler.handle(parentActivity, new FeedBottomReelHandler.ReelListener() {
				@Override
				public void handleImages(List<ImageView> images, List<ImageView> collapsedImages, boolean showTooltip, boolean show) {
                    if (show) {
                        showPhotosReel(images, collapsedImages, showTooltip);
                    }
					if (feedAdapter != null) {
					    feedAdapter.setReelData(false, show);
                        updateFeedItemsForNoteSnippetTooltip();
                    }
				}

				@Override
                public void handleLink(final String link, final boolean show) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            showLinkReel(link, show);
                            if (feedAdapter != null) {
                                feedAdapter.setReelData(false, true);
                                updateFeedItemsForNoteSnippetTooltip();
                            }
                        }
                    });
                }
            }, ConvoMain.getCurrentFragment() == ConvoWebViewFragment.class, bottomReelContainer != null && bottomReelContainer.getChildCount() > 0);
        }
	}


    /**
     * Tears down in order: adapter state, pinned header (dropped so the next login builds a new
     * one), listeners, footers, refresh, then the handler is destroyed and nulled so
     * loginPerformed makes a new one. The spinner stays up until the next delta.
     */
    public void logoutPerformed() {
        if (feedAdapter != null) {
            feedAdapter.loggedOut();
        }
        // Clear pinned posts when the user logs out
        removePinnedContentView();
        pinnedContentContainer = null;
        unregisterListeners();
        updateFooterViews(false, false);
        enableSwipeToRefreshOnFeed(false);
        feedAdapter.notifyDataSetChanged();
        feedAdapter.destroy(true);
        if (feedHandler != null) {
            feedHandler.destroy();
            feedHandler = null;
        }
        showFeedLoading (true);
        showNewPostButton = false;
        showHideNewPostsScroll(false);
    }

    /**
     * Each reel image carries its Uri under the R.id.uri tag; a tap closes the reel and opens a
     * new post with that image when the Uri is set.
     */
    private View.OnClickListener imageReelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Uri uri = (Uri) v.getTag(R.id.uri);
			MixPanelEventSender.sendEvent("Image Attached From Source: Camera Banner");
			showReel(false);
            if (uri != null) {
                ConvoMain.openNewPostWithUri(uri);
            }
		}
	};
	
	private void openInviteView() {
		ConvoMain.context.openInviteView();
	}

    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTextView);
    }

    public boolean isWebViewBottomBarState() {
        return webViewBottomBarState;
    }

    public void setWebViewBottomBarState(boolean webViewBottomBarState) {
        this.webViewBottomBarState = webViewBottomBarState;
        resetFeedBottomBarState();
    }

    public boolean isWebViewHeaderBarState() {
		return webViewHeaderBarState;
	}

	public void setWebViewHeaderBarState(boolean webViewHeaderBarState) {
		this.webViewHeaderBarState = webViewHeaderBarState;
		resetFeedHeaderBarState();
	}

    public void focusFeed() {

    }

	public static void shareBtnPressed() {}

    protected String getStartingURL() {
        return "file:///android_asset/www/index.html";
    }

    /**
     * When the bar should show, ConvoMain.isBottomBarVisible is cleared first, then
     * showHideBottomBar applies the requested state.
     */
    public void resetFeedBottomBarState() {
    	if (webViewBottomBarState) {
			ConvoMain.isBottomBarVisible = false;
		}
		ConvoMain.showHideBottomBar(webViewBottomBarState, 0);
    }

    public void resetFeedHeaderBarState() {
		if (webViewHeaderBarState) {
			showTopHeaderBar();
		} else {
			hideTopHeaderBer();
		}
	}

	/**
	 * Switches the connectivity strip's style; its visibility is set by updateConnectivityStatus.
	 */
	@Override
	public void connectionStatusChanged(NetworkConnectivityManager manager, boolean connectionStatus) {
		super.connectionStatusChanged(manager, connectionStatus);
		if (connectionStatus) {
			connectivityStatusStrip.setStyleConnected();
		} else {
			connectivityStatusStrip.setStyleNotConnectedToInternet();
		}
    }

	@Override
	public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speedTime) {
		connectivityStatusStrip.onConnectionQualityChanged(connectionQuality, speedTime);
	}

    public void showHideNewPostsScroll(boolean show) {
        if(show) {
            newPostsScroll.setVisibility(View.VISIBLE);
        } else {
            newPostsScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the spinner only on the main looper; a call from another thread does nothing.
     */
    protected void showFeedLoading(final boolean show) {
        if (UIUtils.isMainLooper()) {
            feedLoadingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Far down the list, it first jumps closer, then smooth-scrolls to 0. Example: rows 40 to 45
     * visible give a span of 5; 40 is above 5, so it jumps to row 5 first. At the top it triggers
     * a refresh instead.
     */
    public void scrollFeedToTop() {
        if (feedListView.canScrollVertically(-1)) {
            if (feedListView.getFirstVisiblePosition() > (feedListView.getLastVisiblePosition() - feedListView.getFirstVisiblePosition())) {
                feedListView.setSelection((feedListView.getLastVisiblePosition() - feedListView.getFirstVisiblePosition()));
            }
            appBarLayout.setExpanded(true, true);
            feedListView.smoothScrollToPosition(0);
        } else {
            swipeViewNative.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshListener.onRefresh();
                    swipeViewNative.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Refreshes only an empty handler, so a loaded feed is kept.
     */
    public void refresh() {
        if (feedHandler != null && feedHandler.getFeedItems().size() == 0) {
            feedHandler.refresh();
        }
    }

    /**
     * Compares positions only, so a partly scrolled first row still counts as top; listIsAtTop
     * checks the pixel offset.
     */
    private boolean isFeedAtTop(){
    	return feedListView.getFirstVisiblePosition() == 0;
    }

    /**
     * Clears postingItemId when an item with that resource id appears in the list.
     */
    private void checkForPostingItemId(List<FeedItem> feedItems) {
        if (postingItemId != null) {
            for (FeedItem feedItem : feedItems) {
                if (feedItem.getResourceId().equals(postingItemId)) {
                    postingItemId = null;
                    notePostEndedSuccessfully(null);
                    break;
                }
            }
        }
    }

    @Override
    public void feedItemsUpdated(FeedHandler.FeedDeltaChange feedDeltaChange, boolean callOnSwipe) {

       // Deltas can arrive after the fragment is detached; they are dropped then.
       if(!isAdded()) {
           return;
       }

        swipeViewNative.setRefreshing(false);
        showFeedLoading(false);
        feedAdapter.hideNoSearchMsg(false);

        // The filtered subclass skips pinned content.
        if (feedDeltaChange.hasPinnedContents() && !(this instanceof ConvoFilteredWebViewFragment)) {
            drawPinnedContentView(feedDeltaChange.getPinnedContents(),null);
        }

        if (feedDeltaChange.hasDeletedItems()) {
            feedAdapter.removeFeedItems(feedDeltaChange.getDeletedItems());
        }

        if (feedDeltaChange.hasAnyItem()) {
        	hasFeedUpdates = true;
        }
        // userId stays empty without a current user, so every item then counts as by someone else.
        String feedFilter = FeedTogglePrefrence.getPostFilter(ConvoMain.context  );
        User user = ConvoInstanceFactory.getInstance(parentActivity).getUserManager().getThisUser();
        String userId  = "";
        if(user != null) {
            userId = user.getUserId();
        }



        if (feedDeltaChange.hasNewItems()) {
            if (callOnSwipe) {
                // For swipe deltas with the reader scrolled down, the new-posts button shows if
                // any new item is a new note by someone else; the loop stops at the first match,
                // and with none it ends off.
                if (feedAdapter.getFeedItemsCount() > 0 && !isFeedAtTop()) {
                    for (FeedItem feedItem : feedDeltaChange.getNewItems()) {
                        boolean isNewNote = false;
                        if (feedItem.isNewNote() && !feedItem.getCreatedBy().equals(userId)) {
                            isNewNote = true;
                        }
                        showNewPostButton = isNewNote;
                        if (isNewNote) break;
                    }
                }
            } else if (!feedFilter.equalsIgnoreCase("latestPost")){
	            // Outside a swipe and in any order but latest posts, new items are appended only
	            // if older than what is shown.
	            List<FeedItem> newItems = getFeedItemsToAppend(feedDeltaChange.getNewItems());
	            if (newItems.size() > 0) {
		            feedAdapter.appendFeedItems(newItems);
	            }
            }
        }

        // In latest-post order an empty adapter is seeded from the handler's full list.
        if( feedFilter.equalsIgnoreCase("latestPost") && feedAdapter.getFeedItems().size()<=0){
            feedAdapter.setFeedItems(feedHandler.getFeedItems());
        }

        // The adapter list is replaced in latest-post order on a swipe delta, or in any other
        // order while the reader is at the top.
        if (feedHandler != null) {
            if( feedFilter.equalsIgnoreCase("latestPost") && callOnSwipe ) {
                feedAdapter.setFeedItems(feedHandler.getFeedItems(), feedDeltaChange.getUpdatedItems(), feedDeltaChange.getNewItems());
            }else if ( !feedFilter.equalsIgnoreCase("latestPost") && isFeedAtTop()) {
                feedAdapter.setFeedItems(feedHandler.getFeedItems(), feedDeltaChange.getUpdatedItems(), feedDeltaChange.getNewItems());
            }
        }
        // An updated item gets the blue indicator when its last action added or updated a comment
        // by someone other than this user; the author is updatedBy, or fromUser when that is null.
        // The item is kept so the indicator clears at the top.
        if (feedDeltaChange.hasUpdatedItems()) {
            for (FeedItem feedItem : feedDeltaChange.getUpdatedItems()) {
                FeedItem checkFeed = feedHandler.getFeedItem(feedItem.getResourceId());
                if (checkFeed != null && checkFeed.isLastActionCommentAddOrUpdate()) {
                    updatedFeedItems.add(checkFeed);
                    String lastCommentBy = checkFeed.getLatestComment().getUpdatedBy() == null ? checkFeed.getLatestComment().getFromUser() : checkFeed.getLatestComment().getUpdatedBy();
                    checkFeed.getDisplayProperties().setShowBlueCommentIndicator(!lastCommentBy.equals(userId));
                } else if (checkFeed != null) {
                    checkFeed.getDisplayProperties().setShowBlueCommentIndicator(false);
                }
            }
        }
        updateCanLoadMoreItems();
        feedAdapter.notifyDataSetChanged();
        showHideNewPostsScroll(showNewPostButton);

        // Unread counting covers only swipe deltas: while another view is current (index not 0)
        // the count grows by others' activity, otherwise it resets.
        if (callOnSwipe) {
            if (ConvoMain.currentViewIndex != 0) {
                //  Get the delta of unread items
                if (feedAdapter.getFeedItemsCount() > 0 && (feedDeltaChange.hasNewItems() || feedDeltaChange.hasUpdatedItems())) {
                    if (feedManagerListenerMain != null) {
                        int itemCounts = 0;
                        if (feedDeltaChange.hasNewItems()) {
                            itemCounts += getOthersActivityCount(feedDeltaChange.getNewItems(), userId);
                        }
                        if (feedDeltaChange.hasUpdatedItems()) {
                            itemCounts += getOthersActivityCount(feedDeltaChange.getUpdatedItems(), userId);
                        }
                        unreadFeedCount += itemCounts;
                        feedManagerListenerMain.onUnreadFeedCountUpdate(unreadFeedCount);
                    }
                }
            } else {
                unreadFeedCount = 0;
                resetFeedCounter();
            }
        }

        if (feedDeltaChange.hasNewItems()) {
            checkForPostingItemId(feedDeltaChange.getNewItems());
        }

        // Checks new items, or the updated ones when there are no new items.
        if (feedDeltaChange.hasNewItems()) {
            checkForPostingItemId(feedDeltaChange.getNewItems());
        } else if (feedDeltaChange.hasUpdatedItems()) {
            checkForPostingItemId(feedDeltaChange.getUpdatedItems());
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Counts items whose last action is by someone else and not yet counted, recording each id.
     * Example: an update to item A by another user counts 1; a later update to A counts 0 until
     * resetFeedCounter.
     */
    private int getOthersActivityCount(List<FeedItem> items, String userId) {
        int counts = 0;
        for (FeedItem feedItem : items) {
            if (feedItem.getLastActionBy() != null && !feedItem.getLastActionBy().equals(userId) && !feedItemsInCounter.contains(feedItem.getResourceId())) {
                counts++;
                feedItemsInCounter.add(feedItem.getResourceId());
            }
        }

        return counts;
    }

    // Keeps only the items that are older than the oldest item already shown
	private List<FeedItem> getFeedItemsToAppend(List<FeedItem> feedItems) {
        List<FeedItem> newFeeds =feedItems;
        User user = ConvoInstanceFactory.getInstance(parentActivity).getUserManager().getThisUser();
        String userId  = "";
        if(user != null) {
            userId = user.getUserId();
        }

		FeedItem oldestFeedItemFromAdapter = feedAdapter.getOldestFeedItem();
    	List<FeedItem> newItems = new ArrayList<>();
    	long timestampOfOldestFromAdapter;
	    for (FeedItem item : newFeeds) {
		    // Example: with the oldest shown item at timestamp 1000, an item at 1200 or with the
		    // same id is skipped and flags updates, while one at 900 is kept.
		    if (oldestFeedItemFromAdapter != null) {
			    timestampOfOldestFromAdapter = oldestFeedItemFromAdapter.getTimestamp();
			    if (item.getTimestamp() > timestampOfOldestFromAdapter || item.getResourceId().equals(oldestFeedItemFromAdapter.getResourceId())) {
                    hasFeedUpdates = true;
                    if (feedAdapter.getFeedItemsCount() > 0) {
                        isFeedAtTop();
                    }

				    continue;
                }
                newItems.add(item);
            } else {
                // Nothing shown yet: keep all the given items
                newItems = newFeeds;
                break;
            }
        }

	    // Sorted in place by FeedItem's own ordering before returning.
	    newFeeds = newItems;
	    if (newFeeds.size() > 0) {
		    Collections.sort(newFeeds);
        }
		return newFeeds;
    }

    /**
     * Handles a paging result: only items older than the oldest shown are appended, updates only
     * set hasFeedUpdates, and the footers follow whether more pages remain.
     */
    @Override
    public void loadedMoreItems(FeedHandler.FeedDeltaChange feedDeltaChange) {
        showFeedLoading(false);
        if (feedDeltaChange.hasDeletedItems()) {
            feedAdapter.removeFeedItems(feedDeltaChange.getDeletedItems());
        }

        if (feedDeltaChange.hasNewItems()) {
        	List<FeedItem> newItems = getFeedItemsToAppend(feedDeltaChange.getNewItems());
            if (newItems.size() > 0) {
                feedAdapter.appendFeedItems(newItems);
            }
        }
        if (feedDeltaChange.hasUpdatedItems()) {
            hasFeedUpdates  = true;
        }

        updateCanLoadMoreItems();
        feedAdapter.notifyDataSetChanged();
        showHideNewPostsScroll(showNewPostButton);

        if (feedDeltaChange.hasNewItems()) {
            checkForPostingItemId(feedDeltaChange.getNewItems());
        }
    }

	/**
	 * Always marks updates; only at the top does it ask the handler to refresh polls and, outside
	 * latest-post order, reload the adapter list.
	 */
	@Override
	public void updatePollEndDate ( )
	{
			hasFeedUpdates =true;
			if ( isFeedAtTop ( ) )
			{
					if ( feedHandler != null )
					{
							feedHandler.setRefreshPoll ( true );

							if ( !FeedTogglePrefrence.getPostFilter ( getActivity ( ) ).equalsIgnoreCase ( "latestPost" ) ) {
									feedAdapter.setFeedItems ( feedHandler.getFeedItems ( ) );
							}
					}
					feedAdapter.notifyDataSetChanged ( );
			}
	}

	/**
	 * A non-null list is drawn and also passed to the feed manager.
	 */
	@Override
	public void loadPinnedContent(List<PinnedContent> pinnedContents) {
		if (pinnedContents != null) {
			//  Draw pinned content on the feed
			drawPinnedContentView(pinnedContents, null);

			ConvoInstanceFactory.getInstance().getFeedManager().updatePinnedPosts(pinnedContents);

		} else {
			if (ConvoInstanceFactory.getInstance().getFeedManager().getPinnedPosts() != null && ConvoInstanceFactory.getInstance().getFeedManager().getPinnedPosts().size() > 0) {
				ConvoMain.context.getLastFragment().getClass().equals(ConvoWebViewFragment.class);
			}
		}
	}

	/**
	 * Leaves exactly one footer attached: the loading footer while more pages exist, the
	 * terminator once they run out.
	 */
	private void updateCanLoadMoreItems(){
		if(feedHandler != null && feedAdapter != null){
			boolean hide = !feedHandler.canLoadMoreFeedItems();
			updateFooterViews(feedHandler.canLoadMoreFeedItems(), hide);
			feedAdapter.updateCanLoadMoreItems();
		}
	}

    /**
     * The flags make repeated calls idempotent. ListView wraps its adapter in a
     * HeaderViewListAdapter once a header or footer is added, so removal is attempted only with
     * that wrapper present; the flag is cleared either way.
     */
    protected void updateFooterViews (boolean canLoadMoreEnabled, boolean terminatorEnabled) {
        boolean headerViewsAdded = false;
        ListAdapter currentAdapter = feedListView.getAdapter();

        if (currentAdapter != null && (currentAdapter instanceof HeaderViewListAdapter)) {
            headerViewsAdded = true;
        }

        if (canLoadMoreEnabled && !isLoadingFooterAdded) {
            isLoadingFooterAdded = true;
            feedListView.addFooterView(loadingFooter);
        } else if (!canLoadMoreEnabled && isLoadingFooterAdded) {
            if (headerViewsAdded) {
                feedListView.removeFooterView(loadingFooter);
            }
            isLoadingFooterAdded = false;
        }
        if (terminatorEnabled && !isTerminatingFooterAdded) {
            isTerminatingFooterAdded = true;
            feedListView.addFooterView(terminatingFooter);
        } else if (!terminatorEnabled && isTerminatingFooterAdded) {
            if (headerViewsAdded) {
                feedListView.removeFooterView(terminatingFooter);
            }
            isTerminatingFooterAdded = false;
        }
    }

    private void updateUi() {
        updateUi(false);
    }

    /**
     * Posts to the UI thread. Redraws pinned content except in the filtered subclass, rebuilds
     * addressee text when asked, and refreshes the rows.
     */
    private void updateUi(final boolean invalidateShareWithInfo) {
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                if (!(ConvoWebViewFragment.this instanceof ConvoFilteredWebViewFragment)) {
                    updatePinnedContent();
                }
                if (invalidateShareWithInfo) {
                    feedAdapter.invalidateAddresseesDisplayText();
                }
                feedAdapter.notifyDataSetChanged();
            }
        });
    }

    public void createAndRegisterListeners(){
        UserManager userManager = ConvoInstanceFactory.getInstance(parentActivity).getUserManager();
        userManager.registerListener(userMangerCallback);
        GroupManager groupManager = ConvoInstanceFactory.getInstance(parentActivity).getGroupManager();
        groupManager.registerListener(groupMangerCallback);
	    FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
	    feedManager.registerListener(feedManagerListener);
        // Unregistering first keeps a repeated call from leaving this fragment registered twice.
        EmailIntegrationManager.getInstance(getContext(),this).unregisterListener(this);
        EmailIntegrationManager.getInstance(getContext(),this).registerListener(this);
        // Only the exact base class tracks note uploads. Each callback acts only if the strip is
        // free (tag null) or owned by this note, claims a free strip, and releases it on success,
        // failure or abort.
        if (isMainFeed()) {
            noteManagerCallback = new NoteManagerCallback() {
                @Override
                public void onFileUploadAbort(File file,ConvoObject noteOrLink) {
                    // An abort claims and at once releases the strip, then hides it.
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink) ) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        if ( isSameNoteAsInProgress(noteOrLink) )
                            uploadFileContainer.setTag(null);
                        fileUploadAbort(noteOrLink);
                    }
                }

                @Override
                public void onNotePostStart(ConvoObject noteOrLink) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        notePostStarted(noteOrLink);
                    }
                }

                @Override
                public void onNotePostSuccess(ConvoObject noteOrLink, boolean saved) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        // A draft that was updated shows a "Saved in Drafts" toast.
                        if (noteOrLink instanceof PutNote) {
                            if (((PutNote)noteOrLink).getDraft() == 1 && ((PutNote)noteOrLink).isDraftUpdated()) {
                                showToast("Saved in Drafts");
                            }
                        }
						fileUploadImageBox.setSelected(false);
						boolean hasFile = isFile;
                        notePostEndedSuccessfully(noteOrLink);
                        if ( isSameNoteAsInProgress(noteOrLink) )
                            uploadFileContainer.setTag(null);
                    }
                }

                @Override
                public void onNotePostFailure(ConvoObject noteOrLink) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        uploadFailed = true;
                        postUploadFailure(noteOrLink);
                        if (isSameNoteAsInProgress(noteOrLink))
                            uploadFileContainer.setTag(null);
                    }
                }

                @Override
                public void onPollPostSuccess(ConvoObject noteOrLink) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        notePostEndedSuccessfully(noteOrLink);
                        if ( isSameNoteAsInProgress(noteOrLink) )
                            uploadFileContainer.setTag(null);
                    }
                }


                @Override
                public void onFileUploadStart(final File file, final ConvoObject noteOrLink) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        // Chat file uploads do not drive the feed strip.
                        if ( !file.isChat() ) {
                            UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
                                @Override
                                public void run() {
                                    crossFileUploadBtn.setVisibility(View.VISIBLE);
                                    fileUploadStarted(noteOrLink);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFileProgressUpdate(final File file, final float progress, final List<File> filesList,final ConvoObject noteOrLink) {
                    // The first event while the strip is hidden runs onProgressStart before the
                    // ownership check; onProgressStart itself returns when a note already owns the
                    // strip.
                    if (ConvoWebViewFragment.this.uploadFileContainer.getVisibility() == View.GONE){
                        ConvoWebViewFragment.this.onProgressStart();
                    }
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        if (!file.isChat() && ConvoMain.isApplicationInValidState()) {
                            UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
                                @Override
                                public void run() {
                                    File fileToSet = file;
                                    if (uploadFileContainer.getVisibility() == View.GONE) {
                                        fileUploadUI(true, false);
                                    }
                                    // Picks the file matching overall progress. Example: three
                                    // files at progress 0.6 give 60 percent and index (int) 1.8 =
                                    // 1, the second file; at 1.0 index 3 is out of range and the
                                    // reported file is kept.
                                    int percent = (int) (progress * 100);
                                    if (filesList != null) {
                                        int size = filesList.size();
                                        int factor = (int) (progress * size);
                                        if (factor < size) {
                                            fileToSet = filesList.get(factor);
                                        }
                                    }
                                    setProgressBarProgress(percent);
                                    // The thumbnail is reloaded while the file is uploading or
                                    // converting, or when the box is not yet selected. Videos and
                                    // images use their bitmap or URL, other types a file-type
                                    // icon.
                                    if (fileToSet.getLocalStatus().equals(FileUploadManager.Status.StatusUploading)
                                            || fileToSet.getLocalStatus().equals(FileUploadManager.Status.StatusConverting) || fileUploadImageBox.isSelected() == false) {
                                        crossFileUploadBtn.setVisibility(View.VISIBLE);
                                        fileUploadImageBox.setSelected(true);
                                        if (fileToSet.isPlayableVideo() && fileToSet.getThumbnailImage() != null) {
                                            FrescoLoader.load(fileUploadImageBox, new BitmapDrawable(ConvoMain.context.getResources(), fileToSet.getThumbnailImage()), 0);
                                        } else if (fileToSet.isImage()) {
                                            if (fileToSet.getThumbnailImage() != null) {
                                                FrescoLoader.load(fileUploadImageBox, new BitmapDrawable(ConvoMain.context.getResources(), fileToSet.getThumbnailImage()), 0);
                                            } else if (fileToSet.isUrlFile()) {
                                                FrescoLoader.load(fileUploadImageBox, fileToSet.getThumbnailURL());
                                            }
                                        } else if(fileToSet.getType() != null) {
                                            FrescoLoader.loadFileIcon(fileToSet.getType(), getContext(), null, null, fileUploadImageBox, fileToSet.getFileFormat(),null,null,fileToSet.isMobilePreviewAvailable());
                                        } else {
                                            FrescoLoader.load(fileUploadImageBox, new BitmapDrawable(ConvoMain.context.getResources(), fileToSet.getThumbnailImage()), 0);
                                        }
                                    }
                                }
                            });
                        }
                    }

                }

                @Override
                public void onFileUploadSuccess(File file, final ConvoObject noteOrLink) {
                    if (uploadFileContainer.getTag() == null || isSameNoteAsInProgress(noteOrLink)) {
                        if (uploadFileContainer.getTag() == null)
                            uploadFileContainer.setTag(noteOrLink);
                        if ( !file.isChat() ) {
                            UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
                                @Override
                                public void run() {
                                    fileUploadEndedSuccessfully();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFileUploadFailure(final File file, final ConvoObject noteOrLink) {
                    // Unlike the other callbacks, the strip is released before the UI update, and
                    // the failed file is recorded.
                    if (uploadFileContainer.getTag() != null && !isSameNoteAsInProgress(noteOrLink)) {
                        return;
                    }
                    if (uploadFileContainer.getTag() == null)
                        uploadFileContainer.setTag(noteOrLink);
                    if (isSameNoteAsInProgress(noteOrLink))
                        uploadFileContainer.setTag(null);
                    if ( !file.isChat() ) {
                        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
                            @Override
                            public void run() {
                                fileUploadFailure(noteOrLink);
                                listOfFiles.add(file);
                            }
                        });
                    }
                }
            };
            ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().unregisterListener(noteManagerCallback);
            ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().registerListener(noteManagerCallback);
        }
        // Connectivity changes reach connectionStatusChanged.
        ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager().registerListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position so a recreated fragment restores it in onCreateView.
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    /**
     * False when nothing owns the strip or the kinds differ; PutNote ids are compared with equals,
     * PutLink ids with ==.
     */
    public boolean isSameNoteAsInProgress(ConvoObject newNoteOrLink) {
        ConvoObject noteOrLink = (ConvoObject) uploadFileContainer.getTag();
        if (noteOrLink == null) return false;
        if (newNoteOrLink instanceof PutNote) {
            if (noteOrLink instanceof PutLink) return false;
            else if (noteOrLink instanceof PutNote) {
                PutNote file = (PutNote) noteOrLink;
                PutNote newFile = (PutNote) newNoteOrLink;
                return file.getItemId().equals(newFile.getItemId());
            }
        } else if (newNoteOrLink instanceof PutLink) {
            if (noteOrLink instanceof PutNote) return false;
            else if (noteOrLink instanceof PutLink) {
                PutLink file = (PutLink) noteOrLink;
                PutLink newFile = (PutLink) newNoteOrLink;
                return file.getItemId() == newFile.getItemId();
            }
        }
        return false;
    }

    /**
     * Each manager is fetched with a false flag and skipped when that returns null.
     */
    private void unregisterListeners() {
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        if (factory != null) {
            UserManager userManager = factory.getUserManager(false);
            if (userManager != null) {
                userManager.unregisterListener(userMangerCallback);
            }
        }
        if (factory != null) {
            GroupManager groupManager = factory.getGroupManager(false);
            if (groupManager != null) {
                groupManager.unregisterListener(groupMangerCallback);
            }
        }

        if (factory != null) {
	        FeedManager feedManager = factory.getFeedManager(false);
	        if (feedManager != null) {
		        feedManager.unregisterListener(feedManagerListener);
	        }
        }

        if (factory != null) {
	        NoteManager noteManager = factory.getNoteManager(false);
	        if (noteManager != null) {
		        noteManager.unregisterListener(noteManagerCallback);
	        }
        }
    }

	/**
	 * Destroys the member map, unregisters listeners, destroys the handler and removes the session
	 * callbacks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(memberLocationMapView!=null) {
            memberLocationMapView.onDestroy();
        }
		unregisterListeners();
        if (feedHandler != null) {
            feedHandler.destroy();
            feedHandler = null;
        }
		ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().unregisterCallbacks(appSessionManagerCallback);
	}

	public static void setNativeStatus (Boolean initialized) {
        isNativeInitialized = initialized;
    }

	/**
	 * Static, so it runs without an instance. It stores the UUID and opens a chooser for any image
	 * type with request code SELECT_IMAGE; the ACTION_VIEW given at construction is replaced by
	 * ACTION_GET_CONTENT.
	 */
	public static void openGalleryAndSaveImageToAppData(Activity activity, String UUID)
    {
        tempImageUUID = UUID;
    	
        Intent intent = new Intent(Intent.ACTION_VIEW,MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(
        		intent, "Select Picture"), SELECT_IMAGE );
    }

	/**
	 * Only a filtered handler is told it is hidden. Hiding flags every row hidden; showing after
	 * setup re-applies the bottom bar.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
		if (feedHandler != null) {
			feedHandler.viewStateChanged(feedHandler.getFilter() != null && hidden);
		}
        if (!hidden && uiInitialized) {
            resetFeedBottomBarState();
        }
        if (feedAdapter != null) {
            if (hidden) {
                feedAdapter.setAllItemsAsHidden();
            }
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Arguments win over a saved position; with neither, updateArticleView is not called.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        if (arguments != null) {
            updateArticleView(arguments.getInt(ARG_POSITION));
        } else if (mCurrentPosition != -1) {
            updateArticleView(mCurrentPosition);
        }
    }

    /**
     * Re-runs the reel, clears feed notifications, recreates a handler lost to logout, refreshes
     * banner and check marks, and refetches once when a sort toggle set reloadFeed.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleReel();
        maybeClearAggregatedFeedNotification();
	    ThemeUtil.setStatusBarColor(getActivity(), false, 0);
        if (feedHandler == null) {
            feedHandler = getFeedHandler();
        }
	    updateNonPaymentBanner();
        if (LoginInformation.getCurrentLoginData() != null) {
            if (FeedHandler.posDisplayOption != null && FeedHandler.posDisplayOption.equalsIgnoreCase("latestPost")) {
                checkiv_post.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
                checkiv_act.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
            } else {
                if(checkiv_act != null){
                checkiv_act.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.check_blue_hollow)));
                checkiv_post.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tick_btn_grey));
                }
            }
            if (FeedHandler.posDisplayOption != null && reloadFeed) {
                feedHandler.fetchToggledFeed(FeedTogglePrefrence.getPostFilter(getActivity()));
                reloadFeed = false;
                clearFeed();
            }
        }
        if (feedHandler != null) {
			feedHandler.viewStateChanged(feedHandler.getFilter() != null && !isVisible());
        }
        mIsInForegroundMode = true;
        isVisible = true;
        if (isRestartingAfterKilledByOS) isRestartingAfterKilledByOS = false;
        // A reel type turned off in alert settings is hidden on return.
        if (reelCameraRollContainer != null && reelCameraRollContainer.getVisibility() == View.VISIBLE && !AlertSettingsUtils.isNewImageReelEnabled(getContext())) bottomReel.setVisibility(View.GONE);
        if (reelLinkContainer != null && reelLinkContainer.getVisibility() == View.VISIBLE && !AlertSettingsUtils.isNewLinkReelEnabled(getContext())) bottomReel.setVisibility(View.GONE);
        if(memberLocationMapView!=null) memberLocationMapView.onResume();
    }

    /**
     * Clears feed notifications only while visible and only for an unfiltered handler or none.
     */
    private void maybeClearAggregatedFeedNotification() {
        if (isVisible()) {
            // Only clear the notifications when the unfiltered feed is shown
            if (feedHandler == null || feedHandler.getFilter() == null) {
                StatusBarNotification.getInstance(getActivity()).clearAllAggregatedFeedNotifications(getActivity());
            }
        }
    }

    /**
     * Tells the handler the view is hidden, clears the foreground flags and closes the sort menu.
     */
    @Override
	public void onPause() {
        super.onPause();

        if (feedHandler != null) {
			feedHandler.viewStateChanged(true);
        }
        mIsInForegroundMode = false;
        isVisible =false;
        if(feed_toggle_container != null){
            feed_toggle_container.setVisibility(View.GONE);
            istoogleVisible = false;
        }
    }

    /**
     * Returns when a note owns the strip. Otherwise resets failure state and bar; a file shows the
     * progress strip unless a failure came just before, anything else shows the status text.
     */
    public void onProgressStart() {
        if (uploadFileContainer.getTag() != null) return;
        isPostFailed = false;
        fakeProgress = 0;
        if (isFile) {
            crossFileUploadBtn.setVisibility(View.VISIBLE);
        } else  {
            statusUploadLoadingSpinner.setVisibility(View.VISIBLE);
        }
        initialIndex =0;
        progressBar.setProgress(0);
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if ( isFile && uploadFileContainer.getVisibility() == View.GONE && !uploadFailed) {
                    showHideProgressBarContainer(true);
                    postUploadText.setVisibility(View.GONE);
                    statusUploadLoadingSpinner.setVisibility(View.GONE);
                } else {
                    progressBarContainer.setVisibility(View.GONE);
                    fileUploadImageBox.setVisibility(View.GONE);
                    postUploadText.setVisibility(View.VISIBLE);
                }
                uploadFailed = false;
            }
        });
    }

    public void storagePermissionGrantedForCameraRoll() {
        handleReel();
    }

    /**
     * Ignored once detached; records the dismissal and redraws the affected rows.
     */
    public void noteSnipeptTooltipDismissed(boolean permanently, boolean showReel) {
        if (!isAdded()) return;
        SnippetTooltipHandler.dismissedNoteSnippetTooltip(getActivity(), permanently, showReel);
        updateFeedItemsForNoteSnippetTooltip();
    }

    /**
     * Flags items from the scaled first index to the scaled last, only when the list exceeds the
     * last index. Example: positions 10 to 14 give indices 2 and 2, so item 2 is flagged when at
     * least three items exist.
     */
    private void updateFeedItemsForNoteSnippetTooltip() {
        int firstVisiblePos = (feedListView.getFirstVisiblePosition() / 5);
        int lastVisiblePos = (feedListView.getLastVisiblePosition() / 5);
        List<FeedItem> feedItems = feedAdapter.getFeedItems();
        int feedItemsSize = feedItems.size();
        while (firstVisiblePos <= lastVisiblePos) {
            if (feedItemsSize > lastVisiblePos) {
                FeedItem feedItem = feedItems.get(firstVisiblePos);
                feedItem.isCommentsUpdated = true;
            }
            firstVisiblePos++;
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Hides a shown image tooltip when the app pauses and redraws the rows.
     */
    public void appPaused() {
        if (feedAdapter != null && feedAdapter.isImageSnippetTooltipShown()) {
            feedAdapter.setImageSnippetTooltipShown(false);
            updateFeedItemsForNoteSnippetTooltip();
        }
    }

    /**
     * Sends a new vote with option and poll ids; the result returns through onVoteWriteSuccess or
     * onVoteWriteFailed.
     */
    @Override
    public void onCastVote(Option option) {
        WriteVoteRequestModel writeVoteRequestModel = new WriteVoteRequestModel();
        VoteDetails voteDetails = new VoteDetails();
        voteDetails.setOptionId(option.getOptionId());
        voteDetails.setPollId(option.getPoll_id());
        writeVoteRequestModel.setVoteDetails(voteDetails);
        pollManager.writeVoteRequest(writeVoteRequestModel);
    }

    @Override
    public void onVoteUpdated(Option option) {
       confirmUpdateDialog(option, "Would you like to change your vote?", false);
    }

    @Override
    public void onShowTopVoters(TopVotersRequest topVotersRequest) {
        ConvoMain.context.openTopVotersFragment(topVotersRequest);
    }

    @Override
    public void onVoteDeleted(Option option) {
        confirmUpdateDialog(option,"Would you like to undo your vote?",true);
    }

    @Override
    public void onOpenGallery(FeedItem feedItem) {
        feedActionListener.openGalleryWithFeedItem(feedItem, feedItem.getFeedId(), null, false, null);
    }

    /**
     * Picks the toast by method, treating anything but create or update as a delete; the feed is
     * then polled to show the new counts.
     */
    @Override
    public void onVoteWriteSuccess(String method) {
       if(method.equalsIgnoreCase(Methods.CREATE_VOTE_REQUEST_METHOD)){
           showToast("Thanks for your vote!");
       }  else if(method.equalsIgnoreCase(Methods.UPDATE_VOTE_REQUEST_METHOD)){
            showToast("Vote is updated successfully!");
       } else showToast("Vote is deleted successfully!");
        feedHandler.pollFeed();
    }

    /**
     * Shows a short toast with the regular font spanning the whole message.
     */
    private void showToast(final String message) {
        SpannableStringBuilder SS = new SpannableStringBuilder(message);
        SS.setSpan(new CustomTypefaceSpan(StylesConfig.kRegularFont),
                0, message.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        Context context = getContext();
        Toast.makeText(context, SS, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty reason falls back to a generic message; the feed is polled either way.
     */
    @Override
    public void onVoteWriteFailed(String reason) {
        if(reason!=null && !reason.equals("")) {
            showToast("" + reason);
        }else{
            showToast("vote casting failed,Please try again!");
        }
        feedHandler.pollFeed();
    }

    /**
     * A subscribe stores the tag search locally with mobile alerts on and email off; any other
     * action deletes by subscription id. The icon then follows the action.
     */
    @Override
    public void onSubOrUnSubSuccess(String action, String message, String subscriptionId,Tagsearch tagsearch) {
        if(message!=null){
            showToast(message);
        }
        if(action.equals("subscribe")){
            Settings settings = new Settings();
            settings.setMobile(true);
            settings.setEmail(false);
            tagsearch.setSettings(settings);
            subscriptionDAO.create(tagsearch);
        }else {
            subscriptionDAO.delete(subscriptionId);
        }
        setSubscriptionBtnColor(action);
    }

    @Override
    public void onSubOrUnSubFailure() {
    }

    private void setSubscriptionBtnColor(String action){
        if(action.equalsIgnoreCase("subscribe")) {
            isSubscribed = true;
            subscriptionBtn.setImageResource(R.drawable.ic_wifi_blue);
        }else {
            isSubscribed = false;
            subscriptionBtn.setImageResource(R.drawable.ic_wifi_white);
        }
    }


    @Override
    public void onReadSubscriptionSuccess(boolean status) {
        if(status){
            isSubscribed = true;
            subscriptionBtn.setImageResource(R.drawable.ic_wifi_blue);
        }else{
            isSubscribed =false;
            subscriptionBtn.setImageResource(R.drawable.ic_wifi_white);
        }
    }

    @Override
    public void onReadSubscriptionFailed() {}

    /**
     * Polls the feed so the email action's result shows.
     */
    @Override
    public void onEmailOptionSuccess(String email, String message) {
        if(feedHandler != null) {
            feedHandler.pollFeed(true);
        }
    }

    @Override
    public void onEmailOptionFail(String errorMessage) {
        DialogsUtil.showAlertDialogEmail(getActivity(), null,getResources().getString(R.string.email_error));
    }

    /**
     * Replaces the whole local subscription table with the received list, then calls the subclass
     * hook.
     */
    @Override
    public void onReadManageSubSuccess(AddSubscriptionModel data) {
        subscriptionDAO.truncate ();
        subscriptionDAO.createAll (data.getTagsearch ());
        updateSubscription();
    }



    @Override
    public void onReadManageSubFailed() {}

    protected void updateSubscription() {}

    protected void updateFeed() {}


    /**
     * Redraws once a session exists, if the adapter is built.
     */
    @Override
    public void onSessionEstablish() {
        if (feedAdapter != null) {
            updateUi();
        }
    }

    /**
     * Redraws on user changes; readiness and user updates also rebuild addressee text and may show
     * a profile card, but only while attached.
     */
    private class UserMangerCallbackImpl implements UserManagerCallback
    {
        @Override
        public void willSynchronizeUsersPresence(UserManager userManager)
        {
        }

        @Override
        public void userIndexDidChange(UserManager userManager, int index, int total)
        {
        }

        @Override
        public void didReady(UserManager userManager)
        {
            if ( isAdded() ) {
                updateUi(true);
		            showProfileCardMaybe();
            }
        }

        @Override
        public void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber)
        {
            if ( isAdded() ){
                updateUi(true);
		            showProfileCardMaybe();
            }
        }

        @Override
        public void didSynchronizeUsersPresence(UserManager userManager)
        {
            updateUi(false);
        }

        @Override
        public void presenceDidChange(UserManager userManager, User user)
        {
            updateUi(false);
        }

        @Override
        public void userManagerDidDisconnect(UserManager userManager)
        {
            updateUi(false);
        }

        @Override
        public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber)
        {
        }

        @Override
        public void usersInvited(UserManager userManager, int success, int failure)
        {

        }

        @Override
        public void didSynchronizeUsersPresenceTime(UserManager userManager, String time)
        {

        }

        @Override
        public void userInfoCallFailed(UserManager userManager, String failureReason)
        {

        }

        @Override
        public void importedContactsUpdated(UserManager userManager, List<Contact> contacts, List<Contact> contactsRemoved)
        {

        }

        @Override
        public void loginUserUpdated(User loginUser)
        {

        }

        @Override
        public void userCustomInfoCallFailed(UserManager userManager, String failureReason)
        {

        }

        @Override
        public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel response)
        {
        }

	      @Override
	      public void didReceiveUserInfo( UserManager userManager, GetUserInfoResponse response )
	      {

	      }
    }

    /**
     * Group changes rebuild addressee text; a detail update carrying a request object refreshes
     * the handler.
     */
    private class GroupMangerListenerImpl extends GroupManagerListenerAdapter {
        @Override
        public void gruopsSyncedInDatabase(GroupManager manager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber)

        {
        }
         @Override
         public void groupsDidUpdate(GroupManager manager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber)
         {
             updateUi(true);
         }

        @Override
        public void didReady(GroupManager manager)
        {
            updateUi(true);
        }
                @Override
                public void groupCreateFailure(GroupManager manager, int errorCode) {
                }

                @Override
                public void groupCreateSuccess(GroupManager manager, Group createdGroup) {
                    updateUi(true);
                }

                @Override
                public void onJoinRequestsStatusUpdateResult(GroupManager manager, String groupId, boolean result) {
                }

                @Override
                public void onLeaveGroupResult(GroupManager manager, String groupId, String userId, boolean result) {
                }

                @Override
                public void onJoinGroupResult(GroupManager manager, String groupId, boolean result, String error) {
                }

                @Override
                public void onInviteToGroupResult(GroupManager manager, String groupId, boolean result) {
                }

                @Override
                public void onGroupSettingsToggle(GroupManager manager, GroupDetail groupDetail) {
                }

                @Override
                public void onGetJoinRequestsResult(GroupManager manager, String groupId, Map<String, PotentialMember> groupMembers, boolean success) {
                }

                @Override
                public void onGroupDetailsUpdateResult(GroupManager manager, String groupId, boolean result, GroupDetailUpdateRequest groupDetailUpdateRequestObj) {
                    if(groupDetailUpdateRequestObj != null) {
                        feedHandler.refresh();
                    }
                }

                @Override
                public void onDeleteGroupResult(GroupManager manager, String groupId, boolean result) {
                }

                @Override
                public void groupDetailsLoaded(GroupManager manager, GroupDetail groupDetail) {
                }

                @Override
                public void groupsBecameInaccessible(GroupManager manager, List<Group> groups) {
                }

                @Override
                public void duplicateGroupsInfoLoaded(GroupManager manager, List<GroupDetail> groups, boolean success) {
                }

                @Override
                public void groupsRefreshed(boolean success) {
                }
    }

    /**
     * Star and like updates redraw the rows.
     */
    private class FeedManagerListenerImpl extends FeedManagerListenerAdapter {
        @Override
        public void onFeedManagerBadAuth() {

        }

        @Override
        public void onLikesReceived(DetailResponse likesResponse) {

        }

        @Override
        public void onStarUpdateSuccess(DetailResponse feedItemDetailResponse) {
            updateUi();
        }

        @Override
        public void onLikeUpdated(DetailResponse feedItemDetailResponse) {
            super.onLikeUpdated(feedItemDetailResponse);
            updateUi();
        }

    }

    /**
     * Reply links open the item's detail at the reply; like links load the detail, then forward.
     * Other links only forward to the outside listener, always with a null TextView.
     */
    public class ConvoLinkMovementMethodListenerImpl implements ConvoLinkMovementMethodListener {

        @Override
        public void handleIsWelrelorLink(TextView textView, String link) {
            if (convoLinkMovementMethodListener != null) {
                convoLinkMovementMethodListener.handleIsWelrelorLink(null, link);
            }
        }

        @Override
        public void handleIsReplyLink(TextView textView, String link) {
            ConversationRenderUtils.ConversationReplyLinkData data = ConversationRenderUtils.getConversationReplyLinkDataFromConversationLink(link);
            if (feedActionListener != null) {
                feedActionListener.openDetailViewWithFeedItem(getFeedItem(data.resourceID), false, true, data.conversationID, data.replyTo, null, false, false, null, 0, null);
            }
        }

        @Override
        public void handleIsThreadLink(TextView textView, String link, boolean isExpand) {

        }

        @Override
        public void handleIsReplyEmailLink(TextView textView, String link) {

        }

        @Override
        public void handleIsLikeLink(TextView textView, String link) {
            ConversationRenderUtils.ConversationLinkData data = ConversationRenderUtils.getConversationLinkDataFromConversationLink(link);
            ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().loadDetailItem(getFeedItem(data.resourceID), false, true, true);
            if (convoLinkMovementMethodListener != null) {
                convoLinkMovementMethodListener.handleIsLikeLink(null, link);
            }
        }

        @Override
        public void handleIsCountLink(TextView textView, String link) {
            if (convoLinkMovementMethodListener != null) {
                convoLinkMovementMethodListener.handleIsCountLink(null, link);
            }
        }
    }

    public void setConvoLinkMovementMethodListener(ConvoLinkMovementMethodListener convoLinkMovementMethodListener) {
        this.convoLinkMovementMethodListener = convoLinkMovementMethodListener;
    }
    protected void showAddress(){

    }

    public void updateArticleView(int position) {

    }
    public void showMapView(){

    }
    protected void showProfileCardMaybe(){

    }

    /**
     * Empties the adapter list and its no-result message and redraws.
     */
    protected void clearFeed() {
        feedAdapter.setFeedItems(new ArrayList<FeedItem>());
		feedAdapter.setNoResultMessage("");
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Routes row taps to the FeedActionListener; the first method ignores every action when none
     * is set.
     */
    private class FeedItemOptionActionListenerImpl implements FeedItemOptionActionListener {

        @Override
        public void onClickAction(FeedItem feedItem, FeedItemActionOption action, Callback onEditClick) {
            if (feedActionListener != null) {
                switch (action) {
                    case COMMENT: {
                        feedActionListener.openDetailViewWithFeedItem(feedItem, false, true, null, null, null, false, false, null, 3, null);
                        break;
                    }
                    case LIKE:
						ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(feedItem);
                        break;
                    case LIKES: {
	                    openLikesPanel(true, null, null, feedItem.getResourceId(), feedItem);
	                    break;
                    }
                    case COMMENTS: {
						feedActionListener.openCommentPanelWithFeedItem(feedItem, null, false, null, null, true);
                        break;
                    }
                    case FEED:
                        if (feedActionListener != null) {
                            String feedType = feedItem.getResourceType();
                            if (!ResourceUtils.isChat(feedType)) {
                                feedActionListener.openDetailViewWithFeedItem(feedItem, false, false, null, null, null, false, false, null, 3, null);
                            }else {
                                openSearchedChat(feedItem);
                            }

				        }
				        break;
                    // The menu's edit callback calls onEditClick; Resend shows an error dialog
                    // when getIntegration_version is 0, otherwise sends a resend request for the
                    // note.
                    case OPTION:
                        feedActionListener.showFeedMenu(feedItem, new Callback() {
                            @Override
                            public void call(Object instance, int frameToExecute) {
                                onEditClick.call(null, 0);
                            }
                        }, new OnclickReplyOptionListener() {
                            @Override
                            public void onclickReadOrUnread() {
                            }
                            @Override
                            public void onClickResend() {
                                if(feedItem.getIntegration_version()==0) {
                                    DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                                }else{
                                    emailIntegrationManager.resendEmailRequest(createresendEmailRequestModel(feedItem.getResourceId(),"note"), Methods.RESEND_EMAIL_METHOD);
                                }
                            }
                            @Override
                            public void onClickDelete() {
                            }
                            @Override
                            public void onClickSpam() {
                            }
                            @Override
                            public void onClickReply() {
                                feedActionListener.openDetailViewWithFeedItem(feedItem, false, false, null, null, null, false, true, this, 1, null);
                            }
                            @Override
                            public void onClickReplyAll() {
                                feedActionListener.openDetailViewWithFeedItem(feedItem, false, false, null, null, null, false, true, this, 2, null);
                            }
                            @Override
                            public void onClickForward() {
                                feedActionListener.openDetailViewWithFeedItem(feedItem, false, false, null, null, null, false, true, this, 3, null);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }

		private ResendEmailRequestModel createresendEmailRequestModel(String resource_id, String resouce_type) {
			ResendEmailRequestModel resendRequestModel = new ResendEmailRequestModel();
			ResendOptionDataModel resendOptionData = new ResendOptionDataModel();
			resendOptionData.setResource_id(resource_id);
			resendOptionData.setResource_type(resouce_type);
			resendRequestModel.setData(resendOptionData);
			return resendRequestModel;
		}

		/**
		 * Chat items open the searched chat; others open detail with animation data from the
		 * tapped row, after setting show_post_contents to 1.
		 */
		@Override
        public void onClickAction(FeedItem feedItem, boolean isExpand, String feedId, String type, FeedItemActionOption action, int initialPosition_X, int initialPosition_Y, int initialPosition_Width, int initialPosition_Height, int initialImage_Width, int initialImage_Height, int initialImage_Top, boolean showPlayBtn, int position, int videoDuration, boolean fitImage) {

            if (feedActionListener != null) {
                feedItem.setShow_post_contents(1);
	            String feedType = feedItem.getResourceType();
	            if (ResourceUtils.isChat(feedType)) {
		            openSearchedChat(feedItem);
		            return;
				}

                boolean isFilteredSearchResult = (!isMainFeed() && isTextFilteredSearched());

                DetailFragment.AnimationData animData = new DetailFragment.AnimationData(initialPosition_X, initialPosition_Y, initialPosition_Width, initialPosition_Height, initialImage_Width, initialImage_Height, initialImage_Top, showPlayBtn, isMainFeed(), isFilteredSearchResult);
                feedActionListener.openDetailViewWithFeedItem(feedItem, fitImage, isExpand, feedId, type, animData, true, false, null, 3, null);
            }
        }

        /**
         * Images open the gallery; any other file opens a download dialog for its path.
         */
        @Override
        public void onClickAction(FeedItem feedItem, FeedItemFile feedItemFile, FeedItemActionOption action) {

            if (feedItemFile.isImage()) {
                if (feedItem.getIsSystemMessage() == NETWORK_CREATOR_WELCOME_POST_IDENTIFIER) {
                    MixPanelEventSender.sendOpemAutoGenWelcFilePost(feedItemFile.getName());
                }
                feedActionListener.openGalleryWithFeedItem(feedItem, feedItemFile.getId(),null, false, null);
            }

            else {
                String filePathURLString = FileUtils.getFilePath(feedItem.getResourceId(), feedItemFile.getOriginalName(),feedItemFile.getAppInstanceId());

                ConvoMain.context.downloadFile(null,
                        filePathURLString,
                        feedItemFile.getName(),
                        feedItemFile.getId(),
                        feedItem.getResourceId(),
                        feedItem.getResourceType(), null,
                        feedItemFile.isImage() ? "images" : "files",
                        false,
                        false,
                        true,
                        false,
                        false,
                        null,
                        false,
                        feedItemFile.getOriginalName(),
                        feedItemFile.getNoOfPages(), feedItemFile.isMobilePreviewAvailable(),-1,"",null
                ).show();
            }
        }

        /**
         * Images open the gallery from the tapped position; video and audio open a player overlay
         * animated from the closing rect; other files open the document gallery.
         */
        @Override
        public void onClickAction(FeedItem feedItem, FeedItemFile feedItemFile, View itemView, int[] sizeAndPosition, GalleryFragment.PositionRectProvider positionRectProvider) {
            if (feedItemFile.isImage()) {
                if (feedItem.getIsSystemMessage() == NETWORK_CREATOR_WELCOME_POST_IDENTIFIER) {
                    MixPanelEventSender.sendOpemAutoGenWelcFilePost(feedItemFile.getName());
                }
                feedActionListener.openGalleryWithFeedItem(feedItem, feedItemFile.getId(),sizeAndPosition, false, positionRectProvider);
            } else if (feedItemFile.isPlayableVideo() || feedItemFile.isAudio()) {
	            VideoViewFragmentExo videoViewFragment= VideoViewFragmentExo.newInstance( feedItemFile.isConvertedToSupportedFormat() ? FileUtils.generateConvertedVideoURL(feedItem.getResourceId(), feedItemFile.getOriginalName(), feedItem.getResourceType(),  feedItemFile.getType()) : FileUtils.getFilePath(feedItem.getResourceId(), feedItemFile.getOriginalName(),feedItemFile.getAppInstanceId()), "News Feed");
                GalleryOverlayFragment galleryOverlayFragment = new GalleryOverlayFragment();
                galleryOverlayFragment.setData(videoViewFragment, feedItemFile, feedItem);
                galleryOverlayFragment.setPositionRectProvider(positionRectProvider);
                videoViewFragment.animateImageFromLocation(positionRectProvider.getClosingRect());
                ConvoMain.addAndShowFragmentInCurrentTab(galleryOverlayFragment);
            } else if (feedItemFile.isMobilePreviewAvailable() || !feedItemFile.isMobilePreviewAvailable()) {
                ConvoMain.context.openPdfGallery(feedItem,feedItem.getResourceId(),feedItemFile,sizeAndPosition,positionRectProvider,0,null,false,false);
			}
        }
    }

    public FeedActionListener getFeedActionListener() {
        return feedActionListener;
    }

    public void setFeedActionListener(FeedActionListener feedActionListener) {
        this.feedActionListener = feedActionListener;
    }

    protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void initializeHeaderBars(View rootView) {

    }

    public boolean isTextFilteredSearched() {
        return false;
    }

	public void jsCodeLoaded() {}

    /**
     * Remembers the id and polls; checkForPostingItemId clears it when the item arrives.
     */
    public void pollForItemId(String itemId) {
        postingItemId = itemId;
        feedHandler.pollFeed(true);
    }

	/**
	 * Falls back to the adapter when the handler lacks the item.
	 */
	private FeedItem getFeedItem(String resId) {
        FeedItem result = feedHandler.getFeedItem(resId);
        if (result == null) {
        	result = feedAdapter.getFeedItem(resId);
        }
		return result;
	}

	public interface PostUploading {
        void onPostStarted();
    }

    private FeedActionListener feedActionListener;
    private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;

	public FeedManagerListener getFeedManagerListenerMain() {
		return feedManagerListenerMain;
	}

	public void setFeedManagerListenerMain(FeedManagerListener feedManagerListenerMain) {
		this.feedManagerListenerMain = feedManagerListenerMain;
	}
    /**
     * Acts only with an outside listener: forgets counted ids, zeroes the count and reports 0.
     */
    public void resetFeedCounter(){
        if(feedManagerListenerMain != null){
            if(feedItemsInCounter != null) {
                feedItemsInCounter.clear();
                unreadFeedCount = 0;
                feedManagerListenerMain.onUnreadFeedCountUpdate(unreadFeedCount);
            }
        }
    }
    /**
     * True only for this exact class, never for a subclass.
     */
    public boolean isMainFeed(){
        return getClass().equals(ConvoWebViewFragment.class);
    }

    protected void hideView(){

    }
    /**
     * Connecting counts as available; needs an attached activity.
     */
    public boolean isConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * An empty list counts as at the top; otherwise the first child must sit at pixel 0.
     */
    private boolean listIsAtTop() {
        if (feedListView.getChildCount() == 0) {
            return true;
        }
        return feedListView.getChildAt(0).getTop() == 0;
    }

    /**
     * YES either deletes the vote, sending only the poll id, or updates it to the tapped option;
     * NO just dismisses.
     */
    private void confirmUpdateDialog(final Option option, String message, final boolean isToDelete) {
        String[] choices = new String[] { "NO", "YES" };
        DialogsUtil.buildAlertDialog(getContext(), message, "", new DialogsUtil.DialogButtons(choices[1], null, choices[0]) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1: first button ("YES"), 3: third button ("NO")
                switch (which) {
                    case DialogsUtil.POSITIVE:
                        if (isToDelete) {
                            DeleteVoteModel deleteVoteModel = new DeleteVoteModel();
                            DeleteVoteDetailModel deleteVoteDetailModel = new DeleteVoteDetailModel();
                            deleteVoteDetailModel.setPollId(option.getPoll_id());
                            deleteVoteModel.setVoteDetails(deleteVoteDetailModel);
                            pollManager.deleteVoteRequest(deleteVoteModel);
                        } else {
                            WriteVoteRequestModel writeVoteRequestModel = new WriteVoteRequestModel();
                            VoteDetails voteDetails = new VoteDetails();
                            voteDetails.setOptionId(option.getOptionId());
                            voteDetails.setPollId(option.getPoll_id());
                            writeVoteRequestModel.setVoteDetails(voteDetails);
                            pollManager.updateVoteRequest(writeVoteRequestModel);
                        }
                        dialog.dismiss();
                        break;
                    case DialogsUtil.NEGATIVE:
                        dialog.dismiss();
                        return;
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds a new reel showing only the link part. On first access the tooltip shows and the
     * cross buttons stay hidden until it is dismissed; the summary fills the card when it arrives.
     */
    private void showLinkReel(String link, boolean isFirstAccess) {
        if (!isAdded()) return;
        initBottomReel();
        collapsed = false;
        bottomReel.setVisibility(View.VISIBLE);
        bottomReelTootltip.setVisibility(View.GONE);
        tooltipCrossBtn.setVisibility(View.GONE);
        reelCameraRollContainer.setVisibility(View.GONE);
        if (isFirstAccess) {
            bottomReelTootltip.setText(getString(R.string.feed_view_bottom_reel_link_msg));
            bottomReelTootltip.setVisibility(View.VISIBLE);
            tooltipCrossBtn.setVisibility(View.VISIBLE);
            reelCrossBtnCamera.setVisibility(View.GONE);
            reelCrossBtnLink.setVisibility(View.GONE);
        }
        MixPanelEventSender.sendFeedBannerDisplayEvent(false);
        reelLinkContainer.setVisibility(View.VISIBLE);
        LinkSummaryListenerImpl linkSummaryListener = new LinkSummaryListenerImpl(link);
        ConvoInstanceFactory.getInstance(parentActivity).getNoteManager().requestLinkSummary(link, linkSummaryListener);
    }

    /**
     * Inflates a new reel on each call, wires its buttons and swipes, then slides it in; one pixel
     * threshold serves swipe distance and velocity.
     */
    private void initBottomReel() {
        if(!isAdded()) return;
        bottomReel = ((LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feed_view_bottom_reel, null, true);
        bottomReel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        StylesConfig.applyRegularFont((TextView) bottomReel.findViewById(R.id.camera_header_text_1));
        StylesConfig.applySmallFont((TextView) bottomReel.findViewById(R.id.camera_header_text_2));
        StylesConfig.applyRegularFont((TextView) bottomReel.findViewById(R.id.link_header_text_1));
        StylesConfig.applySmallFont((TextView) bottomReel.findViewById(R.id.link_header_text_2));

        final int swipeThreshold = getResources().getDimensionPixelSize(R.dimen.swipe_getsure_detector_swipe_threshold);
        onSwipeTouchListener.setSwipeThreshold(swipeThreshold);
        onSwipeTouchListener.setSwipeVelocityThreshold(swipeThreshold);

        reelCameraRollHeaderContainer = bottomReel.findViewById(R.id.camera_roll_header_container);
        reelCameraRollHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendEvent("Show Camera Roll Tapped On Banner");
                FileSelectionManager.getInstance(parentActivity).pickFileFromGallery(new FileSelectionManagerCallback() {
                    @Override
                    public void onFileUpdated(File file) {
                    }

                    @Override
                    public void onFileSelected(File file) {
                        showReel(false);
                        Uri uri = file.getUri();
                        if (uri != null) {
                            ConvoMain.openNewPostWithUri(uri);
                        }
                    }

                    @Override
                    public void onFileSelectionDismissed() {

                    }

                    @Override
                    public void onSelectionDialogShown() {

                    }

                    @Override
                    public void onSelectionDialogDismissed() {

                    }

                    @Override
                    public void onFilesLimitReached() {

                    }
                });
            }
        });
        bottomReel.findViewById(R.id.camera_roll_header_dummy).setOnTouchListener(onSwipeTouchListener);
        cameraImagesContainer = bottomReel.findViewById(R.id.camera_images_container);
        cameraImagesContainerCollapsed = bottomReel.findViewById(R.id.camera_images_container_collapsed);

        reelCameraRollContainer = bottomReel.findViewById(R.id.camera_roll_container);
        reelCameraRollContainerExpanded = bottomReel.findViewById(R.id.camera_roll_container_expanded);
        reelCameraRollContainerCollapsed = bottomReel.findViewById(R.id.camera_roll_container_collapsed);
        View.OnClickListener collapseOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseReel(false);
            }
        };
        reelCameraRollContainerCollapsed.setOnClickListener(collapseOnClickListener);

        reelLinkContainer = bottomReel.findViewById(R.id.link_container);
        reelLinkContainerExpanded = bottomReel.findViewById(R.id.link_container_expanded);
        reelLinkContainerCollapsed = bottomReel.findViewById(R.id.link_container_collapsed);
        reelLinkContainerCollapsed.setOnClickListener(collapseOnClickListener);

        bottomReelTootltip = bottomReel.findViewById(R.id.reel_tootltip);
        bottomReelTootltip.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
	    ((SimpleDraweeView)reelLinkContainer.findViewById(R.id.link_thumbnail)).setVisibility(View.GONE);
	    tooltipCrossBtn = bottomReel.findViewById(R.id.toottip_cross_btn);
        View.OnClickListener tooltipOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomReelTootltip.setVisibility(View.GONE);
                tooltipCrossBtn.setVisibility(View.GONE);
                reelCrossBtnCamera.setVisibility(View.VISIBLE);
                reelCrossBtnLink.setVisibility(View.VISIBLE);
            }
        };
        bottomReelTootltip.setOnClickListener(tooltipOnClickListener);
        tooltipCrossBtn.setOnClickListener(tooltipOnClickListener);

        View.OnClickListener crossOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReel(false);
            }
        };
        reelCrossBtnCamera = bottomReel.findViewById(R.id.reel_cross_btn_camera);
        reelCrossBtnCamera.setOnClickListener(crossOnClickListener);
        bottomReel.findViewById(R.id.reel_cross_btn_camera_collapsed).setOnClickListener(crossOnClickListener);
        bottomReel.findViewById(R.id.reel_cross_btn_link_collapsed).setOnClickListener(crossOnClickListener);
        reelCrossBtnLink = bottomReel.findViewById(R.id.reel_cross_btn_link);
        reelCrossBtnLink.setOnClickListener(crossOnClickListener);

        bottomReel.findViewById(R.id.link_header_container).setOnTouchListener(onSwipeTouchListener);

        showReel(true);
    }

    private void collapseReel(final boolean value) {
        // Returns for the current state, no reel, a visible tooltip, or no visible part.
        if (value == collapsed) return;
        if (bottomReel == null) return;
        if (bottomReelTootltip.getVisibility() == View.VISIBLE) return;
        if (reelCameraRollContainer.getVisibility() == View.GONE && reelLinkContainer.getVisibility() == View.GONE) return;
        collapsed = value;
        View collapsedView;
        View expandedView;
        // The row comes from whichever part is visible, camera roll first.
        if (reelCameraRollContainer.getVisibility() == View.VISIBLE) {
            collapsedView = reelCameraRollContainerCollapsed;
            expandedView = reelCameraRollContainerExpanded;
        } else if (reelLinkContainer.getVisibility() == View.VISIBLE) {
            collapsedView = reelLinkContainerCollapsed;
            expandedView = reelLinkContainerExpanded;
        } else {
            collapsedView = null;
            expandedView = null;
        }
        ObjectAnimator collapsedViewObjectAnimator;
        AnimatorSet animatorSet = new AnimatorSet();
        final View collapseViewFinal = collapsedView;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collapseViewFinal.setVisibility(value ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Collapsing shrinks the expanded view and fades the row in; expanding does the reverse.
        // The end listener sets the row's visibility.
        if (value) {
            AnimationUtils.collapse(expandedView, REEL_ANIMATION_DURATION, null);
            collapsedViewObjectAnimator = ObjectAnimator.ofFloat(collapsedView, View.ALPHA, 0, 1);
        } else {
            collapsedViewObjectAnimator = ObjectAnimator.ofFloat(collapsedView, View.ALPHA, 1, 0);
            AnimationUtils.expand(expandedView, REEL_ANIMATION_DURATION, null);
        }
        animatorSet.setDuration(REEL_ANIMATION_DURATION);
        animatorSet.play(collapsedViewObjectAnimator);
        animatorSet.start();
    }

    /**
     * Showing replaces the container's child with the reel and slides it up from its measured
     * height; hiding slides it down and removes it.
     */
    public void showReel(final boolean value) {
        if (bottomReel == null) return;
        if (value) {
            // Always add it afresh
            if (bottomReelContainer.getChildCount() > 0) {
                bottomReelContainer.removeAllViews();
            }
			bottomReelContainer.addView(bottomReel);
			reelTopBorder.setVisibility(View.VISIBLE);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!value && bottomReel != null) {
                                            // Remove it permanently and create it afresh in next session
                                            bottomReelContainer.removeView(bottomReel);
					                        reelTopBorder.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
        int startY = bottomReel.getMeasuredHeight();
        float from = value ? startY : 0, to = value ? 0 : startY;
        if (bottomReel != null) {
            animatorSet.play(ObjectAnimator.ofFloat(bottomReel, View.TRANSLATION_Y, from, to));
            animatorSet.start();
        }
    }

    /**
     * Uses the first image URL as thumbnail, or an empty string when there is none.
     */
    private void setLinkResolutionData(LinkSummaryResponse linkSummaryResponse, String link) {
        String thumbnail = "";
        List<String> urls = linkSummaryResponse.getImagesUrls();
        if (urls.size() != 0) {
            thumbnail = urls.get(0);
        }
        String title = linkSummaryResponse.getTitle();
        String description = linkSummaryResponse.getPreviewText();
        setLinkResolutionData(linkSummaryResponse.getFaviconUrl(), title, thumbnail, description, link);
    }

    /**
     * Tapping the card closes the reel and opens a post with the link unless blank. The spinner
     * hides first; with all four fields empty the card stays bare.
     */
    private void setLinkResolutionData(String faviconUrl, String title, String thumbnail, String description, final String link) {
        reelLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReel(false);
                if (!StringUtil.isBlank(link)) {
                    MixPanelEventSender.sendEvent("Link Attached From Banner");
                    ConvoMain.openNewPostWithText(link);
                }
            }
        });
        ProgressBar linkProgressBar = reelLinkContainer.findViewById(android.R.id.progress);
        linkProgressBar.setVisibility(View.GONE);
        if (faviconUrl.equals("") && description.equals("") && thumbnail.equals("") && title.equals("")) {
            return;
        }
	    SimpleDraweeView favicon = reelLinkContainer.findViewById(R.id.link_favicon);
	    favicon.setVisibility(View.VISIBLE);
	    SimpleDraweeView favIconCollapsed = reelLinkContainer.findViewById(R.id.link_favicon_collapsed);
	    favIconCollapsed.setVisibility(View.VISIBLE);
        // A missing favicon or the default name loads the bundled default icon.
        if (!TextUtils.isEmpty(faviconUrl) && !faviconUrl.equals("default_favicon.png")) {
            ImageLoader.getInstance(getActivity(), getResources()).get(faviconUrl, favicon);
            ImageLoader.getInstance(getActivity(), getResources()).get(faviconUrl, favIconCollapsed);
        } else {
            FrescoLoader.load(favicon, FileUtils.getFaviconIconPath("default_favicon.png"), ScalingUtils.ScaleType.FIT_CENTER);
	        FrescoLoader.load(favIconCollapsed, FileUtils.getFaviconIconPath("default_favicon.png"), ScalingUtils.ScaleType.FIT_CENTER);
        }
        if (!title.equals("")) {
            // Html.fromHtml turns markup and entities into plain text.
            title = Html.fromHtml(title).toString();
            TextView titleTextView = reelLinkContainer.findViewById(R.id.link_title);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            TextView titleTextViewCollapsed = reelLinkContainer.findViewById(R.id.link_title_collapsed);
            titleTextViewCollapsed.setVisibility(View.VISIBLE);
            titleTextViewCollapsed.setText(title);
            StylesConfig.applySmallBoldFont(titleTextView);
            StylesConfig.applySmallBoldFont(titleTextViewCollapsed);
        }
        if (!thumbnail.equals("")) {
            SimpleDraweeView thumbNailView = reelLinkContainer.findViewById(R.id.link_thumbnail);
            thumbNailView.setVisibility(View.VISIBLE);
            FrescoLoader.load(thumbNailView, thumbnail, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        TextView descriptionTextView = reelLinkContainer.findViewById(R.id.link_description);
        if (!description.equals("")) {
            descriptionTextView = reelLinkContainer.findViewById(R.id.link_description);
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(Html.fromHtml(description).toString());
            StylesConfig.applySmallFont(descriptionTextView);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A downward swipe on a reel header closes the reel.
     */
    final OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        @Override
	    public void onSwipeBottom() {
	        showReel(false);
        }
    };

    /**
     * collapsedImages must hold an entry for each image at the same index.
     */
    private void showPhotosReel(List<ImageView> images, List<ImageView> collapsedImages, boolean isFirstAccess) {
        if (!isAdded()) return;
        initBottomReel();
        collapsed = false;
        bottomReel.setVisibility(View.VISIBLE);
        bottomReelTootltip.setVisibility(View.GONE);
        tooltipCrossBtn.setVisibility(View.GONE);
        reelLinkContainer.setVisibility(View.GONE);
        if (isFirstAccess) {
            bottomReelTootltip.setText(getString(R.string.feed_view_bottom_reel_camera_msg));
            bottomReelTootltip.setVisibility(View.VISIBLE);
            tooltipCrossBtn.setVisibility(View.VISIBLE);
            reelCrossBtnCamera.setVisibility(View.GONE);
            reelCrossBtnLink.setVisibility(View.GONE);
        }
        MixPanelEventSender.sendFeedBannerDisplayEvent(true);
        reelCameraRollContainer.setVisibility(View.VISIBLE);
        cameraImagesContainer.removeAllViews();
        cameraImagesContainerCollapsed.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView image = images.get(i);
            image.setOnClickListener(imageReelClickListener);
            cameraImagesContainer.addView(image);
            cameraImagesContainerCollapsed.addView(collapsedImages.get(i));
        }
    }

    private class LinkSummaryListenerImpl implements NoteManager.LinkSummaryListener {

        String linkString = null;

        private LinkSummaryListenerImpl(String linkString) {
            this.linkString = linkString;
        }

        @Override
        public void responseSuccess(LinkSummaryResponse linkSummaryResponse) {
            // A summary arriving after detach is ignored.
            if (!isAdded()) return;
            setLinkResolutionData(linkSummaryResponse, linkString);
        }

        @Override
        public void responseFailed(String errorMessage) {

        }
    }

	/**
	 * Keeps the map delivered by the map view.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
			googleMapForGroupLocation = googleMap;
	}

  /**
   * Without a detail response it passes like details and useLikeInfo; with one it passes the
   * response and false.
   */
  private void  openLikesPanel(boolean useLikeInfo, List<String> likeDetails, DetailResponse detailResponse, String feedItemResourceId, FeedItem feedItem) {
      if (feedActionListener != null) {
          if (detailResponse == null)
              feedActionListener.openLikesFragment(null, likeDetails, useLikeInfo, null, feedItemResourceId, feedItem);
          else {
              feedActionListener.openLikesFragment(detailResponse, null, false, null, feedItemResourceId, feedItem);
          }
      }
  }
}
