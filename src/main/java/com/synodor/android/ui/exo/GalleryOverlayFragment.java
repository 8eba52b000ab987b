/*
 * Shows one media file full screen, with a contained viewer fragment placed under a layer of
 * controls: done, like, comment, crop/snippet, options, and comment and like counts. One of the
 * setData overloads must run first to store the viewer and the file, resource and comment ids.
 * onViewCreated then registers with the gallery and feed managers, reads any cached detail, builds
 * the bars and adds the viewer's fragment into a child frame. From then on, gesture callbacks from
 * the viewer toggle, fade or close the overlay, and feed-manager events update the counts and like
 * state as details and likes load. The isAnnotationModeEnabled flag is shared state: it blocks
 * overlay toggling and turns a back press into leaving annotation mode.
 */
package com.synodor.android.ui.exo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.GalleryManagerCallback;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.GalleryManager;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.file.File;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.LikesPanelFragment;
import com.synodor.android.ui.SnippetTooltipHandler;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.gallery.GalleryImageFragment;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.MessageFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view fields are null until initViews runs inside setupBars, so every method that touches a
 * button depends on onViewCreated having run.
 */
public class GalleryOverlayFragment extends ConvoBaseFragment {
  View rootView;
  View overlayView;
  View black;
  /**
   * Many handlers below call this without a null check, so a setData overload is expected before
   * the view is created and before any click or callback arrives.
   */
  OverlayInterface containedFragment;
  FeedItemFile feedItemFile;
  SlideToDismissPanelLayout slidingLayout;
  View galleryOverlay;
  private GalleryManager galleryManager;
  /**
   * True while a crop-and-attach started from the top comment button is in progress, and repeated
   * clicks on that button are dropped while it is set. Both stopAnnotationMode and a resultCode of
   * 1 from the file upload clear it.
   */
  boolean commentActionPending;
  private View errorLayout;
  private View snippetTooltip;
  private TextView textViewSnippetToolTip;
  private String fileName;
  private String fileId;
  private String resourceId;
  private DetailResponse responseFromFeed;
  private FrameLayout child;
  private String resourceType;
  private String fileFormat;
  private GalleryFragment.PositionRectProvider positionRectProvider;
  /**
   * The start rectangle, taken from the provider when it is set. onBackPressed uses the animated
   * close only when this and a fresh closing rectangle are both non-null.
   */
  int[] imagePositionData;
  /**
   * Empty or null means the media belongs to the item itself. A non-empty value means it is
   * attached to a comment, which switches likes to comment likes, hides the large like controls
   * and makes the file format the options dialog subtype.
   */
  private String commentId;
  private boolean isChat;
  /**
   * When true, the done button and the options clone stay hidden whatever showOverlay or
   * showButtons would otherwise set.
   */
  public boolean isPinpost = false;

  private TypefaceTextView cancelButton;
  private View doneButton;
  private TypefaceTextView commentButtonTop;
  private View optionsBtn;
  private View optionsBtnClone;
  private TextView showCommentsButton;
  public com.synodor.android.ui.widget.ImageButton cropButton;
  private View cropButtonContainer;
  private View bottomBar;
  private View bottomLeftBar;
  private View bottomRightBar;
  private View bottomBarDivider;
  private ImageButton commentButton;
  private ImageButton likeButton;
  private View likeButtonContainer;
  private TextView showLikesButton;
  private boolean isShowLikesPanel = false;
  private boolean openLikes = false;
  private MessageFileInfo messageFileInfo;
  private boolean refreshViewPending = false;
  /**
   * Starts true, but setupBars calls showOverlay(true, ...), which sets it to false, so the first
   * single tap hides the bars.
   */
  private boolean overlayHidden = true;
  private boolean isCurrentImageLiked = false;
  private FeedItem feedItem;
  /**
   * Ids of the users who liked the comment holding this media. It stays null until
   * onLikeUsersLoaded delivers them or a like click creates an empty list.
   */
  private ArrayList<String> commentLikeUsersList = null;

  /**
   * Seeded from the detail's comment count, replaced when conversation details load, and decreased
   * by one for each successful delete on this resource.
   */
  private int COMMENTS_COUNT = 0;
  /**
   * Once set by showOptions or a hide change, it stops playbackStarted from auto-clicking the crop
   * button. Nothing in this class sets it back to false.
   */
  private boolean cropCanceled = false;
  /**
   * Background alpha in 0..255, recorded from non-animated setBackgroundAlpha calls. The snap-back
   * and close fades start from this value.
   */
  private int currentAlpha = 255;

  /**
   * Set by startAnnotationMode. Cleared only when the image fragment confirms the stop, or in
   * snippetModeEnded.
   */
  private boolean isAnnotationModeEnabled;

  /**
   * Static, so all instances share one counter. It starts at 1, so the first id handed out is 1.
   */
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Marks the fragment as an overlay and turns off the base bottom bar before it is attached.
   */
  public GalleryOverlayFragment() {
    setOverlay(true);
    setIsBottomBarAllowed(false);
  }

  /**
   * The core overload, which the other three call. It only stores values, so the views can be
   * built later in onViewCreated.
   */
  public void setData(
      OverlayInterface containedFragment,
      String fileName,
      String fileId,
      String resourceId,
      String resourceType,
      String fileFormat,
      String commentId,
      boolean isChat) {
    this.containedFragment = containedFragment;
    this.fileName = fileName;
    this.fileId = fileId;
    this.resourceId = resourceId;
    this.resourceType = resourceType;
    this.fileFormat = fileFormat;
    this.commentId = commentId;
    this.isChat = isChat;

    // A chat entry given "files" as its comment id is treated as item-level media. For example,
    // isChat true with "Files" yields "", which keeps the large like controls visible. The
    // case-insensitive match also accepts "FILES".
    if (isChat && commentId != null && commentId.equalsIgnoreCase("files")) {
      this.commentId = "";
    }
  }

  /**
   * When the file has an empty id, the id comes from ConvoFile.getFileId, so in that case the
   * object must be a ConvoFile or the cast throws ClassCastException. A null feedItem gives a null
   * resource id and type. The file's conversation uid becomes commentId, and isChat is always
   * false here.
   */
  public void setData(
      OverlayInterface containedFragment, FeedItemFile feedItemFile, FeedItem feedItem) {
    if (feedItemFile.getId().isEmpty()) {
      setData(
          containedFragment,
          feedItemFile.getName(),
          ((ConvoFile) feedItemFile).getFileId(),
          feedItem != null ? feedItem.getResourceId(): null,
          feedItem != null ? feedItem.getResourceType(): null,
          feedItemFile.getFileFormat(),
          feedItemFile.getConversationUid(),
          false);
    } else {
      setData(
          containedFragment,
          feedItemFile.getName(),
          feedItemFile.getId(),
          feedItem != null ? feedItem.getResourceId(): null,
          feedItem != null ? feedItem.getResourceType(): null,
          feedItemFile.getFileFormat(),
          feedItemFile.getConversationUid(),
          false);
    }
    // Stored after the delegated call, because the core overload does not set these fields.
    this.feedItemFile = feedItemFile;
    this.feedItem = feedItem;
    containedFragment.setData(feedItemFile, feedItem);
  }

