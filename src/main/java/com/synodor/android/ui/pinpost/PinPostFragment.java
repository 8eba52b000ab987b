/*
 * Shows a pinned post full screen and routes it to a child fragment by what it contains. The post
 * id and file id come from the arguments, and the post's detail is read from the feed manager. A
 * post with no file id opens as a detail view. A file opens as a document preview, an image or GIF
 * gallery, an audio or video player, or an unsupported-file screen. Once the child is placed, a
 * footer with two buttons slides in after a configured delay. Both buttons remove this fragment
 * from its tab, poll the feed and report the post as viewed; the view-post button also opens the
 * post's detail one second later.
 */
package com.synodor.android.ui.pinpost;

import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryImageFragment;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;

public class PinPostFragment extends ConvoBaseFragment {

    public static final String ARG_RESOURCE_ID = "resourceId";
    public static final String ARG_FILE_ID = "fileId";
    public static final String ARG_RESOURCE_TYPE = "resourceType";
    public static final String ARG_FILE_FORMAT = "fileFormatFromQuery";
    /**
     * Key whose value is the tab tag; it is resolved with getTabFromTabTag to find the tab this
     * fragment is removed from.
     */
    public static final String ARG_TAB_TAG = "VIEW_FEEDS";
    public static final String ARG_COMMENT_ID = "commentId";
    /**
     * This flag and the chat flag are stored as strings and parsed with Boolean.parseBoolean, so
     * only "true" (any case) gives true; a missing value gives false.
     */
    public static final String ARG_IS_IMAGE = "isImage";
    public static final String ARG_IS_CHAT = "isChat";

    public String TAG = PinPostFragment.class.getSimpleName();

    private String resourceId;
    private String fileId;
    private String resourceType;
    private String commentId;
    private String fileFormat;
    private String tabTag;
    private boolean isImage;
    private boolean isChat;
    private LinearLayout buttons_footer;
    private Button button_view_post;
    private Button button_goto_feed;
    private View galley_spinner;
    /**
     * Read once when the fragment is constructed, so login data with a pin-post configuration must
     * already exist by then. The value is in seconds and is multiplied by 1000 in openFragment;
     * for example, 4 delays the footer by 4000 ms.
     */
    private int visibilityTime =
            LoginInformation.getCurrentLoginData().getPinPostApi().getVisibility_time();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable
                    ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {
        // The layout root must be a ConstraintLayout, because onViewCreated casts the view to set
        // its layout transition.
        return inflater.inflate(R.layout.fragment_pin_post, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        buttons_footer = view.findViewById(R.id.buttons_footer);
        button_view_post = view.findViewById(R.id.button_view_post);
        button_goto_feed = view.findViewById(R.id.button_goto_feed);
        galley_spinner = view.findViewById(R.id.galley_spinner);
        // One theme color is used as the view-post button's text color and as the background of
        // the footer and the go-to-feed button.
        final int themeColor = ThemeUtil.getThemeColor(ConvoMain.context);
        button_view_post.setTextColor(themeColor);
        buttons_footer.setBackgroundColor(themeColor);
        button_goto_feed.setBackgroundColor(themeColor);
        // Only the APPEARING animation is replaced, so a child that becomes visible, such as the
        // footer shown from openFragment, uses the slide_up animator.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(
                LayoutTransition.APPEARING,
                (ObjectAnimator)
                        AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_up));
        ((ConstraintLayout) view).setLayoutTransition(layoutTransition);
        // Without arguments every id stays null and both flags stay false; a null fileId makes
        // handleDetailResponse take the whole-post branch.
        if (bundle != null) {
            resourceId = bundle.getString(ARG_RESOURCE_ID);
            resourceType = bundle.getString(ARG_RESOURCE_TYPE);
            fileId = bundle.getString(ARG_FILE_ID);
            commentId = bundle.getString(ARG_COMMENT_ID);
            isImage = Boolean.parseBoolean(bundle.getString(ARG_IS_IMAGE));
            isChat = Boolean.parseBoolean(bundle.getString(ARG_IS_CHAT));
            fileFormat = bundle.getString(ARG_FILE_FORMAT);
            tabTag = bundle.getString(ARG_TAB_TAG);
        }

        // This fragment is removed first, then the onboarding overlay is shown, then the view is
        // reported to the server.
        button_goto_feed.setOnClickListener(
                v -> {
                    handleClickForFeedAndDetail();
                    ConvoMain.context.showOnboardingOverlay();
                    markViewPostActivated();
                });

        button_view_post.setOnClickListener(
                v -> {
                    handleClickForFeedAndDetail();
                    markViewPostActivated();
                    // The cached detail is looked up again at click time; if present, its
                    // loading-conversations flag is cleared before the detail view opens 1000 ms
                    // later.
                    DetailResponse detailResponse =
                            ConvoInstanceFactory.getInstance()
                                    .getFeedManager()
                                    .getItemDetail(resourceId);
                    if (detailResponse != null) {
                        detailResponse.setLoadingConversations(false);
                    }
                    new Handler()
                            .postDelayed(
                                    () ->
                                            ConvoMain.context.openDetailView(
                                                    resourceId,
                                                    resourceType,
                                                    false,
                                                    () ->
                                                            ConvoMain.context
                                                                    .showOnboardingOverlay()),
                                    1000);
                });

