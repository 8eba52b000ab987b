/*
 * Plays back an image markup snippet: it shows the commented file or a video frame in a child
 * gallery fragment, draws the snippet's highlight rectangle and shapes over it, and slides the
 * conversation comment in from the top. Factory methods pack the snippet and file into the
 * arguments Bundle, and onCreate unpacks them. onViewCreated either loads at once or waits behind
 * an overlay until the feed manager reports the attachment status. updateImageFragment picks one
 * of three sources: a saved video frame, a downloaded PDF page rendered to a cached JPEG, or the
 * image file itself. Listeners registered in onAttach are removed in onDetach, and back presses,
 * swipes and comment taps all call the onBackPressed Callable.
 */
package com.synodor.android.ui.markup;

import android.Manifest;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.GalleryImageFile;
import com.synodor.android.model.SelectionRect;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.psPdfKit.Downloader;
import com.synodor.android.ui.CommentPanelFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.gallery.GalleryImageFragment;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.HighlightDraweeView;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class ImageSnippetPlaybackFragment extends ConvoBaseFragment {

    private static final String TAG = "ImageSnippetPlaybackFragment";

    /**
     * Callback handed to the video fragment; the frame bitmap it delivers is written to imageFile
     * and shown as the snippet background.
     */
    public static abstract class OnBitmapLoaded
    {
        public abstract void onBitmapLoaded(Bitmap b);
    }

    private static final String ARG_PARAM_CONVERSATION = "conversation";

    private static final String ARG_PARAM_SNIPPET_DATA = "snippetData";
    private static final String ARG_PARAM_RESOURCE_ID = "resourceId";
    private static final String ARG_PARAM_RESOURCE_TYPE = "resourceType";
    private static final String ARG_PARAM_FILE = "file";
    private static final String ARG_PARAM_FILE_ID = "fileId"; // fallback if file is null

    private static final String ARG_PARAM_FOR_VIDEO = "forVideo";
    private static final String ARG_PARAM_CURRENT_TIME = "currentTime";

    private SnippetData snippetData;
    private String resourceId;
    private String resourceType;
    private ConvoFile file;
    private String fileId; // fallback if file is null
    private Conversation conversation;

    /**
     * True when the snippet marks a frame of a video; squares are then dropped from the drawn
     * shapes and the background comes from imageFile instead of the file.
     */
    private boolean isForVideo;
    private double currentTimeInSeconds;
    FeedItem feedItem;

    /**
     * Insets passed to the gallery fragment around the highlighted rectangle; rebuilt on every
     * image load because the top depends on the comment view's measured height.
     */
    private RectF selectedRectMargins;

    FrameLayout imageFragmentContainer = null;
    private Button optionsBtn;
    private View fullScreenOverlay = null;
    private TextView errorTV = null;
    private TextView viewPostBtn = null;
    private View errorView = null;
    private View spinner = null;
    /**
     * Run after finish() completes the comment slide-out; kept only on this instance, not in the
     * arguments Bundle.
     */
    private Runnable dismissRunnable;
    GalleryImageFragment galleryImageFragment;
    /**
     * Exit action shared by swipes, comment taps and back presses; any exception it throws is
     * swallowed at each call site.
     */
    Callable onBackPressed;
    /**
     * Set once a PDF page snippet is being loaded; a comment tap then leaves closing to the
     * onBackPressed Callable instead of calling finish().
     */
    private boolean isImageSnippetFromPdf = false;

    CommentBinderCustom commentBinderCustom;

    View rootView;
    /**
     * JPEG of the video frame; together with videoViewFragmentExo it decides whether a
     * configuration change reloads only the frame or rebuilds the whole view.
     */
    private File imageFile;

    VideoViewFragmentExo videoViewFragmentExo;

    public static ImageSnippetPlaybackFragment newInstance(String resourceId, String resourceType,
                                                           ConvoFile file, SnippetData snippetData,
                                                           Conversation conversation, Runnable dismissRunnable, boolean isForVideo,
                                                           double currentTimeInSeconds, FeedItem feedItem) {
        // Sets overlay mode, fade animation and no bottom bar before the arguments are stored; any
        // exception during setup is logged and null is returned, so callers must check the result.
        ImageSnippetPlaybackFragment fragment = null;
        try {
            fragment = new ImageSnippetPlaybackFragment();

            fragment.setOverlay(true);
            fragment.setAnimationType(FragmentAnimationType.Fade);
            fragment.setIsBottomBarAllowed(false);
            fragment.setFeedItem(feedItem);

            // Reuses arguments already on the instance, otherwise starts a new Bundle.
            Bundle args = fragment.getArguments();
            if (args == null)
                args = new Bundle();

            args.putSerializable(ARG_PARAM_SNIPPET_DATA, snippetData);
            args.putSerializable(ARG_PARAM_FILE, file);
            // A null file leaves the file ID unset.
            args.putString(ARG_PARAM_FILE_ID, file != null ? file.getFileId() : null);
            args.putString(ARG_PARAM_RESOURCE_ID, resourceId);
            args.putString(ARG_PARAM_RESOURCE_TYPE, resourceType);
            args.putSerializable(ARG_PARAM_CONVERSATION, conversation);
            args.putBoolean(ARG_PARAM_FOR_VIDEO, isForVideo);
            args.putDouble(ARG_PARAM_CURRENT_TIME, currentTimeInSeconds);
            // The dismiss action is not Bundle data; it lives only on this fragment object.
            fragment.dismissRunnable = dismissRunnable;
            fragment.setArguments(args);

        } catch (Exception e) {
            fragment = null;
            Log.e(TAG, "newInstance: Error creating ImageSnippetPlaybackFragment", e);
        }
        return fragment;
    }


    /**
     * Reads the video flag and time from the snippet and, for video snippets, rescales the
     * selection rectangle from video pixels to file pixels before delegating. The snippet data
     * must hold a SnippetImage, or the cast throws.
     */
    public static ImageSnippetPlaybackFragment newInstance(String resourceId, String resourceType,
                                                           ConvoFile file, SnippetData snippetData,
                                                           Conversation conversation, Runnable dismissRunnable, FeedItem feedItem) {

        SnippetImage data = (SnippetImage) snippetData.getData();
        SelectionRect selectedRect = data.getSelectionRect();

        // Only a stored value of exactly 1 counts as a video snippet; null or any other value
        // means an image.
        boolean isForVideo = data.getForVideo() != null && data.getForVideo() == 1;
        double currentTime = data.getCurrentTime() != null ? data.getCurrentTime().doubleValue() : 0d;

        // The calculated flag lives on the SelectionRect itself, so the rescale below runs once
        // per SnippetData even when the same object opens this fragment again.
        if (!selectedRect.isCalculated()) {
            float startX = selectedRect.getX();
            float startY = selectedRect.getY();
            float right = selectedRect.getWidth();
            float bottom = selectedRect.getHeight();

            // Scaling needs a file, a video snippet and a nonzero video height; otherwise the
            // stored values are kept unchanged.
            boolean canConversionRatioBeCalculated = file!=null && isForVideo && ((SnippetImage)snippetData.getData()).getVideoHeight() !=  0;
            if (canConversionRatioBeCalculated) {
                // Example: a 1920×1080 file and a 960×540 video give scaleX = scaleY = 2, so
                // x=100, y=50, width=200, height=100 become 200, 100, 400, 200.
                float scaleY = ((float) file.getHeight()) / ((SnippetImage) snippetData.getData()).getVideoHeight();
                float scaleX = ((float) file.getWidth()) / ((SnippetImage) snippetData.getData()).getVideoWidth();
                startX = selectedRect.getX() * scaleX;
                startY = selectedRect.getY() * scaleY;
                right = selectedRect.getWidth() * scaleX;
                bottom = selectedRect.getHeight() * scaleY;
            }
            selectedRect.setCalculated(true);
            // The last two arguments carry the scaled width and height, despite the local names.
            selectedRect.updateRect(startX, startY, right, bottom);
        }

        return newInstance(resourceId, resourceType, file, snippetData, conversation, dismissRunnable, isForVideo, currentTime, feedItem);
    }

    /**
     * Restores every argument; a missing Bundle leaves the fields at their defaults of null, false
     * and 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.snippetData = (SnippetData) args.getSerializable(ARG_PARAM_SNIPPET_DATA);
            this.resourceId = args.getString(ARG_PARAM_RESOURCE_ID);
            this.resourceType = args.getString(ARG_PARAM_RESOURCE_TYPE);
            this.file = (ConvoFile) args.getSerializable(ARG_PARAM_FILE);
            this.fileId = args.getString(ARG_PARAM_FILE_ID);
            this.conversation = (Conversation) args.getSerializable(ARG_PARAM_CONVERSATION);
            this.isForVideo = args.getBoolean(ARG_PARAM_FOR_VIDEO, false);
            this.currentTimeInSeconds = args.getDouble(ARG_PARAM_CURRENT_TIME, 0.0);
        }
    }

    /**
     * Mutable copy of the triangle drawable, loaded at the first arrow and shared by all
     * instances; each arrow gets its own rotated and tinted bitmap made from it.
     */
    private static Bitmap arrowHeadBitmap;

    /**
     * Turns each snippet item into a DrawPath for the highlight view, in item order. Arrows become
     * a start and end point plus a rotated, tinted head bitmap; squares become four corners on a
     * closed path and are skipped for video snippets; any other type becomes a polyline of
     * coordinate pairs. For arrows and squares the coordinates are read as x, y, width, height.
     */
    private List<HighlightDraweeView.DrawPath> calculatePoints() {
        List<HighlightDraweeView.DrawPath> rects;
        SnippetImage snippetImage = (SnippetImage) snippetData.getData();
        List<SnippetDataItem> items = snippetImage.items;
        rects = new ArrayList<>(items.size());
        for (SnippetDataItem item : items) {
            SnippetDataItem.Data itemData = item.getData();
            float[] data = item.getCoordinates();
            HighlightDraweeView.DrawPath path = new HighlightDraweeView.DrawPath();
            // The path is added before it is filled, so a failed colour parse still leaves a
            // drawable path; squares on video remove it again.
            rects.add(path);
            List<PointF> points = path.originalPoints = new ArrayList<>(data.length / 2);
            try {
                // A colour that fails to parse leaves drawColor at its default, since the
                // exception is ignored.
                String colorStr = String.valueOf(item.getColor());
                if (!colorStr.startsWith("#")) {
                    // Numeric colour values are converted to #RRGGBB
                    Double color = Double.valueOf(Double.parseDouble(colorStr));
                    // Example: the value 16711680 is masked to its low 24 bits and formatted as
                    // #FF0000; any bits above those 24 are dropped.
                    colorStr = String.format("#%06X", color.intValue() & 0xFFFFFF);
                }
                path.drawColor = Color.parseColor(colorStr);
            } catch (Exception e) {
            }

            if (item.getType() == 2) {
                // Arrow
                boolean headAtStart = itemData.headX();
                boolean headAtTop = itemData.headY();
                float left = data[0];
                float top = data[1];
                float right = data[2];
                float bottom = data[3];
                float endX;
                // Example: data 10, 20, 30, 40 with the head at the top but not at the start gives
                // a start of (10, 60) and an end of (40, 20).
                if (headAtStart) {
                    endX = left;
                    left = right + left;
                } else {
                    endX = right + left;
                }
                float endY;
                if (headAtTop) {
                    endY = top;
                    top = bottom + top;
                } else {
                    endY = bottom + top;
                }


                PointF startPoint = new PointF(left, top);
                PointF endPoint = new PointF(endX, endY);

                points.add(startPoint);
                points.add(endPoint);

                // Loaded once; later arrows and later fragments reuse the static copy.
                if (arrowHeadBitmap == null)
                    arrowHeadBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.triangle).getCurrent()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                float angle = angleWithPoints(startPoint, endPoint);
                Matrix m = new Matrix();
                // The rotation is the line's direction in degrees plus 90; a line pointing
                // straight down, where atan2 gives π/2, turns the head by 180°.
                m.postRotate((float) (Math.toDegrees(angle)) + 90);

                path.arrowHead = Bitmap.createBitmap(arrowHeadBitmap, 0, 0, arrowHeadBitmap.getWidth(), arrowHeadBitmap.getHeight(), m, true);

                int arrowWidth = path.arrowHead.getWidth();
                int arrowHeight = path.arrowHead.getHeight();
                int[] allpixels = new int[arrowWidth * arrowHeight];
                path.arrowHead.getPixels(allpixels, 0, arrowWidth, 0, 0, arrowWidth, arrowHeight);

                // Tint every non-transparent pixel with the draw colour
                for (int index = 0; index < allpixels.length; index++) {
                    // Only pixels whose value is exactly 0 stay untouched; every other pixel,
                    // including partly transparent edges, takes the full draw colour.
                    if (allpixels[index] != 0)
                        allpixels[index] = path.drawColor;
                }

                path.arrowHead.setPixels(allpixels, 0, arrowWidth, 0, 0, arrowWidth, arrowHeight);

                // The head is drawn at the end point, which is the corner chosen by headX and
                // headY.
                path.arrowHeadPoint = endPoint;

            } else if (item.getType() == 20) {
                // Square
                if (isForVideo) {
                    // Video snippets drop squares entirely, and continue skips building corners
                    // for this item.
                    rects.remove(path);
                    continue;
                }

                float left = data[0];
                float top = data[1];
                float right = data[2];
                float bottom = data[3];

                points.add(new PointF(left, top));
                points.add(new PointF(left + right, top));
                points.add(new PointF(left + right, top + bottom));
                points.add(new PointF(left, top + bottom));
                path.closedPath = true;

            } else {
                // Coordinates are read as x, y pairs, so the array must have an even length.
                for (int i = 0; i < data.length; i += 2)
                    points.add(new PointF(data[i], data[i + 1]));
            }
        }
        return rects;
    }

    /**
     * Direction from the anchor to the point in radians, from atan2: 0 points along +x, and π/2
     * along +y, which on screen is downward.
     */
    private float angleWithPoints(PointF anchorPoint, PointF point) {
        float cx = anchorPoint.x;
        float cy = anchorPoint.y;
        float ex = point.x;
        float ey = point.y;
        float dy = ey - cy;
        float dx = ex - cx;
        float theta = (float) Math.atan2(dy, dx);
        return theta;
    }

    /**
     * Offset of the given length in the given direction in radians, relative to the origin; for
     * example, angle 0 and length 5 give (5, 0).
     */
    private PointF pointWithAngle(float angle, float length) {
        double x = (length * Math.cos(angle));
        double y = (length * Math.sin(angle));
        return new PointF((float) x, (float) y);
    }

    /**
     * Only binds views here; listeners, comment content and image loading follow in viewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_snippet_playback, container, false);
        imageFragmentContainer = rootView.findViewById(R.id.image_fragment_container);
        fullScreenOverlay = rootView.findViewById(R.id.full_screen_overlay);
        errorView = rootView.findViewById(R.id.error_view);
        errorTV = rootView.findViewById(R.id.oops_message);
        viewPostBtn = rootView.findViewById(R.id.view_post);
        viewPostBtn.setOnClickListener(viewPostOnClickListener);
        spinner = rootView.findViewById(R.id.spinner);
        commentBinderCustom = rootView.findViewById(R.id.comment);
        // The comment view is set up for markup and made non-selectable, so long presses do not
        // start text selection.
        commentBinderCustom.init(CommentBinderCustom.Type.Markup);
        commentBinderCustom.setShowRewardView(false);
        commentBinderCustom.commentContenttxt.setLongClickable(false);
        commentBinderCustom.commentContenttxt.setTextIsSelectable(false);

        optionsBtn = rootView.findViewById(R.id.options_btn_playback);
        // Hidden until updateImageFragment knows which source is shown; PDF snippets keep it
        // hidden.
        optionsBtn.setVisibility(View.GONE);

        return rootView;
    }

    Animation animation;

    /**
     * Falls back to loading nextAnim when the base class returns no animation, then hooks it: on
     * start the comment slides in on the next frame, and 300 ms after the end animationEnded is
     * set. The isAdded checks keep the posted tasks from touching a detached fragment.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation a;
        a = super.onCreateAnimation(transit, enter, nextAnim);
        animation = a;

        if (a == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    commentBinderCustom.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded())
                                showComment(true, null);
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    commentBinderCustom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                animationEnded = true;
                            }
                        }
                    }, 300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    /**
     * Slides the comment out first; only when that animation ends, and only if the fragment is
     * still added, does the real finish run, followed by dismissRunnable.
     */
    @Override
    public void finish() {
        showComment(false, new Runnable() {
            @Override
            public void run() {

                ImageSnippetPlaybackFragment.super.finish();
                if (dismissRunnable != null)
                    dismissRunnable.run();
            }
        });
    }

    /**
     * Hides the pause icon and pause time, then runs a 100 ms slide in or out on the comment view.
     * Showing makes the view visible at once, except for files whose format is doc. Hiding sets it
     * to GONE only at animation end and then runs runOnComplete, which is skipped if the fragment
     * was detached by then.
     */
    private void showComment(boolean show, Runnable runOnComplete) {
        commentBinderCustom.findViewById(R.id.snippet_pause_icon).setVisibility(View.GONE);
        commentBinderCustom.findViewById(R.id.text_view_video_pause_time).setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(parentActivity, show ? R.anim.slide_in_from_top : R.anim.slide_out_to_top);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAdded() && !show) {
                    commentBinderCustom.setVisibility(View.GONE);
                    if (runOnComplete != null)
                        runOnComplete.run();
                }
                if (show) {
                    GalleryImageFragment currentGalleryFragment = galleryImageFragment;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        commentBinderCustom.startAnimation(animation);
        if (show) {
            if (file == null || !file.getFileFormat().equalsIgnoreCase("doc")) {
                commentBinderCustom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the download and options dialog for the current file; the file ID falls back to the
     * plain ID when empty, and the image and video flags follow isForVideo. Choosing to go to the
     * image or video finishes this fragment after 500 ms with no animation, without the comment
     * slide-out or dismissRunnable.
     */
    private void showOptions() {

        ConvoFile file = getFile();
        String fileType = file.isImage() ? "images" : "files";
        ((ConvoMain) parentActivity).downloadFile(feedItem,null, FileUtils.getFilePath(resourceId, file.getOriginalName(), file.getAppInstanceId().intValue()), file.getName(), TextUtils.isEmpty(file.getFileId())
                ? file.getId() : file.getFileId(), resourceId, resourceType, file.getConversationUid(), fileType, false, true, false, !isForVideo, isForVideo, new Callback() {
            @Override
            public void call(Object value, int code) {
                if ("Go to image".equals(value) || "Go to video".equals(value)) {
                    imageFragmentContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAnimationType(null);
                            ImageSnippetPlaybackFragment.super.finish();
                        }
                    }, 500);
                }
            }
        },false,file.getOriginalName(),file.getNoOfPages(),file.isMobilePreviewAvailable()).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated();
    }

    /**
     * Wires the options button, swipe handling and comment content, then either starts playback or
     * shows the overlay. It also reruns from onConfigurationChanged, so each step here must
     * tolerate repeating on the same views.
     */
    private void viewCreated() {

        final AnimatorSet animatorSet = com.synodor.android.util.AnimationUtils.createBounceAnimation(optionsBtn, 150, 1.f, 1.3f);

        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatorSet.start();
                showOptions();
            }
        });
        CommentBinderCustom.CommentItemViewHolder itemHolder = new CommentBinderCustom.CommentItemViewHolder();
        itemHolder.commentBinderCustom = commentBinderCustom;
        // Swiping up or down on the comment calls the onBackPressed Callable when one is set;
        // errors from it are ignored.
        OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(parentActivity) {
            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                if (onBackPressed != null)
                    try {
                        onBackPressed.call();
                    } catch (Exception e) {
                    }
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                if (onBackPressed != null)
                    try {
                        onBackPressed.call();
                    } catch (Exception e) {
                    }
            }
        };
        // The same pixel value serves as both the distance threshold and the velocity threshold.
        int swipeThreshold = getResources().getDimensionPixelSize(R.dimen.swipe_getsure_detector_swipe_threshold);
        swipeTouchListener.setSwipeThreshold(swipeThreshold);
        swipeTouchListener.setSwipeVelocityThreshold(swipeThreshold);

        commentBinderCustom.setOnSwipeTouchListener(swipeTouchListener);

        CommentBinderCustom.populateCommentView(itemHolder, conversation, false, false, null, null, false, false,
                false, false, false, false, CommentBinderCustom.Type.Markup, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the comment closes normal snippets through finish(); PDF page
                        // snippets rely on the Callable, which opens the PDF gallery.
                        if (!isImageSnippetFromPdf)
                            finish();
                        if (onBackPressed != null)
                            try {
                                onBackPressed.call();
                            } catch (Exception e) {
                            }
                    }
                }, false, false, false, false, false, null,
                null, null, false, null, false,false,false, feedItem);

        // Kept hidden until an enter animation or showComment makes it visible.
        commentBinderCustom.setVisibility(View.GONE);

        // Wrapped in a Runnable so the status listener can start loading later, once the
        // attachment is reported viewable.
        snippetPlaybackRunnable = new Runnable() {
            @Override
            public void run() {
                updateImageFragment();
            }
        };

        String conversationUid = this.file != null ? this.file.getConversationUid() : null;

        // Only files with a conversation UID need a viewability check; other files load right
        // away.
        if (!TextUtils.isEmpty(conversationUid)) {
            Boolean isViewable = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().
                    getCommentAttachmentStatus(resourceId, conversationUid, file.getFileId(), true);

            // A cached null status shows the spinner and waits for onConversationStatusLoaded; a
            // cached false shows the error view instead.
            if (isViewable == null || !isViewable.booleanValue()) {
                // Nothing saved or not viewable
                showOverlay(true, isViewable != null);
            } else
                snippetPlaybackRunnable.run();

        } else
            snippetPlaybackRunnable.run();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Half a second after resuming, a video fragment set through setOnVideoBitmapLoaded or
        // setThumbnailFile is made visible.
        spinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoViewFragmentExo != null){
                    videoViewFragmentExo.setVisible();
                }
            }
        },500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a stored video frame the whole view setup is redone and the comment shown; with
        // one, only the frame image is reloaded, which recomputes the margins from the new comment
        // height.
        if (videoViewFragmentExo == null || imageFile == null) {
            viewCreated();
            showComment(true, null);
        } else
            loadVideoSnippetImage(imageFile);
    }

    /**
     * Stores the video fragment and target file and asks the video fragment to report its frame.
     * The frame is written as a quality-100 JPEG over imageFile and then shown; nothing happens if
     * the fragment is detached, the file cannot be created, or writing fails.
     */
    public void setOnVideoBitmapLoaded(VideoViewFragmentExo videoView, File imageFile) {
        videoViewFragmentExo = videoView;
        this.imageFile = imageFile;
        videoViewFragmentExo.setOnBitmapLoaded(new OnBitmapLoaded() {
            @Override
            public void onBitmapLoaded(Bitmap b) {
                if (isAdded() && getContext().getFilesDir() != null) {
                    try {
                        boolean available = true;
                        if (!imageFile.exists()) {
                            if (!imageFile.createNewFile())
                                available = false;
                        }
                        if (available) {
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile));
                            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.close();
                            loadVideoSnippetImage(imageFile);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the image at imagePath as the snippet background: it builds a gallery file whose
     * thumbnail is a FileProvider content URI for the path, replaces any earlier gallery fragment
     * and sets the highlight. Used for video frames and for rendered PDF pages.
     */
    void loadVideoSnippetImage(File imagePath) {
        spinner.setVisibility(View.GONE);

        GalleryImageFile galleryFile = FileUtils.createGalleryImageFile(file, resourceId,
                resourceId,
                resourceType, fileId, ResourceUtils.isLink(resourceType), FileUtils.thumbnailType.CHAT, null);
        // The authority string must match the app's declared FileProvider, or getUriForFile
        // throws.
        galleryFile.setThumbUrl(FileProvider.getUriForFile(getContext(), "com.synodor.android.fileprovider", imagePath).toString());
        // The previous gallery fragment is removed before a new one takes the field.
        if (galleryImageFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(galleryImageFragment).commit();

        }
        galleryImageFragment = GalleryImageFragment.create(galleryFile, R.layout.fragment_image_snippet_view);
        ((GalleryImageFragment) galleryImageFragment).setPlayGifs(false);

        // Example: at a density of 2, 40 dp is 80 px; with a 200 px comment view the margins are
        // top 280, bottom 160, and left and right 80.
        selectedRectMargins = new RectF();
        // top is increased by an amount = comments height
        int defaultMargins = (int)UnitConversionUtils.dipToPixels(getActivity(), 40);
        selectedRectMargins.top = defaultMargins + commentBinderCustom.getHeight();
        selectedRectMargins.bottom = defaultMargins * 2;
        selectedRectMargins.left = defaultMargins;
        selectedRectMargins.right = defaultMargins;

        ((GalleryImageFragment) galleryImageFragment).setSnippetMarginsRect(selectedRectMargins);

        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        // The selection rectangle's x, y, width and height become a left, top, right, bottom RectF
        // for the highlight view.
        SelectionRect selectionRect = ((SnippetImage) snippetData.getData()).getSelectionRect();
        ((GalleryImageFragment) galleryImageFragment).setHighlightData(new RectF(selectionRect.getX(), selectionRect.getY(),
                selectionRect.getX() + selectionRect.getWidth(), selectionRect.getY() + selectionRect.getHeight()), calculatePoints());

        fm.add(imageFragmentContainer.getId(), galleryImageFragment);
        fm.show(galleryImageFragment);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, as
        // when a frame arrives late.
        fm.commitAllowingStateLoss();

        boolean firstTime = true;
        // The R.id.data tag on the container holds the gallery fragment shown before; its presence
        // marks a reload.
        if (imageFragmentContainer.getTag(R.id.data) != null) {
            firstTime = false;
        }

        // On a reload the old tagged fragment is removed a second later, so both stay in the
        // container meanwhile, and the new one is then tagged. Here the tag is set only on this
        // path.
        if (!firstTime) {
            imageFragmentContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
                        if (imageFragmentContainer.getTag(R.id.data) != null) {
                            fm.remove((GalleryImageFragment) imageFragmentContainer.getTag(R.id.data));
                            fm.commitAllowingStateLoss();

                        }
                        imageFragmentContainer.setTag(R.id.data, galleryImageFragment);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Stores the video fragment and an already written frame file without registering a bitmap
     * callback; updateImageFragment then loads that file directly.
     */
    public void setThumbnailFile(VideoViewFragmentExo videoView, File imageFile) {
        this.videoViewFragmentExo = videoView;
        this.imageFile = imageFile;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem=feedItem;
    }

    /**
     * With error true the overlay shows the error view, and with error false it shows the spinner;
     * overlay false hides the whole overlay and leaves the error view and spinner states as they
     * were.
     */
    private void showOverlay(boolean overlay, boolean error) {
        if (overlay) {
            fullScreenOverlay.setVisibility(View.VISIBLE);
            if (error) {
                errorView.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
            }
        } else
            fullScreenOverlay.setVisibility(View.GONE);
    }

    /**
     * Opens the resource's detail view, then runs this fragment's back handling.
     */
    private View.OnClickListener viewPostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConvoMain.context.openDetailView(resourceId, resourceType, false);
            onBackPressed();
        }
    };
    /**
     * Request code 10 matches the one used in updateImageFragment. Permission is asked again after
     * a denial only while the system still allows asking.
     */
    private PermissionListener permissionListener = (requestCode, permissions, grantResults) -> {
        if (requestCode == 10) {
            // When permission is granted, loading restarts through updateImageFragment; when it is
            // denied and the system no longer allows asking, nothing further happens.
            if(PermissionUtils.hasStoragePermission(getContext())) {
                updateImageFragment();
            }else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
        }
    };
    /**
     * Returns the file passed in the arguments; otherwise it searches the feed manager's cached
     * detail for this resource, which must be a NoteResponse, for a file whose fileId matches.
     * Returns null when neither source has one.
     */
    private ConvoFile getFile() {
        ConvoFile file = null;
        if (this.file != null)
            file = this.file;

        else {
            DetailResponse itemDetail = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
            if (itemDetail != null && itemDetail.getResourceId().equals(resourceId) && itemDetail instanceof NoteResponse) {
                for (ConvoFile f : ((NoteResponse) itemDetail).getFiles().getFiles()) {
                    if (f.getFileId().equals(fileId)) {
                        file = f;
                        break;
                    }
                }
            }
        }
        return file;
    }

    /**
     * Reacts to attachment status for this file's conversation: a comment that exists together
     * with this file hides the overlay and starts loading, and anything else shows the error view.
     * Status for other conversations is ignored.
     */
    FeedManagerListenerAdapter feedManagerListener = new FeedManagerListenerAdapter() {

        @Override
        public void onFeedItemDetailLoaded(DetailResponse response) {
            super.onFeedItemDetailLoaded(response);
        }

        @Override
        public void onConversationStatusLoaded(String conversationId, PostCommentStatusResponseData responseData) {
            // When file is null the comparison is against null, which a non-null conversationId
            // never equals, so the file lookups below are not reached.
            if (conversationId.equals(file != null ? file.getConversationUid() : null)) {
                if (responseData.commentExists() && responseData.fileExists(file.getFileId())) {
                    showOverlay(false, false);
                    snippetPlaybackRunnable.run();
                } else
                    showOverlay(true, true);
            }
        }
    };

    /**
     * Sets parentActivity and registers the feed and permission listeners; onDetach removes both,
     * so callbacks arrive only while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = (Activity) context;
        ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().registerListener(feedManagerListener);
        if(ConvoMain.context!=null) {
            ConvoMain.context.addPermissionListener(permissionListener);
        }
    }

    private Activity parentActivity;

    @Override
    public void onDetach() {
        // parentActivity is cleared first, so code that runs after detaching must not rely on it.
        parentActivity = null;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            // A missing factory instance or feed manager skips unregistering.
            FeedManager fm = instance.getFeedManager(false);
            if (fm != null)
                fm.unregisterListener(feedManagerListener);
        }
        if(ConvoMain.context!=null) {
            ConvoMain.context.removePermissionListener(permissionListener);
        }
        super.onDetach();
    }

    private Runnable snippetPlaybackRunnable = null;

    /**
     * Empties and recreates an images folder in the cache directory, writes the bitmap there as a
     * quality-100 JPEG with a random name, and returns the first file listed there. This keeps
     * only one rendered page at a time.
     */
    private File cacheBitmapOfPage(Bitmap bitmap) {
        File cacheDir = null;
        try {
            int i = new Random().nextInt();
            cacheDir = new File(getContext().getCacheDir(), "images");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                for (File child : cacheDir.listFiles())
                    child.delete();
            }
            cacheDir.delete();
            cacheDir.mkdirs();
            // A random int in the name, such as samplepdf-42.jpg, gives each render a new file
            // name.
            String filename = cacheDir + "/samplepdf" + i + ".jpg";
            FileOutputStream out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheDir.listFiles()[0];
    }

    /**
     * Set 300 ms after the enter or exit animation ends, while the fragment is still added.
     */
    boolean animationEnded = false;


    /**
     * Loads the snippet background once storage permission is held; without it, the method
     * requests permission with code 10 and returns, and permissionListener calls back in. Video
     * snippets load the saved frame, doc files load one PDF page, and anything else loads the file
     * as an image.
     */
    void updateImageFragment() {
        if(!PermissionUtils.hasStoragePermission(getContext())) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
            return;
        }
        // For video the spinner stays up until a frame file exists; if imageFile is null, loading
        // waits for setOnVideoBitmapLoaded.
        if (isForVideo) {
            spinner.setVisibility(View.VISIBLE);
            optionsBtn.setVisibility(View.VISIBLE);
            if (imageFile != null) {
                loadVideoSnippetImage(imageFile);
            }
        } else {
            // A file that cannot be found leaves the view as it is.
            ConvoFile file = getFile();
            if (file != null) {
                spinner.setVisibility(View.GONE);
                // The format check ignores case and also requires SnippetImage data.
                if (file.getFileFormat().equalsIgnoreCase("DOC") && snippetData.getData() instanceof SnippetImage) {
                    optionsBtn.setVisibility(View.GONE);
                    // PSPDFKit caches are cleared before each page load.
                    PSPDFKit.clearCaches(getContext(), true);
                    // The file's width and height are overwritten with the snippet rectangle's
                    // size, which the page offset below then uses.
                    file.setWidth((int) ((SnippetImage) snippetData.getData()).getRect().getWidth());
                    file.setHeight((int) ((SnippetImage) snippetData.getData()).getRect().getHeight());
                    Downloader fileDownloader = ConvoInstanceFactory.getInstance().getPDFFileDownloadManager();

                    // Without a feed item, no page is downloaded.
                    if (feedItem != null) {
                        FeedItemFile feedItemFile = new FeedItemFile(file);

                        // A feed item file whose ID matches fileId, ignoring case, replaces the
                        // default built from the file and supplies its name and preview flag; with
                        // several matches the last one wins.
                        for (FeedItemFile itemFile : feedItem.getData().getFiles()) {
                            if (itemFile.getId() != null && itemFile.getId().equalsIgnoreCase(fileId)) {
                                file.setName(itemFile.getName());
                                file.setIsMobilePreviewAvailable(itemFile.isMobilePreviewAvailable());
                                feedItemFile = itemFile;
                            }
                        }
                        if (feedItemFile == null && this.conversation != null) {
                            if (this.conversation.getResourceLink() != null && this.conversation.getResourceLink().getCollaborationInfo() != null &&
                                    this.conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null &&
                                    this.conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile() != null) {
                                feedItemFile = this.conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
                            }
                        }

                        isImageSnippetFromPdf = true;
                        // Position data comes from the feed item first, then from the file, then
                        // from a fixed default array.
                        int[] imageData = feedItem.displayProperties.getImageData() != null ? feedItem.displayProperties.getImageData() :
                                file.getDisplayProperties().getPositionData() != null ? file.getDisplayProperties().getPositionData() : new int[]{0, 12, 14, 72, 313};

                        file.setId(file.getFileId());
                        int pageNo = ((SnippetImage) snippetData.getData()).getPageNo();
                        int[] finalImageData = imageData;
                        // Backing out of a PDF snippet closes other viewers of this resource,
                        // opens the PDF gallery at the snippet's page with the same position data
                        // for opening, closing and file moves, and removes this fragment from the
                        // tab.
                        setOnBackPressed(() -> {
                            removeSameGalleryInstances();
                            ConvoMain.context.openPdfGallery(feedItem, resourceId, file, finalImageData, new GalleryFragment.PositionRectProvider() {
                                        @Override
                                        public int[] getClosingRect() {
                                            return finalImageData;
                                        }

                                        @Override
                                        public int[] moveToFile(String imageViewKey) {
                                            return finalImageData;
                                        }

                                        @Override
                                        public FeedItem getClickedFeedItem() {
                                            return feedItem;
                                        }
                                    },
                                    pageNo, conversation, false, false);
                            ConvoMain.context.removeFragmentFromCurrentTab(ImageSnippetPlaybackFragment.this);

                            return null;
                        });
                        // Example: with a page height of 1000, page 3 and y = 2100, y becomes 2100
                        // − 2 × 1015 = 70. The change is written into the snippet data, so later
                        // reads see the reduced y.
                        if (pageNo > 1 && ((SnippetImage) snippetData.getData()).getSelectionRect().getY() > file.getHeight())
                            ((SnippetImage) snippetData.getData()).getSelectionRect().setY(((SnippetImage) snippetData.getData()).getSelectionRect().getY() - (pageNo - 1) * (file.getHeight() + 15.0F));
                        // The folder name is the file name without .pdf, or the file ID when that
                        // leaves the name empty.
                        String fileName = file.getName().replace(".pdf", "");
                        if (TextUtils.isEmpty(fileName))
                            fileName = file.getFileId();
                        spinner.setVisibility(View.VISIBLE);
                        // Each page is saved as the page number plus .pdf in the file's folder,
                        // and the completion callback renders it.
                        File localFile = new File(FileUtils.getParentFolder(getContext(), fileName), pageNo + ".pdf");
                        fileDownloader.downloadSingleFile(getContext(), Uri.fromFile(localFile), resourceId, feedItemFile.getPreviewName(), pageNo, () -> {
                            pdfFileDownloaded(Uri.fromFile(localFile));
                        });
                    }
                } else {
                    // Plain images show the options button and use the file itself as the gallery
                    // source.
                    optionsBtn.setVisibility(View.VISIBLE);
                    GalleryImageFile galleryFile = FileUtils.createGalleryImageFile(file,
                            resourceId,
                            resourceId,
                            resourceType, fileId, ResourceUtils.isLink(resourceType), FileUtils.thumbnailType.CHAT, null);
                    galleryImageFragment = GalleryImageFragment.create(galleryFile, R.layout.fragment_image_snippet_view);
                    ((GalleryImageFragment) galleryImageFragment).setPlayGifs(false);

                    selectedRectMargins = new RectF();
                    // top is increased by an amount = comments height
                    int defaultMargins = (int) UnitConversionUtils.dipToPixels(getActivity(), 40);
                    selectedRectMargins.top = defaultMargins + commentBinderCustom.getHeight();
                    selectedRectMargins.bottom = defaultMargins * 2;
                    selectedRectMargins.left = defaultMargins;
                    selectedRectMargins.right = defaultMargins;

                    ((GalleryImageFragment) galleryImageFragment).setSnippetMarginsRect(selectedRectMargins);

                    FragmentTransaction fm = getChildFragmentManager().beginTransaction();
                    SelectionRect selectionRect = ((SnippetImage) snippetData.getData()).getSelectionRect();
                    ((GalleryImageFragment) galleryImageFragment).setHighlightData(new RectF(selectionRect.getX(), selectionRect.getY(),
                            selectionRect.getX() + selectionRect.getWidth(), selectionRect.getY() + selectionRect.getHeight()), calculatePoints());

                    fm.add(imageFragmentContainer.getId(), galleryImageFragment);
                    fm.show(galleryImageFragment);
                    fm.commitAllowingStateLoss();

                    // Same tag handling as loadVideoSnippetImage, except that a first load tags
                    // the new fragment at once.
                    boolean firstTime = true;
                    if (imageFragmentContainer.getTag(R.id.data) != null)
                        firstTime = false;

                    if (!firstTime) {
                        imageFragmentContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    FragmentTransaction fm = getChildFragmentManager().beginTransaction();
                                    if (imageFragmentContainer.getTag(R.id.data) != null) {
                                        fm.remove((GalleryImageFragment) imageFragmentContainer.getTag(R.id.data));
                                        fm.commitAllowingStateLoss();
                                    }
                                    imageFragmentContainer.setTag(R.id.data, galleryImageFragment);
                                }
                            }
                        }, 1000);
                    } else
                        imageFragmentContainer.setTag(R.id.data, galleryImageFragment);
                }
            }
        }
    }

    /**
     * Closes every gallery and comment panel on the VIEW_FEEDS stack whose resource ID matches
     * this one, ignoring case, before the PDF gallery opens.
     */
    private void removeSameGalleryInstances() {
        for (Fragment f : ConvoMain.fragmentsStack.get("VIEW_FEEDS")) {
            if (f instanceof GalleryFragment) {
                GalleryFragment viewer = (GalleryFragment) f;
                if (viewer.getResourceId().equalsIgnoreCase(resourceId))
                    viewer.close();
            }
            if (f instanceof CommentPanelFragment) {
                CommentPanelFragment viewer = (CommentPanelFragment) f;
                if (viewer.getResourceId().equalsIgnoreCase(resourceId))
                    viewer.close();
            }
        }
    }

    /**
     * Runs only while added, since the download callback can arrive later. It renders page index 0
     * of the downloaded file at its page size truncated to int, caches it as a JPEG and shows it
     * the same way as a video frame. An IOException is only printed, which leaves the spinner
     * hidden and no image shown.
     */
    private void pdfFileDownloaded(Uri uri) {
        if (isAdded()) {
            spinner.setVisibility(View.GONE);
            commentBinderCustom.setVisibility(View.VISIBLE);
            PdfDocument pdfDocument;
            try {
                pdfDocument = PdfDocumentLoader.openDocument(getContext(), uri);
                Bitmap bitmap = pdfDocument.renderPageToBitmap(getContext(), 0, (int) pdfDocument.getPageSize(0).width, (int) pdfDocument.getPageSize(0).height);
                loadVideoSnippetImage(cacheBitmapOfPage(bitmap));
                isImageSnippetFromPdf = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs the base back handling, closes the fragment when the error view is visible, then calls
     * the onBackPressed Callable if one is set, ignoring its exceptions.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (errorView.getVisibility() == View.VISIBLE)
            super.close();
        if (onBackPressed != null)
            try {
                onBackPressed.call();
            } catch (Exception e) {
            }
    }

    /**
     * Replaces the exit action used by back presses, swipes and comment taps; updateImageFragment
     * sets it for PDF snippets.
     */
    public void setOnBackPressed(Callable called) {
        onBackPressed = called;
    }

}
