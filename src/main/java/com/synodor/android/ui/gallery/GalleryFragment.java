/*
 * Shows one file full screen: either a swipeable pager of image files from a post, a comment, a
 * chat or a poll, or a PDF preview built from one small PDF file per page. setGalleryData fills
 * filesSelected and imageFiles in step, so index i of each describes page i. onCreateView then
 * either wires the pager or hands off to pdfFragmentCase, and FeedManager and GalleryManager
 * callbacks refresh likes, comments and files later. For PDFs, dataProvides holds one provider per
 * page: a shared blank asset until that page's file is on disk, then a ConvoRemoteDataProvider.
 * Downloads run on threadPoolExecutor, and their completion runnables rebuild the PdfFragment.
 * Annotation mode draws on the current image, or on a rendered snapshot of the current PDF page,
 * inside a GalleryImageFragment, then opens the comment panel with the result.
 */
package com.synodor.android.ui.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.GalleryManagerCallback;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.GalleryManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GalleryImageFile;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.psPdfKit.ConvoRemoteDataProvider;
import com.synodor.android.psPdfKit.listeners.PdfDocumentListener;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ExtendedViewPager;
import com.synodor.android.ui.LikesPanelFragment;
import com.synodor.android.ui.SnippetTooltipHandler;
import com.synodor.android.ui.snippettools.ColorView;
import com.synodor.android.ui.snippettools.Colors;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleryFragment extends ConvoBaseFragment implements GalleryManagerCallback, FeedManagerListener {
    /**
     * Runs the download of one page provider off the main thread. The task itself reports nothing
     * back; callers give the provider a PdfCompletionRunnable, either in its constructor or
     * through setmOnCompleteRunnable, for that.
     */
    private static class DownloadingAsyncTask extends AsyncTask<ConvoRemoteDataProvider, Void, Void> {
        private DownloadingAsyncTask() {
        }

        @Override
        protected Void doInBackground(ConvoRemoteDataProvider... files) {
            try {
                // Only the first argument is used, and every caller passes exactly one provider.
                // Any exception is printed and swallowed, so a failed page simply stays in
                // whatever state the provider leaves it.
                files[0].startDownloadIfNotRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Handles the top Comment button in annotation mode: it crops the drawn image into a cached
     * file, swaps that file into the gallery in place of the original entry, and rebuilds the
     * pager around it.
     */
    class CommentTopOnClickListener implements View.OnClickListener {
        CommentTopOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // This call comes before the pending check, so it runs on every tap, including taps
            // ignored while a crop is already in progress.
            SnippetTooltipHandler.imageSnippetCreated(GalleryFragment.this.context);
            // commentActionPending blocks repeated taps while a crop is running. It is cleared
            // only inside the crop callback below, so a second tap before the callback does
            // nothing.
            if (!GalleryFragment.this.commentActionPending) {
                GalleryFragment.this.commentActionPending = true;
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    // The selection is cleared before cropping, so it is not part of the saved
                    // image.
                    galleryImageFragment.resetSelection();
                    galleryImageFragment.cropImage(new Runnable() {
                        @Override
                        public void run() {
                            GalleryFragment.this.commentActionPending = false;
                            // The current page fragment is looked up again because the crop
                            // finishes asynchronously and the earlier reference may no longer be
                            // the live page.
                            GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                            if (galleryImageFragment != null) {
                                File image = galleryImageFragment.getCacheImage();
                                // The new ConvoFile describes the local cropped JPEG but copies
                                // the id, file id, size and conversation uid from the original
                                // entry at the current index, so a comment made from it still
                                // points at the source file.
                                ConvoFile convoFile = new ConvoFile();
                                convoFile.setFile_url(image.toURI().toString());
                                ConvoFile imageFile = GalleryFragment.this.filesSelected.get(GalleryFragment.this.mPager.getCurrentItem());
                                convoFile.setFileId(imageFile.getFileId());
                                convoFile.setFileFormat("IMAGE");
                                convoFile.setId(imageFile.getId());
                                convoFile.setInsertRevision("1");
                                convoFile.setHeight(galleryImageFragment.getCacheHeight());
                                convoFile.setWidth(galleryImageFragment.getCacheWidth());
                                convoFile.setStatus("SUCCESS");
                                convoFile.setThumbnailName(image.getName());
                                convoFile.setPreviewName(image.getName());
                                convoFile.setFileSource("LOCAL");
                                convoFile.setName(image.getName());
                                convoFile.setOriginalName(image.getName());
                                convoFile.setType("jpeg");
                                convoFile.setSize(imageFile.getSize());
                                convoFile.setConversationUid(imageFile.getConversationUid());
                                // The original entry is removed at the current index and the
                                // cropped one is appended at the end. With three files [a, b, c]
                                // and page 1 showing, filesSelected becomes [a, c, b'].
                                GalleryFragment.this.filesSelected.remove(GalleryFragment.this.mPager.getCurrentItem());
                                GalleryFragment.this.filesSelected.add(convoFile);
                                GalleryImageFile galleryImageFile = FileUtils.createGalleryImageFile(convoFile, GalleryFragment.this.itemId, GalleryFragment.this.resourceId, GalleryFragment.this.resourceType, GalleryFragment.this.fileId, false, FileUtils.thumbnailType.FEED, GalleryFragment.this.imagePositionData);
                                // imageFiles gets the same remove-and-append, so the two lists
                                // stay index-aligned with each other.
                                GalleryFragment.this.imageFiles.remove(GalleryFragment.this.mPager.getCurrentItem());
                                GalleryFragment.this.imageFiles.add(galleryImageFile);
                                // A new adapter is built instead of notifying the old one, so
                                // every page fragment is recreated from the updated imageFiles.
                                GalleryFragment.this.mPagerAdapter = new ScreenSlidePagerAdapter(GalleryFragment.this.getChildFragmentManager());
                                GalleryFragment.this.mPagerAdapter.setImageList(GalleryFragment.this.imageFiles);
                                GalleryFragment.this.mPager.setAdapter(GalleryFragment.this.mPagerAdapter);
                                GalleryFragment.this.mPager.setOnPageChangeListener(GalleryFragment.this.onPageChangeListener);
                                // The returned fragment is discarded. The call is made for its
                                // side effects: a fragment for page 0 is registered with this
                                // gallery and stored in mPageReferenceMap before the pager asks
                                // for it.
                                GalleryFragment.this.mPagerAdapter.getItem(0);
                                // This arms the one-shot entry animation for START_POSITION. The
                                // getItem(0) call above has already used up the adapter's default
                                // starting image of 0.
                                GalleryFragment.this.mPagerAdapter.setCurrentItemPosition(GalleryFragment.this.imagePositionData, GalleryFragment.this.START_POSITION);
                                GalleryFragment.this.mPager.setCurrentItem(GalleryFragment.this.START_POSITION);
                                GalleryFragment.this.mPager.setOffscreenPageLimit(1);
                                GalleryFragment.this.mPager.setPageMargin((int) UnitConversionUtils.dipToPixels(GalleryFragment.this.context, 20.0f));
                                // Called by hand so that the likes lookup and the zoom reset run
                                // for the start page even if setCurrentItem does not report a page
                                // change.
                                GalleryFragment.this.onPageChangeListener.onPageSelected(GalleryFragment.this.START_POSITION);
                                GalleryFragment.this.mPagerAdapter.notifyDataSetChanged();
                                GalleryFragment.this.mPager.setCurrentItem(GalleryFragment.this.START_POSITION);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the crop button. For images it enters annotation mode directly. For PDFs it first
     * renders the current page to a bitmap and shows that bitmap in the pager so it can be drawn
     * on.
     */
    class CropOnClickListener implements View.OnClickListener {
        CropOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The permission request is asynchronous, with request code 10; the click goes on
            // without waiting for the user's answer.
            if (!PermissionUtils.hasStoragePermission(GalleryFragment.this.getContext())) {
                ActivityCompat.requestPermissions(GalleryFragment.this.requireActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
            }
            // A visible spinner means PDF pages are still downloading. The tap is ignored and the
            // button is disabled until onDocumentLoaded enables it again.
            if (GalleryFragment.this.isPDFView && GalleryFragment.this.galley_spinner.getVisibility() == View.VISIBLE) {
                GalleryFragment.this.cropButton.setEnabled(false);
                return;
            }
            // getPageIndex is -1 until the PDF fragment has a page, so no snapshot is taken before
            // the document is ready.
            if (GalleryFragment.this.isPDFView && GalleryFragment.this.fragment.getPageIndex() > -1) {
                GalleryFragment.this.visibleBitmap();
                if (GalleryFragment.this.commentBinderCustom != null) {
                    GalleryFragment.this.commentBinderCustom.setVisibility(View.GONE);
                }
                if (GalleryFragment.this.highlighter != null) {
                    GalleryFragment.this.highlighter.clearSearchResults();
                }
                // The page is rendered at the width and height stored on the selected file, not at
                // the page size reported by the document.
                GalleryFragment.this.pageBitmap = GalleryFragment.this.document.renderPageToBitmap(GalleryFragment.this.context, GalleryFragment.this.fragment.getPageIndex(), GalleryFragment.this.selectedPdfConvoFile.getWidth(), GalleryFragment.this.selectedPdfConvoFile.getHeight());
                GalleryFragment.this.setUpPdfBitmapForAnnotations(GalleryFragment.this.pageBitmap);
                // Annotation mode starts 500 ms later, giving the rebuilt pager time to create the
                // page fragment that startAnnotationMode looks up through
                // getCurrentGalleryFragment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MixPanelEventSender.sendAnnotationTap("Document");
                        GalleryFragment.this.startAnnotationMode();
                    }
                }, 500);
            }
            // An open crop tooltip is dismissed on the first crop tap and recorded as dismissed
            // through SnippetTooltipHandler.
            if (GalleryFragment.this.snippetTooltip != null && GalleryFragment.this.snippetTooltip.getVisibility() == View.VISIBLE) {
                GalleryFragment.this.dismissSnippetTooltip();
            }
            // For images no snapshot is needed, because the pager already shows the image that
            // will be drawn on.
            if (!GalleryFragment.this.isPDFView) {
                MixPanelEventSender.sendAnnotationTap("Image");
                GalleryFragment.this.startAnnotationMode();
            }
        }
    }

    /**
     * Creates a GalleryImageFragment for each entry of imageFiles and keeps a position-to-fragment
     * map of the pages that are alive. Other code reaches the current page only through that map.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * As an int field this starts at 0, so page 0 animates from the thumbnail unless
         * setCurrentItemPosition chooses another page. After one use it is set to -1.
         */
        int startingImage;
        ArrayList<GalleryImageFile> imageFiles = new ArrayList<>();
        /**
         * Filled in getItem and emptied in destroyItem. With an offscreen limit of 1 it usually
         * holds the current page and its neighbours, so up to three entries.
         */
        public Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();
        private int[] imagePositionData;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The list reference is stored as is, so the adapter and the fragment's imageFiles field
         * share one list, and clearing one clears the other.
         */
        public void setImageList(ArrayList<GalleryImageFile> imageFiles) {
            this.imageFiles = imageFiles;
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException if the position is outside imageFiles, so getCount
            // and the list must agree.
            GalleryImageFragment myFragment = GalleryImageFragment.create(this.imageFiles.get(position));
            myFragment.registerListener(GalleryFragment.this);
            this.mPageReferenceMap.put(position, myFragment);
            // isReloading is set while the gallery is rebuilt after a detail refresh, so rebuilt
            // pages appear without their entry animations.
            if (GalleryFragment.this.isReloading) {
                myFragment.setAnimationsOff();
            }
            // The entry animation plays only for the first fragment created at startingImage.
            // Resetting it to -1 keeps recreated pages from animating again.
            if (position == this.startingImage) {
                this.startingImage = -1;
                myFragment.animateImageFromLocation(this.imagePositionData);
            }
            return myFragment;
        }

        @Override
        public int getCount() {
            return this.imageFiles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // On notifyDataSetChanged every page is destroyed and rebuilt, which is how new
            // imageFiles content reaches the screen.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Integer.valueOf makes this a removal by key; the fragment is already gone from the
            // pager, so its map entry must go too.
            this.mPageReferenceMap.remove(Integer.valueOf(position));
        }

        /**
         * Called after each page change, so pages that are still alive but off screen show
         * unzoomed when the user swipes back to them.
         */
        public void resetZoomForAllExceptThis(int position) {
            for (Map.Entry<Integer, Fragment> entry : this.mPageReferenceMap.entrySet()) {
                // The cast holds because getItem only ever stores GalleryImageFragment instances
                // in the map.
                GalleryImageFragment fragment = (GalleryImageFragment) entry.getValue();
                if (position != entry.getKey().intValue() && fragment != null) {
                    fragment.resetZoom();
                }
            }
        }

        /**
         * Sets the target rect and page used by the next getItem at that position.
         * moveReelToCurrentImage calls this so a later close animation aims at the thumbnail of
         * the current file.
         */
        public void setCurrentItemPosition(int[] imagePositionData, int startingImage) {
            this.imagePositionData = imagePositionData;
            this.startingImage = startingImage;
        }
    }

    private String TAG = "GalleryFragment";
    /**
     * Index of the page to open. It becomes -1 when the requested file is not among the images,
     * which setGalleryData then treats as an error page.
     */
    private int START_POSITION = 0;
    private int COMMENTS_COUNT = 0;
    /**
     * Index-aligned with imageFiles: entry i is the ConvoFile behind pager page i. Most handlers
     * read it with mPager.getCurrentItem().
     */
    ArrayList<ConvoFile> filesSelected = new ArrayList<>();
    private ArrayList<GalleryImageFile> imageFiles = new ArrayList<>();
    private String fileId = "";
    private String feedId = "";
    public String resourceId = "";
    protected String commentId = "";
    protected String resourceType = "";
    private boolean doCrop = false;
    private boolean isChat = false;
    private boolean openOnly = false;
    private boolean isReloading = false;
    private boolean isErrorPage = false;
    private boolean isShowLikesPanel = false;
    /**
     * true means the overlay is hidden. singleTapDetected toggles it through showOverlay.
     */
    private Boolean overlayHidden = Boolean.valueOf(true);
    private boolean isCurrentImageLiked = false;
    private int currentImageLikes = 0;
    private boolean openLikes = false;
    private boolean viewCreated = false;
    private Resources resources = null;
    private FragmentActivity parentActivity = null;
    /**
     * Current alpha of the black background, from 0 to 255. It is built into colours such as
     * "#80000000" when animating the background back to opaque or out to transparent.
     */
    private int currentAlpha = 255;
    /**
     * Set when a detail refresh arrives during annotation mode and shouldRefreshView returns
     * false. snippetModeEnded performs that refresh once annotation ends.
     */
    private boolean refreshViewPending = false;
    boolean isFromPoll = false;
    /**
     * Runs on each page change. It is also called by hand after every adapter rebuild so the first
     * page gets the same treatment.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Comment galleries skip per-image likes; their likes belong to the comment and arrive
            // through onLikeUsersLoaded.
            if (!TextUtils.isEmpty(GalleryFragment.this.commentId)) {
                return;
            }
            if (!GalleryFragment.this.isErrorPage) {
                // false means an actual lookup of likers for this file, not just the initial fetch
                // that onCreateView triggers.
                GalleryFragment.this.getLikesForThisImage(position, false);
                GalleryFragment.this.setShowLikesText();
                // The page index is read from the pager rather than taken from the position
                // argument.
                int currentItem = GalleryFragment.this.mPager.getCurrentItem();
                ((ScreenSlidePagerAdapter) GalleryFragment.this.mPager.getAdapter()).resetZoomForAllExceptThis(currentItem);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };
    /**
     * The Done button closes the same way the back button does, including the zoom-out animation.
     */
    private View.OnClickListener doneOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GalleryFragment.this.onBackPressed();
        }
    };
    /**
     * Opens the parent post first and then closes the gallery, so the post is already on the way
     * when the gallery leaves.
     */
    private View.OnClickListener errorViewPostOnClickListenerPost = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConvoMain.context.openResourceFromExternal(GalleryFragment.this.feedId, GalleryFragment.this.resourceId, GalleryFragment.this.resourceType, null, null, false, false, GalleryFragment.this.isChat, false, null, "");
            GalleryFragment.this.onBackPressed();
        }
    };
    /**
     * Closes the gallery first, then switches the main tab to the news feed.
     */
    private View.OnClickListener errorViewPostOnClickListenerFeed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GalleryFragment.this.onBackPressed();
            ConvoMain.changeActiveViewInTab(ConvoMain.Tab.NewsFeed, true);
        }
    };
    /**
     * Chat error pages only need to close the gallery.
     */
    private View.OnClickListener errorViewPostOnClickListenerChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GalleryFragment.this.onBackPressed();
        }
    };
    /**
     * Toggles the like for whatever is on screen and updates the button at once, without waiting
     * for the server. A post file is liked by file, while a file attached to a comment is liked
     * through the comment.
     */
    private View.OnClickListener likeOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedManager feedManager = ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getFeedManager();
            boolean isLiked;
            // In PDF view an empty conversation uid means the PDF belongs to the post itself, so
            // it is liked as a file using the fileName and fileId fields. Otherwise the like goes
            // to the comment.
            if (GalleryFragment.this.isPDFView && GalleryFragment.this.selectedPdfConvoFile != null) {
                if (TextUtils.isEmpty(GalleryFragment.this.selectedPdfConvoFile.getConversationUid())) {
                    if (!GalleryFragment.this.isCurrentImageLiked) {
                        feedManager.toggleLikeForImage(GalleryFragment.this.resourceId, GalleryFragment.this.fileName, GalleryFragment.this.fileId, "like", "IMAGE");
                        isLiked = true;
                    } else {
                        feedManager.toggleLikeForImage(GalleryFragment.this.resourceId, GalleryFragment.this.fileName, GalleryFragment.this.fileId, "unlike", "IMAGE");
                        isLiked = false;
                    }
                } else {
                    String userId = ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getUserManager().getThisUser().getUserId();
                    // The likers list is created lazily because it stays null until
                    // onLikeUsersLoaded delivers one.
                    if (GalleryFragment.this.commentLikeUsersList == null) {
                        GalleryFragment.this.commentLikeUsersList = new ArrayList<>();
                    }
                    // The list is toggled locally: with likers [u1] and the current user u2, u2 is
                    // added and isLiked becomes true. A second tap removes u2 and sends an unlike.
                    boolean contains = GalleryFragment.this.commentLikeUsersList.contains(userId);
                    if (contains) {
                        GalleryFragment.this.commentLikeUsersList.remove(userId);
                    } else {
                        GalleryFragment.this.commentLikeUsersList.add(userId);
                    }
                    isLiked = !contains;
                    feedManager.toggleLikeForConversation(null, null, GalleryFragment.this.commentId, isLiked);
                }
            } else if (TextUtils.isEmpty(GalleryFragment.this.commentId) && GalleryFragment.this.filesSelected.size() != 0) {
                ConvoFile file = GalleryFragment.this.filesSelected.get(GalleryFragment.this.mPager.getCurrentItem());
                if (!GalleryFragment.this.isCurrentImageLiked) {
                    feedManager.toggleLikeForImage(GalleryFragment.this.resourceId, file.getName(), file.getFileId(), "like", "IMAGE");
                } else {
                    feedManager.toggleLikeForImage(GalleryFragment.this.resourceId, file.getName(), file.getFileId(), "unlike", "IMAGE");
                }
                isLiked = !GalleryFragment.this.isCurrentImageLiked;
            } else {
                String userId = ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getUserManager().getThisUser().getUserId();
                if (GalleryFragment.this.commentLikeUsersList == null) {
                    GalleryFragment.this.commentLikeUsersList = new ArrayList<>();
                }
                boolean contains = GalleryFragment.this.commentLikeUsersList.contains(userId);
                if (contains) {
                    GalleryFragment.this.commentLikeUsersList.remove(userId);
                } else {
                    GalleryFragment.this.commentLikeUsersList.add(userId);
                }
                isLiked = !contains;
                feedManager.toggleLikeForConversation(null, null, GalleryFragment.this.commentId, isLiked);
            }
            // true lets setLikeButtonLiked move currentImageLikes up or down by one, so the
            // counter reflects the tap before the server answers.
            GalleryFragment.this.setLikeButtonLiked(true, isLiked);
        }
    };
    /**
     * Opens the comment panel for the current file. A file object is passed along only when the
     * file belongs to a comment, so the panel can show it.
     */
    private View.OnClickListener commentOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getFeedManager().getItemDetail(GalleryFragment.this.resourceId);
            // Without a resource id there is no post to comment on, so the tap does nothing.
            if (GalleryFragment.this.resourceId != null && !GalleryFragment.this.resourceId.isEmpty()) {
                ConvoFile file = null;
                if (!GalleryFragment.this.isPDFView) {
                    // An empty image list means nothing is on screen to comment on.
                    if (GalleryFragment.this.filesSelected.size() < 1) {
                        return;
                    }
                    int currentPosition = GalleryFragment.this.mPager.getCurrentItem();
                    ConvoFile currentFile = GalleryFragment.this.filesSelected.get(currentPosition);
                    // The page-number toast is cancelled so it does not stay on top of the comment
                    // panel.
                    if (GalleryFragment.this.toast != null) {
                        GalleryFragment.this.toast.cancel();
                    }
                    // Outside a comment gallery the file argument is the null local, so only the
                    // file id identifies the image. The final flag is false here and true in the
                    // PDF branch.
                    ConvoMain.context.openCommentPanelView(GalleryFragment.this.resourceId, currentFile.getFileId(), GalleryFragment.this.commentId, true, null, null, true, true, null, !TextUtils.isEmpty(GalleryFragment.this.commentId) ? GalleryFragment.this.filesSelected.get(currentPosition) : file, null, Boolean.valueOf(false));
                } else if (GalleryFragment.this.selectedPdfConvoFile != null) {
                    // For PDFs the file id field is used because the pager does not hold the
                    // document.
                    ConvoMain.context.openCommentPanelView(GalleryFragment.this.resourceId, GalleryFragment.this.fileId, GalleryFragment.this.commentId, true, null, null, true, true, null, !TextUtils.isEmpty(GalleryFragment.this.selectedPdfConvoFile.getConversationUid()) ? GalleryFragment.this.selectedPdfConvoFile : file, null, Boolean.valueOf(true));
                }
            }
        }
    };
    /**
     * Opens the likes panel for the current comment or file. When likes are not loaded yet it
     * requests them and lets onLikesReceived open the panel.
     */
    private View.OnClickListener showLikesOnCLickListener = new View.OnClickListener() {
        private long lastClickActionTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Taps closer than 2000 ms apart are ignored. lastClickActionTime starts at 0, so the
            // first tap always passes; with taps at 1000, 2500 and 3100 ms, the second is dropped
            // and the third runs.
            if (now - this.lastClickActionTime >= 2000) {
                this.lastClickActionTime = now;
                FeedManager feedManager = ConvoInstanceFactory.getInstance(GalleryFragment.this.getActivity()).getFeedManager();
                DetailResponse detailResponse = feedManager.getItemDetail(GalleryFragment.this.resourceId);
                // Comment galleries use the comment likers list that onLikeUsersLoaded collected.
                if (!TextUtils.isEmpty(GalleryFragment.this.commentId)) {
                    GalleryFragment.this.isShowLikesPanel = true;
                    GalleryFragment.this.showLikesPanelForComment();
                } else if (GalleryFragment.this.isPDFView) {
                    GalleryFragment.this.showLikesPanel(GalleryFragment.this.resourceId, GalleryFragment.this.fileId);
                } else {
                    ConvoFile file = GalleryFragment.this.filesSelected.get(GalleryFragment.this.mPager.getCurrentItem());
                    // With no detail loaded nothing happens. Without like info, isShowLikesPanel
                    // is set and fileId is pointed at the current image so onLikesReceived opens
                    // the panel for that file.
                    if (detailResponse != null) {
                        if (detailResponse.getLikeInfo() == null) {
                            GalleryFragment.this.isShowLikesPanel = true;
                            GalleryFragment.this.fileId = file.getFileId();
                            feedManager.getLikesForLink(GalleryFragment.this.resourceId);
                        } else {
                            GalleryFragment.this.showLikesPanel(GalleryFragment.this.resourceId, file.getFileId());
                        }
                    }
                }
            }
        }
    };
    /**
     * Opens the comment list for the current file, debounced to one action per 2000 ms like the
     * likes button.
     */
    private View.OnClickListener showCommentsOnCLickListener = new View.OnClickListener() {
        private long lastClickActionTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - this.lastClickActionTime >= 2000) {
                this.lastClickActionTime = now;
                // Without a loaded detail the panel would have nothing to show, so the tap is
                // dropped.
                if (ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getFeedManager().getItemDetail(GalleryFragment.this.resourceId) == null) {
                    return;
                }
                // PDF and comment galleries use the fileId field; post galleries use the file on
                // the current page.
                ConvoMain.context.openCommentPanelView(GalleryFragment.this.resourceId, (GalleryFragment.this.isPDFView || !TextUtils.isEmpty(GalleryFragment.this.commentId)) ? GalleryFragment.this.fileId : GalleryFragment.this.filesSelected.get(GalleryFragment.this.mPager.getCurrentItem()).getFileId(), false);
            }
        }
    };
    boolean isFromWelrelorLink = false;
    /**
     * The colour and tool menu animations are kept in fields so a click can check whether one is
     * still running before starting another.
     */
    AnimatorSet animatorSetColorsClose;
    AnimatorSet animatorSetColorsOpen;
    AnimatorSet animatorSetToolsClose;
    AnimatorSet animatorSetToolsOpen;
    private View bottomBar;
    private View bottomBarDivider;
    private View bottomLeftBar;
    private View bottomRightBar;
    AppCompatImageView buttonArrow;
    ColorView buttonBlack;
    ColorView buttonBlue;
    ColorView buttonColors;
    ColorView buttonGreen;
    AppCompatImageView buttonLine;
    AppCompatImageView buttonRectangle;
    ColorView buttonRed;
    ImageView buttonRedo;
    AppCompatImageView buttonSnippetTools;
    ImageView buttonUndo;
    ColorView buttonWhite;
    ColorView buttonYellow;
    private TypefaceTextView cancelButton;
    private ChatMessage chatMessage;
    /**
     * Guards the top Comment button while a crop is in progress; createTextAnnotationSnippet
     * clears it as well.
     */
    boolean commentActionPending;
    private CommentBinderCustom commentBinderCustom;
    private ImageButton commentButton;
    private TypefaceTextView commentButtonTop;
    private Context context;
    private com.synodor.android.ui.widget.ImageButton cropButton;
    /**
     * Set from onDocumentLoaded; page sizes, rendering and text rects are read from it.
     */
    public PdfDocument document;
    private TypefaceTextView doneButton;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private Button errorViewPost;
    private FeedItem feedItem;
    String fileName;
    AppCompatImageView five;
    AppCompatImageView four;
    FrameLayout frameLayout;
    View galleryLayout;
    private GalleryManager galleryManager;
    private RelativeLayout galleryOverlay;
    LinearLayout gallery_bottom_bar_2;
    ProgressBar galley_spinner;
    private SearchResultHighlighter highlighter;
    /**
     * Screen rect of the thumbnail that was tapped. It is the start point of the entry animation
     * and the end point of the close animation.
     */
    private int[] imagePositionData;
    private boolean isAnnotationModeEnabled;
    /**
     * Ids of the users who liked the current comment. It stays null until loaded, and
     * setShowLikesText uses its size instead of currentImageLikes when it is set.
     */
    private ArrayList<String> commentLikeUsersList = null;
    private String itemId;
    private ImageButton likeButton;
    private View likeButtonContainer;
    ExtendedViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    AppCompatImageView one;
    private View optionsBtn;
    private View optionsBtnClone;
    private String orignalFileName;
    Bitmap pageBitmap;
    /**
     * Supplied by the opener, or rebuilt in onFeedItemDetailLoaded from the feed item's stored
     * image data. It gives the close animation its target and moves the source list to the current
     * file.
     */
    private PositionRectProvider positionRectProvider;
    PdfFragment fragment;
    String replyMessageId;
    private TextView showCommentsButton;
    private TextView showLikesButton;
    AppCompatImageView six;
    private View snippetBar;
    private View snippetTooltip;
    AppCompatImageView three;
    Toast toast;
    AppCompatImageView two;
    private View undoRedoContainer;
    private ConstraintLayout unsupportedLayout;
    String url;

    /**
     * Implemented by the screen that opened the gallery. It returns screen rects for animations
     * and the feed item whose thumbnail was tapped.
     */
    public interface PositionRectProvider {
        FeedItem getClickedFeedItem();

        int[] getClosingRect();

        int[] moveToFile(String fileId);
    }

    /**
     * Stored as a tag on errorViewPost by formatErrorPage. hideNonErrorControls compares it with
     * PostInaccessible to decide which buttons to keep.
     */
    enum InaccessibleErrorType {
        PostInaccessible,
        PostFileAccessible,
        ChatFileAccessible
    }

    /**
     * This only sets the flag; onCreateView and setGalleryData read it to choose between the pager
     * and the PDF frame.
     */
    public void setPDFView(boolean PDFView) {
        this.isPDFView = PDFView;
    }

    public GalleryFragment() {
        setOverlay(true);
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getReplyMessageId() {
        return this.replyMessageId;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    /**
     * Wraps each provider in a DocumentSource in the same order, so source i is always page i of
     * the assembled document.
     */
    private List<DocumentSource> getDocumentSources(List<DataProvider> dataProvides) {
        List<DocumentSource> documentSources = new ArrayList<>();
        for (DataProvider dataProvider : dataProvides) {
            documentSources.add(new DocumentSource(dataProvider));
        }
        return documentSources;
    }

    /**
     * Replays a text snippet comment on the PDF: it shows the comment card and the page toast,
     * then jumps to the snippet's page and highlights its text.
     */
    private void textAnnotationPlayback() {
        final SnippetText snippetText = (SnippetText) this.snippetConversation.getResourceLink().getCollaborationInfo().getSnippetData().getData();
        // The snippet's page number is stored one lower, and setPdfPageNumber turns that stored
        // value into a page index.
        this.selectedPdfPageNumber = snippetText.getPageNo();
        this.selectedPdfPageNumber--;
        showCommentBinder();
        showToastForPageNumber();
        // The page change, the overlay hide and the highlight wait 500 ms, which gives the card
        // and toast time to appear first. The overlay is hidden only if the like row is showing,
        // because singleTapDetected toggles.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GalleryFragment.this.setPdfPageNumber();
                if (GalleryFragment.this.likeButtonContainer.getVisibility() == View.VISIBLE) {
                    GalleryFragment.this.singleTapDetected();
                }
                GalleryFragment.this.textSelectAndZoomDoc(snippetText);
            }
        }, 500);
    }

    /**
     * Values 0 and 1 both open page index 0; any larger value n opens index n - 1, so 3 opens
     * index 2.
     */
    private void setPdfPageNumber() {
        if (this.selectedPdfPageNumber <= 1) {
            this.fragment.setPageIndex(0, true);
        } else {
            this.fragment.setPageIndex(this.selectedPdfPageNumber - 1, true);
        }
    }

    /**
     * Prefetches blank placeholder pages around currentPage: forward indices currentPage up to
     * currentPage + n - 1, and backward from currentPage down to currentPage - n + 1, bounded by
     * uris and 0. With currentPage 7 and n 5, that is 7 to 11 and 7 down to 3.
     */
    private void loadNextNPages(int currentPage, int n) {
        boolean isStartDownloading = false;
        // Only AssetDataProvider entries are placeholders; pages that already have a remote
        // provider are skipped.
        for (int i = currentPage; i < this.uris.size() && i < currentPage + n; i++) {
            if (i < this.dataProvides.size() && (this.dataProvides.get(i) instanceof AssetDataProvider)) {
                isStartDownloading = loadPageOnIndex(i);
            }
        }
        // Page currentPage is visited by both loops. The second visit returns at once through
        // alreadyDownloadingPdfInces.
        for (int i = currentPage; i >= 0 && i > currentPage - n; i--) {
            if (i < this.dataProvides.size() && (this.dataProvides.get(i) instanceof AssetDataProvider)) {
                isStartDownloading = loadPageOnIndex(i);
            }
        }
        // The spinner and the disabled crop button are cleared again when onDocumentLoaded runs
        // for the rebuilt document.
        if (isStartDownloading) {
            this.galley_spinner.setVisibility(View.VISIBLE);
            this.cropButton.setEnabled(false);
        }
    }

    /**
     * Starts the download for placeholder page i unless one is already running. It returns true
     * when a download is running or was just started.
     */
    private boolean loadPageOnIndex(int i) {
        boolean isStartDownloading = false;
        // alreadyDownloadingPdfInces holds the indices with a download in flight.
        // onPageLoadComplete removes an index when its download ends.
        if (this.alreadyDownloadingPdfInces.contains(i)) {
            return true;
        }
        if (this.dataProvides.get(i) instanceof AssetDataProvider) {
            // The page file path is 1-based, so index i uses page number i + 1. The provider
            // itself is given index i and reports it back to onPageLoadCompleteListener.
            int finalI = i + 1;
            loadRemoteProviderAsync(new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(this.resourceId, this.selectedPdfConvoFile.getPreviewName(), finalI, this.resourceType), i, this.uris.get(i), this.onPageLoadCompleteListener));
            this.alreadyDownloadingPdfInces.add(Integer.valueOf(i));
            isStartDownloading = true;
        }
        return isStartDownloading;
    }

    /**
     * Shows the comment card for snippetConversation on top of the PDF. Swiping it up or down, or
     * tapping its close control, hides it again.
     */
    private void showCommentBinder() {
        CommentBinderCustom.CommentItemViewHolder viewHolder = new CommentBinderCustom.CommentItemViewHolder();
        viewHolder.commentBinderCustom = this.commentBinderCustom;
        // Both swipe directions call hideCommentBinder, so any vertical swipe over the card closes
        // it.
        OnSwipeTouchListener listener = new OnSwipeTouchListener(this.parentActivity) {
            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                GalleryFragment.this.hideCommentBinder();
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                GalleryFragment.this.hideCommentBinder();
            }
        };
        // The same dimension is used as both the distance and the velocity threshold for the
        // swipe.
        int swipeThreshold = getResources().getDimensionPixelSize(R.dimen.swipe_getsure_detector_swipe_threshold);
        listener.setSwipeThreshold(swipeThreshold);
        listener.setSwipeVelocityThreshold(swipeThreshold);
        this.commentBinderCustom.setOnSwipeTouchListener(listener);
        // The card is bound as a Markup comment, and its click listener hides it.
        CommentBinderCustom.populateCommentView(viewHolder, this.snippetConversation, false, false, null, null, false, false, false, false, false, false, CommentBinderCustom.Type.Markup, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryFragment.this.hideCommentBinder();
            }
        }, false, false, false, false, false, null, null, null, false, null, false, false, false, this.feedItem);
        // Done is hidden while the card is visible; hideCommentBinder shows it again.
        this.commentBinderCustom.setVisibility(View.VISIBLE);
        this.doneButton.setVisibility(View.GONE);
    }

    /**
     * Closes the comment card. In PDF view it also removes the snippet highlight, zooms back to
     * scale 1 at the page centre over 500 ms, and brings the overlay back if it is hidden.
     */
    private void hideCommentBinder() {
        this.commentBinderCustom.setVisibility(View.GONE);
        this.doneButton.setVisibility(View.VISIBLE);
        if (this.isPDFView) {
            this.highlighter.clearSearchResults();
            // The zoom target is the page centre in page units: a page 612 wide and 792 tall gives
            // the point (306, 396).
            int centerX = (int) this.document.getPageSize(this.selectedPdfPageNumber).width / 2;
            int centerY = ((int) this.document.getPageSize(this.selectedPdfPageNumber).height) / 2;
            this.fragment.zoomTo(centerX, centerY, this.selectedPdfPageNumber, 1.0f, 500);
            if (this.galleryOverlay.getVisibility() == View.GONE) {
                singleTapDetected();
            }
            this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
        }
    }

    /**
     * The cast requires a ConvoRemoteDataProvider. Running on threadPoolExecutor instead of
     * AsyncTask's default serial executor lets several pages download at the same time.
     */
    private void loadRemoteProviderAsync(DataProvider dataProvider) {
        new DownloadingAsyncTask().executeOnExecutor(this.threadPoolExecutor, new ConvoRemoteDataProvider[]{(ConvoRemoteDataProvider) dataProvider});
    }

    /**
     * Shows "n of total" for the current page at the top left. The previous toast is cancelled
     * first so toasts never queue up.
     */
    private void showToastForPageNumber() {
        // No toast appears before the fragment has a page, which is index -1, or while the comment
        // card covers the page.
        if (this.fragment.getPageIndex() != -1 && this.commentBinderCustom.getVisibility() != View.VISIBLE) {
            int pageIndex = this.fragment.getPageIndex();
            if (this.toast != null) {
                this.toast.cancel();
            }
            if (this.fragment != null && this.fragment.getDocument() != null) {
                // pageIndex is zero-based, so index 2 of a 10-page document shows "3 of 10".
                this.toast = Toast.makeText(this.context, String.format("%s of %d", String.valueOf(pageIndex + 1), Integer.valueOf(this.fragment.getDocument().getPageCount())), Toast.LENGTH_SHORT);
                this.toast.setDuration(Toast.LENGTH_SHORT);
                // The offsets of 15 and 10 pixels are measured from the top-left corner, because
                // the gravity is TOP and LEFT.
                this.toast.setGravity(Gravity.TOP | Gravity.LEFT, 15, 10);
                this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
                this.toast.show();
            }
        }
    }

    /**
     * Called when a page download started by loadPageOnIndex or loadCurrentPage ends. It swaps
     * that page's blank placeholder for a provider of the downloaded file and rebuilds the PDF
     * fragment once no other download is in flight.
     */
    private PdfCompletionRunnable onPageLoadCompleteListener = new PdfCompletionRunnable() {
        @Override
        public void onPageLoadComplete(int currentPage) {
            if (GalleryFragment.this.fragment != null) {
                // The swap happens only after the document has loaded and only while the entry is
                // still a placeholder. A completion for a page that already has a real provider
                // changes nothing.
                if (GalleryFragment.this.isDocumentLoaded && GalleryFragment.this.dataProvides != null && currentPage < GalleryFragment.this.dataProvides.size() && (GalleryFragment.this.dataProvides.get(currentPage) instanceof AssetDataProvider)) {
                    GalleryFragment.this.alreadyDownloadingPdfInces.remove(Integer.valueOf(currentPage));
                    // This provider gets no completion runnable, because the file is already on
                    // disk and no further download report is needed.
                    ConvoRemoteDataProvider pdfRemoteDataProvider = new ConvoRemoteDataProvider(GalleryFragment.this.getContext(), FileUtils.getFilePathPdf(GalleryFragment.this.resourceId, GalleryFragment.this.selectedPdfConvoFile.getPreviewName(), currentPage + 1, GalleryFragment.this.resourceType), currentPage + 1, GalleryFragment.this.uris.get(currentPage), null);
                    GalleryFragment.this.dataProvides.remove(currentPage);
                    GalleryFragment.this.dataProvides.add(currentPage, pdfRemoteDataProvider);
                    if (GalleryFragment.this.fragment != null) {
                        GalleryFragment.this.fragment.exitCurrentlyActiveMode();
                        // Active selection modes and the PdfFragment's view-model state are
                        // dropped before the rebuild, so nothing from the old document carries
                        // over.
                        GalleryFragment.this.fragment.getViewModelStore().clear();
                        GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
                    }
                    // Rebuilding waits for the last running download. With pages 3, 4 and 5
                    // downloading, only the third completion triggers addPdfFragment.
                    if (GalleryFragment.this.alreadyDownloadingPdfInces.isEmpty()) {
                        // mLastPdfPage keeps the reader on the same page, because addPdfFragment
                        // opens the rebuilt fragment at that index.
                        if (GalleryFragment.this.fragment.getPageIndex() != -1) {
                            GalleryFragment.this.mLastPdfPage = GalleryFragment.this.fragment.getPageIndex();
                        }
                        GalleryFragment.this.addPdfFragment(true);
                    }
                }
            }
        }
    };
    boolean isPDFView = false;
    /**
     * Passed on to downloadFile when the options sheet opens. The opener sets it through
     * setGalleryData.
     */
    private int position = -1;
    private boolean isFromPdfTextSnippet = false;
    private Conversation snippetConversation = null;
    private boolean isFromPdfImageSnippet = false;
    ConvoFile selectedPdfConvoFile = null;
    /**
     * Page of the selected file, as set by setSelectedPdfPageNumber and onPageChanged.
     * initDataProviders and setPdfPageNumber both read it.
     */
    private int selectedPdfPageNumber = 0;
    /**
     * These pending fields hold one detail refresh that arrived while the user was touching the
     * image. onTouch replays it once the finger lifts.
     */
    private boolean isNotifyPending = false;
    private int pendingNewIndex = -1;
    private DetailResponse pendingDetailResponse = null;
    private List<ConvoFile> pendingFiles = null;
    private boolean isTouchInProcess = false;
    /**
     * One local file Uri per PDF page, with index i pointing at the file "(i + 1).pdf". initUris
     * builds the list, and providers and page loaders index into it.
     */
    List<Uri> uris = new ArrayList<>();
    boolean isDocumentLoaded = false;
    /**
     * One provider per PDF page, in page order. An AssetDataProvider entry marks a page that is
     * not loaded yet.
     */
    List<DataProvider> dataProvides = new ArrayList<>();
    /**
     * A single blank asset is shared by every placeholder page, so an instanceof AssetDataProvider
     * test is enough to spot an unloaded page.
     */
    private AssetDataProvider mWhitePdfProvider = new AssetDataProvider("whitepdf.pdf");
    /**
     * The executor starts a new thread for each task until 60 are running, then queues up to 80
     * tasks, then adds threads up to 80. A task submitted beyond that makes ThreadPoolExecutor
     * throw RejectedExecutionException.
     */
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * Indices of pages whose download is running. The rebuild in onPageLoadCompleteListener waits
     * for this list to become empty.
     */
    ArrayList<Integer> alreadyDownloadingPdfInces = new ArrayList<>();
    boolean isPdfFileDeleted = false;
    int mLastPdfPage = 0;
    /**
     * Counts initial page downloads still running. addPdfFragment returns early while it is above
     * 0, and each completion counts it down and rebuilds the fragment when it reaches 0.
     */
    int firstLoadingPagesCount = 0;

    /**
     * Reacts to PDF page changes, document loads and taps by keeping the page toast, the crop
     * button, snippet playback and the overlay in step with the document.
     */
    private DocumentListener mPdfDocumentListener = new PdfDocumentListener() {
        // Set to false when a snippet opened the document, so that the next loadCurrentPage call
        // leaves the page where it is once and then allows page changes again.
        boolean shouldLetChangePage = true;

        @Override
        public void onPageChanged(PdfDocument document, int pageIndex) {
            // -1 means the fragment has no page yet; events before that are ignored.
            if (GalleryFragment.this.fragment.getPageIndex() != -1) {
                GalleryFragment.this.selectedPdfPageNumber = pageIndex;
                GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
                GalleryFragment.this.showToastForPageNumber();
                // The crop button works only on pages with real content. A blank placeholder page
                // disables it.
                if (GalleryFragment.this.dataProvides == null || pageIndex >= GalleryFragment.this.dataProvides.size() || !(GalleryFragment.this.dataProvides.get(pageIndex) instanceof AssetDataProvider)) {
                    GalleryFragment.this.cropButton.setEnabled(true);
                } else {
                    GalleryFragment.this.cropButton.setEnabled(false);
                }
            }
        }

        // Replaces every placeholder with a downloading provider and reloads the fragment's
        // sources. Page numbers are 1-based, so page p lives at index p - 1.
        private void loadRemainingAllPages() {
            if (GalleryFragment.this.selectedPdfConvoFile != null && !GalleryFragment.this.selectedPdfConvoFile.getNoOfPages().isEmpty()) {
                boolean isStartDownloading = false;
                // getNoOfPages is parsed on every loop test; a value that is not a number throws
                // NumberFormatException.
                for (int pageNo = 1; pageNo <= Integer.parseInt(GalleryFragment.this.selectedPdfConvoFile.getNoOfPages()); pageNo++) {
                    if (GalleryFragment.this.dataProvides.get(pageNo - 1) instanceof AssetDataProvider) {
                        ConvoRemoteDataProvider pdfRemoteDataProvider = new ConvoRemoteDataProvider(GalleryFragment.this.getContext(), FileUtils.getFilePathPdf(GalleryFragment.this.resourceId, GalleryFragment.this.selectedPdfConvoFile.getPreviewName(), pageNo, GalleryFragment.this.resourceType), pageNo, GalleryFragment.this.uris.get(pageNo - 1), GalleryFragment.this.onPageLoadCompleteListener);
                        GalleryFragment.this.dataProvides.remove(pageNo - 1);
                        GalleryFragment.this.dataProvides.add(pageNo - 1, pdfRemoteDataProvider);
                        isStartDownloading = true;
                    }
                }
                if (isStartDownloading) {
                    GalleryFragment.this.fragment.setCustomPdfSources(GalleryFragment.this.getDocumentSources(GalleryFragment.this.dataProvides));
                    GalleryFragment.this.galley_spinner.setVisibility(View.VISIBLE);
                    GalleryFragment.this.cropButton.setEnabled(false);
                }
            }
        }

        // Makes sure one page has a downloading provider. A page with a remote provider whose data
        // is already provided is left alone.
        private void loadCurrentPage(int pageIndex) {
            // The cast is valid because any entry that is not an AssetDataProvider was created
            // here or elsewhere as a ConvoRemoteDataProvider.
            if (!(GalleryFragment.this.dataProvides.get(pageIndex) instanceof AssetDataProvider) && ((ConvoRemoteDataProvider) GalleryFragment.this.dataProvides.get(pageIndex)).isDataProvided()) {
                return;
            }
            GalleryFragment.this.dataProvides.remove(pageIndex);
            GalleryFragment.this.galley_spinner.setVisibility(View.VISIBLE);
            GalleryFragment.this.cropButton.setEnabled(false);
            ConvoRemoteDataProvider pdfRemoteDataProvider = new ConvoRemoteDataProvider(GalleryFragment.this.getContext(), FileUtils.getFilePathPdf(GalleryFragment.this.resourceId, GalleryFragment.this.selectedPdfConvoFile.getPreviewName(), pageIndex + 1, GalleryFragment.this.resourceType), pageIndex, GalleryFragment.this.uris.get(pageIndex), GalleryFragment.this.onPageLoadCompleteListener);
            GalleryFragment.this.dataProvides.add(pageIndex, pdfRemoteDataProvider);
            GalleryFragment.this.fragment.setCustomPdfSources(GalleryFragment.this.getDocumentSources(GalleryFragment.this.dataProvides));
            // Here the provider index is pageIndex, while the file path uses the 1-based pageIndex
            // + 1.
            if (this.shouldLetChangePage) {
                GalleryFragment.this.setPdfPageNumber();
            } else {
                this.shouldLetChangePage = true;
            }
        }

        // Marks the document as ready: it stores the document, turns off the spinner, enables crop
        // 500 ms later, and either replays a snippet or hides the controls after 2 seconds.
        @Override
        public void onDocumentLoaded(PdfDocument document) {
            super.onDocumentLoaded(document);
            // When no page was selected, the toast for the first page is shown as soon as the
            // document loads.
            if (GalleryFragment.this.selectedPdfPageNumber == 0) {
                GalleryFragment.this.showToastForPageNumber();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
                    }
                }, 200);
            }
            // Scrolling is turned on here. isDocumentLoaded being true from now on allows
            // onPageLoadCompleteListener to swap pages in.
            GalleryFragment.this.fragment.setScrollingEnabled(true);
            GalleryFragment.this.isDocumentLoaded = true;
            GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
            GalleryFragment.this.document = document;
            boolean shouldHideIcon = true;
            Log.d("fragment Index Load ", String.valueOf(GalleryFragment.this.fragment.getPageIndex()));
            Log.d("selected Index Load", String.valueOf(GalleryFragment.this.selectedPdfPageNumber));
            GalleryFragment.this.isPDFView = true;
            GalleryFragment.this.galley_spinner.setVisibility(View.GONE);
            // The crop button is enabled after a 500 ms delay rather than at once.
            GalleryFragment.this.cropButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryFragment.this.cropButton.setEnabled(true);
                }
            }, 500);
            // The black background is set again at 100 ms and 200 ms and at the end of this
            // method, so it holds on each of these paths.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
                }
            }, 100);
            // A pending text snippet, or a card that is already visible, keeps the overlay up and
            // replays the snippet instead of auto-hiding the controls.
            if ((GalleryFragment.this.snippetConversation != null && GalleryFragment.this.isFromPdfTextSnippet && !GalleryFragment.this.isFromPdfImageSnippet) || GalleryFragment.this.commentBinderCustom.getVisibility() == View.VISIBLE) {
                shouldHideIcon = false;
                this.shouldLetChangePage = false;
                GalleryFragment.this.textAnnotationPlayback();
            }
            // An image snippet only needs its flag used up here; the page was already set when the
            // fragment was created.
            if (GalleryFragment.this.snippetConversation != null && GalleryFragment.this.isFromPdfImageSnippet && !GalleryFragment.this.isFromPdfTextSnippet) {
                shouldHideIcon = false;
                this.shouldLetChangePage = false;
                GalleryFragment.this.isFromPdfImageSnippet = false;
            }
            // Without a snippet the controls hide after 2 seconds. The visibility check matters
            // because singleTapDetected toggles and would otherwise show hidden controls.
            if (shouldHideIcon) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GalleryFragment.this.likeButtonContainer.getVisibility() == View.VISIBLE) {
                            GalleryFragment.this.singleTapDetected();
                        }
                    }
                }, 2000);
            }
            GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
        }

        // A tap on the page toggles the overlay unless the comment card is open. The result of the
        // base handler is passed on unchanged.
        @Override
        public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
            if (GalleryFragment.this.commentBinderCustom == null || GalleryFragment.this.commentBinderCustom.getVisibility() == View.GONE) {
                GalleryFragment.this.singleTapDetected();
            }
            return super.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation);
        }
    };

    /**
     * Prefetches placeholder pages around the current page when scrolling stops, and keeps the
     * background black on the first page.
     */
    DocumentScrollListener mPdfDocumentScrollListener = new DocumentScrollListener() {
        @Override
        public void onScrollStateChanged(PdfFragment pdfFragment, ScrollState state) {
            // Prefetch runs only past the first page (index above 0) and only when the comment
            // card is closed. It loads up to 5 pages in each direction.
            if (state == ScrollState.IDLE && GalleryFragment.this.fragment.getPageIndex() > 0 && GalleryFragment.this.commentBinderCustom.getVisibility() != View.VISIBLE) {
                GalleryFragment.this.loadNextNPages(GalleryFragment.this.fragment.getPageIndex(), 5);
            }
            if (GalleryFragment.this.fragment.getPageIndex() == 0) {
                GalleryFragment.this.fragment.setBackgroundColor(GalleryFragment.this.context.getResources().getColor(R.color.black));
            }
        }

        @Override
        public void onDocumentScrolled(PdfFragment pdfFragment, int currX, int currY, int maxX, int maxY, int extendX, int extendY) {
            Log.d("scrolled", "" + currX);
        }
    };

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The context comes from the static ConvoMain.context rather than from the attach call.
     * Registering here makes this gallery receive GalleryManager events from the start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = ConvoMain.context;
        this.galleryManager = ConvoInstanceFactory.getInstance(this.context).getGalleryManager();
        this.galleryManager.registerListener(this);
        PSPDFKit.clearCaches(getContext(), true);
    }

    /**
     * notifyDataSetChanged rebuilds every page, because getItemPosition returns POSITION_NONE, so
     * each page is laid out again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.mPagerAdapter != null) {
            this.mPagerAdapter.notifyDataSetChanged();
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sets the root view's height to the available screen height reported by DeviceUtils.
     */
    private void updateHeight() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.galleryLayout.getLayoutParams();
        layoutParams.height = (int) DeviceUtils.getAvailableScreenHeight(getActivity());
        this.galleryLayout.setLayoutParams(layoutParams);
    }

    public void setErrorLayout(boolean isError) {
        this.isErrorPage = isError;
    }

    /**
     * Inflates the layout, wires every control, and then picks one of three paths: the error page,
     * the image pager, or loading the PDF.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setShowCommentsText checks this flag, so comment counts set in setGalleryData before the
        // view exists are applied only once the view is built.
        this.viewCreated = true;
        this.galleryLayout = inflater.inflate(R.layout.fragment_gallery, container, false);
        this.galleryOverlay = this.galleryLayout.findViewById(R.id.gallery_overlay);
        this.frameLayout = this.galleryLayout.findViewById(R.id.main);
        this.galley_spinner = this.galleryLayout.findViewById(R.id.galley_spinner);
        this.gallery_bottom_bar_2 = this.galleryLayout.findViewById(R.id.gallery_bottom_bar_2);
        this.commentBinderCustom = this.galleryLayout.findViewById(R.id.comment_binder);
        // The card is prepared as a Markup comment with no reward view, and its text can be
        // neither long-clicked nor selected.
        this.commentBinderCustom.init(CommentBinderCustom.Type.Markup);
        this.commentBinderCustom.setShowRewardView(false);
        // The app's bottom bar is hidden for the full-screen gallery; onDetach shows it again.
        ConvoMain.showHideBottomBar(false);
        this.commentBinderCustom.commentContenttxt.setLongClickable(false);
        this.commentBinderCustom.commentContenttxt.setTextIsSelectable(false);
        this.snippetTooltip = this.galleryLayout.findViewById(R.id.snippet_tooltip);
        // In comment galleries the tooltip's first triangle child is hidden and its container
        // takes the theme colour.
        if (!TextUtils.isEmpty(this.commentId)) {
            LinearLayout triangleContainer = this.snippetTooltip.findViewById(R.id.triangle_container);
            triangleContainer.getChildAt(0).setVisibility(View.GONE);
            triangleContainer.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
        }
        TextView bottomArrow = this.galleryLayout.findViewById(R.id.bottom_arrow);
        // The arrow under the tooltip is the down-pointing triangle character, tinted with the
        // theme colour.
        bottomArrow.setText("\u25bc");
        bottomArrow.setTextColor(ThemeUtil.getThemeColor(getActivity()));
        View closeButton = this.galleryLayout.findViewById(R.id.snippet_tooltip_cross_btn);
        // The same listener serves the cross button and the tooltip body, so a tap anywhere on the
        // tooltip dismisses it and records the cancel event.
        View.OnClickListener closeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendSnippetTooltipEvent("Cancel Crop Tooltip");
                GalleryFragment.this.dismissSnippetTooltip();
            }
        };
        ((RelativeLayout) this.galleryLayout.findViewById(R.id.background_snippet)).setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
        closeButton.setOnClickListener(closeOnClickListener);
        this.snippetTooltip.setOnClickListener(closeOnClickListener);
        this.errorLayout = this.galleryLayout.findViewById(R.id.gallery_error_layout);
        this.unsupportedLayout = this.galleryLayout.findViewById(R.id.unsupported_file_layout);
        this.errorText = this.galleryLayout.findViewById(R.id.galley_oops_content);
        this.errorViewPost = this.galleryLayout.findViewById(R.id.gallery_view_post);
        this.errorViewPost.setBackground(ThemeUtil.getDrawableColor(this.context, ContextCompat.getDrawable(this.context, R.drawable.round_button)));
        this.errorViewPost.setOnClickListener(this.errorViewPostOnClickListenerPost);
        this.resources = getResources();
        this.parentActivity = getActivity();
        // The file-error text and button tag are set now, even if no error is shown, because the
        // error branch below reads the tag from errorViewPost.
        formatErrorPage(true);
        this.mPager = this.galleryLayout.findViewById(R.id.pager);
        this.showCommentsButton = this.galleryLayout.findViewById(R.id.show_comments_button);
        this.showLikesButton = this.galleryLayout.findViewById(R.id.show_likes_button);
        this.doneButton = this.galleryLayout.findViewById(R.id.gallery_done_button);
        this.cancelButton = this.galleryLayout.findViewById(R.id.gallery_cancel_button);
        this.commentButtonTop = this.galleryLayout.findViewById(R.id.gallery_comment_button);
        this.bottomBar = this.galleryLayout.findViewById(R.id.gallery_bottom_bar);
        this.bottomLeftBar = this.galleryLayout.findViewById(R.id.bottom_left_buttons_container);
        this.bottomRightBar = this.galleryLayout.findViewById(R.id.bottom_right_buttons_container);
        this.bottomBarDivider = this.galleryLayout.findViewById(R.id.divider_view);
        this.likeButton = this.galleryLayout.findViewById(R.id.like_button);
        this.likeButtonContainer = this.galleryLayout.findViewById(R.id.like_button_container);
        this.optionsBtn = this.galleryLayout.findViewById(R.id.options_btn_1);
        this.optionsBtnClone = this.galleryLayout.findViewById(R.id.options_btn_2);
        this.commentButton = this.galleryLayout.findViewById(R.id.comment_button);
        this.snippetBar = this.galleryLayout.findViewById(R.id.snippet_bar);
        this.cropButton = (com.synodor.android.ui.widget.ImageButton) this.galleryLayout.findViewById(R.id.crop_button);
        // Crop stays disabled until mainImageLoaded or imageThumbnailLoaded reports a loaded image
        // through setCropButton.
        this.cropButton.setEnabled(false);
        this.cropButton.setDisabledColor(getResources().getColor(R.color.dark_gray));
        undoRedoButtonSetup();
        snippetToolButtonsSetup();
        // An error page without openOnly shows the error layout and keeps the bottom row only for
        // the PostInaccessible tag.
        if (this.isErrorPage && !this.openOnly) {
            this.errorLayout.setVisibility(View.VISIBLE);
            hideNonErrorControls(this.errorViewPost.getTag(R.id.data).equals(InaccessibleErrorType.PostInaccessible));
        } else {
            // openOnly hides the normal controls but still attaches every listener below.
            if (this.openOnly) {
                hideNonErrorControls(true);
            }
            this.doneButton.setOnClickListener(this.doneOnCLickListener);
            this.likeButton.setImageResource(R.drawable.white_like);
            this.likeButton.setOnClickListener(this.likeOnCLickListener);
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment.this.stopAnnotationMode();
                }
            });
            this.commentButtonTop.setOnClickListener(new CommentTopOnClickListener());
            this.commentButton.setOnClickListener(this.commentOnCLickListener);
            this.cropButton.setOnClickListener(new CropOnClickListener());
            this.showLikesButton.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
            this.showLikesButton.setOnClickListener(this.showLikesOnCLickListener);
            this.showCommentsButton.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
            setShowCommentsText();
            this.showCommentsButton.setOnClickListener(this.showCommentsOnCLickListener);
            // The adapter shares the imageFiles list, so setGalleryData, which runs before the
            // view is created, has already filled it.
            this.mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
            this.mPagerAdapter.setImageList(this.imageFiles);
            this.mPager.setAdapter(this.mPagerAdapter);
            this.mPager.setOnPageChangeListener(this.onPageChangeListener);
            this.mPager.setCurrentItem(this.START_POSITION);
            this.mPager.setOffscreenPageLimit(1);
            this.mPager.setPageMargin((int) UnitConversionUtils.dipToPixels(this.context, 20.0f));
            // The listener is called by hand for the start page, which loads its likes and resets
            // the zoom of other pages.
            this.onPageChangeListener.onPageSelected(this.START_POSITION);
            // Chat and openOnly galleries have no likes. The first call only requests missing like
            // info, and the text is refreshed 1 s later if the fragment is still attached.
            if (!(this.isChat || this.openOnly)) {
                getLikesForThisImage(this.START_POSITION, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GalleryFragment.this.isAdded()) {
                            GalleryFragment.this.setShowLikesText();
                        }
                    }
                }, 1000);
            }
            // Non-chat posts start with the overlay and Done showing; chat posts start with the
            // overlay hidden.
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(this.context).getFeedManager().getItemDetail(this.resourceId);
            if (detailResponse != null) {
                boolean isChatView;
                if (detailResponse == null || !detailResponse.isChat()) {
                    isChatView = false;
                } else {
                    isChatView = true;
                }
                showOverlay(!detailResponse.isChat(), !isChatView);
            }
            // The entry animation for START_POSITION starts from imagePositionData when the pager
            // creates that page.
            this.mPagerAdapter.setCurrentItemPosition(this.imagePositionData, this.START_POSITION);
            this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once a swipe settles on an inner page, its full image is loaded and the
                    // closing rect moves to its thumbnail. The first and last pages are excluded.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int currentPosition = GalleryFragment.this.mPager.getCurrentItem();
                        if (currentPosition > 0 && currentPosition < GalleryFragment.this.imageFiles.size() - 1) {
                            if (GalleryFragment.this.mPagerAdapter != null) {
                                GalleryImageFragment fragment = (GalleryImageFragment) GalleryFragment.this.mPagerAdapter.mPageReferenceMap.get(Integer.valueOf(currentPosition));
                                if (fragment != null) {
                                    fragment.loadMainImage();
                                }
                            }
                            GalleryFragment.this.moveReelToCurrentImage();
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }
        // Chat galleries keep the overlay state that showOverlay set; all others force it visible.
        if (!this.isChat) {
            this.galleryOverlay.setVisibility(View.VISIBLE);
        }
        this.currentAlpha = 255;
        // The background fades from transparent to black over 400 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(this.galleryLayout, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(0), Integer.valueOf(Color.BLACK)});
        objectAnimator.setDuration(400);
        objectAnimator.start();
        // A PDF opens only if its file record has a mobile preview. That record is looked up first
        // in the note's files, then in the comment's files; if neither has one, the spinner shows
        // and loadDetail is requested, and onFeedItemDetailLoaded continues.
        if (this.isPDFView) {
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(this.context).getFeedManager().getItemDetail(this.resourceId);
            Conversation conversation = null;
            if (!TextUtils.isEmpty(this.commentId)) {
                conversation = detailResponse.getConversation(this.commentId);
            }
            // Only note responses carry post-level files, so other response types skip straight to
            // the comment check.
            if (detailResponse instanceof NoteResponse) {
                if (!((NoteResponse) detailResponse).hasFile(this.fileId) || !((NoteResponse) detailResponse).getFile(this.fileId).isMobilePreviewAvailable()) {
                    if (conversation == null || !conversation.hasFile(this.fileId) || !conversation.getFile(this.fileId).isMobilePreviewAvailable()) {
                        this.galley_spinner.setVisibility(View.VISIBLE);
                        ConvoInstanceFactory.getInstance(this.context).getFeedManager().loadDetail("", this.resourceId, this.resourceType);
                    } else {
                        this.selectedPdfConvoFile = conversation.getFile(this.fileId);
                        pdfFragmentCase();
                    }
                } else {
                    this.selectedPdfConvoFile = ((NoteResponse) detailResponse).getFile(this.fileId);
                    pdfFragmentCase();
                }
            } else if (conversation == null || !conversation.hasFile(this.fileId) || !conversation.getFile(this.fileId).isMobilePreviewAvailable()) {
                // The same detail reload applies to responses that are not notes and have no
                // usable comment file.
                this.galley_spinner.setVisibility(View.VISIBLE);
                ConvoInstanceFactory.getInstance(this.context).getFeedManager().loadDetail("", this.resourceId, this.resourceType);
            } else {
                this.selectedPdfConvoFile = conversation.getFile(this.fileId);
                pdfFragmentCase();
            }
        } else {
            // Image galleries show the pager and hide the PDF container.
            this.mPager.setVisibility(View.VISIBLE);
            this.frameLayout.setVisibility(View.GONE);
        }
        this.galleryLayout.setBackgroundColor(this.context.getResources().getColor(R.color.black));
        return this.galleryLayout;
    }

    /**
     * Finds the snippet text on its page, highlights it as a search result and zooms to its
     * bounds.
     */
    public void textSelectAndZoomDoc(SnippetText text) {
        if (text != null) {
            String myText = text.getText();
            // The stored start index may no longer match the page text, so the nearest match of
            // the text is used instead.
            int startingIndex = nearestStartingIndex(text, myText);
            this.fragment.clearSelectedAnnotations();
            if (startingIndex >= 0) {
                try {
                    // Snippet page numbers are 1-based, so page 4 becomes index 3. The range
                    // covers the match start and the snippet's length.
                    SearchResult result = SearchResult.create(this.fragment.getDocument(), text.getPageNo() - 1, new Range(startingIndex, myText.length()), myText.length());
                    List<SearchResult> results = new ArrayList<>();
                    results.add(result);
                    this.highlighter.setSearchResultPadding(1);
                    this.highlighter.setSearchResults(results);
                    // The zoom is animated over 50 ms and targets the combined rect of every line
                    // of the selected text.
                    this.fragment.zoomTo(getSelectionReacts(this.document.getPageTextRects(text.getPageNo() - 1, startingIndex, myText.length())), text.getPageNo() - 1, 50);
                    this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The text-snippet flag is cleared even when nothing is found or an exception is caught,
        // so the playback runs only once.
        this.isFromPdfTextSnippet = false;
    }

    /**
     * Searches the page text for the snippet text and returns the match start closest to the
     * stored start index. With no match it returns the stored index unchanged.
     */
    private int nearestStartingIndex(SnippetText text, String myText) {
        PdfDocument document = this.fragment.getDocument();
        int pageNo = text.getPageNo();
        String pageText = document.getPageText(pageNo - 1);
        List<Integer> list = new ArrayList<>();
        // The pattern puts a backslash before each character caught by the first expression, then
        // turns each whitespace, carriage return and newline into \s*. Text that wraps differently
        // on the page still matches this way.
        Pattern p = Pattern.compile(text.getText().replaceAll("([\\{}\\\\(\\\\)\\\\^$&.\\\\*\\\\?\\\\+\\\\|\\\\[\\\\\\\\]|\\\\]|\\\\-)", "\\\\$1").replaceAll("\\s", "\\\\s*").replaceAll("\\r", "\\\\s*").replaceAll("\\n", "\\\\s*"));
        Matcher m = p.matcher(pageText);
        while (m.find()) {
            m.group(0);
            list.add(Integer.valueOf(m.start()));
        }
        // An empty match list falls back to the snippet's recorded start index.
        if (list.isEmpty()) {
            return text.getTextStartIndex();
        }
        // The closest match wins, and ties keep the earlier one. With matches at 10, 250 and 480
        // and a stored index of 300, the differences are 290, 50 and 180, so 250 is returned.
        int pastStartingIndex = text.getTextStartIndex();
        int returnIndex = 0;
        int minDiff = Math.abs(list.get(0).intValue() - pastStartingIndex);
        for (int i = 1; i < list.size(); i++) {
            int diff = Math.abs(list.get(i).intValue() - pastStartingIndex);
            if (diff < minDiff) {
                returnIndex = i;
                minDiff = diff;
            }
        }
        return list.get(returnIndex).intValue();
    }

    /**
     * Widens the first rect in place until it covers all the others: the smallest non-negative
     * left, the largest right, the largest top and the smallest bottom. An empty list throws
     * IndexOutOfBoundsException on get(0).
     */
    private RectF getSelectionReacts(List<RectF> rectFS) {
        RectF resutln = rectFS.get(0);
        for (RectF rectF : rectFS) {
            // A negative left edge is never taken over.
            if (resutln != null && rectF.left < resutln.left && rectF.left >= 0.0f) {
                resutln.left = rectF.left;
            }
            if (resutln != null && rectF.right > resutln.right) {
                resutln.right = rectF.right;
            }
            if (resutln != null && rectF.top > resutln.top) {
                resutln.top = rectF.top;
            }
            if (resutln != null && rectF.bottom < resutln.bottom) {
                resutln.bottom = rectF.bottom;
            }
        }
        return resutln;
    }

    /**
     * Shows the pager in place of the PDF container, so a rendered page snapshot can be annotated
     * like an image.
     */
    private void visibleBitmap() {
        this.frameLayout.setVisibility(View.GONE);
        this.mPager.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the gallery's contents with a single image: the cached snapshot of the current PDF
     * page. Annotation mode then draws on it.
     */
    private void setUpPdfBitmapForAnnotations(Bitmap bitmap) {
        // Both lists are cleared so the pager has exactly one page, index 0, which
        // getCurrentGalleryFragment then finds.
        this.filesSelected.clear();
        File file = cacheBitmapOfPage(bitmap);
        ConvoFile convoFile = new ConvoFile();
        convoFile.setFile_url(file.toURI().toString());
        convoFile.setFileId(this.fileId);
        convoFile.setFileFormat("IMAGE");
        convoFile.setId(this.fileId);
        convoFile.setNoOfPages(this.selectedPdfConvoFile.getNoOfPages());
        // The page number is stored 1-based: fragment page index 4 becomes page 5.
        convoFile.setPageNumber(this.fragment.getPageIndex() + 1);
        convoFile.setInsertRevision("1");
        convoFile.setHeight(bitmap.getHeight());
        convoFile.setWidth(bitmap.getWidth());
        convoFile.setStatus("SUCCESS");
        convoFile.setThumbnailName(file.getName());
        convoFile.setPreviewName(file.getName());
        convoFile.setFileSource("LOCAL");
        convoFile.setName(file.getName());
        convoFile.setOriginalName(file.getName());
        convoFile.setType("jpeg");
        convoFile.setPdf(true);
        convoFile.setSize(586518L);
        convoFile.setConversationUid(this.selectedPdfConvoFile.getConversationUid());
        // The snapshot keeps the PDF's file id and conversation uid, so a comment made on it
        // attaches to the PDF.
        this.filesSelected.add(convoFile);
        this.imageFiles.clear();
        this.imageFiles.add(FileUtils.createGalleryImageFile(convoFile, this.itemId, this.resourceId, this.resourceType, this.fileId, false, FileUtils.thumbnailType.FEED, this.imagePositionData));
        this.mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        this.mPagerAdapter.setImageList(this.imageFiles);
        this.mPager.setOnPageChangeListener(this.onPageChangeListener);
        // This registers a fragment for page 0 in mPageReferenceMap before the pager asks for one.
        // It also uses up the adapter's default starting image, which the next line arms again.
        this.mPagerAdapter.getItem(0);
        // This must come after getItem(0), or the entry animation would be used up by that call
        // instead of by the pager's own one.
        this.mPagerAdapter.setCurrentItemPosition(this.imagePositionData, this.START_POSITION);
        this.mPager.setAdapter(this.mPagerAdapter);
        this.mPager.setCurrentItem(this.START_POSITION);
        this.mPager.setOffscreenPageLimit(1);
        this.mPager.setPageMargin((int) UnitConversionUtils.dipToPixels(this.context, 20.0f));
        this.onPageChangeListener.onPageSelected(this.START_POSITION);
    }

    /**
     * Looks up the tool and colour menu buttons, then sets up the whole snippet tool panel.
     */
    private void snippetToolButtonsSetup() {
        this.buttonSnippetTools = this.galleryLayout.findViewById(R.id.imageViewSnippetTools);
        this.buttonColors = this.galleryLayout.findViewById(R.id.button_colors);
        setupSnippetTools();
    }

    /**
     * Gives each colour button its colour and finds the six slot views one to six. Slot positions
     * are the points the menu buttons move to.
     */
    private void setupSnippetTools() {
        this.buttonWhite = this.galleryLayout.findViewById(R.id.imageViewWhite);
        this.buttonWhite.setColor(Colors.white);
        this.buttonBlack = this.galleryLayout.findViewById(R.id.imageViewBlack);
        this.buttonBlack.setColor(Colors.black);
        this.buttonYellow = this.galleryLayout.findViewById(R.id.imageViewYellow);
        this.buttonYellow.setColor(Colors.yellow);
        this.buttonRed = this.galleryLayout.findViewById(R.id.imageViewRed);
        this.buttonRed.setColor(Colors.red);
        this.buttonGreen = this.galleryLayout.findViewById(R.id.imageViewGreen);
        this.buttonGreen.setColor(Colors.green);
        this.buttonBlue = this.galleryLayout.findViewById(R.id.imageViewBlue);
        this.buttonBlue.setColor(Colors.blue);
        this.buttonRectangle = this.galleryLayout.findViewById(R.id.imageViewRectangle);
        this.buttonArrow = this.galleryLayout.findViewById(R.id.imageViewArrow);
        this.buttonLine = this.galleryLayout.findViewById(R.id.imageViewLine);
        this.one = this.galleryLayout.findViewById(R.id.one);
        this.two = this.galleryLayout.findViewById(R.id.two);
        this.three = this.galleryLayout.findViewById(R.id.three);
        this.four = this.galleryLayout.findViewById(R.id.four);
        this.five = this.galleryLayout.findViewById(R.id.five);
        this.six = this.galleryLayout.findViewById(R.id.six);
        // The click handlers are attached in a runnable posted to buttonColors, so they are set
        // after the current layout pass.
        this.buttonColors.post(new Runnable() {
            @Override
            public void run() {
                GalleryFragment.this.rectangleClick();
                GalleryFragment.this.arrowClick();
                GalleryFragment.this.lineClick();
                GalleryFragment.this.colorsClick();
                GalleryFragment.this.snippetToolsClick();
                GalleryFragment.this.colorSelection();
            }
        });
    }

    /**
     * Maps each palette button to a drawing colour for the current page and then closes the
     * palette. Most palette buttons map to a separate tool colour constant rather than to their
     * own display colour.
     */
    void colorSelection() {
        View.OnClickListener colorOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    switch (v.getId()) {
                        case R.id.imageViewBlack:
                            galleryImageFragment.setToolColor(Colors.black);
                            break;
                        case R.id.imageViewBlue:
                            galleryImageFragment.setToolColor(Colors.toolBlue);
                            break;
                        case R.id.imageViewGreen:
                            galleryImageFragment.setToolColor(Colors.toolGreen);
                            break;
                        case R.id.imageViewRed:
                            galleryImageFragment.setToolColor(Colors.toolRed);
                            break;
                        case R.id.imageViewWhite:
                            galleryImageFragment.setToolColor(Colors.white);
                            break;
                        case R.id.imageViewYellow:
                            galleryImageFragment.setToolColor(Colors.toolYellow);
                            break;
                        default:
                            break;
                    }
                    // Passing the tapped view lets closeColors copy its colour onto the palette
                    // button when the animation ends.
                    GalleryFragment.this.closeColors(v, null);
                }
            }
        };
        this.buttonWhite.setOnClickListener(colorOnClickListener);
        this.buttonRed.setOnClickListener(colorOnClickListener);
        this.buttonBlack.setOnClickListener(colorOnClickListener);
        this.buttonBlue.setOnClickListener(colorOnClickListener);
        this.buttonYellow.setOnClickListener(colorOnClickListener);
        this.buttonGreen.setOnClickListener(colorOnClickListener);
    }

    /**
     * Opens or closes the colour palette. Clicks that arrive while the opening animation is still
     * running are ignored.
     */
    void colorsClick() {
        this.buttonColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float toY = GalleryFragment.this.one.getY();
                // A null animator means the palette was never opened, so the first click always
                // opens it.
                if (GalleryFragment.this.animatorSetColorsOpen == null) {
                    GalleryFragment.this.openColors(toY);
                } else if (!GalleryFragment.this.animatorSetColorsOpen.isRunning()) {
                    if (GalleryFragment.this.colorsOpened) {
                        GalleryFragment.this.closeColors(v, null);
                    } else {
                        GalleryFragment.this.openColors(toY);
                    }
                }
            }
        });
    }

    /**
     * Opens or closes the drawing tool menu, following the same rules as colorsClick.
     */
    void snippetToolsClick() {
        this.buttonSnippetTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float toY = GalleryFragment.this.one.getY();
                if (GalleryFragment.this.animatorSetToolsOpen == null) {
                    GalleryFragment.this.openTools(toY);
                } else if (!GalleryFragment.this.animatorSetToolsOpen.isRunning()) {
                    if (GalleryFragment.this.toolsOpened) {
                        GalleryFragment.this.closeTools(null);
                    } else {
                        GalleryFragment.this.openTools(toY);
                    }
                }
            }
        });
    }

    /**
     * Selects the line tool: it swaps the three tool icons so only the line shows as selected,
     * closes the menu, and passes "Line" to the current page.
     */
    void lineClick() {
        this.buttonLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment.this.buttonArrow.setImageResource(R.drawable.snippet_arrow);
                GalleryFragment.this.buttonRectangle.setImageResource(R.drawable.snippet_box);
                GalleryFragment.this.buttonLine.setImageResource(R.drawable.snippet_line_selected);
                GalleryFragment.this.closeTools(null);
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    galleryImageFragment.setToolMode("Line");
                }
            }
        });
    }

    /**
     * Selects the arrow tool, following the same steps as lineClick.
     */
    void arrowClick() {
        this.buttonArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment.this.buttonArrow.setImageResource(R.drawable.snippet_arrow_selected);
                GalleryFragment.this.buttonRectangle.setImageResource(R.drawable.snippet_box);
                GalleryFragment.this.buttonLine.setImageResource(R.drawable.snippet_line);
                GalleryFragment.this.closeTools(null);
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    galleryImageFragment.setToolMode("Arrow");
                }
            }
        });
    }

    /**
     * Selects the rectangle tool, following the same steps as lineClick. stopAnnotationMode calls
     * this again to reattach the handler.
     */
    void rectangleClick() {
        this.buttonRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment.this.buttonArrow.setImageResource(R.drawable.snippet_arrow);
                GalleryFragment.this.buttonRectangle.setImageResource(R.drawable.snippet_box_selected);
                GalleryFragment.this.buttonLine.setImageResource(R.drawable.snippet_line);
                GalleryFragment.this.closeTools(null);
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    galleryImageFragment.setToolMode("Rectangle");
                }
            }
        });
    }

    /**
     * Slides the three tool buttons back under the tools button, then moves them to the palette
     * button's height while shrinking and fading them out. When it ends, it runs the callable and
     * shows the current tool's icon on the tools button.
     */
    void closeTools(final Callable callable) {
        // The close animation is built once and reused. Its start and end values are read from the
        // views when it is built, so later position changes do not reach it.
        if (this.animatorSetToolsClose == null) {
            this.animatorSetToolsClose = new AnimatorSet();
            AnimatorSet animatorSet = new AnimatorSet();
            // The first phase slides all three buttons to the tools button's x position at the
            // same time.
            animatorSet.playTogether(new Animator[]{getSlideObjectAnimation(this.buttonRectangle, this.buttonSnippetTools), getSlideObjectAnimation(this.buttonArrow, this.buttonSnippetTools), getSlideObjectAnimation(this.buttonLine, this.buttonSnippetTools)});
            AnimatorSet animatorSetScaleUp = new AnimatorSet();
            // The second phase returns them to the palette button's y position at scale 1 and
            // fades them to transparent.
            animatorSetScaleUp.playTogether(new Animator[]{getMoveObjectUpAnimation(this.buttonRectangle, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonArrow, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonLine, this.buttonColors.getY(), false)});
            this.animatorSetToolsClose.playSequentially(new Animator[]{animatorSet, animatorSetScaleUp});
        }
        // The listener is replaced after start. This still works because the animation ends 500 ms
        // later, so the new listener receives the end event.
        this.animatorSetToolsClose.start();
        this.animatorSetToolsClose.removeAllListeners();
        AnimatorListenerAdapter as = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A null callable throws inside call and is caught, so passing null means no
                // follow-up action.
                try {
                    callable.call();
                } catch (Exception e) {
                }
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    String toolMode = galleryImageFragment.getToolMode();
                    int i = -1;
                    // The mode string is matched by hash code and then confirmed with equals.
                    // Rectangle, Line and Arrow each set their icon; any other mode leaves the
                    // icon unchanged.
                    int hashCode = toolMode.hashCode();
                    if (hashCode != -1169699505) {
                        if (hashCode != 2368532) {
                            if (hashCode == 63538153 && toolMode.equals("Arrow")) {
                                i = 2;
                            }
                        } else if (toolMode.equals("Line")) {
                            i = 1;
                        }
                    } else if (toolMode.equals("Rectangle")) {
                        i = 0;
                    }
                    switch (i) {
                        case 0:
                            GalleryFragment.this.buttonSnippetTools.setImageResource(R.drawable.snippet_box);
                            return;
                        case 1:
                            GalleryFragment.this.buttonSnippetTools.setImageResource(R.drawable.snippet_line);
                            return;
                        case 2:
                            GalleryFragment.this.buttonSnippetTools.setImageResource(R.drawable.snippet_arrow);
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        this.animatorSetToolsClose.addListener(as);
        // The closed state is recorded immediately, not at the end of the animation.
        this.toolsOpened = false;
    }

    /**
     * Raises the three tool buttons to mostTopY, enlarges them and fades them in, then spreads
     * them across slots one to three. If the palette is open, it closes the palette first and
     * calls itself again when that animation ends.
     */
    void openTools(final float mostTopY) {
        this.animatorSetToolsOpen = new AnimatorSet();
        // The animator set is assigned before this early return, so snippetToolsClick can check
        // isRunning on it during the palette's close.
        if (this.colorsOpened) {
            closeColors(null, new Callable() {
                @Override
                public Object call() {
                    GalleryFragment.this.openTools(mostTopY);
                    return null;
                }
            });
            return;
        }
        // The move-up phase runs first and the spread across the slots second, which mirrors
        // closeTools in reverse.
        AnimatorSet animatorSetMoveUp = new AnimatorSet();
        animatorSetMoveUp.playTogether(new Animator[]{getMoveObjectUpAnimation(this.buttonRectangle, mostTopY, true), getMoveObjectUpAnimation(this.buttonArrow, mostTopY, true), getMoveObjectUpAnimation(this.buttonLine, mostTopY, true)});
        AnimatorSet animatorSetSlide = new AnimatorSet();
        animatorSetSlide.playTogether(new Animator[]{getSlideObjectAnimation(this.buttonRectangle, this.one), getSlideObjectAnimation(this.buttonArrow, this.two), getSlideObjectAnimation(this.buttonLine, this.three)});
        this.animatorSetToolsOpen.playSequentially(new Animator[]{animatorSetMoveUp, animatorSetSlide});
        // The open state is recorded when the animation starts, not when it finishes.
        this.toolsOpened = true;
        this.animatorSetToolsOpen.start();
    }

    /**
     * Slides the six colour buttons back under the palette button, then lowers, shrinks and fades
     * them. When a colour view is passed, its colour becomes the palette button's colour.
     */
    void closeColors(final View v, final Callable callable) {
        if (this.animatorSetColorsClose == null) {
            this.animatorSetColorsClose = new AnimatorSet();
            AnimatorSet animatorSet = new AnimatorSet();
            // Like closeTools, this set is built once and keeps the positions read at that time.
            animatorSet.playTogether(new Animator[]{getSlideObjectAnimation(this.buttonWhite, this.buttonColors), getSlideObjectAnimation(this.buttonBlack, this.buttonColors), getSlideObjectAnimation(this.buttonYellow, this.buttonColors), getSlideObjectAnimation(this.buttonRed, this.buttonColors), getSlideObjectAnimation(this.buttonGreen, this.buttonColors), getSlideObjectAnimation(this.buttonBlue, this.buttonColors)});
            AnimatorSet animatorSetScaleUp = new AnimatorSet();
            animatorSetScaleUp.playTogether(new Animator[]{getMoveObjectUpAnimation(this.buttonWhite, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonBlack, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonYellow, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonRed, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonGreen, this.buttonColors.getY(), false), getMoveObjectUpAnimation(this.buttonBlue, this.buttonColors.getY(), false)});
            this.animatorSetColorsClose.playSequentially(new Animator[]{animatorSet, animatorSetScaleUp});
        }
        this.animatorSetColorsClose.start();
        AnimatorListenerAdapter as = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    callable.call();
                } catch (Exception e) {
                }
                GalleryImageFragment galleryImageFragment = GalleryFragment.this.getCurrentGalleryFragment();
                if (galleryImageFragment != null) {
                    galleryImageFragment.getToolColor();
                    DrawableCompat.setTint(DrawableCompat.wrap(GalleryFragment.this.getResources().getDrawable(R.drawable.circle_filled_grey)).mutate(), ContextCompat.getColor(GalleryFragment.this.getActivity(), R.color.white));
                    // A null view, as from stopAnnotationMode or openTools, leaves the palette
                    // button's colour unchanged.
                    if (v != null) {
                        GalleryFragment.this.buttonColors.setColor(((ColorView) v).getColor());
                    }
                }
            }
        };
        // Only the latest close listener stays attached, so each close runs only its own callable.
        this.animatorSetColorsClose.removeAllListeners();
        this.animatorSetColorsClose.addListener(as);
        this.colorsOpened = false;
    }

    boolean colorsOpened = false;
    boolean toolsOpened = false;

    /**
     * Raises the six colour buttons to mostTopY and spreads them across slots one to six. If the
     * tool menu is open, it closes that first and calls itself again from the close callback.
     */
    void openColors(final float mostTopY) {
        // The opening set is built once, on the first call, with the positions read then; later
        // calls replay the same motion.
        if (this.animatorSetColorsOpen == null) {
            this.animatorSetColorsOpen = new AnimatorSet();
            AnimatorSet animatorSetSlide = new AnimatorSet();
            animatorSetSlide.playTogether(new Animator[]{getSlideObjectAnimation(this.buttonWhite, this.one), getSlideObjectAnimation(this.buttonBlack, this.two), getSlideObjectAnimation(this.buttonYellow, this.three), getSlideObjectAnimation(this.buttonRed, this.four), getSlideObjectAnimation(this.buttonGreen, this.five), getSlideObjectAnimation(this.buttonBlue, this.six)});
            AnimatorSet animatorSetMoveUp = new AnimatorSet();
            animatorSetMoveUp.playTogether(new Animator[]{getMoveObjectUpAnimation(this.buttonWhite, mostTopY, true), getMoveObjectUpAnimation(this.buttonBlack, mostTopY, true), getMoveObjectUpAnimation(this.buttonYellow, mostTopY, true), getMoveObjectUpAnimation(this.buttonRed, mostTopY, true), getMoveObjectUpAnimation(this.buttonGreen, mostTopY, true), getMoveObjectUpAnimation(this.buttonBlue, mostTopY, true)});
            this.animatorSetColorsOpen.playSequentially(new Animator[]{animatorSetMoveUp, animatorSetSlide});
            this.colorsOpened = true;
        }
        // This check comes after the set is built, so colorsClick can test isRunning while the
        // tool menu closes.
        if (this.toolsOpened) {
            closeTools(new Callable() {
                @Override
                public Object call() {
                    GalleryFragment.this.openColors(mostTopY);
                    return null;
                }
            });
            return;
        }
        // The listener sets colorsOpened again at the end. closeColors clears the flag as soon as
        // a close starts.
        this.animatorSetColorsOpen.start();
        this.animatorSetColorsOpen.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GalleryFragment.this.colorsOpened = true;
            }
        });
    }

    /**
     * Builds a 250 ms animation from the view's current y to the given y. Forward means scale up
     * to 1.4 while fading in from alpha 0 to 1; backward means scale back to 1 while fading out
     * from 1 to 0.
     */
    public ObjectAnimator getMoveObjectUpAnimation(View view, float to, boolean forward) {
        return ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("y", new float[]{view.getY(), to}), PropertyValuesHolder.ofFloat("scaleX", new float[]{view.getScaleX(), forward ? 1.4f : 1.0f}), PropertyValuesHolder.ofFloat("scaleY", new float[]{view.getScaleY(), forward ? 1.4f : 1.0f}), PropertyValuesHolder.ofFloat("alpha", new float[]{forward ? 0.0f : 1.0f, forward ? 1.0f : 0.0f})}).setDuration(250);
    }

    /**
     * Builds a 250 ms horizontal move from the view's current x to the target view's current x.
     * Both values are read when the animation is built.
     */
    public ObjectAnimator getSlideObjectAnimation(View from, View to) {
        return ObjectAnimator.ofPropertyValuesHolder(from, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("x", new float[]{from.getX(), to.getX()})}).setDuration(250);
    }

    /**
     * Undo and redo start disabled and greyed. enabledDisableUndoRedo changes them later, and each
     * tap is forwarded to the current page fragment.
     */
    private void undoRedoButtonSetup() {
        this.undoRedoContainer = this.galleryLayout.findViewById(R.id.gallery_undo_redo_container);
        this.buttonUndo = this.galleryLayout.findViewById(R.id.gallery_undo_button);
        this.buttonRedo = this.galleryLayout.findViewById(R.id.gallery_redo_button);
        // Both buttons start disabled because a fresh drawing has nothing to undo or redo.
        setImageButtonEnabled(getActivity(), false, this.buttonUndo, R.drawable.undo);
        setImageButtonEnabled(getActivity(), false, this.buttonRedo, R.drawable.redo);
        this.buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment.this.getCurrentGalleryFragment().undo();
            }
        });
        this.buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment.this.getCurrentGalleryFragment().redo();
            }
        });
    }

    /**
     * Loads the icon again from resources on every call, so enabling a button restores the
     * original, unfiltered look.
     */
    public static void setImageButtonEnabled(Context ctxt, boolean enabled, ImageView item, int iconResId) {
        item.setEnabled(enabled);
        Drawable originalIcon = ctxt.getResources().getDrawable(iconResId);
        // mutate inside convertDrawableToGrayScale keeps the grey filter from reaching other users
        // of the same drawable resource.
        if (!enabled) {
            originalIcon = convertDrawableToGrayScale(originalIcon);
        }
        item.setImageDrawable(originalIcon);
    }

    /**
     * Returns the same mutated drawable with a single-colour filter. A null drawable returns null.
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable res = drawable.mutate();
        // SRC_IN paints every non-transparent pixel in the filter colour and keeps each pixel's
        // alpha, so the icon's shape stays while its colours are replaced.
        res.setColorFilter(-7829368, PorterDuff.Mode.SRC_IN);
        return res;
    }

    /**
     * Hides the crop tooltip and records its dismissal, which SnippetTooltipHandler then uses to
     * decide whether to show it again.
     */
    private void dismissSnippetTooltip() {
        this.snippetTooltip.setVisibility(View.GONE);
        SnippetTooltipHandler.dismissedImageSnippetTooltip(getActivity(), true);
    }

    /**
     * Ends annotation mode on the gallery side, applies any detail refresh that was deferred
     * during drawing, and hides the top Comment and Cancel buttons.
     */
    final void snippetModeEnded() {
        this.isAnnotationModeEnabled = false;
        DetailResponse instance = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(this.resourceId);
        // The deferred refresh casts the detail to NoteResponse, so it expects a post with files.
        if (this.refreshViewPending) {
            resetGalleryDataOnDetailLoad(instance, ((NoteResponse) instance).getFiles().getFiles());
        }
        this.commentButtonTop.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
    }

    /**
     * Returns the live fragment for the pager's current page, or null when the pager or adapter is
     * missing or that page is not in mPageReferenceMap.
     */
    GalleryImageFragment getCurrentGalleryFragment() {
        if (this.mPager == null) {
            return null;
        }
        int position = this.mPager.getCurrentItem();
        // A negative position or a missing adapter means no page can be looked up.
        if (position < 0 || this.mPagerAdapter == null) {
            return null;
        }
        return (GalleryImageFragment) this.mPagerAdapter.mPageReferenceMap.get(Integer.valueOf(position));
    }

    /**
     * Always returns the fragment at position 0, which is where the single-page PDF snapshot
     * lives.
     */
    GalleryImageFragment getCurrentGalleryFragmentfortextSnipet() {
        if (this.mPager == null) {
            return null;
        }
        if (this.mPagerAdapter == null) {
            return null;
        }
        return (GalleryImageFragment) this.mPagerAdapter.mPageReferenceMap.get(Integer.valueOf(0));
    }

    /**
     * Enters annotation mode only if the current page agrees to it. The bottom row is replaced by
     * the snippet and undo controls, Done gives way to Cancel and Comment, and swiping between
     * pages is turned off.
     */
    private void startAnnotationMode() {
        GalleryImageFragment galleryImageFragment = getCurrentGalleryFragment();
        // With no live page, or if the page declines, nothing on screen changes.
        if (galleryImageFragment != null && galleryImageFragment.startAnnotationMode()) {
            showButtons(false, true);
            this.snippetBar.setVisibility(View.VISIBLE);
            this.undoRedoContainer.setVisibility(View.VISIBLE);
            this.doneButton.setVisibility(View.GONE);
            this.galleryOverlay.setVisibility(View.VISIBLE);
            this.commentButtonTop.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            // Paging is locked so a drawing cannot be swiped away before it is saved or cancelled.
            this.mPager.setPagingEnabled(false);
            this.isAnnotationModeEnabled = true;
        }
    }

    /**
     * Leaves annotation mode when the current page agrees: it restores the bottom row and Done,
     * clears the drawing tools and undo state, resets the tool to rectangle and the colour to red,
     * and closes any open menu.
     */
    private void stopAnnotationMode() {
        GalleryImageFragment galleryImageFragment = getCurrentGalleryFragment();
        if (galleryImageFragment != null && galleryImageFragment.stopAnnotationMode()) {
            // Bottom buttons come back only for galleries that are neither chat nor openOnly.
            showButtons(showBottomButtons(), false);
            this.snippetBar.setVisibility(View.GONE);
            this.undoRedoContainer.setVisibility(View.GONE);
            this.doneButton.setVisibility(View.VISIBLE);
            this.mPager.setPagingEnabled(true);
            this.isAnnotationModeEnabled = false;
            snippetModeEnded();
            enabledDisableUndoRedo(false, false);
            galleryImageFragment.clearDrawingTools();
            // This reattaches the rectangle click handler; the icon lines below set the rectangle
            // as the selected tool.
            rectangleClick();
            this.buttonArrow.setImageResource(R.drawable.snippet_arrow);
            this.buttonRectangle.setImageResource(R.drawable.snippet_box_selected);
            this.buttonLine.setImageResource(R.drawable.snippet_line);
            this.buttonSnippetTools.setImageResource(R.drawable.snippet_box);
            // The palette button shows red again, and the current page gets red as its drawing
            // colour.
            this.buttonColors.setColor(Colors.red);
            GalleryImageFragment currentGalleryFragment = getCurrentGalleryFragment();
            if (currentGalleryFragment != null) {
                currentGalleryFragment.setToolColor(Colors.red);
            }
            // At most one menu is closed here: the tool menu takes priority over the palette.
            if (this.toolsOpened) {
                closeTools(null);
            } else if (this.colorsOpened) {
                closeColors(null, null);
            }
            // For PDFs the snapshot pager is swapped back for the PDF container and the reset
            // steps are run again for that view.
            if (this.isPDFView) {
                this.frameLayout.setVisibility(View.VISIBLE);
                this.mPager.setVisibility(View.GONE);
                showButtons(true, false);
                this.snippetBar.setVisibility(View.GONE);
                this.undoRedoContainer.setVisibility(View.GONE);
                this.doneButton.setVisibility(View.VISIBLE);
                this.mPager.setPagingEnabled(true);
                this.isAnnotationModeEnabled = false;
                snippetModeEnded();
                enabledDisableUndoRedo(false, false);
                galleryImageFragment.clearDrawingTools();
            }
        }
    }

    /**
     * Sets the comment and crop buttons from the cached detail. Both options buttons share one
     * click listener, which bounces both of them and opens the options sheet.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detail may not be cached yet; updateButtonsVisibility then skips the buttons but
        // still ends annotation mode.
        updateButtonsVisibility(ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().getItemDetail(this.resourceId));
        final AnimatorSet animatorSet = AnimationUtils.createBounceAnimation(this.optionsBtn, 150, 1.0f, 1.3f);
        final AnimatorSet animatorSetClone = AnimationUtils.createBounceAnimation(this.optionsBtnClone, 150, 1.0f, 1.3f);
        // Both bounce animations start on every tap, so the two options buttons always look the
        // same.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatorSet.start();
                animatorSetClone.start();
                GalleryFragment.this.showOptions();
            }
        };
        this.optionsBtn.setOnClickListener(onClickListener);
        this.optionsBtnClone.setOnClickListener(onClickListener);
    }

    /**
     * Opens the download and share sheet for the current image, or for the selected PDF when the
     * gallery shows a PDF or holds no images.
     */
    private void showOptions() {
        if (!this.isPDFView) {
            if (this.filesSelected != null && this.filesSelected.size() > 0) {
                String resourceType;
                // The file on the current page is the one being downloaded or shared.
                ConvoFile file = this.filesSelected.get(this.mPager.getCurrentItem());
                if (file.isImage()) {
                    resourceType = "images";
                } else {
                    resourceType = "files";
                }
                // In comment galleries the category is the file's format in lower case instead of
                // "images" or "files".
                if (!TextUtils.isEmpty(this.commentId)) {
                    resourceType = file.getFileFormat().toLowerCase();
                }
                DetailResponse detailResponse = ConvoInstanceFactory.getInstance(this.parentActivity).getFeedManager().getItemDetail(this.resourceId);
                // This local isChat hides the field of the same name; it is true only when a
                // detail is loaded and that detail is a chat.
                Boolean isChat = detailResponse != null;
                if (isChat && detailResponse.isChat()) {
                    isChat = true;
                } else {
                    isChat = false;
                }
                // Files without a file id fall back to their plain id.
                String fileId = TextUtils.isEmpty(file.getFileId()) ? file.getId() : file.getFileId();
                String url = FileUtils.getFilePath(this.resourceId, file.getOriginalName(), file.getAppInstanceId().intValue());
                boolean showShareButton = true;
                // When the error layout is showing, sharing is turned off and no URL is passed.
                // The callback then closes the gallery after the sheet acts.
                if (errorPage()) {
                    showShareButton = false;
                    url = null;
                }
                ConvoMain.context.downloadFile(null, url, file.getName(), fileId, this.resourceId, this.resourceType, this.commentId, resourceType, isChat.booleanValue(), true, showShareButton, false, false, new Callback() {
                    @Override
                    public void call(Object result, int action) {
                        if (GalleryFragment.this.errorPage()) {
                            GalleryFragment.this.close();
                        }
                    }
                }, false, file.getOriginalName(), file.getNoOfPages(), file.isMobilePreviewAvailable(), this.position, this.replyMessageId, this.chatMessage).show();
                return;
            }
        }
        // The PDF branch builds its URL only once, from the original file name, and keeps it in
        // the url field for later calls.
        if (this.selectedPdfConvoFile != null) {
            // A URL set through setUrl takes priority over the built one.
            if (this.url == null || this.url.isEmpty()) {
                if (this.orignalFileName == null || this.orignalFileName.isEmpty()) {
                    this.orignalFileName = this.selectedPdfConvoFile.getOriginalName();
                }
                // A missing original name is first taken from the selected file's record.
                this.url = FileUtils.getFilePath(this.resourceId, this.orignalFileName, this.selectedPdfConvoFile.getAppInstanceId().intValue());
            }
            ConvoMain.context.downloadFile(null, this.url, this.selectedPdfConvoFile.getName(), this.selectedPdfConvoFile.getFileId(), this.resourceId, this.resourceType, this.selectedPdfConvoFile.getConversationUid(), "files", this.isChat, true, true, false, false, new Callback() {
                @Override
                public void call(Object result, int action) {
                    if (GalleryFragment.this.errorPage()) {
                        GalleryFragment.this.close();
                    }
                }
            }, this.isPDFView, this.fileName, this.selectedPdfConvoFile.getNoOfPages(), this.selectedPdfConvoFile.isMobilePreviewAvailable(), this.position, this.replyMessageId, this.chatMessage).show();
        }
    }

    /**
     * Fills the error text and the action button for one of three cases: a chat file error, a post
     * file error, or a post that cannot be reached. It also tags the button with the matching
     * InaccessibleErrorType.
     */
    private void formatErrorPage(boolean isOnlyFileError) {
        // A clickable span whose click goes back and which draws without an underline. The text it
        // stores is not used in the click.
        class MyClickableSpan extends ClickableSpan {
            String clicked;

            public MyClickableSpan(String clicked) {
                this.clicked = clicked;
            }

            @Override
            public void onClick(View view) {
                GalleryFragment.this.onBackPressed();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }
        SpannableString errorTextSpannable;
        // true covers a missing or unprocessed file; false covers a post that cannot be reached at
        // all.
        if (isOnlyFileError) {
            String originalMsg;
            // Chat file errors have no clickable words, and their button just closes the gallery.
            if (this.isChat) {
                originalMsg = "Oops! This file may not be processed yet or may have been removed.";
                errorTextSpannable = new SpannableString(originalMsg);
                this.errorViewPost.setText("View Chat");
                this.errorViewPost.setTag(R.id.data, InaccessibleErrorType.ChatFileAccessible);
                this.errorViewPost.setOnClickListener(this.errorViewPostOnClickListenerChat);
            } else {
                originalMsg = "This file has been removed.";
                // In comment galleries the post message stays short and has no "back" link.
                if (TextUtils.isEmpty(this.commentId)) {
                    originalMsg = "This file has been removed.\nYou can head back, or view other files in the post";
                    errorTextSpannable = new SpannableString(originalMsg);
                    // 41 to 45 is "back". The first line plus the line break fill 0 to 27, and
                    // "You can head " fills 28 to 40.
                    errorTextSpannable.setSpan(new MyClickableSpan(originalMsg), 41, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    errorTextSpannable.setSpan(new ForegroundColorSpan(ThemeUtil.getThemeColor(getActivity())), 41, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    errorTextSpannable = new SpannableString(originalMsg);
                }
                this.errorViewPost.setText("View Post");
                this.errorViewPost.setTag(R.id.data, InaccessibleErrorType.PostFileAccessible);
                this.errorViewPost.setOnClickListener(this.errorViewPostOnClickListenerPost);
            }
        } else {
            String originalMsg = "This post may not be shared with you or may have been removed. You can head back, or go to your Feed.";
            errorTextSpannable = new SpannableString(originalMsg);
            // "back" covers 76 to 79, so the span ends at 80: the first sentence with its full
            // stop fills 0 to 61, and the space plus "You can head " fill 62 to 75.
            errorTextSpannable.setSpan(new MyClickableSpan(originalMsg), 76, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorTextSpannable.setSpan(new ForegroundColorSpan(ThemeUtil.getThemeColor(getActivity())), 76, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.errorViewPost.setText("Go to Feed");
            this.errorViewPost.setTag(R.id.data, InaccessibleErrorType.PostInaccessible);
            this.errorViewPost.setOnClickListener(this.errorViewPostOnClickListenerFeed);
        }
        // setMovementMethod with LinkMovementMethod is what lets a ClickableSpan inside a TextView
        // receive taps.
        this.errorText.setText(errorTextSpannable);
        this.errorText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called with the drawing's undo and redo state. Each button is re-iconed, and a disabled one
     * is greyed.
     */
    public void enabledDisableUndoRedo(boolean undoEnabled, boolean redoEnabled) {
        setImageButtonEnabled(getActivity(), undoEnabled, this.buttonUndo, R.drawable.undo);
        setImageButtonEnabled(getActivity(), redoEnabled, this.buttonRedo, R.drawable.redo);
    }

    public void setOrignalFileName(String orignalFileName) {
        this.orignalFileName = orignalFileName;
    }

    /**
     * Records that the PDF was opened from a text snippet, together with the comment to play back
     * once the document loads.
     */
    public void isFromTextSnippet(boolean b, Conversation conversation) {
        this.isFromPdfTextSnippet = b;
        this.snippetConversation = conversation;
    }

    public boolean isPdfOpen() {
        return this.isPDFView;
    }

    /**
     * Records that the PDF was opened from an image snippet. onDocumentLoaded uses the flag up
     * once, and addPdfFragment uses it to jump to the snippet's page.
     */
    public void isFromImageSnippet(boolean b, Conversation conversation) {
        this.isFromPdfImageSnippet = b;
        this.snippetConversation = conversation;
    }

    public void setSelectedPdfPageNumber(int selectedPdfPageNumber) {
        this.selectedPdfPageNumber = selectedPdfPageNumber;
    }

    /**
     * Sets the liked state and icon; a liked icon is tinted with the theme colour. With the notify
     * flag the count moves by one, so 4 likes become "5 Likes" after a like.
     */
    private void setLikeButtonLiked(boolean isNotifyLikeAdapter, boolean isCurrentImageLiked) {
        this.isCurrentImageLiked = isCurrentImageLiked;
        // The liked icon gets the theme tint; the unliked icon stays white.
        this.likeButton.setImageDrawable(this.isCurrentImageLiked ? ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.blue_like)) : ContextCompat.getDrawable(getActivity(), R.drawable.white_like));
        if (isNotifyLikeAdapter) {
            updateShowLikesButtonOnClick();
        }
        setShowLikesText();
    }

    /**
     * Expects isCurrentImageLiked to already hold the new state: a new like adds one, and an
     * unlike subtracts one.
     */
    private void updateShowLikesButtonOnClick() {
        if (!this.isCurrentImageLiked) {
            this.currentImageLikes--;
        } else {
            this.currentImageLikes++;
        }
    }

    /**
     * Shows the like count as "1 Like" or "N Likes" and hides the button at 0. A negative count
     * leaves the button as it was.
     */
    private void setShowLikesText() {
        int likes = this.currentImageLikes;
        // Comment galleries use the loaded likers list size instead of the per-file counter.
        if (!(TextUtils.isEmpty(this.commentId) || this.commentLikeUsersList == null)) {
            likes = this.commentLikeUsersList.size();
        }
        if (likes == 0) {
            this.showLikesButton.setVisibility(View.GONE);
        } else if (likes == 1) {
            this.showLikesButton.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(likes);
            stringBuilder.append(" Like");
            this.showLikesButton.setText(stringBuilder.toString());
        } else if (likes > 1) {
            this.showLikesButton.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(likes);
            stringBuilder.append(" Likes");
            this.showLikesButton.setText(stringBuilder.toString());
        }
    }

    /**
     * Shows the comment count as "1 Comment" or "N Comments" and hides it at 0. It does nothing
     * before the view exists or on error pages.
     */
    private void setShowCommentsText() {
        if (this.viewCreated && !this.isErrorPage && this.showCommentsButton != null) {
            this.showCommentsButton.setVisibility(View.VISIBLE);
            if (this.COMMENTS_COUNT == 0) {
                this.showCommentsButton.setVisibility(View.GONE);
            } else if (this.COMMENTS_COUNT == 1) {
                this.showCommentsButton.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.COMMENTS_COUNT);
                stringBuilder.append(" Comment");
                this.showCommentsButton.setText(stringBuilder.toString());
            } else {
                this.showCommentsButton.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.COMMENTS_COUNT);
                stringBuilder.append(" Comments");
                this.showCommentsButton.setText(stringBuilder.toString());
            }
        }
    }

    /**
     * Turns a PDF text selection into a comment. It renders the current page at its own size,
     * caches it as an image file, adds that file to filesSelected, and opens the comment panel
     * with the selected text.
     */
    final void createTextAnnotationSnippet() {
        this.commentActionPending = false;
        // Without a current page nothing happens, apart from clearing commentActionPending.
        final int pageNumber = this.fragment.getPageIndex();
        if (pageNumber >= 0) {
            int width = (int) this.document.getPageSize(pageNumber).width;
            int height = (int) this.document.getPageSize(pageNumber).height;
            // Here the page is rendered at the document's page size, unlike the crop path, which
            // uses the file's stored dimensions.
            this.pageBitmap = this.document.renderPageToBitmap(this.context, this.fragment.getPageIndex(), width, height);
            File file = cacheBitmapOfPage(this.pageBitmap);
            ConvoFile convoFile = new ConvoFile();
            convoFile.setFile_url(file.toURI().toString());
            convoFile.setFileId(this.fileId);
            convoFile.setFileFormat("IMAGE");
            convoFile.setId(this.fileId);
            convoFile.setNoOfPages(this.selectedPdfConvoFile.getNoOfPages());
            convoFile.setInsertRevision("1");
            convoFile.setHeight(this.pageBitmap.getHeight());
            convoFile.setWidth(this.pageBitmap.getWidth());
            convoFile.setStatus("SUCCESS");
            convoFile.setThumbnailName(file.getName());
            convoFile.setPreviewName(file.getName());
            convoFile.setFileSource("LOCAL");
            convoFile.setName(file.getName());
            convoFile.setOriginalName(file.getName());
            convoFile.setType("jpeg");
            convoFile.setSize(586518L);
            convoFile.setConversationUid(this.selectedPdfConvoFile.getConversationUid());
            // The snapshot is appended to filesSelected rather than replacing the list, so earlier
            // entries remain.
            this.filesSelected.add(convoFile);
            this.commentActionPending = false;
            this.selectedPdfConvoFile.setId(this.fileId);
            if (this.toast != null) {
                this.toast.cancel();
            }
            int centerX = (int) this.document.getPageSize(pageNumber).width / 2;
            int centerY = ((int) this.document.getPageSize(pageNumber).height) / 2;
            // Zooms back to scale 1 at the page centre over 1 ms, which makes the reset
            // practically immediate.
            this.fragment.zoomTo(centerX, centerY, pageNumber, 1.0f, 1);
            // The conversation uid doubles as the comment id here, and the file record is passed
            // only when the PDF belongs to a comment.
            ConvoMain.context.openCommentPanelView(this.resourceId, this.fileId, this.selectedPdfConvoFile.getConversationUid(), true, null, null, true, true, null, TextUtils.isEmpty(this.selectedPdfConvoFile.getConversationUid()) ? null : this.selectedPdfConvoFile, this.fragment.getTextSelection(), Boolean.valueOf(true));
            this.fragment.exitCurrentlyActiveMode();
            this.fragment.getViewModelStore().clear();
        }
    }

    /**
     * Loads like info for the post file at a page. With no like info cached it only sends a
     * request, and onLikesReceived finishes the job. Otherwise it counts the file's likers, sets
     * the icon, and opens the panel once when asked.
     */
    private void getLikesForThisImage(int position, boolean calledFromOnCreate) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(getActivity()).getFeedManager();
        // Comment galleries get their likes from onLikeUsersLoaded, so nothing happens here for
        // them.
        if (TextUtils.isEmpty(this.commentId)) {
            DetailResponse item = feedManager.getItemDetail(this.resourceId);
            if (item != null && (this.filesSelected.size() != 0 || this.isPDFView)) {
                ConvoFile file;
                if (this.isPDFView) {
                    file = this.selectedPdfConvoFile;
                } else {
                    file = this.filesSelected.get(position);
                }
                // A missing like info always triggers a fetch, including the first call from
                // onCreateView.
                if (item.getLikeInfo() == null) {
                    feedManager.getLikesForLink(this.resourceId);
                } else if (!calledFromOnCreate && file != null) {
                    List<User> users = feedManager.getUserListForFileId(item.getLikeInfo(), file.getFileId());
                    User thisUser = ConvoInstanceFactory.getInstance(this.context).getUserManager().getThisUser();
                    if (users != null) {
                        this.currentImageLikes = users.size();
                        boolean isLikedByMe = item.getLikeByMe(users, thisUser);
                        setLikeButtonLiked(false, isLikedByMe);
                    }
                    // openLikes opens the panel once and is then cleared, so later page changes do
                    // not reopen it.
                    if (this.openLikes) {
                        showLikesPanel(this.resourceId, file.getFileId());
                        this.openLikes = false;
                    }
                }
            }
        }
    }

    /**
     * Convenience overload that uses FEED thumbnails. It fills the gallery from the post's own
     * image files only.
     */
    public void setGalleryData(String theResourceId, String theFileId, boolean isChat, final boolean openLikes) {
        setGalleryData(theResourceId, theFileId, isChat, openLikes, FileUtils.thumbnailType.FEED);
    }

    /**
     * Loads everything the gallery needs before its view is created: ids and flags, then either
     * the list of image files and the start page, or for PDFs only the post's metadata. Any
     * failure is recorded in isErrorPage, and onCreateView shows the error layout from it.
     */
    public void setGalleryData(String theResourceId, String theFileId, boolean isChat, final boolean openLikes, FileUtils.thumbnailType thumbType, int[] imagePositionData, boolean openOnly, ConvoFile clickedFile, String commentId, boolean isFromWelrelorLink, String resourceType, boolean doCrop, boolean isPDFView, PositionRectProvider positionRectProvider, FeedItem feedItem, boolean isPdfFileDeleted, int position) {
        this.imagePositionData = imagePositionData;
        this.positionRectProvider = positionRectProvider;
        this.isFromWelrelorLink = isFromWelrelorLink;
        this.resourceId = theResourceId;
        this.isChat = isChat;
        // The field applies openOnly only outside comment galleries; the branch below reads the
        // parameter, not the field.
        this.openOnly = openOnly && TextUtils.isEmpty(commentId);
        this.openLikes = openLikes;
        this.commentId = commentId;
        this.resourceType = resourceType;
        this.doCrop = doCrop;
        // imageFiles is cleared in place because the pager adapter shares this list; filesSelected
        // is replaced with a new list.
        this.imageFiles.clear();
        this.filesSelected = new ArrayList<>();
        this.isPDFView = isPDFView;
        this.feedItem = feedItem;
        this.fileId = theFileId;
        this.position = position;
        this.isPdfFileDeleted = isPdfFileDeleted;
        // A deleted PDF is handled with the image path.
        if (!isPDFView || this.isPdfFileDeleted) {
            // openOnly shows just the file that was tapped, with no post lookup.
            if (openOnly) {
                List<ConvoFile> files = new ArrayList<>();
                files.add(clickedFile);
                updateGalleryImageFiles(theResourceId, files, thumbType);
                return;
            }
            FeedManager feedManager = ConvoInstanceFactory.getInstance(this.context).getFeedManager();
            DetailResponse postDetail = feedManager.getItemDetail(theResourceId);
            // A missing detail, or a link post outside a comment, cannot provide files, so the
            // gallery goes straight to the error page.
            if (postDetail == null || (postDetail instanceof LinkResponse && TextUtils.isEmpty(commentId))) {
                this.isErrorPage = true;
                return;
            }
            List detailFiles = null;
            this.feedId = postDetail.getFeedId();
            this.itemId = postDetail.getItemId();
            this.resourceType = postDetail.getResourceType();
            this.isChat = postDetail.isChat();
            // A post gallery takes the note's files; a comment gallery takes the files of that
            // comment.
            if (TextUtils.isEmpty(commentId)) {
                detailFiles = ((NoteResponse) postDetail).getFiles().getFiles();
            } else {
                Conversation conversation = feedManager.getConversationWithId(theResourceId, commentId);
                if (!(conversation == null || conversation.getFiles() == null)) {
                    detailFiles = conversation.getFiles();
                }
                // filePosition counts only IMAGE entries: for [IMAGE a, DOC b, IMAGE c] and file
                // c, the start page is 1.
                this.START_POSITION = filePosition(detailFiles, theFileId);
            }
            if (TextUtils.isEmpty(commentId)) {
                // The tapped file is appended to the list when it has a file id and the link flag
                // is off; otherwise its index is looked up at once and -1 marks an error.
                if (detailFiles != null && clickedFile != null && clickedFile.getFileId() != null && !clickedFile.getFileId().equals("") && !isFromWelrelorLink) {
                    detailFiles.add(clickedFile);
                } else {
                    // getImageIndexAtId returning -1 means the file is not one of the post's
                    // images.
                    this.START_POSITION = ((NoteResponse) postDetail).getImageIndexAtId(theFileId);
                    this.isErrorPage = this.START_POSITION == -1;
                }
            }
            // Poll galleries are recognised by a feed item with an index other than -1. Their
            // options' files replace the detail files, and the gallery then behaves as a chat with
            // no fileId check.
            if (feedItem == null || feedItem.getIndex() == -1 || !TextUtils.isEmpty(commentId)) {
                this.isFromPoll = false;
                updateGalleryImageFiles(postDetail.getItem().getItemId(), detailFiles, thumbType);
            } else {
                this.feedItem = feedItem;
                this.isChat = true;
                this.isFromPoll = true;
                List<ConvoFile> pollFilesList = new ArrayList<>();
                for (Option option : feedItem.getData().getOptions()) {
                    pollFilesList.add(option.getFile());
                }
                // The detail file list is cleared and refilled with the poll's files.
                detailFiles.clear();
                detailFiles.addAll(pollFilesList);
                updateGalleryImageFilesForPoll(feedItem.getFeedId(), detailFiles, FileUtils.thumbnailType.FEED);
            }
            // For post galleries the start page is computed again after the lists are built; this
            // overrides any earlier value.
            if (TextUtils.isEmpty(commentId)) {
                this.START_POSITION = ((NoteResponse) postDetail).getImageIndexAtId(theFileId);
                this.isErrorPage = this.START_POSITION == -1;
            }
            // Chat posts show no comment count, so COMMENTS_COUNT is left as it is for them.
            if (!postDetail.isChat()) {
                this.COMMENTS_COUNT = postDetail.getCommentCount();
                setShowCommentsText();
            }
            // A deleted or missing post item always means an error page. Otherwise a poll's index
            // sets the start page and clears the error flag.
            if (postDetail.getItem() == null || postDetail.getItem().isDeleted()) {
                this.isErrorPage = true;
            } else if (feedItem != null && feedItem.getIndex() != -1) {
                this.START_POSITION = feedItem.getIndex();
                this.isErrorPage = false;
            }
        } else {
            // For PDFs only metadata is taken here; the file record is found in onCreateView or
            // once the detail finishes loading.
            final DetailResponse detailResponse = ConvoInstanceFactory.getInstance(this.context).getFeedManager().getItemDetail(theResourceId);
            if (detailResponse == null || (detailResponse instanceof LinkResponse && TextUtils.isEmpty(commentId))) {
                return;
            }
            this.isChat = detailResponse.isChat();
            this.feedId = detailResponse.getFeedId();
            this.itemId = detailResponse.getItemId();
            this.resourceType = detailResponse.getResourceType();
            if (!(detailResponse == null || detailResponse.isChat())) {
                this.COMMENTS_COUNT = detailResponse.getCommentCount();
                setShowCommentsText();
            }
            // A poll item turns the PDF gallery into a chat-style gallery, just as on the image
            // path.
            if (feedItem != null && feedItem.getIndex() != -1) {
                this.feedItem = feedItem;
                this.isChat = true;
                this.isFromPoll = true;
            }
            // The error state follows the post item alone: missing or deleted means error.
            if (detailResponse.getItem() != null && !detailResponse.getItem().isDeleted()) {
                this.isErrorPage = false;
            } else {
                this.isErrorPage = true;
            }
        }
    }

    /**
     * Adds the image entries of files to both lists in step, but only if the requested fileId is
     * among them. If it is not, START_POSITION becomes -1 and both lists stay untouched.
     */
    private void updateGalleryImageFiles(String itemId, List<ConvoFile> files, FileUtils.thumbnailType thumbType) {
        if (files != null) {
            boolean isLink = ResourceUtils.isLink(this.resourceType);
            List<String> fileIds = new ArrayList<>();
            for (ConvoFile file : files) {
                fileIds.add(file.getFileId());
            }
            // The membership test looks at every file, images or not, so a document id still
            // counts as found.
            if (!fileIds.contains(this.fileId)) {
                this.START_POSITION = -1;
                return;
            }
            // Only IMAGE entries become pages. Null entries are skipped here, although the id loop
            // above reads every entry.
            for (ConvoFile file : files) {
                if (file != null && file.getFileFormat().equals("IMAGE")) {
                    this.filesSelected.add(file);
                    this.imageFiles.add(FileUtils.createGalleryImageFile(file, itemId, this.resourceId, this.resourceType, this.fileId, isLink, thumbType, this.imagePositionData));
                }
            }
        }
    }

    /**
     * Same as updateGalleryImageFiles but with no check that the requested file is present, since
     * poll options have no single clicked file.
     */
    private void updateGalleryImageFilesForPoll(String itemId, List<ConvoFile> files, FileUtils.thumbnailType thumbType) {
        if (files != null) {
            boolean isLink = ResourceUtils.isLink(this.resourceType);
            for (ConvoFile file : files) {
                if (file != null && file.getFileFormat().equals("IMAGE")) {
                    this.filesSelected.add(file);
                    this.imageFiles.add(FileUtils.createGalleryImageFile(file, itemId, this.resourceId, this.resourceType, this.fileId, isLink, thumbType, this.imagePositionData));
                }
            }
        }
    }

    /**
     * Rebuilds both lists from the note's image files and picks the start page by file id. It
     * works only for a cached NoteResponse; anything else leaves the gallery unchanged.
     */
    public void setGalleryData(String theResourceId, String theFileId, boolean isChat, boolean openLikes, FileUtils.thumbnailType thumbType) {
        DetailResponse postDetail = ConvoInstanceFactory.getInstance(this.context).getFeedManager().getItemDetail(theResourceId);
        // instanceof is already false for null, so the null test adds nothing to the condition.
        if ((postDetail instanceof NoteResponse) && postDetail != null) {
            this.resourceId = theResourceId;
            this.feedId = postDetail.getFeedId();
            this.resourceType = postDetail.getResourceType();
            this.isChat = isChat;
            this.openLikes = openLikes;
            boolean isLink = ResourceUtils.isLink(this.resourceType);
            this.imageFiles.clear();
            this.filesSelected = new ArrayList<>();
            for (ConvoFile file : ((NoteResponse) postDetail).getFiles().getFiles()) {
                if (file.getFileFormat().equals("IMAGE")) {
                    this.filesSelected.add(file);
                    this.imageFiles.add(FileUtils.createGalleryImageFile(file, ((NoteResponse) postDetail).getItem().getItemId(), theResourceId, this.resourceType, theFileId, isLink, thumbType, null));
                }
            }
            this.COMMENTS_COUNT = ((NoteResponse) postDetail).getCommentCount();
            setShowCommentsText();
            // -1 here means the file is gone, and the error flag below is set from it.
            this.START_POSITION = ((NoteResponse) postDetail).getImageIndexAtId(theFileId);
            NoteItemDetail item = ((NoteResponse) postDetail).getItem();
            // For a missing or deleted item the start page becomes 0, so the error flag then stays
            // false.
            if (item == null || ((NoteResponse) postDetail).getItem().isDeleted()) {
                this.START_POSITION = 0;
            }
            this.isErrorPage = this.START_POSITION == -1;
        }
    }

    /**
     * Moves the pager to the image with the given file id. With duplicate ids the last match wins;
     * with no match the file error page opens instead.
     */
    public void changeToImage(String requestImageFileId) {
        int position = -1;
        for (int i = 0; i < this.filesSelected.size(); i++) {
            // The loop never stops early, so a later match overwrites an earlier one.
            if (requestImageFileId.equals(this.filesSelected.get(i).getFileId())) {
                position = i;
            }
        }
        if (this.mPager != null) {
            // Nothing happens before the view exists, because mPager is still null then.
            if (position == -1) {
                openErrorPage(true);
            } else {
                this.mPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Switches to the error layout with the chosen message. Setting isChat afterwards changes how
     * later showButtons calls lay out the bottom row.
     */
    public void openErrorPage(boolean isFileError) {
        this.isErrorPage = true;
        formatErrorPage(isFileError);
        hideNonErrorControls(this.errorViewPost.getTag(R.id.data).equals(InaccessibleErrorType.PostInaccessible));
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.VISIBLE);
        }
        // This comes after the controls were hidden, so it affects only later layout calls.
        this.isChat = true;
    }

    /**
     * Hides the pager and Done. The crop row stays only for PDF galleries that are not chats.
     */
    private void hideNonErrorControls(boolean isOnlyFileError) {
        if (this.mPager != null) {
            this.mPager.setVisibility(View.GONE);
        }
        if (this.doneButton != null) {
            this.doneButton.setVisibility(View.GONE);
        }
        // Image galleries and chats both call showButtons with showCropAndLike false.
        if (!this.isPDFView || this.isChat) {
            showButtons(false, isOnlyFileError);
            return;
        }
        showButtons(true, isOnlyFileError);
    }

    /**
     * The crop tooltip shows only when no automatic crop is pending, crop is enabled and visible,
     * the left bottom bar is visible, and SnippetTooltipHandler still allows it.
     */
    private void updateSnippetToolTip() {
        if (!this.doCrop && this.cropButton.isEnabled() && this.cropButton.getVisibility() == View.VISIBLE && this.bottomLeftBar.getVisibility() == View.VISIBLE && SnippetTooltipHandler.isShowImageSnippetTooltip(getActivity(), true)) {
            this.snippetTooltip.setVisibility(View.VISIBLE);
        } else {
            this.snippetTooltip.setVisibility(View.GONE);
        }
    }

    /**
     * The crop row needs showCropAndLike and a non-chat gallery. Likes
     * need a post gallery, neither comment nor chat. The duplicate options button shows only when
     * neither row does. Polls never show options.
     */
    private void showButtons(boolean showCropAndLike, boolean showOnlyOptions) {
        // Non-chat galleries show the crop row only when asked; chats never show it.
        int showCropBinaryToggle = (!this.isChat & showCropAndLike) ? View.VISIBLE : View.GONE;
        int showLikeBinaryToggle = (TextUtils.isEmpty(this.commentId) && !this.isChat) ? View.VISIBLE : View.GONE;
        this.likeButtonContainer.setVisibility(showLikeBinaryToggle);
        this.showLikesButton.setVisibility(showLikeBinaryToggle);
        this.bottomRightBar.setVisibility(showCropBinaryToggle);
        this.bottomLeftBar.setVisibility(showCropBinaryToggle);
        this.bottomBarDivider.setVisibility(showCropBinaryToggle);
        // The tooltip is re-evaluated here because its rule depends on bottomLeftBar, which was
        // just changed.
        updateSnippetToolTip();
        // The second options button and its bar are shown only when neither the crop row nor
        // options-only mode is active. Posts that are PDFs, deleted PDFs or error pages never get
        // them unless the gallery is a chat.
        if ((!this.isFromPoll && !this.isPDFView && !this.isPdfFileDeleted && !this.isErrorPage) || this.isChat) {
            this.optionsBtnClone.setVisibility(!showCropAndLike && !showOnlyOptions ? View.VISIBLE : View.GONE);
            this.gallery_bottom_bar_2.setVisibility(showCropAndLike || showOnlyOptions ? View.GONE : View.VISIBLE);
        } else {
            this.optionsBtnClone.setVisibility(View.GONE);
            this.gallery_bottom_bar_2.setVisibility(View.GONE);
        }
        // Polls override everything above and hide every options control.
        if (this.isFromPoll) {
            this.optionsBtn.setVisibility(View.GONE);
            this.optionsBtnClone.setVisibility(View.GONE);
            this.gallery_bottom_bar_2.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for FeedManager callbacks as soon as the fragment attaches; onDetach removes the
     * registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        feedManager.registerListener(this);
    }

    @Override
    public void onDetach() {
        // Passing VISIBLE restores the app bar that onResume hid with GONE. parentActivity must
        // be a ConvoMain.
        if (this.parentActivity != null) {
            ((ConvoMain) this.parentActivity).hideBottomBar(View.VISIBLE);
        }
        // The listener is removed only when the factory and its feed manager both exist.
        FeedManager feedManager = null;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            feedManager = instance.getFeedManager(false);
            if (feedManager != null) {
                feedManager.unregisterListener(this);
            }
        }
        super.onDetach();
    }

    /**
     * A toast outlives its fragment, so it is cancelled when the gallery stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    /**
     * Drops the pager, adapter and both lists, unregisters from GalleryManager, stops the download
     * pool, clears PSPDFKit caches and resets the status bar colour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.toast != null) {
            this.toast.cancel();
        }
        // Pager views are removed only when a pager was in use, which is not the case on error
        // pages.
        if (!this.isErrorPage) {
            if (this.mPager != null) {
                this.mPager.removeAllViews();
            }
        }
        this.mPager = null;
        this.mPagerAdapter = null;
        // Both lists become null after clearing, so code running after this must not read them.
        if (this.filesSelected != null) {
            this.filesSelected.clear();
            this.filesSelected = null;
        }
        if (this.imageFiles != null) {
            this.imageFiles.clear();
            this.imageFiles = null;
        }
        // shutdown on the next line lets tasks that are already queued finish but makes the
        // executor reject new ones.
        unRegisterGalleryManager();
        ((ThreadPoolExecutor) this.threadPoolExecutor).shutdown();
        PSPDFKit.clearCaches(getActivity(), true);
        ThemeUtil.setStatusBarColor(getActivity(), false, 0);
    }

    /**
     * Paired with registerGalleryManager: onPause unregisters and onResume registers again, so
     * only a visible gallery gets GalleryManager events.
     */
    private void unRegisterGalleryManager() {
        if (this.galleryManager != null) {
            this.galleryManager.unregisterListener(this);
        }
        this.galleryManager = null;
    }

    /**
     * Gets the manager again if unRegisterGalleryManager cleared it.
     */
    private void registerGalleryManager() {
        if (this.galleryManager == null) {
            this.galleryManager = ConvoInstanceFactory.getInstance(this.context).getGalleryManager();
        }
        if (this.galleryManager != null) {
            this.galleryManager.registerListener(this);
        }
    }

    /**
     * Closes the gallery. In annotation mode it only leaves annotation mode. Otherwise it animates
     * the current image back to its thumbnail when a target rect exists, or closes immediately.
     */
    @Override
    public void onBackPressed() {
        // Page providers are dropped first, on every back press, so no page download completion
        // can find them any more.
        if (this.dataProvides != null) {
            this.dataProvides.clear();
        }
        // A detached fragment does nothing here.
        if (isAdded()) {
            if (this.fragment != null) {
                this.fragment.exitCurrentlyActiveMode();
                this.fragment.getViewModelStore().clear();
            }
            PSPDFKit.clearCaches(this.context, true);
            // The animated close needs a live pager with pages; error pages and an empty pager
            // close directly.
            if (!this.isErrorPage && this.mPager != null && this.mPager.getChildCount() > 0) {
                // Back during annotation mode only leaves that mode; a second back closes the
                // gallery.
                if (this.isAnnotationModeEnabled) {
                    stopAnnotationMode();
                    return;
                }
                // The current page's fragment is looked up once and held by the runnable below.
                final int currentItem = this.mPager.getCurrentItem();
                if (this.mPagerAdapter != null) {
                    if (this.mPagerAdapter != null && this.mPagerAdapter.getCount() > 0) {
                        final GalleryImageFragment imageFragment = (GalleryImageFragment) this.mPagerAdapter.mPageReferenceMap.get(Integer.valueOf(currentItem));
                        Runnable closerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The close animation runs only when the opener gave both a start
                                // rect and a closing rect; otherwise the gallery closes at once.
                                final int[] closingRect = GalleryFragment.this.positionRectProvider != null ? GalleryFragment.this.positionRectProvider.getClosingRect() : null;
                                if (GalleryFragment.this.imagePositionData != null && closingRect != null) {
                                    imageFragment.animateClose(GalleryFragment.this.imagePositionData, closingRect);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("#");
                                    // The fade starts from the current background alpha:
                                    // currentAlpha 128 gives "#80000000", which then fades to
                                    // transparent.
                                    stringBuilder.append(String.format("%02x", GalleryFragment.this.currentAlpha));
                                    stringBuilder.append("000000");
                                    String colorHex = stringBuilder.toString();
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofObject(GalleryFragment.this.galleryLayout, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(Color.parseColor(colorHex)), Integer.valueOf(0)});
                                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (GalleryFragment.this.positionRectProvider != null) {
                                                FeedItem feedItem = GalleryFragment.this.positionRectProvider.getClickedFeedItem();
                                                if (feedItem != null && feedItem.getDisplayProperties() != null) {
                                                    feedItem.getDisplayProperties().setImageData(null);
                                                }
                                            }
                                            GalleryFragment.this.close();
                                        }
                                    });
                                    // resourceId is cleared so that detail and like callbacks
                                    // arriving during the fade no longer match this gallery.
                                    GalleryFragment.this.resourceId = "";
                                    GalleryFragment.this.galleryOverlay.setVisibility(View.GONE);
                                    // The bottom bar fades out together with the background over
                                    // 250 ms.
                                    ObjectAnimator objectAnimatorBottomBar = ObjectAnimator.ofFloat(GalleryFragment.this.bottomBar, View.ALPHA, new float[]{1.0f, 0.0f});
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(new Animator[]{objectAnimator, objectAnimatorBottomBar});
                                    animatorSet.setDuration(250);
                                    animatorSet.start();
                                    return;
                                }
                                GalleryFragment.this.close();
                            }
                        };
                        // Posting to the pager queues the close after any pending layout work.
                        this.mPager.post(closerRunnable);
                    }
                }
                return;
            }
            // Error pages and galleries without pages close at once.
            close();
        }
    }

    /**
     * Pausing unregisters from GalleryManager and cancels the page toast.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterGalleryManager();
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    /**
     * Hiding and showing the fragment are handled as pause and resume, and the keyboard is closed
     * either way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ConvoMain.showHideKeyboad(false);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Hides the app's bottom bar, listens to GalleryManager again, and makes the status bar black
     * while the gallery is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.parentActivity != null) {
            ((ConvoMain) this.parentActivity).hideBottomBar(View.GONE);
        }
        registerGalleryManager();
        ThemeUtil.setStatusBarColor(getActivity(), true, R.color.black);
    }

    /**
     * Shows or hides the overlay and Done. It is ignored in annotation mode and before the view
     * exists.
     */
    private void showOverlay(boolean shouldHide, boolean overrideShouldHide) {
        if (!this.isAnnotationModeEnabled && isAdded() && this.doneButton != null) {
            boolean showCropAndLike = false;
            // overlayHidden stores the opposite of shouldHide: shouldHide true shows the overlay
            // and Done.
            this.overlayHidden = Boolean.valueOf(!shouldHide);
            this.doneButton.setVisibility(shouldHide ? View.VISIBLE : View.GONE);
            if (this.overlayHidden.booleanValue()) {
                this.galleryOverlay.setVisibility(View.GONE);
            } else {
                this.galleryOverlay.setVisibility(View.VISIBLE);
            }
            // The crop row appears only when the overlay is shown and the gallery is neither a
            // chat nor openOnly.
            if (shouldHide && showBottomButtons()) {
                showCropAndLike = true;
            }
            showButtons(showCropAndLike, overrideShouldHide);
        }
    }

    /**
     * Chat and openOnly galleries never get the bottom crop and comment buttons.
     */
    private boolean showBottomButtons() {
        return (this.isChat || this.openOnly) ? false : true;
    }

    /**
     * Toggles the overlay. When it is shown, overlayHidden is false, so showOverlay(false, true)
     * hides it and leaves options-only mode on; when it is hidden, showOverlay(true, false) brings
     * back Done and the buttons.
     */
    @Override
    public void singleTapDetected() {
        showOverlay(this.overlayHidden.booleanValue(), !this.overlayHidden.booleanValue());
    }

    /**
     * Zooming hides the overlay and leaves only the options controls.
     */
    @Override
    public void zoomDetected() {
        showOverlay(false, true);
    }

    /**
     * A vertical swipe closes the gallery through the same path as the back button.
     */
    @Override
    public void swipeUpOrDownDetected() {
        onBackPressed();
    }

    @Override
    public void swipeToCloseInProgress() {
    }

    /**
     * While a swipe-to-close is dragged, this fades the background without animation and remembers
     * the alpha. When the swipe is released, it animates from that alpha back to opaque black over
     * 300 ms, for example from "#40000000".
     */
    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {
        // Without animation the drawable's alpha is set directly and kept in currentAlpha for the
        // next fade.
        if (!animate) {
            Drawable background = this.galleryLayout.getBackground();
            this.currentAlpha = alpha;
            if (background != null) {
                background.setAlpha(alpha);
            }
        } else {
            // After the animation currentAlpha is 255 again, so a later close fades from full
            // black.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("#");
            stringBuilder.append(String.format("%02x", this.currentAlpha));
            stringBuilder.append("000000");
            ObjectAnimator animator = ObjectAnimator.ofObject(this.galleryLayout, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(Color.parseColor(stringBuilder.toString())), Integer.valueOf(Color.BLACK)});
            animator.setDuration(300);
            animator.start();
            this.currentAlpha = 255;
        }
    }

    @Override
    public void longPressDetected() {
        showOptions();
    }

    /**
     * The loaded flag is passed to setCropButton negated, so true here selects the branch that
     * also requires the thumbnail.
     */
    @Override
    public void mainImageLoaded(boolean mainImageLoaded) {
        setCropButton(!mainImageLoaded);
    }

    /**
     * Thumbnail loads use the same negated flag as mainImageLoaded.
     */
    @Override
    public void imageThumbnailLoaded(boolean mainImageLoaded) {
        setCropButton(!mainImageLoaded);
    }

    @Override
    public void onFeedManagerBadAuth() {
    }

    @Override
    public void onUnreadFeedCountUpdate(int count) {
    }

    @Override
    public void feedItemsChanged() {
    }

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> feedItems, Map<String, User> users, Map<String, Group> groups, List<PinnedContent> pinnedContents) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * When a swipe starts, the source list is moved to the current file so the close animation has
     * a fresh target.
     */
    @Override
    public void swipeStarted() {
        moveReelToCurrentImage();
    }

    /**
     * Asks the opener to scroll its list to the current file and uses the returned rect as the
     * close target for the current page.
     */
    private void moveReelToCurrentImage() {
        int currentPosition = this.mPager.getCurrentItem();
        String currentfileId = this.filesSelected.get(currentPosition).getFileId();
        if (this.positionRectProvider != null) {
            // A null rect keeps the previous target.
            int[] position = this.positionRectProvider.moveToFile(currentfileId);
            if (position != null) {
                this.mPagerAdapter.setCurrentItemPosition(position, currentPosition);
            }
        }
    }

    /**
     * Enables crop only once the current page has the right images loaded. When doCrop is set, the
     * first time crop becomes enabled it is clicked automatically after 300 ms.
     */
    private void setCropButton(boolean imageLoaded) {
        boolean cropEnabled;
        GalleryImageFragment galleryImageFragment = getCurrentGalleryFragment();
        if (galleryImageFragment != null) {
            // true needs only the final image; false needs both the final image and the final
            // thumbnail.
            if (imageLoaded) {
                cropEnabled = galleryImageFragment.isFinalImageSet;
            } else if (galleryImageFragment.isFinalImageSet && galleryImageFragment.isFinalThumbnailSet) {
                cropEnabled = true;
            } else {
                cropEnabled = false;
            }
        } else {
            cropEnabled = false;
        }
        this.cropButton.setEnabled(cropEnabled);
        updateSnippetToolTip();
        // doCrop is cleared before the delayed click, so the automatic crop happens only once.
        if (cropEnabled && this.doCrop) {
            this.doCrop = false;
            this.cropButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryFragment.this.cropButton.performClick();
                }
            }, 300);
        }
    }

    @Override
    public void onSharingInfoUpdated(DetailResponse detailResponse) {
    }

    /**
     * Runs when a post detail loads. It may acknowledge the post, then finds the files to show,
     * rebuilds the close animation provider, refreshes the gallery, and for PDFs opens the viewer,
     * the unsupported-file view or the error page.
     */
    @Override
    public void onFeedItemDetailLoaded(final DetailResponse detailResponse) {
        if (isAdded()) {
            // A null detail or a null resource id also passes this filter; any other resource is
            // ignored.
            if (detailResponse == null || detailResponse.getResourceId() == null || detailResponse.getResourceId().equals(this.resourceId)) {
                UserManager userManager = ConvoInstanceFactory.getInstance(this.context).getUserManager();
                // An acknowledgement post that the user did not create and has not liked gets a
                // like toggled automatically through toggleLikePost.
                if (detailResponse != null && !detailResponse.getLikeByMe(userManager.getThisUserId()) && !detailResponse.getCreatedBy().equals(userManager.getThisUser().getUserId()) && detailResponse.getItem().getIs_acknowledge_post()) {
                    ConvoInstanceFactory.getInstance(this.parentActivity).getFeedManager().toggleLikePost(this.feedItem);
                }
                List<ConvoFile> files = null;
                // Comment galleries take their files from the comment. If the comment is not
                // loaded yet, the next comments page is requested and
                // onFeedItemConversationDetailLoaded continues from there.
                if (!TextUtils.isEmpty(this.commentId)) {
                    FeedManager feedManager = ConvoInstanceFactory.getInstance(this.parentActivity).getFeedManager();
                    Conversation conversation = feedManager.getConversation(this.resourceId, this.commentId);
                    // A dummy comment counts as not loaded.
                    if (conversation != null && !conversation.isDummy()) {
                        List<com.synodor.android.model.file.File> conversationFiles = feedManager.getConversationFiles(this.resourceId, this.commentId);
                        if (conversationFiles != null) {
                            files = (List) conversationFiles;
                        }
                        if (this.isPDFView && files != null) {
                            for (ConvoFile file : files) {
                                // A file matches on either its file id or its plain id, and the
                                // last match wins.
                                if ((file.getFileId() != null && file.getFileId().equals(this.fileId)) || (file.getId() != null && file.getId().equals(this.fileId))) {
                                    this.selectedPdfConvoFile = file;
                                }
                            }
                        }
                    } else if (detailResponse != null && !detailResponse.isConversationDeleted(this.commentId) && !detailResponse.isLoadingConversations() && detailResponse.hasMoreComments()) {
                        // This return skips the refresh below; the comments page callback handles
                        // it instead.
                        feedManager.loadCommentsPage(detailResponse, false, this.commentId);
                        return;
                    }
                } else if (this.isPDFView) {
                    // A PDF post with a file id needs only that file's record; without one, all of
                    // the note's files are used.
                    if (this.fileId != null && !this.fileId.isEmpty()) {
                        this.selectedPdfConvoFile = ((NoteResponse) detailResponse).getFile(this.fileId);
                    } else {
                        files = ((NoteResponse) detailResponse).getFiles().getFiles();
                    }
                } else {
                    files = ((NoteResponse) detailResponse).getFiles().getFiles();
                }
                // When the detail carries display properties, the close and reel targets are both
                // the feed item's stored image rect.
                if (!(detailResponse.getBaseFeedItem() == null || detailResponse.getBaseFeedItem().displayProperties == null)) {
                    this.imagePositionData = detailResponse.getBaseFeedItem().displayProperties.getImageData();
                    // This provider returns the same rect for every file, so the close animation
                    // always aims at the original thumbnail.
                    this.positionRectProvider = new PositionRectProvider() {
                        @Override
                        public int[] getClosingRect() {
                            return GalleryFragment.this.imagePositionData;
                        }

                        @Override
                        public int[] moveToFile(String fileId) {
                            return GalleryFragment.this.imagePositionData;
                        }

                        @Override
                        public FeedItem getClickedFeedItem() {
                            return detailResponse.getBaseFeedItem();
                        }
                    };
                }
                // Runs for every detail that passed the filter, including when files is null.
                resetGalleryDataOnDetailLoad(detailResponse, files);
                // An empty uris list means the PDF viewer was never built, so it is built now if
                // the file has a mobile preview.
                if (this.isPDFView && this.uris.isEmpty()) {
                    if (this.selectedPdfConvoFile != null && this.selectedPdfConvoFile.isMobilePreviewAvailable()) {
                        pdfFragmentCase();
                        this.galley_spinner.setVisibility(View.GONE);
                    }
                }
                // A file without a mobile preview gets the unsupported-file view instead of the
                // viewer.
                if (this.isPDFView && this.uris.isEmpty() && this.selectedPdfConvoFile != null && !this.selectedPdfConvoFile.isMobilePreviewAvailable()) {
                    showUnsupportedFile();
                }
                // A PDF gallery with no matching file record becomes a chat-style error page with
                // no options.
                if (this.isPDFView && this.selectedPdfConvoFile == null) {
                    this.isChat = true;
                    setBottomBarForChat();
                    this.errorLayout.setVisibility(View.VISIBLE);
                    hideNonErrorControls(false);
                    this.optionsBtn.setVisibility(View.GONE);
                    this.optionsBtnClone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the file's name and type in place of a preview. The type comes from the record, or
     * from the name's text after its first dot when the type is missing or contains "null", so
     * "slides.pptx" shows "pptx".
     */
    private void showUnsupportedFile() {
        this.unsupportedLayout.setVisibility(View.VISIBLE);
        ((TextView) this.unsupportedLayout.findViewById(R.id.file_name)).setText(this.selectedPdfConvoFile.getName());
        // A name without a dot leaves the type label as it was.
        if (this.selectedPdfConvoFile.getType() == null || this.selectedPdfConvoFile.getType().contains("null")) {
            if (this.selectedPdfConvoFile.getName() != null && this.selectedPdfConvoFile.getName().split("\\.").length > 1) {
                ((TextView) this.unsupportedLayout.findViewById(R.id.file_type_tv)).setText(this.selectedPdfConvoFile.getName().split("\\.")[1]);
            }
        } else {
            ((TextView) this.unsupportedLayout.findViewById(R.id.file_type_tv)).setText(this.selectedPdfConvoFile.getType());
        }
        this.doneButton.setVisibility(View.VISIBLE);
        this.cropButton.setEnabled(false);
    }

    /**
     * Returns false, meaning no refresh is needed during annotation, only when the note still has
     * the current page's file and the user can still comment. Any other case asks for a refresh.
     */
    private boolean shouldRefreshView(DetailResponse detailResponse) {
        if ((detailResponse instanceof NoteResponse) && ((NoteResponse) detailResponse).hasFile(this.filesSelected.get(this.mPager.getCurrentItem()).getFileId()) && detailResponse.getItem().canComment(true)) {
            return false;
        }
        return true;
    }

    /**
     * Applies a new detail to the gallery. A refresh that arrives while the finger is down is put
     * off until onTouch. PDFs only reset the view and check access; image galleries rebuild their
     * pages around the file that is showing.
     */
    private void resetGalleryDataOnDetailLoad(final DetailResponse detailResponse, final List<ConvoFile> files) {
        // Only the newest deferred refresh is kept, because each call overwrites the pending
        // fields.
        if (this.isTouchInProcess) {
            this.isNotifyPending = true;
            this.pendingDetailResponse = detailResponse;
            this.pendingFiles = files;
            return;
        }
        // A PDF refresh puts the viewer back on screen and leaves annotation mode.
        if (this.isPDFView) {
            this.frameLayout.setVisibility(View.VISIBLE);
            this.mPager.setVisibility(View.GONE);
            this.snippetBar.setVisibility(View.GONE);
            this.undoRedoContainer.setVisibility(View.GONE);
            this.doneButton.setVisibility(View.VISIBLE);
            this.mPager.setPagingEnabled(true);
            this.isAnnotationModeEnabled = false;
            // Post galleries take their chat flag from the detail; comment galleries keep theirs.
            if (TextUtils.isEmpty(this.commentId)) {
                this.isFromWelrelorLink = false;
                this.isChat = detailResponse.isChat();
            }
            // A detail that cannot be reached, or whose item is missing or deleted, turns into the
            // error page.
            if (!detailResponse.isAccessible() || detailResponse.getItem() == null || detailResponse.getItem().isDeleted()) {
                openErrorPage(false);
            }
        } else if (!this.isErrorPage) {
            // When called on the main thread, runOnUiThread runs this at once, before
            // updateButtonsVisibility below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(GalleryFragment.this.commentId)) {
                        GalleryFragment.this.isFromWelrelorLink = false;
                        GalleryFragment.this.isChat = detailResponse.isChat();
                        GalleryFragment.this.showOverlay(true, false);
                    }
                    // Access is checked first, so a deleted post shows the error page even during
                    // annotation.
                    if (!detailResponse.isAccessible() || detailResponse.getItem() == null || detailResponse.getItem().isDeleted()) {
                        GalleryFragment.this.openErrorPage(false);
                    } else if (GalleryFragment.this.isAnnotationModeEnabled && !GalleryFragment.this.shouldRefreshView(detailResponse)) {
                        // During annotation with nothing essential changed, the refresh is only
                        // marked; snippetModeEnded applies it once drawing ends.
                        GalleryFragment.this.refreshViewPending = true;
                    } else {
                        GalleryFragment.this.refreshViewPending = false;
                        if (!GalleryFragment.this.openOnly && GalleryFragment.this.mPager != null) {
                            // newIndex counts the IMAGE files before the current file in the new
                            // list: for [IMAGE x, DOC y, IMAGE z] with z showing, the pager
                            // returns to page 1.
                            int newIndex = 0;
                            int currentItem = GalleryFragment.this.mPager.getCurrentItem();
                            // The current file is looked up by its file id in the new list. When
                            // it is found, the lists are rebuilt and the pager moves to its new
                            // index.
                            if (currentItem < GalleryFragment.this.filesSelected.size() && files != null) {
                                for (ConvoFile cFile : files) {
                                    if (cFile.getFileId() != null && cFile.getFileId().equals(GalleryFragment.this.filesSelected.get(currentItem).getFileId())) {
                                        // isReloading keeps the rebuilt pages from playing their
                                        // entry animations.
                                        GalleryFragment.this.isReloading = true;
                                        if (GalleryFragment.this.isChat) {
                                            GalleryFragment.this.setGalleryData(GalleryFragment.this.resourceId, cFile.getFileId(), GalleryFragment.this.isChat, GalleryFragment.this.openLikes, FileUtils.thumbnailType.FEED);
                                        } else if (TextUtils.isEmpty(GalleryFragment.this.commentId)) {
                                            GalleryFragment.this.setGalleryData(GalleryFragment.this.resourceId, cFile.getFileId(), GalleryFragment.this.isChat, GalleryFragment.this.openLikes);
                                        } else {
                                            // Comment galleries keep only the matching file, so a
                                            // single page remains.
                                            GalleryFragment.this.imageFiles.clear();
                                            GalleryFragment.this.filesSelected = new ArrayList<>();
                                            List<ConvoFile> list = new ArrayList<>();
                                            list.add(cFile);
                                            GalleryFragment.this.updateGalleryImageFiles(GalleryFragment.this.resourceId, list, FileUtils.thumbnailType.FEED);
                                        }
                                        // notifyDataSetChanged rebuilds every page because
                                        // getItemPosition returns POSITION_NONE.
                                        GalleryFragment.this.mPager.invalidate();
                                        GalleryFragment.this.mPagerAdapter.notifyDataSetChanged();
                                        GalleryFragment.this.mPager.setCurrentItem(newIndex, false);
                                        return;
                                    }
                                    // Only images advance the index, which matches how the lists
                                    // were built.
                                    if (cFile.getFileFormat().equals("IMAGE")) {
                                        newIndex++;
                                    }
                                }
                            }
                            // If the current file is missing from the new list, non-chat galleries
                            // show the file error page.
                            if (!GalleryFragment.this.isChat) {
                                GalleryFragment.this.openErrorPage(true);
                            }
                        }
                    }
                }
            });
            // Buttons are updated only while no error page is showing and no refresh is on hold.
            if (!errorPage() && !this.refreshViewPending) {
                updateButtonsVisibility(detailResponse);
            }
        }
    }

    /**
     * True only while the fragment is attached and the error layout is visible.
     */
    private boolean errorPage() {
        return isAdded() && this.errorLayout != null && this.errorLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The comment and crop buttons show if the user can comment or the login is a starter.
     * Otherwise they become INVISIBLE and keep their space. Annotation mode ends in every
     * case, even with no detail.
     */
    private void updateButtonsVisibility(DetailResponse detailResponse) {
        // Nothing changes when the detail, the crop button or its parent is missing.
        if (!(detailResponse == null || this.cropButton == null || this.cropButton.getParent() == null)) {
            Boolean showCommentButton = Boolean.valueOf(detailResponse.getItem().canComment(true) || LoginInformation.getCurrentLoginData().isStarter());
            int visibility = showCommentButton.booleanValue() ? View.VISIBLE : View.INVISIBLE;
            if (!(this.commentButton == null || this.commentButton.getParent() == null)) {
                ((FrameLayout) this.commentButton.getParent()).setVisibility(visibility);
                this.commentButton.setVisibility(visibility);
            }
            ((FrameLayout) this.cropButton.getParent()).setVisibility(visibility);
            this.cropButton.setVisibility(visibility);
            updateSnippetToolTip();
        }
        stopAnnotationMode();
    }

    /**
     * Runs when a page of comments loads for this post. It updates the comment count and, in
     * comment galleries, finds the PDF's file record and either opens the viewer or the
     * unsupported view or shows the error page, then refreshes the gallery.
     */
    @Override
    public void onFeedItemConversationDetailLoaded(FeedManager feedManager, final DetailResponse detailResponse, String itemId, boolean forwardScroll) {
        // Only this gallery's resource and item are handled; loads for other items are ignored.
        if (detailResponse.getResourceId().equals(this.resourceId)) {
            if (detailResponse.getItemId().equals(itemId)) {
                detailResponse.setLoadingConversations(false);
                this.COMMENTS_COUNT = detailResponse.getCommentsSize();
                setShowCommentsText();
                if (!TextUtils.isEmpty(this.commentId)) {
                    // The item id is used here as the resource id when looking up the comment's
                    // files.
                    List files = feedManager.getConversationFiles(itemId, this.commentId);
                    if (this.isPDFView && files != null) {
                        for (ConvoFile file : (List<ConvoFile>) files) {
                            if (file.getFileId().equals(this.fileId)) {
                                this.selectedPdfConvoFile = file;
                            }
                        }
                        // The branches are tried in order: viewer, unsupported file, missing file,
                        // and otherwise the image pager.
                        if (this.isPDFView && this.selectedPdfConvoFile != null && this.selectedPdfConvoFile.isMobilePreviewAvailable()) {
                            pdfFragmentCase();
                        } else if (this.isPDFView && this.selectedPdfConvoFile != null && !this.selectedPdfConvoFile.isMobilePreviewAvailable()) {
                            showUnsupportedFile();
                        } else if (this.isPDFView && this.selectedPdfConvoFile == null) {
                            this.isChat = true;
                            setBottomBarForChat();
                            this.errorLayout.setVisibility(View.VISIBLE);
                            hideNonErrorControls(false);
                            this.optionsBtn.setVisibility(View.GONE);
                            this.optionsBtnClone.setVisibility(View.GONE);
                        } else {
                            this.mPager.setVisibility(View.VISIBLE);
                            this.frameLayout.setVisibility(View.GONE);
                        }
                    } else if (this.isPDFView && this.selectedPdfConvoFile == null && this.commentId != null) {
                        // The comment has no files at all, so a PDF gallery shows the chat-style
                        // error page.
                        this.isChat = true;
                        setBottomBarForChat();
                        this.errorLayout.setVisibility(View.VISIBLE);
                        hideNonErrorControls(false);
                        this.optionsBtn.setVisibility(View.GONE);
                        this.optionsBtnClone.setVisibility(View.GONE);
                    }
                    // Both branches call the same method; files may be null.
                    if (files != null) {
                        resetGalleryDataOnDetailLoad(detailResponse, files);
                    } else {
                        resetGalleryDataOnDetailLoad(detailResponse, null);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingConversations(DetailResponse detailResponse) {
    }

    @Override
    public void onConversationStatusLoaded(String resourceId, PostCommentStatusResponseData statusData) {
    }

    /**
     * When an existing document comment with a text snippet reports its status, the snippet is
     * played back on the open PDF. New comments and edits are skipped.
     */
    @Override
    public void onCommentPublishingStatusChanged(DetailResponse detailResponse, boolean wasNewComment, boolean wasEdit, Conversation previousConversation, Conversation conversation, Runnable whatToDoNext) {
        Log.d("", "");
        NoteResponse noteResponse;
        ConvoFile file;
        // The file is read from the comment's resource path only when that path has exactly two
        // entries and the second entry's uid is a file of the note.
        if (conversation != null && conversation.getResourceLink() != null
                && conversation.getResourceLink().getCollaborationInfo() != null
                && conversation.getResourceLink().getResourcePath() != null
                && conversation.getResourceLink().getResourcePath().getHierarchy() != null
                && conversation.getResourceLink().getResourcePath().getHierarchy().size() == 2
                && conversation.getResourceLink().getResourcePath().getHierarchy().get(1) != null
                && ((Hierarchy) conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid() != null
                && detailResponse instanceof NoteResponse
                && (noteResponse = (NoteResponse) detailResponse).hasFile(((Hierarchy) conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid())) {
            file = noteResponse.getFile(((Hierarchy) conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid());
        } else {
            file = null;
        }
        // When the path gives no file, the file attached to the comment is used instead.
        if (file == null && conversation != null && conversation.getResourceLink() != null
                && conversation.getResourceLink().getCollaborationInfo() != null
                && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null
                && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile() != null) {
            file = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
        }
        // Only "doc" files whose snippet data is a SnippetText are played back, 700 ms later.
        if (!wasNewComment && !wasEdit && file != null && file.getFileFormat().equalsIgnoreCase("doc")
                && conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null
                && conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null
                && conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
            isFromTextSnippet(true, conversation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryFragment.this.textAnnotationPlayback();
                }
            }, 700);
        }
    }

    @Override
    public void onLikeSuccess(DetailResponse detailResponse) {
    }

    @Override
    public void onLikeUpdated(DetailResponse detailResponse) {
    }

    @Override
    public void onLikesReceived(DetailResponse detailResponse) {
        // Post galleries only. Reads the current file's likers and updates the count and the
        // button. If asked, it then opens the panel, after which fileId is set to "" for images.
        if (TextUtils.isEmpty(this.commentId) && detailResponse.getResourceId().equals(this.resourceId) && isAdded() && !this.isErrorPage) {
            // The detail is read again inside the runnable, so the latest cached copy is used.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedManager feedManager = ConvoInstanceFactory.getInstance(GalleryFragment.this.getActivity()).getFeedManager();
                    DetailResponse detailResponse = feedManager.getItemDetail(GalleryFragment.this.resourceId);
                    // The file is the PDF record in PDF view, or the file on the current page
                    // otherwise.
                    ConvoFile file = GalleryFragment.this.isPDFView ? GalleryFragment.this.selectedPdfConvoFile : GalleryFragment.this.filesSelected.get(GalleryFragment.this.mPager.getCurrentItem());
                    if (detailResponse != null && file != null) {
                        List<User> users = feedManager.getUserListForFileId(detailResponse.getLikeInfo(), file.getFileId());
                        User thisUser = ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getUserManager().getThisUser();
                        if (users != null) {
                            GalleryFragment.this.currentImageLikes = users.size();
                            GalleryFragment.this.setShowLikesText();
                            boolean isLikedByMe = detailResponse.getLikeByMe(users, thisUser);
                            GalleryFragment.this.setLikeButtonLiked(false, isLikedByMe);
                        }
                        // The panel opens only when asked for, either through openLikes or a likes
                        // tap, and only when like info now exists.
                        if ((GalleryFragment.this.openLikes || GalleryFragment.this.isShowLikesPanel) && detailResponse.getLikeInfo() != null && !GalleryFragment.this.isErrorPage) {
                            GalleryFragment.this.showLikesPanel(GalleryFragment.this.resourceId, GalleryFragment.this.fileId);
                            GalleryFragment.this.isShowLikesPanel = false;
                            // For images fileId is reset to "", which undoes the value set by the
                            // likes tap.
                            if (!GalleryFragment.this.isPDFView) {
                                GalleryFragment.this.fileId = "";
                            }
                            if (GalleryFragment.this.openLikes) {
                                GalleryFragment.this.openLikes = false;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMuteUpdateSuccess(DetailResponse detailResponse) {
    }

    @Override
    public void onMuteUpdateFailure(DetailResponse detailResponse) {
    }

    @Override
    public void onStarUpdateSuccess(DetailResponse detailResponse) {
    }

    @Override
    public void onStarUpdateFailure(DetailResponse detailResponse) {
    }

    @Override
    public void onNotificationUpdateSuccess(DetailResponse detailResponse) {
    }

    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager feedManager, DetailResponse detailResponse, String pollOptionId) {
    }

    /**
     * Receives the likers of a comment. For this gallery's comment outside chats, it stores the
     * list, updates the count and the icon, and opens the panel if asked.
     */
    @Override
    public void onLikeUsersLoaded(final String commentId, final ArrayList<String> userList) {
        // The comment id must match this gallery's comment.
        if (!this.isChat && isAdded() && !this.isErrorPage && !TextUtils.isEmpty(this.commentId) && this.commentId.equals(commentId)) {
            final FeedManager feedManager = ConvoInstanceFactory.getInstance(getActivity()).getFeedManager();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list replaces the local one that the like handler may have changed.
                    GalleryFragment.this.commentLikeUsersList = userList;
                    GalleryFragment.this.setShowLikesText();
                    DetailResponse detailResponse = feedManager.getItemDetail(GalleryFragment.this.resourceId);
                    if (detailResponse != null) {
                        User thisUser = ConvoInstanceFactory.getInstance(GalleryFragment.this.context).getUserManager().getThisUser();
                        // The icon is liked only when the list contains the current user's id.
                        GalleryFragment.this.setLikeButtonLiked(false, (userList == null || !userList.contains(thisUser.getUserId())) ? false : true);
                    }
                    if (userList != null) {
                        GalleryFragment.this.showLikesPanelForComment();
                    }
                }
            });
        }
    }

    @Override
    public void onPostDeleted(String itemId) {
    }

    @Override
    public void onPostDeleteFailed(String itemId) {
    }

    /**
     * Only deletions reported for this gallery's own resource lower the comment count, by one
     * each.
     */
    @Override
    public void onCommentDeleted(Boolean isSelfResource, String selfResourceId, String commentId) {
        if (selfResourceId.equals(this.resourceId)) {
            if (isSelfResource.booleanValue()) {
                this.COMMENTS_COUNT--;
                setShowCommentsText();
            }
        }
    }

    /**
     * Opens the likes panel for the comment, only when asked to and only when the likes panel is
     * not already the current screen.
     */
    public void showLikesPanelForComment() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(getActivity()).getFeedManager();
        DetailResponse postDetail = feedManager.getItemDetail(this.resourceId);
        if ((this.openLikes || this.isShowLikesPanel) && ConvoMain.getCurrentFragment() != LikesPanelFragment.class) {
            // The flag before last is true when the likers list is null or empty.
            ConvoMain.context.openLikesFragment(postDetail, this.commentLikeUsersList, true, this.fileId, this.resourceId, this.commentLikeUsersList == null || this.commentLikeUsersList.size() == 0, false);
            this.isShowLikesPanel = false;
            if (this.openLikes) {
                this.openLikes = false;
            }
        }
    }

    /**
     * Opens the likes panel for a post file. Calls for other resources are ignored.
     */
    private void showLikesPanel(String resourceId, String fileId) {
        if (resourceId.equals(this.resourceId)) {
            DetailResponse postDetail = ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().getItemDetail(resourceId);
            // The panel is told to load likes itself when the detail has not loaded them yet.
            ConvoMain.context.openLikesFragment(postDetail, null, true, fileId, resourceId, !postDetail.isLikesLoaded(), true);
            this.isShowLikesPanel = false;
        }
    }

    /**
     * Records whether a finger is on the image. When the finger lifts and a refresh was put off,
     * the refresh runs 300 ms later if the fragment is still attached.
     */
    @Override
    public void onTouch(boolean isTouching) {
        this.isTouchInProcess = isTouching;
        if (this.isNotifyPending && !isTouching) {
            this.isNotifyPending = false;
            if (this.mPager != null) {
                this.mPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GalleryFragment.this.isAdded() && GalleryFragment.this.pendingDetailResponse != null) {
                            GalleryFragment.this.resetGalleryDataOnDetailLoad(GalleryFragment.this.pendingDetailResponse, GalleryFragment.this.pendingFiles);
                        }
                        GalleryFragment.this.pendingDetailResponse = null;
                        GalleryFragment.this.pendingFiles = null;
                    }
                }, 300);
            }
            // pendingNewIndex is reset here.
            this.pendingNewIndex = -1;
        }
    }

    /**
     * Returns the position of fileId among the IMAGE entries only, or 0 when the list is null or
     * has no such image.
     */
    private int filePosition(List<ConvoFile> files, String fileId) {
        if (files != null) {
            int index = 0;
            for (ConvoFile file : files) {
                // Non-image entries never match and never advance the index.
                if (file.getFileId() != null && file.getFileFormat().equals("IMAGE") && file.getFileId().equals(fileId)) {
                    return index;
                }
                if (file.getFileFormat().equals("IMAGE")) {
                    index++;
                }
            }
        }
        return 0;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    /**
     * Hides the pager, shows the PDF container, sets up the bottom bar, then builds the viewer
     * without forcing a reset.
     */
    private void pdfFragmentCase() {
        this.mPager.setVisibility(View.GONE);
        this.frameLayout.setVisibility(View.VISIBLE);
        setBottomBarForChat();
        addPdfFragment(false);
    }

    /**
     * Chats lose every action button except options, and keep the crop row state through
     * showButtons(true, true). Posts get the comment and crop buttons and their PDF likes.
     */
    private void setBottomBarForChat() {
        // In chats the like, comment, top Comment, comment count and crop controls are all hidden.
        if (this.isChat) {
            this.likeButton.setVisibility(View.GONE);
            this.commentButton.setVisibility(View.GONE);
            this.commentButtonTop.setVisibility(View.GONE);
            this.showCommentsButton.setVisibility(View.GONE);
            this.cropButton.setVisibility(View.GONE);
            showButtons(true, true);
            return;
        }
        this.commentButton.setVisibility(View.VISIBLE);
        this.cropButton.setVisibility(View.VISIBLE);
        showButtons(true, false);
        setLikesForPdfFile();
    }

    /**
     * Saves the bitmap under the app cache's "images" folder, after deleting everything already
     * there, and returns the single file left in it.
     */
    private File cacheBitmapOfPage(Bitmap bitmap) {
        File file = null;
        try {
            // The random number may be negative, which gives a name such as "pagesnapshot-42.jpg".
            int pictureRandomNo = new Random().nextInt();
            StringBuilder fileNameBuilder = new StringBuilder();
            fileNameBuilder.append("/pagesnapshot");
            fileNameBuilder.append(pictureRandomNo);
            fileNameBuilder.append(".jpg");
            String pictureFileName = fileNameBuilder.toString();
            StringBuilder imagesDirBuilder = new StringBuilder();
            // The path is the cache folder plus "/images", and the snapshot name starts with a
            // slash, so it becomes a file inside that folder.
            imagesDirBuilder.append(this.context.getCacheDir());
            imagesDirBuilder.append("/images");
            file = new File(imagesDirBuilder.toString());
            // Only the latest page snapshot is kept in the cache folder.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                int i = 0;
                while (true) {
                    int length = files.length;
                    if (i >= length) {
                        break;
                    }
                    files[i].delete();
                    i++;
                }
            }
            // The emptied folder is deleted and created again, so it exists before the write.
            file.delete();
            file.mkdirs();
            StringBuilder snapshotPathBuilder = new StringBuilder();
            snapshotPathBuilder.append(file);
            snapshotPathBuilder.append(pictureFileName);
            FileOutputStream fileOutputStream = new FileOutputStream(snapshotPathBuilder.toString());
            // The data is written as PNG even though the name ends in .jpg. PNG is lossless, so
            // the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After the folder was emptied, the first entry is the snapshot just written.
        return file.listFiles()[0];
    }

    /**
     * Builds or rebuilds the PdfFragment from dataProvides. It sets up the page providers, waits
     * for the first page downloads, then configures the viewer, its listeners and the text
     * selection toolbar.
     */
    private void addPdfFragment(boolean forceReset) {
        ConvoInstanceFactory.getInstance(this.context).getFeedManager().getItemDetail(this.resourceId);
        // An existing PdfFragment in the container with the container visible is reused unless
        // forceReset is set.
        Fragment fr = getChildFragmentManager().findFragmentById(R.id.main);
        if (isAdded() && (forceReset || this.frameLayout.getVisibility() != View.VISIBLE || fr == null || !(fr instanceof PdfFragment))) {
            if (this.fragment != null) {
                // The old fragment is removed synchronously, so the replace below never finds it.
                getChildFragmentManager().beginTransaction().remove(this.fragment).commitNowAllowingStateLoss();
                this.fragment = null;
            }
            // A forced reset keeps the current providers and only upgrades placeholders whose
            // files are now on disk.
            if (forceReset) {
                initDataProvidersForReset();
            } else {
                // A snippet first fills every page with blanks, then upgrades pages already on
                // disk; only when none exist does it fall back to the normal page window.
                initUris();
                if (this.isFromPdfImageSnippet || this.isFromPdfTextSnippet) {
                    this.cropButton.setEnabled(false);
                    initDataProvidersWithWhitePages();
                    if (!initDataProvidersForReset()) {
                        initDataProviders();
                    }
                } else {
                    initDataProviders();
                }
                if (this.fragment != null) {
                    this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
                }
                // While first pages are downloading, building stops here; the last completion
                // calls this method again.
                if (this.firstLoadingPagesCount > 0) {
                    return;
                }
            }
            PSPDFKit.clearCaches(getContext(), true);
            // With no page files known, the detail is requested again and the spinner stays until
            // it arrives.
            if (this.uris.isEmpty()) {
                this.galley_spinner.setVisibility(View.VISIBLE);
                ConvoInstanceFactory.getInstance(this.context).getFeedManager().loadDetail("", this.resourceId, this.resourceType);
                return;
            }
            this.galley_spinner.setVisibility(View.GONE);
            // The viewer scrolls vertically and continuously with no page gaps, fits pages to the
            // screen, zooms up to 2.5, and turns off annotation editing, copy and paste, and
            // signature features.
            PdfConfiguration configuration = new PdfConfiguration.Builder().scrollDirection(PageScrollDirection.VERTICAL).showGapBetweenPages(false).restoreLastViewedPage(false).autosaveEnabled(false).maxZoomScale(2.5f).setAnnotationInspectorEnabled(false).setCustomerSignatureFeatureEnabled(false).setSelectedAnnotationResizeEnabled(false).disableCopyPaste().disableAnnotationEditing().setSignatureSavingEnabled(false).fitMode(PageFitMode.FIT_TO_SCREEN).loadingProgressDrawable(R.drawable.progress_wheel_pdf).scrollMode(PageScrollMode.CONTINUOUS).build();
            this.fragment = PdfFragment.newInstanceFromSources(this.dataProvides, configuration);
            // The viewer opens at the last page seen, which onPageLoadComplete records before
            // forcing a reset.
            this.fragment.setPageIndex(this.mLastPdfPage, true);
            // On first opening from an image snippet, the snippet's page becomes the start page
            // instead.
            if (this.mLastPdfPage == 0 && this.selectedPdfPageNumber > 0 && this.isFromPdfImageSnippet) {
                this.mLastPdfPage = this.selectedPdfPageNumber - 1;
                this.fragment.setPageIndex(this.selectedPdfPageNumber - 1, true);
                this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
            }
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // was saved.
            getChildFragmentManager().beginTransaction().replace(R.id.main, this.fragment).commitAllowingStateLoss();
            // The highlighter draws the snippet matches that textSelectAndZoomDoc sets as search
            // results.
            this.highlighter = new SearchResultHighlighter(this.context);
            this.fragment.addDrawableProvider(this.highlighter);
            this.fragment.addDocumentListener(this.mPdfDocumentListener);
            this.fragment.addDocumentScrollListener(this.mPdfDocumentScrollListener);
            // The selection toolbar gets Copy, Comment and Speak. Copy follows the application
            // policy, and Comment appears only for non-chat posts where the feed item allows
            // comments.
            this.fragment.setOnPreparePopupToolbarListener((PdfTextSelectionPopupToolbar toolbar) -> {
                android.util.Log.d(this.TAG, "addPdfFragment: ");
                List<PopupToolbarMenuItem> menuItems = new ArrayList<>();
                PopupToolbarMenuItem copyItem = new PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_copy, R.string.pspdf__action_menu_copy);
                boolean isEnabled = PSPDFKit.getApplicationPolicy().hasPermissionForEvent(ApplicationPolicy.PolicyEvent.TEXT_COPY_PASTE);
                copyItem.setEnabled(isEnabled);
                menuItems.add(copyItem);
                if (!this.isChat && this.feedItem.canComment(true)) {
                    PopupToolbarMenuItem commentItem = new PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_comment, R.string.pspdf__action_menu_comment);
                    commentItem.setEnabled(true);
                    menuItems.add(commentItem);
                }
                PopupToolbarMenuItem speakItem = new PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_speak, R.string.pspdf__action_menu_speak);
                speakItem.setEnabled(true);
                menuItems.add(speakItem);
                toolbar.setMenuItems(menuItems);
                toolbar.setOnPopupToolbarItemClickedListener(menuItem -> {
                    // Each action needs a live document, fragment and text selection; without them
                    // the click is not handled.
                    if (this.resourceId == null || this.document == null || this.fragment == null || this.fragment.getTextSelection() == null) {
                        return false;
                    }
                    String selectedText = this.fragment.getTextSelection().text;
                    if (selectedText != null) {
                        int targetId = menuItem.getItemId();
                        // Copy puts the selected text on the clipboard with a fixed label and
                        // leaves selection mode.
                        if (targetId == R.id.pspdf__text_selection_toolbar_item_copy) {
                            ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", selectedText));
                            this.fragment.exitCurrentlyActiveMode();
                        } else if (targetId == R.id.pspdf__text_selection_toolbar_item_comment) {
                            createTextAnnotationSnippet();
                        } else if (targetId == R.id.pspdf__text_selection_toolbar_item_speak) {
                            // A one-element array holds the engine so the init lambda can refer to
                            // the instance being built; a lambda may only capture effectively
                            // final locals.
                            final TextToSpeech[] tts = new TextToSpeech[1];
                            tts[0] = new TextToSpeech(this.context, status -> {
                                if (tts[0] == null) {
                                    return;
                                }
                                // If the engine fails to start, it is shut down at once.
                                if (status != TextToSpeech.SUCCESS) {
                                    tts[0].shutdown();
                                    return;
                                }
                                // The engine is shut down when the utterance finishes or fails, so
                                // each Speak tap uses its own engine only for its own text.
                                tts[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {
                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        tts[0].shutdown();
                                    }

                                    @Override
                                    public void onError(String utteranceId) {
                                        tts[0].shutdown();
                                    }
                                });
                                // If speak cannot queue the text, the engine is shut down right
                                // away.
                                if (tts[0].speak(selectedText, TextToSpeech.QUEUE_FLUSH, null, "speak") == TextToSpeech.ERROR) {
                                    tts[0].shutdown();
                                }
                            });
                            // Selection mode ends as soon as speaking is requested; the voice
                            // keeps going afterwards.
                            this.fragment.exitCurrentlyActiveMode();
                        }
                    }
                    return true;
                });
            });
            // Whether the error layout shows depends only on whether a file record was found.
            if (this.fragment != null) {
                this.fragment.setBackgroundColor(this.context.getResources().getColor(R.color.black));
                if (this.selectedPdfConvoFile != null) {
                    this.errorLayout.setVisibility(View.GONE);
                    hideNonErrorControls(false);
                } else {
                    this.errorLayout.setVisibility(View.VISIBLE);
                    hideNonErrorControls(false);
                }
                this.doneButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates a new list holding the shared blank provider once per page, so every page starts as
     * a placeholder.
     */
    private void initDataProvidersWithWhitePages() {
        this.dataProvides = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(this.selectedPdfConvoFile.getNoOfPages()); i++) {
            this.dataProvides.add(this.mWhitePdfProvider);
        }
    }

    /**
     * Builds one Uri per page under a folder named after the file name up to its first dot:
     * "Budget.Q3.pdf" gives folder "Budget" with files 1.pdf to N.pdf.
     */
    private void initUris() {
        if (this.selectedPdfConvoFile != null && !this.selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            this.uris = new ArrayList<>();
            for (int pageNo = 1; pageNo <= Integer.parseInt(this.selectedPdfConvoFile.getNoOfPages()); pageNo++) {
                // A name without a dot uses the whole name as the folder.
                int end = this.selectedPdfConvoFile.getName().indexOf(".");
                if (end == -1) {
                    end = this.selectedPdfConvoFile.getName().length();
                }
                this.uris.add(Uri.fromFile(new File(FileUtils.getParentFolder(this.context, this.selectedPdfConvoFile.getName().substring(0, end)), pageNo + ".pdf")));
            }
        }
    }

    /**
     * Gives real providers to pages near the selected page and to pages already on disk; every
     * other page gets the blank placeholder. Files that are missing for those real pages begin
     * downloading in loadFirstPagesAsync.
     */
    private void initDataProviders() {
        if (this.selectedPdfConvoFile != null && !this.selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            if (this.dataProvides != null) {
                this.dataProvides.clear();
            }
            // A new list replaces the old one, which was cleared first.
            this.dataProvides = new ArrayList<>();
            for (int pageNo = 1; pageNo <= Integer.parseInt(this.selectedPdfConvoFile.getNoOfPages()); pageNo++) {
                ConvoRemoteDataProvider pdfRemoteDataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(this.resourceId, this.selectedPdfConvoFile.getPreviewName(), pageNo, this.resourceType), pageNo, this.uris.get(pageNo - 1), null);
                // Pages around the selected one, and pages already on disk, get real providers; others stay blank.
                if (this.selectedPdfPageNumber - 1 == pageNo || this.selectedPdfPageNumber == pageNo || this.selectedPdfPageNumber + 1 == pageNo || this.selectedPdfPageNumber + 2 == pageNo || new File(this.uris.get(pageNo - 1).getPath()).exists()) {
                    loadFirstPagesAsync(pdfRemoteDataProvider, pageNo);
                    this.dataProvides.add(pdfRemoteDataProvider);
                } else {
                    this.dataProvides.add(this.mWhitePdfProvider);
                }
            }
        }
    }

    /**
     * Starts downloading one of the first pages when its file is missing. Each such page raises
     * firstLoadingPagesCount, and the last completion hides the spinner and builds the viewer.
     */
    private void loadFirstPagesAsync(ConvoRemoteDataProvider pdfRemoteDataProvider, int currentPage) {
        // Pages already on disk start no download and do not change the count.
        if (!new File(this.uris.get(currentPage - 1).getPath()).exists()) {
            this.firstLoadingPagesCount++;
            this.galley_spinner.setVisibility(View.VISIBLE);
            pdfRemoteDataProvider.setmOnCompleteRunnable(new PdfCompletionRunnable() {
                @Override
                public void onPageLoadComplete(int currentPage) {
                    // The count drops by one on each completion; when it reaches 0, the viewer is
                    // built again.
                    if ((GalleryFragment.this.firstLoadingPagesCount = GalleryFragment.this.firstLoadingPagesCount - 1) == 0 && GalleryFragment.this.isAdded()) {
                        GalleryFragment.this.galley_spinner.setVisibility(View.GONE);
                        GalleryFragment.this.addPdfFragment(false);
                    }
                }
            });
            // The download runs on the shared pool like the on-demand page loads.
            new DownloadingAsyncTask().executeOnExecutor(this.threadPoolExecutor, new ConvoRemoteDataProvider[]{pdfRemoteDataProvider});
        }
    }

    /**
     * Swaps each placeholder whose page file now exists for a real provider and reports whether
     * any page changed. PSPDFKit caches are cleared first.
     */
    private boolean initDataProvidersForReset() {
        PSPDFKit.clearCaches(this.context, true);
        boolean isAnyPageReplaced = false;
        if (this.selectedPdfConvoFile != null && !this.selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            for (int pageNo = 1; pageNo <= Integer.parseInt(this.selectedPdfConvoFile.getNoOfPages()); pageNo++) {
                // dataProvides must hold at least as many entries as there are pages, or get
                // throws IndexOutOfBoundsException.
                if ((this.dataProvides.get(pageNo - 1) instanceof AssetDataProvider) && new File(this.uris.get(pageNo - 1).getPath()).exists()) {
                    ConvoRemoteDataProvider pdfRemoteDataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(this.resourceId, this.selectedPdfConvoFile.getPreviewName(), pageNo, this.resourceType), pageNo, this.uris.get(pageNo - 1), null);
                    this.dataProvides.remove(pageNo - 1);
                    this.dataProvides.add(pageNo - 1, pdfRemoteDataProvider);
                    isAnyPageReplaced = true;
                }
            }
        }
        return isAnyPageReplaced;
    }

    /**
     * Sets the like count and icon for the selected PDF from its file's likers. A missing detail
     * triggers a conversation load and is read again once.
     */
    private void setLikesForPdfFile() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(getActivity()).getFeedManager();
        DetailResponse item = feedManager.getItemDetail(this.resourceId);
        if (item == null) {
            // The detail is read again right after the request; if it is still missing, nothing
            // changes.
            feedManager.loadDetailConversations(this.resourceId);
            item = feedManager.getItemDetail(this.resourceId);
        }
        if (item != null && this.selectedPdfConvoFile != null) {
            List<User> users = feedManager.getUserListForFileId(item.getLikeInfo(), this.selectedPdfConvoFile.getFileId());
            this.currentImageLikes = users.size();
            setLikeButtonLiked(false, item.getLikeByMe(users, ConvoInstanceFactory.getInstance(this.context).getUserManager().getThisUser()));
        }
    }

    /**
     * Called with a page number when that page's file has finished downloading.
     */
    public interface PdfCompletionRunnable {
        void onPageLoadComplete(int currentPage);
    }
}