        // This reads the feed manager's cached detail synchronously and may return null;
        // handleDetailResponse handles null in both of its branches.
        final DetailResponse noteResponse =
                ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
        handleDetailResponse(noteResponse);
        SoftKeyboard.hideKeyboard();
    }

    /**
     * Removes this fragment from its tab and finishes a ChangePasswordFragment if one is now the
     * last fragment. It then polls the unfiltered feed so the screen returned to shows current
     * data.
     */
    private void handleClickForFeedAndDetail() {
        ConvoMain.context.removeFragmentFromTab(this, ConvoMain.Tab.getTabFromTabTag(tabTag));
        final Fragment lastFragment = ConvoMain.context.getLastFragment();
        if (lastFragment != null && lastFragment instanceof ChangePasswordFragment) {
            ((ChangePasswordFragment) lastFragment).finish();
        }
        ConvoInstanceFactory.getInstance().getFeedManager().pollNonFilteredFeed();
    }

    /**
     * The request result is not used: all three callbacks are empty, so progress, success and
     * failure are all ignored.
     */
    private void markViewPostActivated() {
        ServerCommunicator.markActivatedPostViewed(
                ConvoMain.context,
                resourceId,
                new ServerResponseReceiver.Receiver<ConvoObject>() {
                    @Override
                    public void onReceiveResultProgress(int progress, int total) {}

                    @Override
                    public void onReceiveResultSuccess(
                            ConvoObject convoObject, ConvoObject update) {}

                    @Override
                    public void onReceiveResultFailure(
                            String status,
                            String message,
                            ConvoObject update,
                            int responseCode) {}
                });
    }

    private void handleDetailResponse(final DetailResponse detailResponse) {
        galley_spinner.setVisibility(View.GONE);
        // When fileId is null or empty, the whole post is shown on white, and the possibly null
        // detail is passed under "detail_response".
        if (fileId == null || fileId.isEmpty()) {
            getView().setBackgroundColor(Color.WHITE);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("detail_response", detailResponse);
            final DetailPinPostFragment fragment = new DetailPinPostFragment();
            fragment.setArguments(bundle);
            openFragment(fragment);
        } else {
            // When a file id is given, the cached detail must be a NoteResponse or null for this
            // cast to succeed.
            final NoteResponse note = (NoteResponse) detailResponse;
            final ConvoFile file = note != null ? note.getFile(fileId) : null;
            getView().setBackgroundColor(Color.BLACK);
            // A missing note or a file id not found in the note closes the screen. The early
            // return also skips the acknowledgement like at the end.
            if (file == null) {
                closeFragmentResourceNotFound();
                return;
            }
            // A document goes to the PDF screen only if a mobile preview exists; otherwise it
            // falls through to the later checks.
            if (file.isMobilePreviewAvailable() && file.isDocument()) {
                final PinPostPdfFragment pdfFragment = new PinPostPdfFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable(PinPostPdfFragment.ARG_FILE, file);
                bundle.putString(PinPostPdfFragment.ARG_RESOURCE_ID, resourceId);
                bundle.putString(PinPostPdfFragment.ARG_RESOURCE_TYPE, resourceType);
                pdfFragment.setArguments(bundle);

                openFragment(pdfFragment);
            } else if (file.isImage() || file.isGif()) {
                // The gallery file is built with a large thumbnail; isLink is derived from the
                // resource type alone.
                final boolean isLink = ResourceUtils.isLink(resourceType);
                openFragment(
                        GalleryImageFragment.create(
                                FileUtils.createGalleryImageFile(
                                        file,
                                        note.getItem().getItemId(),
                                        resourceId,
                                        resourceType,
                                        fileId,
                                        isLink,
                                        FileUtils.thumbnailType.LARGE,
                                        null),
                                true));
            } else if (file.isAudio() || file.isPlayableVideo()) {
                // Files converted to a supported format are played from the converted URL, built
                // from the type; all others use the file path built from the app instance id.
                String videoUrl = null;
                // If the video format is not supported, get the converted video url
                if (file.isConvertedToSupportedFormat()) {
                    videoUrl =
                            FileUtils.generateConvertedVideoURL(
                                    resourceId,
                                    file.getOriginalName(),
                                    resourceType,
                                    file.getType());
                } else {
                    videoUrl =
                            FileUtils.getFilePath(
                                    resourceId, file.getOriginalName(), file.getAppInstanceId());
                }
                FeedItem feedItem = new FeedItem();
                feedItem.setResourceId(resourceId);
                feedItem.setResourceType(resourceType);
                final VideoViewFragmentExo videoViewFragment =
                        VideoViewFragmentExo.newInstance(videoUrl, "News Feed", true);
                // The overlay is given the player twice, through two overloads: first with the
                // file and a minimal feed item, then with the file's name, format, conversation
                // uid and ids.
                final GalleryOverlayFragment fragment = new GalleryOverlayFragment();
                fragment.setData(videoViewFragment, file, feedItem);
                fragment.setData(
                        videoViewFragment,
                        file.getName(),
                        fileId,
                        resourceId,
                        resourceType,
                        file.getFileFormat(),
                        file.getConversationUid(),
                        true);
                videoViewFragment.isChat = true;
                fragment.isPinpost = true;
                openFragment(fragment);
            } else {
                // The arguments use the keys "file", "resourcesId" and "resourceType", which the
                // unsupported-file fragment reads.
                final UnsupportedFileFragment unsupportedFileFragment =
                        new UnsupportedFileFragment();
                final Bundle args = new Bundle();
                args.putSerializable("file", file);
                args.putString("resourcesId", resourceId);
                args.putString("resourceType", resourceType);
                unsupportedFileFragment.setArguments(args);
                openFragment(unsupportedFileFragment);
            }
        }
        // Posts that require acknowledgement are liked once opened
        final FeedManager feedManager =
                ConvoInstanceFactory.getInstance().getFeedManager();
        // This runs for every branch except a missing file. When the detail marks the post as
        // requiring acknowledgement, its like is toggled; a non-null detail must have a non-null
        // item.
        final boolean isLikeRequired =
                detailResponse != null && detailResponse.getItem().getIs_acknowledge_post();
        if (isLikeRequired) {
            feedManager.toggleLikePost(resourceId);
        }
    }

    /**
     * Used when the requested file cannot be shown. It processes login data right away, instead of
     * after the 300 ms delay used in openFragment, then leaves as the go-to-feed button does.
     */
    private void closeFragmentResourceNotFound() {
        final FeedManager feedManager =
                ConvoInstanceFactory.getInstance().getFeedManager();
        feedManager.processLoginDataAfterPinPost();
        handleClickForFeedAndDetail();
        ConvoMain.context.showOnboardingOverlay();
    }

    private void openFragment(Fragment fragment) {
        // Login data is processed 300 ms after the child is placed, not before it.
        new Handler()
                .postDelayed(
                        () ->
                                ConvoInstanceFactory.getInstance()
                                        .getFeedManager()
                                        .processLoginDataAfterPinPost(),
                        300);
        // commitAllowingStateLoss lets the replace run even after the host's state has been saved,
        // instead of throwing, but the change may then be lost if that state is restored.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.pin_post_frag_container, fragment)
                .commitAllowingStateLoss();
        final Fragment lastFragment = ConvoMain.context.getLastFragment();
        // Since && binds tighter than ||, this is true for a chat intent, or a post or comment
        // intent, or a last fragment that is neither a web view nor another pin post. For example,
        // with no intent extras and a ConvoWebViewFragment on top, it is false.
        final boolean showGoBack =
                isFromChatIntent()
                        || isFromPostOrCommentIntent()
                        || lastFragment != null
                                && !(lastFragment instanceof ConvoWebViewFragment)
                                && !(lastFragment instanceof PinPostFragment);
        // The label also becomes "go back" on any tab other than NewsFeed; otherwise it keeps the
        // label set in the layout.
        if (showGoBack || !ConvoMain.context.getCurrentTab().equals(ConvoMain.Tab.NewsFeed)) {
            button_goto_feed.setText(R.string.go_back);
        }
        // The footer appears after visibilityTime seconds; with 0 it is posted to the next
        // message-loop pass.
        new Handler()
                .postDelayed(
                        () -> {
                            buttons_footer.setVisibility(View.VISIBLE);
                        },
                        visibilityTime * 1000);
    }

    /**
     * True only when the activity's intent carries a non-empty "chatId" extra.
     */
    public boolean isFromChatIntent() {
        final Intent intent = ConvoMain.context.getIntent();
        boolean isFromChatIntent = false;
        if (intent != null) {
            final String chatId = intent.getStringExtra("chatId");
            isFromChatIntent = chatId != null && !chatId.isEmpty();
        }
        return isFromChatIntent;
    }

    /**
     * Any data URI on the intent is enough; without one, a non-empty "resourceID" extra decides.
     */
    public boolean isFromPostOrCommentIntent() {
        final Intent intent = ConvoMain.context.getIntent();
        boolean isFromPostOrCommentIntent = false;
        if (intent != null) {
            final String data = intent.getData() != null ? intent.getData().toString() : null;
            isFromPostOrCommentIntent = data != null;
            if (isFromPostOrCommentIntent) {
                return isFromPostOrCommentIntent;
            }
            final String resourceId = intent.getStringExtra("resourceID");
            isFromPostOrCommentIntent = resourceId != null && !resourceId.isEmpty();
        }
        return isFromPostOrCommentIntent;
    }


    /**
     * The flags below describe this fragment to the base class: in-app UI is not allowed, while
     * silent hiding and in-app sound are.
     */
    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    @Override
    public boolean isSilentHidden() {
        return true;
    }

    @Override
    public boolean isInAppSoundAllowed() {
        return true;
    }

    /**
     * Marked as a full-screen overlay that cannot be hidden, so the footer buttons are its way
     * out.
     */
    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public boolean isNotHideable() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Left empty, so a back press does nothing here.
     */
    @Override
    public void onBackPressed() {}
}