  /**
   * The chat id becomes resourceId. The comment id "files" together with isChat true is turned
   * into "" by the core overload, so chat messages are treated as item-level media.
   */
  public void setData(
      OverlayInterface containedFragment, MessageFileInfo messageFileInfo, Chat chat) {
    this.messageFileInfo = messageFileInfo;
    setData(
        containedFragment,
        messageFileInfo.getName(),
        messageFileInfo.getFileIdString(),
        chat.getChatId(),
        "6",
        null,
        "files",
        true);
    containedFragment.setData(messageFileInfo, chat);
  }

  /**
   * Audio files show their original name, other files their name. This overload passes "files" as
   * the file format and null as the comment id, and marks the entry as chat.
   */
  public void setData(OverlayInterface containedFragment, ConvoFile note, String resourceId) {
    if (note.isAudio()) {
      setData(
          containedFragment,
          note.getOriginalName(),
          note.getFileId(),
          resourceId,
          "6",
          "files",
          null,
          true);
    } else {
      setData(
          containedFragment,
          note.getName(),
          note.getFileId(),
          resourceId,
          "6",
          "files",
          null,
          true);
    }

    containedFragment.setData(note, resourceId);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Manager registration comes before setupBars, so a detail or likes event caused by the loads
    // below reaches this fragment's listeners.
    super.onViewCreated(view, savedInstanceState);

    galleryManager = ConvoInstanceFactory.getInstance(getContext()).getGalleryManager();
    galleryManager.registerListener(galleryManagerCallbacks);

    FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
    feedManager.registerListener(feedManagerListener);
    // When there is no cached detail but the feed item is known, a load is requested and the cache
    // is read again. If it is still null, onFeedItemDetailLoaded later stores the detail and runs
    // setupBars a second time.
    responseFromFeed = feedManager.getItemDetail(resourceId);
    if (responseFromFeed == null && feedItem != null) {
      feedManager.loadDetailItem(feedItem, true, true, true);
      responseFromFeed = feedManager.getItemDetail(resourceId);
    }

    // This must run first, because initViews inside it assigns cropButtonContainer, which the
    // audio check below hides.
    setupBars();
    if (containedFragment != null) {
      if (feedItemFile != null && feedItemFile.isAudio()) {
        cropButtonContainer.setVisibility(View.GONE);
      }

      containedFragment.setGalleryManagerCallback(galleryManagerCallbacks);

      // The new frame is inserted at index 0, so it draws beneath its sibling views in the
      // container and the controls stay on top of the media.
      FrameLayout p = rootView.findViewById(R.id.gallery_overlay_container);
      child = new FrameLayout(getContext());
      // The generated id is the container for the child fragment transaction, and it is passed to
      // the viewer again in onCropStart.
      child.setId(generateViewId());
      p.addView(child, 0);
      getChildFragmentManager()
          .beginTransaction()
          .add(child.getId(), containedFragment.getFragment())
          .commit();
      // A null tooltip text leaves the layout's own text in place.
      String textTipBody = containedFragment.getToolTipText(getActivity());
      if (textTipBody != null) {
        textViewSnippetToolTip.setText(textTipBody);
      }
      overlayView = rootView.findViewById(R.id.overlay_view);
      containedFragment.setOverlay(overlayView);
    }
  }

  /**
   * A lock-free loop that returns the current counter and advances it, retrying if another thread
   * changed the counter between get and compareAndSet. Ids stay in 1..0x00FFFFFF: when the counter
   * holds 0x00FFFFFF, that value is returned and the counter is reset to 1.
   */
  public static int generateViewId() {
    for (; ; ) {
      final int result = sNextGeneratedId.get();
      int newValue = result + 1;
      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
      if (sNextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }

  /**
   * Unregisters both listeners so that manager events stop reaching a detached fragment. The feed
   * manager is read through getFeedManager(false) and each step is null-checked, so detaching
   * works even when the factory or manager is absent.
   */
  @Override
  public void onDetach() {
    ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
    if (instance != null) {
      FeedManager feedManager = instance.getFeedManager(false);
      if (feedManager != null) {
        feedManager.unregisterListener(feedManagerListener);
      }
    }
    if (galleryManager != null) {
      galleryManager.unregisterListener(galleryManagerCallbacks);
    }

    galleryManager = null;
    super.onDetach();
  }

  /**
   * This one instance is both registered with the GalleryManager and handed to the viewer through
   * setGalleryManagerCallback, so gestures from either source arrive here.
   */
  GalleryManagerCallbacks galleryManagerCallbacks =
      new GalleryManagerCallbacks() {
        @Override
        public void singleTapDetected() {
          super.singleTapDetected();
          if (galleryOverlay.getVisibility() == View.GONE) {
            // Passing overlayHidden as the show flag flips the bars. When they are hidden this
            // calls showOverlay(true, false), and when they are shown it calls showOverlay(false,
            // true).
            showOverlay(overlayHidden, !overlayHidden);
          }
        }

        @Override
        public void swipeUpOrDownDetected() {
          onBackPressed();
        }

        @Override
        public void setBackgroundAlpha(int alpha, boolean animate) {
          if (!animate) {
            currentAlpha = alpha;
          } else {
            // Builds an ARGB black from currentAlpha: 128 becomes "#80000000" and 255 becomes
            // "#ff000000". currentAlpha is expected in 0..255.
            int color = Color.argb(currentAlpha, 0, 0, 0);
            ObjectAnimator backgroundColorAnimator =
                ObjectAnimator.ofObject(
                    rootView, "backgroundColor", new ArgbEvaluator(), color, 0xFF000000);
            backgroundColorAnimator.setDuration(300);
            backgroundColorAnimator.start();
            currentAlpha = 255;
          }
        }

        @Override
        public void longPressDetected() {
          showOptions();
        }

        @Override
        public void mainImageLoaded(boolean isVideo) {
          // A fully loaded image starts annotation on the image fragment. The crop button is
          // enabled only for non-video media, which also re-evaluates the tooltip.
          containedFragment.getImageFragment().startAnnotationMode();
          setCropButton(!isVideo);
        }

        @Override
        public void imageThumbnailLoaded(boolean isVideo) {
          setCropButton(!isVideo);
        }

        // Auto-starts the crop 300 ms after playback begins, unless the fragment is silently
        // hidden, the crop was cancelled, or annotation is already showing (the top comment button
        // is visible). performClick runs the crop listener, which may ask for storage permission
        // and then calls startAnnotationMode.
        @Override
        void playbackStarted() {
          if (!isSilentHidden() && !cropCanceled) {
            if (commentButtonTop.getVisibility() == View.GONE) {
              cropButton.postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      cropButton.performClick();
                    }
                  },
                  300);
            }
          }
        }

        @Override
        public void swipeStarted() {}

        @Override
        public void zoomDetected() {}
      };

  /**
   * No-op adapter for GalleryManagerCallback. Only playbackStarted is abstract, so each subclass
   * must decide what playback start does. Because that method is package-private, it can only be
   * implemented inside this package.
   */
  public abstract static class GalleryManagerCallbacks implements GalleryManagerCallback {

    @Override
    public void onTouch(boolean scrolling) {}

    @Override
    public void swipeToCloseInProgress() {}

    @Override
    public void zoomDetected() {}

    @Override
    public void singleTapDetected() {}

    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {}

    @Override
    public void longPressDetected() {}

    @Override
    public void swipeUpOrDownDetected() {}

    @Override
    public void swipeStarted() {}

    abstract void playbackStarted();

    @Override
    public void mainImageLoaded(boolean isVideo) {}

    @Override
    public void imageThumbnailLoaded(boolean isVideo) {}
  }

  /**
   * Hides the tooltip and records the dismissal through SnippetTooltipHandler.
   */
  private void dismissSnippetTooltip () {
    snippetTooltip.setVisibility(View.GONE);
    SnippetTooltipHandler.dismissedImageSnippetTooltip(getContext(), true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Everything after this reads views from rootView, so onViewCreated and setupBars rely on this
    // inflation having run.
    rootView = inflater.inflate(R.layout.gallery_overlay, container, false);
    black = rootView.findViewById(R.id.black);
    return rootView;
  }

  /**
   * The order matters. initViews binds the views, listeners and counts use them,
   * updateButtonsVisibility does nothing while the detail is null, and the likes lookup may start
   * a load. The method runs again when a late detail arrives, which rebinds all listeners and
   * rebuilds the bounce animators.
   */
  private void setupBars() {
    initViews();
    setupListenersAndProperties();
    setShowCommentsText();
    updateButtonsVisibility(responseFromFeed);
    getLikesForThisImage();

    // Animation is used unless a loaded detail reports a chat. With a null detail, for example,
    // the call is showOverlay(true, true).
    showOverlay(true, responseFromFeed == null || !responseFromFeed.isChat());
  }

  private void setupListenersAndProperties() {
    // The crop button starts disabled and is enabled only when the viewer reports a loaded
    // non-video image or thumbnail.
    disableCropButton();
    doneButton.setOnClickListener(doneOnCLickListener);
    likeButton.setImageResource(R.drawable.white_like);
    likeButton.setOnClickListener(likeOnCLickListener);
    galleryOverlay.setVisibility(View.VISIBLE);
    showCommentsButton.setOnClickListener(showCommentsOnCLickListener);
    showLikesButton.setOnClickListener(showLikesOnCLickListener);
    commentButton.setOnClickListener(commentOnCLickListener);
    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            stopAnnotationMode();
          }
        });

    // Each animator is built once per setup and shared by both options buttons. Each click replays
    // both bounces (150, scale 1.0 to 1.3) and opens the options.
    AnimatorSet bounceAnimator = AnimationUtils.createBounceAnimation(optionsBtn, 150, 1.0f, 1.3f);
    AnimatorSet bounceCloneAnimator = AnimationUtils.createBounceAnimation(optionsBtnClone, 150, 1.0f, 1.3f);
    View.OnClickListener optionsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        bounceAnimator.start();
        bounceCloneAnimator.start();
        showOptions();
      }
    };

    optionsBtn.setOnClickListener(optionsClickListener);
    optionsBtnClone.setOnClickListener(optionsClickListener);

    // The counts are seeded only when a detail exists. Otherwise they keep their earlier values,
    // which are 0 the first time.
    if (responseFromFeed != null) {
      COMMENTS_COUNT = responseFromFeed.getCommentCount();
      LIKES_COUNT = responseFromFeed.getLikeCount();
    }

    cropButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The permission request does not wait for an answer. Annotation starts at once
            // whether or not the permission is granted. The request code is 10.
            if (!PermissionUtils.hasStoragePermission(getContext())) {
              ActivityCompat.requestPermissions(
                  Objects.requireNonNull(getActivity()),
                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  10);
            }

            if (snippetTooltip != null && snippetTooltip.getVisibility() == View.VISIBLE) {
              dismissSnippetTooltip();
            }

            MixPanelEventSender.sendCreateSnippetEvent(
                "Video",
                containedFragment.getSource());
            startAnnotationMode();
          }
        });

    // Sends the snippet. It notifies the viewer, records the snippet, makes sure the detail is
    // loading, then crops the image, uploads the cropped file and hands the result to the viewer.
    // Annotation mode is also stopped 500 ms after the click. Because stopAnnotationMode clears
    // commentActionPending, that delayed stop reopens the guard even if the upload has not
    // finished.
    commentButtonTop.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            containedFragment.onCommentButtonTopClick();
            SnippetTooltipHandler.imageSnippetCreated(getContext());

            // The guard comes after the viewer and tooltip calls, so those two run on every click,
            // including repeated ones.
            if (commentActionPending) return;

            // This lookup only decides whether a load is needed. responseFromFeed is reassigned
            // only inside the load branch.
            DetailResponse response =
                ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
            if (response == null && feedItem != null) {
              FeedManager feedManager =
                  ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
              feedManager.registerListener(feedManagerListener);
              feedManager.loadDetailItem(feedItem, true, true, true);
              responseFromFeed = feedManager.getItemDetail(resourceId);
            }
            commentActionPending = true;
            GalleryImageFragment imageFragment = containedFragment.getImageFragment();
            if (imageFragment != null) {
              imageFragment.cropImage(
                  new Callback<CropResult>() {
                    @Override
                    public void call(final CropResult data, int resultCode) {

                      FileSelectionManager.getInstance(getActivity())
                          .addFile(
                              data.getCroppedFileUri(),
                              new Callback<File>() {
                                @Override
                                public void call(File item, int resultCode) {
                                  // Only resultCode 1 counts as success. Any other code leaves
                                  // annotation mode to the delayed stop below.
                                  if (resultCode == 1) {
                                    containedFragment.croppedFile(feedItemFile, item, data);
                                    stopAnnotationMode();
                                    commentActionPending = false;
                                  }
                                }
                              });
                    }
                  });
              view.postDelayed(() -> stopAnnotationMode(), 500);
            }
          }
        });
  }

  @Override
  public void onPause() {
    super.onPause();
    // Forwards pause so the viewer can stop playback while the fragment is not visible.
    if (containedFragment != null) {
      containedFragment.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      containedFragment.resume();
    } catch (Exception e) {
    }
  }

  /**
   * Hides the bottom bars, swaps the done button for the send and cancel buttons, and sets the
   * flag that makes showOverlay ignore calls and back presses leave annotation mode. The viewer
   * then receives the child container id to start cropping in.
   */
  private void startAnnotationMode() {
    // hide overlay
    showButtons(false, true);
    doneButton.setVisibility(View.GONE);
    commentButtonTop.setVisibility(View.VISIBLE);
    cancelButton.setVisibility(View.VISIBLE);
    isAnnotationModeEnabled = true;

    containedFragment.onCropStart(child.getId());
  }

  /**
   * commentActionPending is cleared on every call. The controls are restored only when the image
   * fragment reports that it stopped; otherwise the flag stays set and a back press tries again.
   * In chat, showBottomButtons is false, so the bottom bars stay hidden after the stop.
   */
  void stopAnnotationMode() {
    GalleryImageFragment imageFragment = containedFragment.getImageFragment();
    commentActionPending = false;
    if (imageFragment != null && imageFragment.stopAnnotationMode()) {
      showButtons(showBottomButtons(), false);
      doneButton.setVisibility(View.VISIBLE);
      isAnnotationModeEnabled = false;
      cropButton.setEnabled(true);
      snippetModeEnded();
    }
  }

  /**
   * Requests the detail if it is missing so that the counts can fill in, hides the send and cancel
   * buttons, and tells the viewer that cropping ended.
   */
  private void snippetModeEnded() {
    isAnnotationModeEnabled = false;
    DetailResponse response =
        ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
    if (response == null && feedItem != null) {
      FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
      feedManager.registerListener(feedManagerListener);
      feedManager.loadDetailItem(feedItem, true, true, true);
      responseFromFeed = feedManager.getItemDetail(resourceId);
    }
    commentButtonTop.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
    containedFragment.onCropEnd();

  }

  private void disableCropButton() {
    cropButton.setEnabled(false);
    // Besides disabling the button, this sets the colour it shows while disabled.
    cropButton.setDisabledColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
  }

  private void enableCropButton() {
    cropButton.setEnabled(true);
  }

  /**
   * Opens the comment panel for this file, loading the detail first when it is missing. A
   * NoteResponse passes the matching file only when commentId is non-empty, and a LinkResponse
   * passes none. Any other detail type, or a detail that is still null, opens nothing.
   */
  private View.OnClickListener commentOnCLickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DetailResponse detailResponse =
              ConvoInstanceFactory.getInstance(getContext()).getFeedManager().getItemDetail(resourceId);
          if (detailResponse == null && feedItem != null) {
            FeedManager feedManager =
                ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
            feedManager.registerListener(feedManagerListener);
            feedManager.loadDetailItem(feedItem, true, true, true);
            detailResponse = feedManager.getItemDetail(resourceId);
          }

          if (detailResponse instanceof NoteResponse) {
            ConvoFile image =
                ((NoteResponse) detailResponse).getFile(fileId);

            ConvoMain.context.openCommentPanelView(resourceId,
                fileId, commentId, true,
                null,
                null, true, true, null, TextUtils.isEmpty(commentId) ? null : image,
                null, false
                );

          } else if (detailResponse instanceof LinkResponse) {
            ConvoMain.context.openCommentPanelView(resourceId,
                fileId, commentId, true,
                null,
                null, true, true, null, null, null, false);
          }
        }
      };



  /**
   * The done button takes the same path as the system back press, including leaving annotation
   * mode first.
   */
  private View.OnClickListener doneOnCLickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      };

  private boolean doCrop = false;

  /**
   * A press before attachment is ignored. In annotation mode a press only leaves that mode.
   * Otherwise the close is animated when both rectangles are known: the viewer animates the image
   * back, and the background fade to transparent and the bottom-bar fade to alpha 0 run together
   * for 250 ms. Without both rectangles the fragment closes at once.
   */
  @Override
  public void onBackPressed() {
    if (!isAdded()) return;

    if (isAnnotationModeEnabled) {
      stopAnnotationMode();
    } else {
      // The anonymous Runnable is run on the spot, on the calling thread, not posted.
      new Runnable() {
        @Override
        public void run() {
          int[] temp = null;

          if (positionRectProvider != null) {
            temp = positionRectProvider.getClosingRect();
          }

          if (imagePositionData != null && temp != null) {
            containedFragment.animateClose(imagePositionData, temp);
            int color = Color.argb(currentAlpha, 0, 0, 0);

            ObjectAnimator backgroundColorAnimator =
                ObjectAnimator.ofObject(
                    rootView, "backgroundColor", new ArgbEvaluator(), color, 0x00000000);

            backgroundColorAnimator.addListener(
                new AnimatorListenerAdapter() {
                  // At the end of the fade, the clicked item's cached image data is cleared before
                  // closing, so the list does not keep it.
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    if(positionRectProvider!=null) {
                      FeedItem clickFeedItem = positionRectProvider.getClickedFeedItem();
                      if(clickFeedItem!=null && clickFeedItem.getDisplayProperties()!=null) {
                        clickFeedItem.getDisplayProperties().setImageData(null);
                      }
                    }
                    GalleryOverlayFragment.this.close();
                  }
                });
            // The controls layer is hidden before the fades start.
            galleryOverlay.setVisibility(View.GONE);
            ObjectAnimator barsAlphaAnimator = ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1.0f, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(backgroundColorAnimator, barsAlphaAnimator);
            set.setDuration(250);
            set.start();
          } else {
            GalleryOverlayFragment.this.close();
          }
        }
      }.run();
    }
  }

  /**
   * After the base close, the viewer's fragment is removed through the parent fragment manager
   * when both exist, and its finish method is called whenever the fragment is non-null.
   */
  @Override
  public void close() {
    super.close();
    FragmentManager fm = getFragmentManager();
    if (fm != null && containedFragment.getFragment() != null)
      fm.beginTransaction().remove(containedFragment.getFragment()).commit();
    if (containedFragment.getFragment() != null) {
      containedFragment.getFragment().finish();
    }
  }

  /**
   * Looks up every control and themes the tooltip background and arrow. Tapping either the tooltip
   * body or its close button logs an event and dismisses the tooltip.
   */
  private void initViews() {
    galleryOverlay = rootView.findViewById(R.id.gallery_overlay);
    snippetTooltip = rootView.findViewById(R.id.snippet_tooltip);
    textViewSnippetToolTip = rootView.findViewById(R.id.text_view_snippet_tooltip);

    TextView bottomArrowTextView = rootView.findViewById(R.id.bottom_arrow);
    bottomArrowTextView.setTextColor(ThemeUtil.getThemeColor(getActivity()));

    errorLayout = rootView.findViewById(R.id.gallery_error_layout);
    showCommentsButton = rootView.findViewById(R.id.show_comments_button);
    showLikesButton = rootView.findViewById(R.id.show_likes_button);
    showCommentsButton.setTypeface(
        FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
    cancelButton = rootView.findViewById(R.id.gallery_cancel_button);
    commentButtonTop = rootView.findViewById(R.id.gallery_comment_button);

    bottomBar = rootView.findViewById(R.id.gallery_bottom_bar);
    bottomLeftBar = rootView.findViewById(R.id.bottom_left_buttons_container);
    bottomRightBar = rootView.findViewById(R.id.bottom_right_buttons_container);
    bottomBarDivider = rootView.findViewById(R.id.divider_view);
    likeButton = rootView.findViewById(R.id.like_button);
    likeButtonContainer = rootView.findViewById(R.id.like_button_container);

    optionsBtn = rootView.findViewById(R.id.options_btn);
    optionsBtnClone = rootView.findViewById(R.id.options_btn_1);
    commentButton = rootView.findViewById(R.id.comment_button);
    cropButton = rootView.findViewById(R.id.crop_button);
    cropButtonContainer = rootView.findViewById(R.id.crop_button_container);
    doneButton = rootView.findViewById(R.id.gallery_done_button);

    View tooltipCloseButton = rootView.findViewById(R.id.snippet_tooltip_cross_btn);
    View.OnClickListener onClickListener =
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                MixPanelEventSender.sendSnippetTooltipEvent("Cancel Crop Tooltip");
                dismissSnippetTooltip();
              }
            };

    RelativeLayout relativeLayout = rootView.findViewById(R.id.background_snippet);
    relativeLayout.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
    tooltipCloseButton.setOnClickListener(onClickListener);
    snippetTooltip.setOnClickListener(onClickListener);

    TextView bottomArrow = rootView.findViewById(R.id.bottom_arrow);
    bottomArrow.setText("▼");
    bottomArrow.setTextColor(ThemeUtil.getThemeColor(getActivity()));
  }

  /**
   * Ignored while annotation mode is on. The done button follows the show flag except on pin
   * posts. The bottom bars need both show and non-chat; for example, in chat show true makes the
   * done button visible while the bars stay hidden.
   */
  void showOverlay(boolean show, boolean animate) {
    if (isAnnotationModeEnabled) return;

    overlayHidden = !show;
    doneButton.setVisibility(show ? View.VISIBLE : View.GONE);
    if (isPinpost) {
      doneButton.setVisibility(View.GONE);
    }
    showButtons(show && showBottomButtons(), animate);
  }

  /**
   * Hides the keyboard and sets cropCanceled, so a later playback start no longer auto-opens the
   * crop, then forwards the hidden state to the viewer.
   */
  @Override
  public void silentOnHiddenChanged(boolean hidden) {
    super.silentOnHiddenChanged(hidden);
    ConvoMain.showHideKeyboad(false);
    cropCanceled = true;
    if (containedFragment != null) {
      containedFragment.overlayOnHiddenChanged(hidden);
    }
  }

  private boolean showBottomButtons() {
    return !isChat;
  }

  /**
   * The file for the options dialog is chosen in priority order: the stored feed file, then the
   * matching file in a detail read as a NoteResponse, then a ConvoFile built from the chat message
   * info. A cast or lookup failure in the second branch is swallowed and shows nothing. When all
   * three sources are null, no dialog opens.
   */
  void showOptions() {
    // Cropping auto start on loading of Video, Options should stop current croping
    cropCanceled = true;
    if(feedItemFile!=null) {
      processFileForOverlay(feedItemFile);
    } else if (responseFromFeed != null) {
      try {
        NoteResponse noteResponse = (NoteResponse) responseFromFeed;
        ConvoFile image = noteResponse.getFile(fileId);
        showOptions(image);
      } catch (Exception e) {}
    } else if (messageFileInfo != null) {
      FeedItemFile image = new ConvoFile();
      image.setId(messageFileInfo.getFileIdString());
      image.setFileFormat(messageFileInfo.getFormat());
      image.setName(messageFileInfo.getName());
      image.setOriginalName(messageFileInfo.getOriginalName());
      // For chat entries resourceType holds the "6" set by the chat overload, so parseInt reads a
      // number there.
      image.setAppInstanceId(Integer.parseInt(resourceType));
      processFileForOverlay(image);
    }
  }

  /**
   * When no file was given and the detail has conversations, the files of each comment are
   * searched for one whose non-empty id equals fileId, and a match opens the dialog.
   */
  private void showOptions(ConvoFile image) {
    if (image == null && responseFromFeed.getConversations() != null) {
      List<Conversation> comments = responseFromFeed.getConversations().getComments();
      for (int i = 0; i < comments.size(); i++) {
        List<File> files = comments.get(i).getFiles();
        if (files != null) {
          for (int j = 0; j < files.size(); j++) {
            if (!files.get(j).getFileId().isEmpty()
                && files.get(j).getFileId().equals(fileId)) {
              processFileForOverlay(files.get(j));
              break;
            }
          }
        }
      }
    } else {
      processFileForOverlay(image);
    }
  }

  /**
   * Receives every call whose argument is typed FeedItemFile, including both calls in
   * showOptions(). The subtype is "images" or "files", but for comment media it is the lowercased
   * format, so "PNG" becomes "png". The id comes from the stored feed file or the message info,
   * not from the argument, and falls back to "". On an error page the path is null and nothing is
   * centred, and the dialog callback closes the overlay.
   */
  private void processFileForOverlay(FeedItemFile note) {
    String subType = "files";
    if (note.isImage()) {
      subType = "images";
    }

    if (!TextUtils.isEmpty(commentId)) {
      subType = note.getFileFormat().toLowerCase();
    }

    String fileId = "";
    if(this.feedItemFile!=null) {
      if (this.feedItemFile instanceof ConvoFile) {
        fileId = ((ConvoFile) this.feedItemFile).getFileId();
      } else {
        fileId = this.feedItemFile.getId();
      }
    } else if(this.messageFileInfo!=null) {
      fileId = this.messageFileInfo.getFileIdString();
    }

    String fileName = FileUtils.getFilePath(resourceId,
            note.getOriginalName(),
            note.getAppInstanceId());
    boolean showCenter = true;
    if (errorPage()) {
      fileName = null;
      showCenter = false;
    }
    String viewType = subType;


    ConvoOptionsDialog dialog =
        ConvoMain.context.downloadFile(
                containedFragment.getSource(),
            fileName,
            note.getName(),
            fileId,
            resourceId,
            resourceType,
            commentId,
            viewType,
            isChat,
            true,
            showCenter,
            false,
            false,
            new Callback() {
              @Override
              public void call(Object item, int resultCode) {
                if (errorPage()) {
                  GalleryOverlayFragment.this.close();
                }
              }
            },false, note.getOriginalName(),note.getNoOfPages(),note.isMobilePreviewAvailable(), -1,"" , null);
    dialog.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            containedFragment.dialogDismissed();
          }
        });
    containedFragment.onDialogShow();
    dialog.show();
  }

  /**
   * Receives calls whose argument is statically typed ConvoFile, which is more specific than
   * FeedItemFile. Unlike the other overload, it takes the chat flag from the detail instead of the
   * field, takes the id from the argument (empty becomes null), skips onDialogShow and resumes
   * playback on dismiss.
   */
  private void processFileForOverlay(ConvoFile image) {

    String subType = "files";
    if (image.isImage()) {
      subType = "images";
    }

    if (!TextUtils.isEmpty(commentId)) {
      subType = image.getFileFormat().toLowerCase();
    }

    DetailResponse itemDetail = ConvoInstanceFactory.getInstance(getContext()).getFeedManager().getItemDetail(resourceId);
    boolean isChat = itemDetail!=null && itemDetail.isChat();

    String fileId = TextUtils.isEmpty(image.getFileId()) ? null: image.getFileId();

    String fileName = FileUtils.getFilePath(resourceId,
            image.getOriginalName(),
            image.getAppInstanceId());
    boolean showCenter = true;
    if (errorPage()) {
      fileName = null;
      showCenter = false;
    }
    String viewType = subType;

    ConvoOptionsDialog dialog =
        ConvoMain.context.downloadFile(
            containedFragment.getSource(),
            fileName,
            image.getName(),
            fileId,
            resourceId,
            resourceType,
            commentId,
            viewType,
            isChat,
            true,
            showCenter,
            false,
            false,
            new Callback() {
              @Override
              public void call(Object item, int resultCode) {
                if (errorPage()) {
                  GalleryOverlayFragment.this.close();
                }
              }
            },false, image.getOriginalName(),image.getNoOfPages(),image.isMobilePreviewAvailable(), -1,"" , null);

    dialog.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            containedFragment.resumePlayback();
          }
        });
    dialog.show();
  }

  /**
   * The error state is read from the error layout's visibility, so it follows whatever last showed
   * or hid that layout.
   */
  boolean errorPage() {
    return errorLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * Only for item-level media with a detail. When the detail has no like info, the likes are
   * requested and the answer arrives in onLikesReceived. Otherwise the count becomes the number of
   * users who liked this file id, and the button is set without changing the count.
   */
  private void getLikesForThisImage() {
    FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
    if (TextUtils.isEmpty(commentId) && responseFromFeed != null) {
      if (responseFromFeed.getLikeInfo() == null) {
        feedManager.getLikesForLink(resourceId);
      } else {
        List<User> usersLikedMedia =
            feedManager.getUserListForFileId(responseFromFeed.getLikeInfo(), fileId);
        User thisUser = ConvoInstanceFactory.getInstance(getContext()).getUserManager().getThisUser();
        if (usersLikedMedia != null) {
          LIKES_COUNT = usersLikedMedia.size();
          setLikeButtonLiked(false, responseFromFeed.getLikeByMe(usersLikedMedia, thisUser));
        }

        if (openLikes) {
          showLikesPanel(resourceId, fileId);
          openLikes = false;
        }
      }
    }
  }

  /**
   * A resource id other than this fragment's is ignored. The panel is told to load likes when the
   * detail says they are not loaded yet, and the pending-panel flag is cleared.
   */
  private void showLikesPanel(String resourceId, String fileId) {
    if (!resourceId.equals(this.resourceId)) return;

    FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
    DetailResponse response =
        feedManager.getItemDetail(resourceId);
    ConvoMain.context.openLikesFragment(
        response, null, true, fileId, resourceId, !response.isLikesLoaded(), false);
    isShowLikesPanel = false;
  }

  /**
   * Does nothing without a detail. The comment and crop buttons, and their FrameLayout parents,
   * are shown when the item allows comments or the current login is a starter. The tooltip is then
   * re-evaluated.
   */
  private void updateButtonsVisibility(DetailResponse response) {
    if (response != null) {
      boolean showButton =
              response.getItem().canComment(true)
                      || LoginInformation.getCurrentLoginData().isStarter();

      int i = showButton ? View.VISIBLE : View.GONE;
      ((FrameLayout) commentButton.getParent()).setVisibility(i);
      commentButton.setVisibility(i);
      ((FrameLayout) cropButton.getParent()).setVisibility(i);
      cropButton.setVisibility(i);
      updateSnippetToolTip();
    }
  }

  /**
   * Every crop enable change also updates the tooltip, because the tooltip requires an enabled
   * crop button.
   */
  void setCropButton(boolean isEnabled) {
    cropButton.setEnabled(isEnabled);
    updateSnippetToolTip();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The tooltip shows only while the crop button is enabled and visible, the left bar is visible,
   * and SnippetTooltipHandler still allows it. If any of these fails, the tooltip is hidden; for
   * example, disabling the crop button for a video hides it.
   */
  private void updateSnippetToolTip() {
    if (!doCrop
        && cropButton.isEnabled()
        && cropButton.getVisibility() == View.VISIBLE
        && bottomLeftBar.getVisibility() == View.VISIBLE
        && SnippetTooltipHandler.isShowImageSnippetTooltip(getContext(), true)) {
      // audio files never show the tooltip, but an already shown one stays
      if ((feedItemFile==null || (!feedItemFile.isAudio()))
          && (messageFileInfo==null || (!messageFileInfo.isAudio()))) {
        snippetTooltip.setVisibility(View.VISIBLE);
      }
    }
    else {
      snippetTooltip.setVisibility(View.GONE);
    }
  }

  /**
   * Updates the button before the server replies. For item-level media, the file is found in a
   * NoteResponse detail, falling back to the stored file name and id when only the feed file is
   * known; the request carries "like" or "unlike" and "IMAGE" or "files". For comment media, the
   * current user id is toggled in the local list before toggleLikeForConversation is called.
   */
  private View.OnClickListener likeOnCLickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FeedManager feedManager =
              ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
          boolean like = isCurrentImageLiked;
          if (TextUtils.isEmpty(commentId)) {
            // Link Media
            ConvoFile image = responseFromFeed instanceof NoteResponse
                ? ((NoteResponse) responseFromFeed).getFile(fileId) : null;
            if (image == null) {
              if(feedItemFile!=null) {
                if (!isCurrentImageLiked) {
                  feedManager.toggleLikeForImage(resourceId, fileName, fileId, "like", feedItemFile.isImage()? "IMAGE": "files");
                } else {
                  feedManager.toggleLikeForImage(resourceId, fileName, fileId, "unlike", feedItemFile.isImage()? "IMAGE": "files");
                }
                like = !isCurrentImageLiked;
              }
            } else {
              if (!isCurrentImageLiked) {
                feedManager.toggleLikeForImage(
                    resourceId, image.getName(), image.getFileId(), "like", image.isImage()? "IMAGE": "files");
              } else {
                feedManager.toggleLikeForImage(
                    resourceId, image.getName(), image.getFileId(), "unlike", image.isImage()? "IMAGE": "files");
              }
              like = !isCurrentImageLiked;
            }

          } else {
            // Comment Media
            String userId =
                ConvoInstanceFactory.getInstance(getContext()).getUserManager().getThisUser().getUserId();
            if (commentLikeUsersList == null) commentLikeUsersList = new ArrayList<>();
            // The like state is taken from the list, not from isCurrentImageLiked. For example,
            // with the list [a, b] and the current user b, like is false and b is removed.
            like = !commentLikeUsersList.contains(userId);
            if (like) {
              commentLikeUsersList.add(userId);
            } else {
              commentLikeUsersList.remove(userId);
            }
            feedManager.toggleLikeForConversation(null, null, commentId, like);
          }
          setLikeButtonLiked(true, like);
        }
      };

  /**
   * Stores the state and shows either the themed blue icon or the white icon. The first flag
   * decides whether the count changes: a click passes true, so liking turns 2 into 3 and the text
   * "3 Likes", while loaded data passes false and keeps the count it set.
   */
  private void setLikeButtonLiked(boolean updateWithAnimation, boolean liked) {
    isCurrentImageLiked = liked;
    likeButton.setImageDrawable(liked ? ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(), R.drawable.blue_like)) : ContextCompat.getDrawable(getActivity(), R.drawable.white_like));
    if (updateWithAnimation) {
      updateShowLikesButtonOnClick();
    }
    setShowLikesText();
  }

  /**
   * Must run after isCurrentImageLiked holds the new state, because the new state decides the
   * direction: liked adds one, unliked subtracts one.
   */
  private void updateShowLikesButtonOnClick() {
    if (!isCurrentImageLiked) {
      LIKES_COUNT--;
    } else {
      LIKES_COUNT++;
    }
  }

  /**
   * The bottom bars follow the show flag. The like container and likes button are visible only for
   * item-level media, whatever the flag. The options clone appears only in chat and never on pin
   * posts.
   */
  private void showButtons(boolean show, boolean fromLarge) {
    int small = View.GONE;
    if (show) {
      small = View.VISIBLE;
    }
    int large = View.VISIBLE;
    if (!TextUtils.isEmpty(commentId)) {
      large = View.GONE;
    }

    likeButtonContainer.setVisibility(large);
    showLikesButton.setVisibility(large);
    bottomRightBar.setVisibility(small);
    bottomLeftBar.setVisibility(small);
    bottomBarDivider.setVisibility(small);
    updateSnippetToolTip();

    optionsBtnClone.setVisibility(isChat ? View.VISIBLE : View.GONE);
    if (isPinpost) {
      optionsBtnClone.setVisibility(View.GONE);
    }
  }

  /**
   * Each listener instance keeps its own last-click time. With clicks at 0 ms, 1500 ms and 2000
   * ms, the second is ignored and the third is accepted. No panel opens until the detail is
   * cached.
   */
  private View.OnClickListener showCommentsOnCLickListener =
      new View.OnClickListener() {

        private long lastClickActionTime = 0;

        @Override
        public void onClick(View v) {
          // This is to ensure people cant click too many times
          long now = System.currentTimeMillis();
          if ((now - lastClickActionTime) < 2000) {
            return;
          }
          lastClickActionTime = now;

          DetailResponse detailResponse =
              ConvoInstanceFactory.getInstance(getContext()).getFeedManager().getItemDetail(resourceId);
          if (detailResponse == null) {
            return;
          }

          ConvoMain.context.openCommentPanelView(resourceId, fileId, false);
        }
      };

  /**
   * 0 hides the button, 1 gives "1 Comment", and any other value is shown with "Comments".
   */
  private void setShowCommentsText() {
    if (showCommentsButton != null) {
      showCommentsButton.setVisibility(View.VISIBLE);
      if (COMMENTS_COUNT == 0) {
        showCommentsButton.setVisibility(View.GONE);
      } else if (COMMENTS_COUNT == 1) {
        showCommentsButton.setVisibility(View.VISIBLE);
        showCommentsButton.setText(COMMENTS_COUNT + " Comment");
      } else {
        showCommentsButton.setVisibility(View.VISIBLE);
        showCommentsButton.setText(COMMENTS_COUNT + " Comments");
      }
    }
  }

  /**
   * Seeded from the detail, replaced by the size of a loaded like list, and moved by one on each
   * like click.
   */
  private int LIKES_COUNT = 0;

  /**
   * A negative count matches no branch, so the button keeps its earlier visibility and text.
   */
  private void setShowLikesText() {
    if (LIKES_COUNT == 0) {
      showLikesButton.setVisibility(View.GONE);
    } else if (LIKES_COUNT == 1) {
      showLikesButton.setVisibility(View.VISIBLE);
      showLikesButton.setText(LIKES_COUNT + " Like");
    } else if (LIKES_COUNT > 1) {
      showLikesButton.setVisibility(View.VISIBLE);
      showLikesButton.setText(LIKES_COUNT + " Likes");
    }
  }

  /**
   * Uses the same 2-second guard as the comments button. For comment media it flags the panel and
   * opens it if allowed. For item media without like info it flags the panel, sets fileId to the
   * file's id and requests the likes; onLikesReceived then opens the panel.
   */
  private View.OnClickListener showLikesOnCLickListener =
      new View.OnClickListener() {
        private long lastClickActionTime = 0;

        @Override
        public void onClick(View v) {
          // This is to ensure people cant click too many times
          long now = System.currentTimeMillis();
          if ((now - lastClickActionTime) < 2000) {
            return;
          }
          lastClickActionTime = now;

          FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
          DetailResponse response = feedManager.getItemDetail(resourceId);

          if (!TextUtils.isEmpty(commentId)) {
            isShowLikesPanel = true;
            showLikesPanelForComment();
          } else {
            ConvoFile image =
                ((NoteResponse) responseFromFeed).getFile(fileId);

            if (response!=null) {
              if (response.getLikeInfo() == null) {
                isShowLikesPanel = true;
                fileId = image.getFileId();
                feedManager.getLikesForLink(resourceId);
              } else {
                showLikesPanel(resourceId, image.getFileId());
              }
            }
          }
        }
      };

  /**
   * The single listener registered with the FeedManager. It may be registered several times, from
   * onViewCreated and from the detail-loading paths, and onDetach unregisters it.
   */
  FeedManagerListener feedManagerListener =
      new FeedManagerListener() {
        @Override
        public void onLikeUsersLoaded(String commentId, ArrayList<String> usersNames) {
          // this is for comment likes
          if (!isChat && !TextUtils.isEmpty(GalleryOverlayFragment.this.commentId) && GalleryOverlayFragment.this.commentId.equals(commentId)) {
            FeedManager feedManager =
                ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
            commentLikeUsersList = usersNames;
            setShowLikesText();
            DetailResponse response = feedManager.getItemDetail(resourceId);
            if (response != null) {
              User thisUser = ConvoInstanceFactory.getInstance(getContext()).getUserManager().getThisUser();
              setLikeButtonLiked(
                  false, usersNames != null && usersNames.contains(thisUser.getUserId()));
            }
            if (usersNames != null) {
              showLikesPanelForComment();
            }
          }
        }

        @Override
        public void onCommentDeleted(
            Boolean success, String resourceId, String commentUid) {
          // Only successful deletes on this resource lower the count.
          if (resourceId.equals(GalleryOverlayFragment.this.resourceId)) {
                if (success) {
                  COMMENTS_COUNT--;
                  setShowCommentsText();
                }
          }
        }

        @Override
        public void onFeedItemDetailLoaded(DetailResponse fullPost) {
          super.onFeedItemDetailLoaded(fullPost);
          // Only the first detail for this resource is taken. Later deliveries are ignored once
          // one is held.
          if (responseFromFeed == null && fullPost.getResourceId().equals(resourceId)) {
            responseFromFeed = fullPost;
            // setupBars rebinds every view and listener and calls showOverlay(true, ...) again, so
            // a late detail also shows the bars again unless annotation mode is on.
            setupBars();
          }
        }

        @Override
        public void onFeedItemConversationDetailLoaded(
                FeedManager feedManager, DetailResponse fullPost, String resourceType, boolean empty) {
          // Both the resource id and the item id must match. Empty deliveries leave the count
          // untouched; otherwise the loading flag is cleared and the count becomes the loaded
          // comment total.
          if (!fullPost.getResourceId().equals(resourceId))  {
            return;
          }

          if (!empty && fullPost.getItemId().equals(resourceId)) {
            fullPost.setLoadingConversations(false);
            COMMENTS_COUNT = fullPost.getCommentsSize();
            setShowCommentsText();
          }
        }

        @Override
        public void onLikesReceived(DetailResponse response) {
          // Only for item-level media on this resource. The response is read as a NoteResponse,
          // and any failure while reading the file or its users is swallowed, leaving the UI
          // unchanged. A pending panel request opens only when like info is present.
          if (TextUtils.isEmpty(commentId) && response.getResourceId().equals(resourceId)) {
            FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
            ConvoFile image =
                ((NoteResponse) response).getFile(fileId);
            List<User> userList;
            try {
              userList = feedManager.getUserListForFileId(response.getLikeInfo(), image.getFileId());
             User user =  ConvoInstanceFactory.getInstance(getContext()).getUserManager().getThisUser();
              if(userList!=null) {
                LIKES_COUNT = userList.size();
                setShowLikesText();

                setLikeButtonLiked(false, response.getLikeByMe(userList, user));
              }

              if (openLikes || isShowLikesPanel) {
                if (response.getLikeInfo() != null) {
                  showLikesPanel(GalleryOverlayFragment.this.resourceId, fileId);
                  isShowLikesPanel = false;
                  if(openLikes) {
                    openLikes = false;
                  }
                }
              }
            }
            catch (Exception e) {
              // nothing to do here
            }
          }
        }

        @Override
        public void onNotificationUpdateSuccess(DetailResponse fullPost) {}
      };

  /**
   * Opens only when openLikes or isShowLikesPanel was set and the likes panel is not already the
   * current fragment. The panel is told to load likes when the list is null or empty, and both
   * flags are cleared after opening.
   */
  public void showLikesPanelForComment() {
    FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
    DetailResponse response =
        feedManager.getItemDetail(resourceId);

    if (openLikes || isShowLikesPanel) {
      if(ConvoMain.getCurrentFragment()!= LikesPanelFragment.class) {
        ConvoMain.context.openLikesFragment(response,
                commentLikeUsersList,
                true,
                fileId,
                resourceId,
                (commentLikeUsersList == null || commentLikeUsersList.size() == 0),
                false);

        isShowLikesPanel = false;
        if (openLikes) {
          openLikes = false;
        }
      }
    }
  }

  /**
   * The provider must be non-null. The rectangle it reports now is kept as the start position, and
   * onBackPressed asks it again for the closing one.
   */
  public void setPositionRectProvider(GalleryFragment.PositionRectProvider positionRectProvider) {
    this.positionRectProvider = positionRectProvider;
    imagePositionData = positionRectProvider.getClosingRect();
  }

  /**
   * Empty implementations of every shown listener method, so the field above overrides only the
   * events this fragment reacts to.
   */
  public static abstract class FeedManagerListener implements
          com.synodor.android.listeners.FeedManagerListener {

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> feedItems,
                                         Map<String, User> usersByIdMap, Map<String, Group> groupByIdMap, List<PinnedContent> pinnedContents) {}

    @Override
    public void feedItemsChanged() {}

    @Override
    public void onSharingInfoUpdated(DetailResponse fullPost) {}

    @Override
    public void onLoadingConversations(DetailResponse fullPost) {}

    @Override
    public void onFeedItemDetailLoaded(DetailResponse fullPost) {}

    @Override
    public void onConversationStatusLoaded(String resourceId,
        PostCommentStatusResponseData data) {}

    @Override
    public void onCommentPublishingStatusChanged(
            DetailResponse fullPost, boolean success, boolean showToast,
            Conversation comment, Conversation parent, Runnable retry) {}

    @Override
    public void onPostDeleted(String resourceId) {}

    @Override
    public void onMuteUpdateSuccess(DetailResponse fullPost) {}

    @Override
    public void onStarUpdateSuccess(DetailResponse fullPost) {}

    @Override
    public void onMuteUpdateFailure(DetailResponse fullPost) {}

    @Override
    public void onPostDeleteFailed(String resourceId) {}

    @Override
    public void onStarUpdateFailure(DetailResponse fullPost) {}

    @Override
    public void onLikeSuccess(DetailResponse fullPost) {}

    @Override
    public void onLikeUpdated(DetailResponse fullPost) {}

    @Override
    public void onCommentDeleted(
            Boolean success, String resourceId, String commentUid) {}

    @Override
    public void onLikeUsersLoaded(String commentId, ArrayList<String> usersNames) {}

    @Override
    public void onLikesReceived(DetailResponse fullPost) {}

    @Override
    public void onUnreadFeedCountUpdate(int count) {}

    @Override
    public void onFeedManagerBadAuth() {}

    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager feedManager,
                                        DetailResponse updatedDetail, String resourceId) {}

    @Override
    public void onFeedItemConversationDetailLoaded(
            FeedManager feedManager, DetailResponse fullPost, String resourceType, boolean empty) {}
  }
}
