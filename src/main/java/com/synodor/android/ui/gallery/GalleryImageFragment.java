/*
 * Shows one gallery image by loading a thumbnail and then the full image through Fresco into
 * stacked zoomable drawee views, plus a third view used to annotate GIFs. setData writes the image
 * fields into the arguments bundle and onCreate reads them back. onCreateView wires the views, and
 * getUsingFresco loads the thumbnail, places it after layout and calls loadMainImage. A shared
 * touch listener turns drags on unzoomed images into swipe-to-close using the mode and threshold
 * fields, and it notifies registered GalleryManagerCallback listeners. A non-null
 * highlightRectangle switches on snippet view, and annotation, crop, undo and tool calls go to the
 * GIF view or to galleryImage depending on isGif.
 */
package com.synodor.android.ui.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.GalleryManagerCallback;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.GalleryImageFile;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.drawee.AnnotatableDraweeView;
import com.synodor.android.ui.drawee.DefaultZoomableController;
import com.synodor.android.ui.drawee.ZoomableDraweeView;
import com.synodor.android.ui.widget.HighlightDraweeView;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Registers with the gallery manager as a listener unless it is a snippet view;
 * swipeToCloseInProgress is the callback here that records state, which mLongPressed then reads.
 */
public class GalleryImageFragment extends ConvoBaseFragment implements GalleryManagerCallback {
    /**
     * Cropped file produced by cropImage(Runnable); null until a crop has completed.
     */
    private File cacheImage;
    /**
     * Pixel width and height of cacheImage, read by decoding only its bounds; 0 before any crop.
     */
    private int cacheWidth;
    private int cacheHeight;

    private String TAG = GalleryImageFragment.class.getSimpleName();
    /**
     * Keys under which setData stores the image fields in the arguments bundle, so onCreate can
     * restore them when Android recreates the fragment.
     */
    public static final String ARG_URL = "url";
    public static final String ARG_THUMB = "thumb";
    public static final String ARG_WIDTH = "width";
    public static final String ARG_HEIGHT = "height";
    public static final String ARG_THUMB_WIDTH = "thumbWidth";
    public static final String ARG_THUMB_HEIGHT = "thumbHeight";
    public static final String ARG_IS_LARGE_IMAGE = "isLargeImage";

    /**
     * Optional hook run from onViewCreated; exceptions it throws are caught and ignored there.
     */
    private Callable onViewCreated;

    /**
     * A pin post gets a black root background, and the touch listener ignores its move events.
     */
    private static final String ARG_IS_PIN_POST = "isPinPost";
    public static final String ARG_SHOW_SPINER = "show_spiner";
    public static final String FILE_ID = "fileId";

    /**
     * Gesture states for the touch listener: NONE between gestures, PINCH once a second pointer
     * shows up before a swipe, SWIPE once a drag on an unzoomed, loaded image starts.
     */
    private static final int NONE = -1;
    private static final int PINCH = 0;
    private static final int SWIPE = 1;

    /**
     * Set in initUiWidgetsAndListeners from 20dp: the start thresholds equal 20dp and
     * END_THRESHOLD is four times that. IN_SWIPE_START_THRESHOLD also acts as a flag, set to 0
     * when a drag crosses it and restored to START_THRESHOLD on release.
     */
    private int START_THRESHOLD;
    private int END_THRESHOLD;
    private int IN_SWIPE_START_THRESHOLD;
    /**
     * True from an accepted ACTION_DOWN until the long press fires, a second finger lands, the
     * drag crosses the threshold or the finger lifts; while true, another DOWN does not post the
     * runnable again.
     */
    private boolean shouldTriggetLongPress;
    /**
     * Scratch rectangle refilled with the thumbnail's fitted image bounds before each use in the
     * layout and animation code.
     */
    private RectF tempRect = new RectF();
    /**
     * Milliseconds between ACTION_DOWN and the run of mLongPressed.
     */
    private final int mLongPressDelay = 600;

    private String mUrl;
    private String mThumb;
    /**
     * Image size from the arguments. The pre-draw step in getUsingFresco may multiply both by
     * display density for small images, and annotation code divides by mImageScale to recover the
     * original, e.g. 100x50 at density 3 becomes 300x150, then 300/3 = 100.
     */
    private int mWidth;
    private int mHeight;
    private String mfileId;
    private int mThumbWidth;
    private int mThumbHeight;
    /**
     * The thumbnail view is the one moved during swipe-to-close and during the open and close
     * animations; galleryImage shows the full image in the same place.
     */
    public ZoomableDraweeView galleryThumb;
    /**
     * Overlay used only for GIF annotation; initUiWidgetsAndListeners sets it GONE for other
     * images.
     */
    public AnnotatableDraweeView galleryThumbForGifAnnotation;
    ZoomableDraweeView galleryImage;
    /**
     * Resting translation of the thumbnail, 0 unless a small image is centered inside the view; a
     * released short drag animates back to it and animateClose compares the thumbnail's Y against
     * mthumbY.
     */
    private float mthumbX;
    private float mthumbY;
    /**
     * Resting thumbnail scale, 1 unless getUsingFresco shrinks it so a small image keeps its
     * density size.
     */
    private float mthumbScale;
    /**
     * Display density applied to a small image, otherwise 1; startAnnotationMode divides mWidth
     * and mHeight by it.
     */
    private float mImageScale;
    private boolean mIsLArgeImage;
    /**
     * Optional opening rectangle [x, y, width, height] given to animateImageFromLocation; when
     * present, getUsingFresco grows the thumbnail out of it.
     */
    private int[] initialImageDimentions;

    /**
     * Posts the long-press runnable and the delayed end of GIF annotation onto the looper of the
     * thread that built the fragment.
     */
    final Handler handler = new Handler();

    /**
     * videoBlackOverylay is shown for videos and hidden by setBlackOverlayVisible; blackOverlay is
     * shown while a GIF is annotated and hidden on close and when annotation stops.
     */
    View videoBlackOverylay, blackOverlay;

    /**
     * isSet becomes true after the first pre-draw setup; after that, or when setAnimationsOff
     * cleared shouldAnimate, getUsingFresco skips the transparent start and shows the spinner at
     * half alpha.
     */
    boolean isSet = false;
    boolean shouldAnimate = true;

    /**
     * Listeners told about touches, swipe start, background alpha, up or down swipes and load
     * events; each broadcast copies the set to an array first, so a listener may unregister while
     * it is being called.
     */
    private Set<GalleryManagerCallback> swipeCallbacks = new HashSet<>();

    GenericDraweeHierarchyBuilder imageBuilder, thumbBuilder;

    private View rootView;
    /**
     * Layout inflated in onCreateView; create(file, viewId) swaps it, and any layout used must
     * contain every id looked up in initUiWidgetsAndListeners.
     */
    private int viewId = R.layout.fragment_gallery_image;

    private View placeholderSpinner;
    /**
     * Passed to the auto-play setting of each controller, so a change applies to controllers built
     * after it.
     */
    private boolean playGifs = true;
    private boolean mIsPinPost = false;
    private boolean hideSpiner = false;
    private boolean isGif;
    boolean isVideo;
    /**
     * Margins handed to both zoomable views; in snippet view the selected rectangle is widened by
     * them before zooming.
     */
    private RectF snippetMarginsRect;
    /**
     * A non-null value makes this a snippet view; it has to be set through setHighlightData before
     * onCreateView for touch handling and registration to be skipped.
     */
    private RectF highlightRectangle;
    private List<HighlightDraweeView.DrawPath> drawPoints;

    /**
     * Runs mLongPressDelay ms after ACTION_DOWN and broadcasts only if a small drag has put mode
     * into SWIPE, the press has not been cancelled and no swipe-to-close was reported; it then
     * clears the flag so it fires once per press.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (!isSwipeToCloseInProgress && mode == SWIPE && shouldTriggetLongPress) {

                ConvoInstanceFactory.getInstance(ConvoMain.context).getGalleryManager().broadcastLongPress();
                shouldTriggetLongPress = false;

            }
        }
    };

    /**
     * Builds a fragment for an image that is not a pin post.
     */
    public static GalleryImageFragment create(GalleryImageFile file) {
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();
        galleryImageFragment.setData(file, false);
        return galleryImageFragment;
    }

    public static GalleryImageFragment create(GalleryImageFile file, boolean isPinPost) {
        GalleryImageFragment imageFragment;
        imageFragment = new GalleryImageFragment();
        imageFragment.setData(file, isPinPost);
        return imageFragment;
    }

    /**
     * Same as create(file), but inflates the given layout instead of the default.
     */
    public static GalleryImageFragment create(GalleryImageFile file, int viewId) {
        GalleryImageFragment result = create(file);
        result.viewId = viewId;
        return result;
    }

    /**
     * Reuses an existing arguments bundle so other keys in it survive, and also fills the fields
     * so they hold values before onCreate runs. A true hideSpiner is stored under ARG_SHOW_SPINER
     * and means the spinner is hidden.
     */
    protected void setData(GalleryImageFile imageFile, boolean isPinPost) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        isGif = imageFile.isGif();
        mfileId = imageFile.getFileId();
        mUrl = imageFile.getNameUrl();
        mThumb = imageFile.getThumbUrl();
        mWidth = imageFile.getWidth();
        mHeight = imageFile.getHeight();
        mThumbWidth = imageFile.getThumbWidth();
        mThumbHeight = imageFile.getThumbHeight();
        mIsLArgeImage = imageFile.isLargeImage();
        hideSpiner = imageFile.isHideSpinner();

        args.putString(FILE_ID, mfileId);
        args.putString(ARG_URL, mUrl);
        args.putString(ARG_THUMB, mThumb);
        args.putInt(ARG_WIDTH, mWidth);
        args.putInt(ARG_HEIGHT, mHeight);
        args.putInt(ARG_THUMB_WIDTH, mThumbWidth);
        args.putInt(ARG_THUMB_HEIGHT, mThumbHeight);
        args.putBoolean(ARG_IS_LARGE_IMAGE, mIsLArgeImage);
        args.putBoolean(ARG_SHOW_SPINER, hideSpiner);
        args.putBoolean(ARG_IS_PIN_POST, isPinPost);

        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through create or
        // setData.
        mUrl = getArguments().getString(ARG_URL);
        mfileId = getArguments().getString(FILE_ID);
        mThumb = getArguments().getString(ARG_THUMB);
        mWidth = getArguments().getInt(ARG_WIDTH);
        mHeight = getArguments().getInt(ARG_HEIGHT);
        mThumbWidth = getArguments().getInt(ARG_THUMB_WIDTH);
        mThumbHeight = getArguments().getInt(ARG_THUMB_HEIGHT);
        mIsLArgeImage = getArguments().getBoolean(ARG_IS_LARGE_IMAGE);
        mIsPinPost = getArguments().getBoolean(ARG_IS_PIN_POST);
        hideSpiner = getArguments().getBoolean(ARG_SHOW_SPINER);

        // Fills screenHeight with the default display size, width in x and height in y, in pixels;
        // it feeds the swipe alpha, the opening scale and the close animation.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        screenHeight = new Point();
        display.getSize(screenHeight);
    }

    /**
     * The set ignores duplicates, so adding the same callback twice has no effect.
     */
    public void registerListener(GalleryManagerCallback callback) {
        swipeCallbacks.add(callback);
    }

    public void unregisterListener(GalleryManagerCallback callback) {
        swipeCallbacks.remove(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view itself.
        rootView = inflater.inflate(viewId, parent, false);
        initUiWidgetsAndListeners(rootView);
        // Pin posts get an opaque black background behind the image.
        if (mIsPinPost) {
            rootView.setBackgroundColor(0xff000000);
        }
        return rootView;
    }

    /**
     * Works before or after view creation: the rect is kept for initUiWidgetsAndListeners and
     * applied at once to any view already bound.
     */
    public void setSnippetMarginsRect(RectF snippetMarginsRect) {
        this.snippetMarginsRect = snippetMarginsRect;
        if (galleryThumb != null) {
            galleryThumb.setMarginsRect(snippetMarginsRect);
        }
        if (galleryImage != null) {
            galleryImage.setMarginsRect(snippetMarginsRect);
        }
    }

    /**
     * Read during view setup to show the video black overlay and passed into annotation mode, so
     * it must be set before onCreateView for the overlay to appear.
     */
    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * Binds the views, gives each drawee its own FIT_CENTER hierarchy with no fade, starts
     * loading, then wires gestures unless in snippet view, and finally derives the drag thresholds
     * from density.
     */
    protected void initUiWidgetsAndListeners(View rootView) {


        placeholderSpinner = rootView.findViewById(R.id.galley_spinner);
        galleryThumb = rootView.findViewById(R.id.gallery_thumb);
        galleryImage = rootView.findViewById(R.id.gallery_image);
        blackOverlay = rootView.findViewById(R.id.black);
        galleryThumbForGifAnnotation = rootView.findViewById(R.id.gallery_thumb_for_gif_annotation);
        // For non-GIF images GONE takes the overlay out of layout and out of the touch path.
        if (!isGif) {
            galleryThumbForGifAnnotation.setVisibility(View.GONE);
        }
        videoBlackOverylay = rootView.findViewById(R.id.video_black);

        imageBuilder = new GenericDraweeHierarchyBuilder(getResources());

        // A fade of 0 makes the change from placeholder to image immediate instead of
        // cross-fading.
        GenericDraweeHierarchy hierarchy = imageBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(0)
                .build();
        galleryImage.setHierarchy(hierarchy);

        thumbBuilder = new GenericDraweeHierarchyBuilder(getResources());

        GenericDraweeHierarchy thumbHierarchy = imageBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(0)
                .build();
        galleryThumb.setHierarchy(thumbHierarchy);

        GenericDraweeHierarchy thumbHierarchyForAnnotation = imageBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(0)
                .build();
        galleryThumbForGifAnnotation.setHierarchy(thumbHierarchyForAnnotation);


        // Runs before the touch listener is attached, and it reads highlightRectangle and
        // initialImageDimentions, so their setters must run before onCreateView.
        getUsingFresco();
        // Snippet views get no gesture listener, no double-tap zoom and no manager registration,
        // which matches the same check in onDetach.
        if (!isSnippeView()) {
            galleryImage.setOnTouchListener(imageOnTouchListener);
            placeholderSpinner.setOnTouchListener(imageOnTouchListener);
            galleryThumb.setOnTouchListener(imageOnTouchListener);
            galleryThumbForGifAnnotation.setOnTouchListener(imageOnTouchListener);
            // The spinner sits over the loading image, so taps on it are forwarded to the gallery
            // manager as single taps.
            placeholderSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getGalleryManager().broadcastSingleTap();
                }
            });
            ConvoInstanceFactory.getInstance(getActivity()).getGalleryManager().registerListener(this);
        } else {
            galleryImage.setEnableDoubleTapToZoom(false);
            galleryThumbForGifAnnotation.setEnableDoubleTapToZoom(false);
        }

        // Applies margins that were set before the views existed.
        if (snippetMarginsRect != null) {
            galleryThumb.setMarginsRect(snippetMarginsRect);
            galleryImage.setMarginsRect(snippetMarginsRect);
        }

        // 20dp in pixels, e.g. at density 2.5 a drag starts after 50px and a release past 200px
        // counts as an up or down swipe.
        int movementConstantDP = (int) UnitConversionUtils.dipToPixels(getActivity(), 20);
        START_THRESHOLD = movementConstantDP;
        END_THRESHOLD = movementConstantDP * 4;
        IN_SWIPE_START_THRESHOLD = movementConstantDP;

        if (isVideo) {
            videoBlackOverylay.setVisibility(View.VISIBLE);
        }

        // Runs after getUsingFresco made the spinner visible, so a true hideSpiner hides it again
        // while keeping its space in the layout.
        if (hideSpiner) {
            placeholderSpinner.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Snippet mode is decided solely by whether a highlight rectangle has been set.
     */
    private boolean isSnippeView() {
        return highlightRectangle != null;
    }


    /**
     * Runs the setOnViewCreated hook once the views exist; any exception from it is ignored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(onViewCreated != null) {
            try {
                onViewCreated.call();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void longPressDetected() {

    }

    /**
     * Only affects the alpha setup in getUsingFresco, so it must be called before the views are
     * created.
     */
    public void setAnimationsOff() {
        shouldAnimate = false;
    }


    /**
     * Expects [x, y, width, height] of the tapped image, with y in screen coordinates; it is read
     * by the pre-draw step, so it must be set before the views are created.
     */
    public void animateImageFromLocation(int[] initialDimentions) {
        initialImageDimentions = initialDimentions;
    }

    /**
     * Needs the views; it resets the full image and the GIF overlay but leaves the thumbnail's
     * zoom alone.
     */
    public void resetZoom() {
        galleryImage.resetZoom();
        galleryThumbForGifAnnotation.resetZoom();
    }

    public void hideMain() {

    }

    @Override
    public void imageThumbnailLoaded(boolean isGif) {

    }

    @Override
    public void mainImageLoaded(boolean isGif) {

    }

    /**
     * Unregisters only when not a snippet view, mirroring the registration; getInstance() may
     * return null, and then nothing is removed.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (!isSnippeView()) {
            ConvoInstanceFactory caf = ConvoInstanceFactory.getInstance();
            if (null != caf) {
                caf.getGalleryManager().unregisterListener(this);
            }
        }

    }

    /**
     * For GIFs the overlay decides; otherwise galleryImage must be an AnnotatableDraweeView with
     * annotation on, and anything else reports false.
     */
    private boolean isAnotationModeEnabled() {
        if (isGif) {
            return galleryThumbForGifAnnotation != null && galleryThumbForGifAnnotation.isAnotationModeEnabled();
        } else {
            return galleryImage instanceof AnnotatableDraweeView && ((AnnotatableDraweeView) galleryImage).isAnotationModeEnabled();
        }
    }

    public String getURL() {
        return mUrl;
    }

    /**
     * Shared by the touch listener, mLongPressed and the load callbacks; loadMainImage and the
     * delayed thumbnail hiding act only while it is NONE.
     */
    private int mode = NONE;

    // Handles long press, pinch detection and vertical swipe-to-close of the thumbnail.
    private View.OnTouchListener imageOnTouchListener = new View.OnTouchListener() {
        // Raw screen position of the finger and the thumbnail position at the start, re-taken when
        // the drag crosses the threshold so movement is measured from that point.
        private float downY, downX, startY, startX;

        public boolean onTouch(View v, MotionEvent event) {

            float currentY, currentX;
            int action = event.getAction();
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN is recognised for any
            // extra finger.
            int actionCode = action & MotionEvent.ACTION_MASK;
            if (actionCode == MotionEvent.ACTION_DOWN) {
                // Outside annotation mode the GIF overlay is hidden at the start of every touch.
                if (isGif && !isAnotationModeEnabled()) {
                    galleryThumbForGifAnnotation.setVisibility(View.INVISIBLE);
                }

                // Tells each listener a finger went down; ACTION_UP and ACTION_CANCEL send the
                // matching false.
                Object[] callbacks = swipeCallbacks.toArray();
                for (Object o : callbacks) {
                    ((GalleryManagerCallback) o).onTouch(true);
                }
                // A long press is armed only on an unzoomed, loaded thumbnail outside annotation
                // mode, and the flag check keeps a repeated DOWN from posting the runnable twice.
                if (!shouldTriggetLongPress && !galleryImage.isZoomed() && !galleryThumb.isZoomed() && !isAnotationModeEnabled() && galleryThumb.finalImageSet) {
                    downY = event.getRawY();
                    downX = event.getRawX();
                    startY = galleryThumb.getY();
                    startX = galleryThumb.getX();
                    handler.postDelayed(mLongPressed, mLongPressDelay);
                    shouldTriggetLongPress = true;
                }
            } else if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger before the swipe starts marks a pinch; once a swipe has begun
                // (threshold 0) mode stays SWIPE. Either way the pending long press is cancelled.
                if (IN_SWIPE_START_THRESHOLD != 0) {
                    mode = PINCH;
                }
                shouldTriggetLongPress = false;
                handler.removeCallbacks(mLongPressed);
            } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
                Object[] callbacks = swipeCallbacks.toArray();
                for (Object o : callbacks) {
                    ((GalleryManagerCallback) o).onTouch(false);
                }
                handler.removeCallbacks(mLongPressed);
                shouldTriggetLongPress = false;
                // Release handling runs only for a drag that crossed the threshold; restoring the
                // threshold resets the flag for the next gesture.
                if (mode != PINCH && IN_SWIPE_START_THRESHOLD == 0) {
                    IN_SWIPE_START_THRESHOLD = START_THRESHOLD;
                    // Vertical travel beyond END_THRESHOLD, e.g. 200px at density 2.5, is reported
                    // as an up or down swipe; a shorter drag snaps back.
                    if (Math.abs(event.getRawY() - downY) > END_THRESHOLD) {
                        broadcastUpOrDownSwipe();
                    } else {
                        // Sets the background fully opaque again, with finished set to true.
                        Object[] callbacks1 = swipeCallbacks.toArray();
                        for (Object o : callbacks1) {
                            ((GalleryManagerCallback) o).setBackgroundAlpha(0xff, true);
                        }

                        DecelerateInterpolator interpolator = new DecelerateInterpolator();
                        // Moves the thumbnail back to its resting offset over 200 ms; the spinner
                        // was dragged along only while the full image was missing, so only then is
                        // it moved back and the thumbnail made zoomable again.
                        galleryThumb.animate().setDuration(200).translationX(mthumbX).translationY(mthumbY).setInterpolator(interpolator);
                        if (!isFinalImageSet) {
                            galleryThumb.enableZoom();
                            placeholderSpinner.animate().setDuration(200).translationX(0).translationY(0).setInterpolator(interpolator);
                        }
                        galleryImage.enableZoom();
                        // The drag hid the full image, so loadMainImage shows it again after the
                        // snap-back; mode is NONE by then, so the call is not skipped.
                        Runnable startAction = new Runnable() {
                            @Override
                            public void run() {
                                loadMainImage();
                            }
                        };
                        galleryThumb.postDelayed(startAction, 200);
                    }
                }
                mode = NONE;
            } else if (actionCode == MotionEvent.ACTION_MOVE) {
                // Pin posts never start a swipe.
                if (mIsPinPost) {
                    return false;
                }

                // Multiple fingers before a swipe starts become a pinch, left to the zoomable
                // views.
                if (IN_SWIPE_START_THRESHOLD != 0 && event.getPointerCount() > 1) {
                    mode = PINCH;
                    return false;
                }

                // Zoomed, annotating or not yet loaded images leave the move to the views' own
                // handling.
                if (galleryImage.isZoomed() || galleryThumb.isZoomed() || isAnotationModeEnabled() || !galleryThumb.finalImageSet) {
                    return false;
                }

                // The first qualifying move starts the swipe and tells the listeners.
                if (mode == NONE) {
                    notifySwipeStarted();
                    mode = SWIPE;
                }
                if (mode == SWIPE) {
                    currentY = event.getRawY() - downY;
                    currentX = event.getRawX() - downX;
                    float currentYModulus = Math.abs(currentY);
                    // Nothing moves until vertical travel exceeds the threshold, so sideways
                    // travel alone does not start a drag; once the threshold is 0 any vertical
                    // movement counts.
                    if (currentYModulus > IN_SWIPE_START_THRESHOLD) {

                        // First crossing: show only the thumbnail, freeze zoom, cancel the long
                        // press, set the threshold to 0 as the in-swipe flag and re-anchor to the
                        // current finger position, so the thumbnail does not jump by the 20dp
                        // already travelled.
                        if (IN_SWIPE_START_THRESHOLD != 0) {
                            galleryImage.setVisibility(View.INVISIBLE);
                            galleryThumb.setVisibility(View.VISIBLE);
                            galleryThumb.disableZoom();
                            galleryImage.disableZoom();
                            shouldTriggetLongPress = false;
                            IN_SWIPE_START_THRESHOLD = 0;
                            handler.removeCallbacks(mLongPressed);
                            downY = event.getRawY();
                            downX = event.getRawX();
                            startY = galleryThumb.getY();
                            startX = galleryThumb.getX();
                            return false;
                        }

                        // The thumbnail follows the finger on both axes from where it stood at the
                        // re-anchor.
                        galleryThumb.setTranslationX(startX + currentX);
                        galleryThumb.setTranslationY(startY + currentY);
                        if (!isFinalImageSet) {
                            placeholderSpinner.setTranslationX(currentX);
                            placeholderSpinner.setTranslationY(currentY);
                        }
                        Object[] callbacks2 = swipeCallbacks.toArray();

                        // The background fades with vertical travel relative to screen height but
                        // stops at 190, e.g. 600px on a 2000px screen gives 255 - 76 = 179, raised
                        // to 190.
                        int alpha = 0xff - (int) ((currentYModulus * 255) / (screenHeight.y));
                        if (alpha < 190) {
                            alpha = 190;
                        }
                        for (Object o : callbacks2) {

                            ((GalleryManagerCallback) o).setBackgroundAlpha(alpha, false);
                        }
                        return false;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    };
    /**
     * Full display size in pixels, width in x and height in y, filled in onCreate.
     */
    private Point screenHeight;
    /**
     * Once swipeToCloseInProgress sets it, mLongPressed no longer broadcasts.
     */
    boolean isSwipeToCloseInProgress = false;
    /**
     * isFinalImageSet marks the full image as loaded and isFinalThumbnailSet the thumbnail, which
     * in snippet view means after its zoom; getUsingFresco clears both before loading.
     */
    public boolean isFinalImageSet = false;
    public boolean isFinalThumbnailSet = false;

    /**
     * Clears the load flags, builds thumbnail and GIF overlay controllers, resets the resting
     * scale and offset, then outside snippet view waits for the next pre-draw, when view sizes are
     * known, to place the thumbnail and start the main image.
     */
    public void getUsingFresco() {
        isFinalImageSet = false;
        isFinalThumbnailSet = false;

        galleryThumb.setVisibility(View.VISIBLE);
        placeholderSpinner.setVisibility(View.VISIBLE);


        ImageRequest imageRequest;
        // mThumb must be non-null, because Uri.parse throws on null.
        imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mThumb)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();

        if (!isSnippeView() && !hideSpiner) {
            // On the first load with animations on, the views start nearly or fully transparent
            // and the pre-draw step fades or moves them in; otherwise the spinner is just shown at
            // half alpha.
            if (!isSet && shouldAnimate) {
                galleryThumb.setAlpha(0.1f);
                galleryImage.setAlpha(0f);
                placeholderSpinner.setAlpha(0f);
            } else {
                placeholderSpinner.setAlpha(0.5f);
            }
        }


        BaseControllerListener thumbListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {

                // A load may finish after the fragment is removed, and then its result is ignored.
                if (!isAdded()) {
                    return;
                }

                // If the full image arrived first, the thumbnail is hidden half a second later,
                // but only when no gesture is under way.
                if (isFinalImageSet) {
                    galleryThumb.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (galleryThumb.isZoomed()) {
                                galleryThumb.resetZoom();
                            }
                            if (mode == NONE)
                                galleryThumb.setVisibility(View.GONE);
                        }
                    }, 500);
                }

                // Runs once per load, since each path sets the flag.
                if (!isFinalThumbnailSet) {
                    if (isSnippeView()) {
                        // In snippet view the thumbnail has to be a HighlightDraweeView; this
                        // local hides the field inside the listener.
                        final HighlightDraweeView galleryThumb = (HighlightDraweeView) GalleryImageFragment.this.galleryThumb;
                        galleryThumb.setHighlightData(highlightRectangle, drawPoints, mWidth, mHeight);
                        galleryThumb.invalidate();
                        // Waits 300 ms, then zooms to the highlighted area; the full image is
                        // requested only after that zoom ends.
                        galleryThumb.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                RectF selected = new RectF(galleryThumb.getSelectedRectangle());
                                if (snippetMarginsRect != null) {
                                    // Margins are turned into image units by the ratio of the
                                    // selection to the view's content size, then added around the
                                    // selection, e.g. a 200px selection height in a 1000px view
                                    // with 50px top and bottom margins gives 200/900, about 0.22,
                                    // so roughly 11px is added on each side.
                                    float mRatioHorizontal = selected.height() / ((galleryImage.getHeight()) - (snippetMarginsRect.top + snippetMarginsRect.bottom));
                                    float mRatioVertical = selected.width() / ((galleryImage.getWidth()) - (snippetMarginsRect.left + snippetMarginsRect.right));
                                    selected.top -= snippetMarginsRect.top * mRatioHorizontal;
                                    selected.bottom += snippetMarginsRect.bottom * mRatioHorizontal;
                                    selected.left -= snippetMarginsRect.left * mRatioVertical;
                                    selected.right += snippetMarginsRect.right * mRatioVertical;
                                }
                                // When the zoom ends, the follow-up is posted to the view; it
                                // marks the thumbnail ready and calls loadMainImage, which in
                                // snippet view waits for that flag.
                                galleryThumb.autoZoomToRect(selected, new DefaultZoomableController.ZoomListener() {
                                    @Override
                                    public void onZoomEnd(Matrix imageMatrix, float width, float height, float scale, float mImageScale, float mThumbScale) {
                                        galleryThumb.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isFinalThumbnailSet = true;
                                                // A GIF keeps its overlay in the layout but hidden,
                                                // while other images drop it from layout.
                                                if (isGif) {
                                                    galleryThumbForGifAnnotation.setVisibility(View.INVISIBLE);
                                                } else {
                                                    galleryThumbForGifAnnotation.setVisibility(View.GONE);
                                                }
                                                loadMainImage();
                                            }
                                        });
                                    }
                                    @Override
                                    public void onZoom(RectF rectangleBox, Matrix matrix, float imageWidth, float imageHeight, float scale, float mImageScale, float mThumbScale, float fingerY) {

                                    }
                                });
                            }
                        }, 300);
                    } else {
                        // Outside snippet view the thumbnail counts as ready at once and listeners
                        // are told.
                        isFinalThumbnailSet = true;
                        Object[] callbacks = swipeCallbacks.toArray();
                        for (Object o : callbacks) {
                            ((GalleryManagerCallback) o).imageThumbnailLoaded(isGif);
                        }
                    }
                }
            }
        };

        // setOldController lets Fresco reuse the view's current controller when reloading.
        AbstractDraweeController thumbController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setControllerListener(thumbListener)
                .setOldController(galleryThumb.getController())
                .setAutoPlayAnimations(playGifs)
                .setTapToRetryEnabled(false)
                .build();

        ImageRequest gifThumbRequest;
        // The GIF overlay loads the same thumbnail URL with a listener that reacts to nothing.
        gifThumbRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mThumb)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();

        BaseControllerListener gifThumbListener = new BaseControllerListener<>();

        AbstractDraweeController gifThumbController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(gifThumbRequest)
                .setControllerListener(gifThumbListener)
                .setOldController(galleryThumbForGifAnnotation.getController())
                .setAutoPlayAnimations(playGifs)
                .setTapToRetryEnabled(false)
                .build();


        galleryThumb.setController(thumbController);
        galleryThumbForGifAnnotation.setController(gifThumbController);
        galleryThumb.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        galleryImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        galleryThumbForGifAnnotation.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        // Resting values are reset on every load; the pre-draw step may replace them for small
        // images.
        mthumbScale = 1;
        mImageScale = 1;
        // Re-read from the arguments because the pre-draw step may have multiplied mWidth and
        // mHeight by density; without this a second call would scale them twice.
        mWidth = getArguments().getInt(ARG_WIDTH);
        mHeight = getArguments().getInt(ARG_HEIGHT);
        mthumbX = 0;
        mthumbY = 0;

        boolean mHasOpeningImagePosition = false;
        int wi = 0, hi = 0, x = 0, y = 0;

        if (initialImageDimentions != null) {
            x = initialImageDimentions[0];
            y = initialImageDimentions[1];
            wi = initialImageDimentions[2];
            hi = initialImageDimentions[3];
            mHasOpeningImagePosition = true;
        }

        // Snippet views stop here; their thumbnail zoom path calls loadMainImage instead.
        if (isSnippeView()) {
            return;
        }

        final boolean finalHasOpeningImagePosition = mHasOpeningImagePosition;
        final int finalWi = wi, finalHi = hi, finalX = x, finalY = y;
        galleryThumb.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed on its first call so the setup runs once per load; returning
                        // true lets the frame draw.
                        galleryThumb.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (!isAdded()) {
                            return true;
                        }

                        if ((mHeight > 0 && mWidth > 0) || finalHasOpeningImagePosition) {
                            float thumbnailWidthPixels = galleryThumb.getWidth();
                            float thumbnailHeightPixels = galleryThumb.getHeight();
                            // A known size smaller than the screen in both axes whose
                            // density-scaled size still fits inside the view keeps that density
                            // size. E.g. 100x80 at density 2 in a 1080x1500 view becomes 200x160,
                            // mthumbScale = max(200/1080, 160/1500), about 0.185, and the offsets
                            // center it within the fitted bounds.
                            if(mHeight > 0 && mWidth > 0 && (mHeight < screenHeight.y && mWidth < screenHeight.x)) {
                                float imageWidthPixels = mWidth * getResources().getDisplayMetrics().density;
                                float imageHeightPixels = mHeight * getResources().getDisplayMetrics().density;
                                if (imageHeightPixels < thumbnailHeightPixels && imageWidthPixels < thumbnailWidthPixels) {
                                    mImageScale = getResources().getDisplayMetrics().density;
                                    mWidth = (int) (mWidth * mImageScale);
                                    mHeight = (int) (mHeight * mImageScale);
                                    float ratioHorizontal = mWidth / thumbnailWidthPixels;
                                    float ratioVertical = mHeight / thumbnailHeightPixels;
                                    mthumbScale = Math.max(ratioHorizontal, ratioVertical);
                                    galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                                    mthumbX = (tempRect.width() - mWidth) / 2;
                                    mthumbY = (tempRect.height() - mHeight) / 2;
                                    // CENTER_INSIDE does not enlarge a small bitmap, and the view
                                    // scale then grows it by density.
                                    galleryImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                                    galleryImage.setScaleY(mImageScale);
                                    galleryImage.setScaleX(mImageScale);
                                }

                            }

                            // With an opening position, the thumbnail is placed over the tapped
                            // image and animated to its resting place, and the main image loads
                            // when that animation ends.
                            if (finalHasOpeningImagePosition) {
                                galleryThumb.setAlpha(1f);
                                galleryImage.setAlpha(1f);
                                if (!hideSpiner) {
                                    placeholderSpinner.setAlpha(0.5f);
                                }

                                galleryImage.setVisibility(View.INVISIBLE);
                                placeholderSpinner.setVisibility(View.GONE);
                                // The starting scale matches the tapped image to the screen on its
                                // larger ratio, e.g. a 540x300 source on a 1080x1920 screen gives
                                // max(0.5, 0.156) = 0.5.
                                float scale = Math.max((float) finalWi / screenHeight.x, (float) finalHi / screenHeight.y);
                                galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                                int screenLocation[] = new int[2];
                                galleryThumb.getLocationOnScreen(screenLocation);
                                // Aligns the fitted image's top-left corner with the source,
                                // correcting y by the view's screen offset; pivoting on that
                                // corner keeps the scaling anchored there.
                                float translateX = finalX - tempRect.left;
                                float translateY = finalY - (tempRect.top + screenLocation[1]);

                                galleryThumb.setPivotX(tempRect.left);
                                galleryThumb.setPivotY(tempRect.top);

                                galleryThumb.setScaleX(scale);
                                galleryThumb.setScaleY(scale);
                                galleryThumb.setTranslationX(translateX);
                                galleryThumb.setTranslationY(translateY);

                                galleryThumb.getViewTreeObserver().removeOnPreDrawListener(this);
                                DecelerateInterpolator interpolator = new DecelerateInterpolator();

                                Runnable startAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMainImage();
                                    }
                                };
                                // Animates for 300 ms to the resting scale and offset, then runs
                                // loadMainImage.
                                galleryThumb
                                        .animate().setDuration(300)
                                        .scaleX(mthumbScale).scaleY(mthumbScale)
                                        .translationX(mthumbX).translationY(mthumbY)
                                        .setInterpolator(interpolator)
                                        .withEndAction(startAction);
                            }

                        }

                        // Without an opening position, the views fade in over 300 ms, the
                        // thumbnail jumps to its resting values and the main image starts loading
                        // at once.
                        if (!finalHasOpeningImagePosition) {
                            galleryImage.animate().alpha(1f).setDuration(300);
                            galleryThumb.animate().alpha(1f).setDuration(300);
                            placeholderSpinner.animate().alpha(0.5f).setDuration(300);

                            galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                            galleryThumb.setPivotX(tempRect.left);
                            galleryThumb.setPivotY(tempRect.top);
                            galleryThumb.setScaleX(mthumbScale);
                            galleryThumb.setScaleY(mthumbScale);

                            galleryThumb.setTranslationX(mthumbX);
                            galleryThumb.setTranslationY(mthumbY);
                            loadMainImage();
                        }

                        isSet = true;
                        return true;
                    }
                });

    }

    /**
     * Unchecked cast, used only in snippet view, where galleryImage has to be a
     * HighlightDraweeView.
     */
    private HighlightDraweeView getHighlightDrawee(ZoomableDraweeView zoomableDraweeView) {
        return (HighlightDraweeView) zoomableDraweeView;
    }

    /**
     * Needs the views; after rotation it resets the thumbnail zoom and lets each annotation view
     * adjust.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isGif && !isAnotationModeEnabled()) {
            galleryThumbForGifAnnotation.setVisibility(View.INVISIBLE);
        }

        galleryThumb.resetZoom();

        if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
            AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
            imageView.onOrientationChange();
        }
        galleryThumbForGifAnnotation.onOrientationChange();
    }


    /**
     * Does nothing in snippet view until the thumbnail zoom finishes, or while a gesture runs; it
     * also skips the request once the image is loaded, and returns early when mUrl is null.
     */
    public void loadMainImage() {
        if (!isAdded()) return;
        if (!isSnippeView() || isFinalThumbnailSet) {
            if (mode == NONE) {
                // The view is made visible even if the image is already loaded, which brings it
                // back after a snapped-back drag.
                galleryImage.setVisibility(View.VISIBLE);
                if (!isFinalImageSet) {
                    placeholderSpinner.setVisibility(View.VISIBLE);
                    BaseControllerListener finalImageControllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                            if (!isAdded()) {
                                return;
                            }

                            isFinalImageSet = true;

                            if(isSnippeView()) {
                                getHighlightDrawee(galleryImage).setHighlightData(highlightRectangle, drawPoints, mWidth, mHeight);
                            }


                            // The full image takes the thumbnail's transform in snippet view or
                            // when the thumbnail is zoomed, so the swap keeps the same visible
                            // area.
                            if (isSnippeView() || galleryThumb.isZoomed()) {
                                galleryImage.setTransform(galleryThumb.getTransform());
                            }
                            galleryThumb.disableZoom();
                            placeholderSpinner.setVisibility(View.GONE);

                            // The thumbnail is hidden 500 ms later, once it has also loaded and no
                            // gesture is running.
                            if (isFinalThumbnailSet) {
                                galleryImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (galleryThumb.isZoomed()) {
                                            galleryThumb.resetZoom();
                                        }
                                        if (mode == NONE)
                                            galleryThumb.setVisibility(View.GONE);
                                    }
                                }, 500);
                            }
                            Object[] callbacks = swipeCallbacks.toArray();
                            for (Object o : callbacks) {
                                ((GalleryManagerCallback) o).mainImageLoaded(isGif);
                            }
                        }


                    };
                    if (mUrl == null)
                        return;
                    Uri uri = Uri.parse(mUrl);


                    ImageRequest request;
                    // A known size resizes the decode to it, using mWidth and mHeight as they
                    // stand after any density scaling; a large image instead has its long side
                    // capped at 4095 with the aspect kept, e.g. 8000x6000 gives 4095x3071.
                    if (mHeight > 0 && mWidth > 0) {
                        ResizeOptions resizeOptions = new ResizeOptions(mWidth, mHeight);
                        if (mIsLArgeImage) {
                            float aspect = (float) mWidth / mHeight;
                            float height = 4095;
                            float width = 4095;
                            if (aspect >= 1) {
                                width = 4095;
                                height = (int) (width / aspect);
                            } else {
                                height = 4095;
                                width = (int) (height * aspect);
                            }

                            resizeOptions = new ResizeOptions((int) width, (int) height);

                        }
                        request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                .setResizeOptions(resizeOptions)
                                .build();
                    } else {
                        // Without a known size the image decodes without resize options.
                        request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                .build();
                    }

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(finalImageControllerListener)
                            .setImageRequest(request)
                            .setOldController(galleryImage.getController())
                            .setAutoPlayAnimations(playGifs)
                            .setTapToRetryEnabled(false)
                            .build();


                    // Setting the controller starts the request.
                    galleryImage.setController(controller);
                }
            }
        }
    }

    public void setPlayGifs(boolean playGifs) {
        this.playGifs = playGifs;
    }

    /**
     * Swaps to the thumbnail and animates it. Both arrays null means the close came from a swipe;
     * otherwise end holds [x, y, width, height] of the target, and a -1 pair in it means that pair
     * is taken from start.
     */
    public void animateClose(int[] start, final int[] end) {
        galleryImage.setVisibility(View.GONE);
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.GONE);
        }
        galleryThumb.setVisibility(View.VISIBLE);
        placeholderSpinner.setVisibility(View.GONE);
        float currentX = galleryThumb.getX();
        float currentY = galleryThumb.getY();

        if (start == null && end == null) {// was swiped
            // Within one pixel of the resting Y the image simply fades; otherwise it slides off in
            // the direction it was dragged, down by the screen height or up by its own height.
            if (currentY > mthumbY - 1 && currentY < mthumbY + 1) {
                galleryImage.animate().alpha(0f).setDuration(300);
                galleryThumb.animate().alpha(0f).setDuration(300);
                placeholderSpinner.animate().alpha(0f).setDuration(300);
            } else {
                float translationY = currentY > mthumbY ? screenHeight.y : -galleryThumb.getMeasuredHeight();
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                galleryThumb.animate().setDuration(250).translationY(translationY).setInterpolator(interpolator);
            }
        } else {
            int screenWidth = screenHeight.x;
            int screenHeightPixels = screenHeight.y;
            float imageX = 0f;
            float imageY = 0f;
            float imageWidth = 0f;
            float imageHeight = 0f;

            if (end != null) {
                imageX = end[0];
                imageY = end[1];
                imageWidth = end[2];
                imageHeight = end[3];
            }

            // A -1 position falls back to the start position, raised by 50px.
            if (imageX == -1 && imageY == -1) {
                imageX = start[0];
                imageY = start[1] - 50;
            }

            if (imageWidth == -1 && imageHeight == -1) {
                imageWidth = start[2];
                imageHeight = start[3];
            } else if (imageHeight == 0) {
                if (currentY < screenHeightPixels / 2) {
                    imageY = -screenHeightPixels;
                } else {
                    imageY = screenHeightPixels;
                }
            }

            float scale = 1;

            // Scales to the target on its larger ratio and shifts it by the fitted image's offset
            // and the status bar height, e.g. a 270x480 target on a 1080x1920 screen gives 0.25.
            if (imageWidth != 0 && imageHeight != 0) {
                float ratioHorizontal = ((float) imageWidth) / ((float) screenWidth);
                float ratioVertical = ((float) imageHeight) / ((float) screenHeightPixels);
                scale = Math.max(ratioHorizontal, ratioVertical);

                galleryThumb.getHierarchy().getActualImageBounds(tempRect);

                imageX -= tempRect.left;
                imageY -= tempRect.top + DeviceUtils.getStatusBarHeight(getContext());
            }


            // The thumbnail restarts from its resting scale, pivoting on the image's top-left,
            // before the 250 ms animation.
            galleryThumb.setPivotX(tempRect.left);
            galleryThumb.setPivotY(tempRect.top);

            galleryThumb.setScaleX(mthumbScale);
            galleryThumb.setScaleY(mthumbScale);

            DecelerateInterpolator interpolator = new DecelerateInterpolator();


            galleryThumb
                    .animate()
                    .setDuration(250).scaleX(scale).scaleY(scale).translationX(imageX).translationY(imageY)
                    .setInterpolator(interpolator);
        }

    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean finished) {

    }

    @Override
    public void swipeStarted() {

    }

    @Override
    public void singleTapDetected() {

    }

    @Override
    public void onTouch(boolean down) {

    }

    @Override
    public void zoomDetected() {

    }

    @Override
    public void swipeToCloseInProgress() {
        isSwipeToCloseInProgress = true;
    }

    @Override
    public void swipeUpOrDownDetected() {

    }

    /**
     * Called when a released drag goes past END_THRESHOLD.
     */
    public void broadcastUpOrDownSwipe() {
        Object[] callbacks = swipeCallbacks.toArray();
        for (Object o : callbacks) {
            ((GalleryManagerCallback) o).swipeUpOrDownDetected();
        }
    }

    private void notifySwipeStarted() {
        Object[] callbacks = swipeCallbacks.toArray();
        for (Object o : callbacks) {
            ((GalleryManagerCallback) o).swipeStarted();
        }
    }

    /**
     * Stores the highlight, which also turns on snippet mode; a view is updated at once only if
     * its image has loaded, because otherwise the load callbacks apply it.
     */
    public void setHighlightData(RectF rectangle, List<HighlightDraweeView.DrawPath> drawPoints) {
        this.highlightRectangle = rectangle;
        this.drawPoints = drawPoints;
        if (galleryImage != null && galleryImage instanceof HighlightDraweeView && isFinalImageSet) {
            ((HighlightDraweeView) galleryImage).setHighlightData(rectangle, drawPoints, mWidth, mHeight);
        }
        if (galleryThumb != null && galleryThumb instanceof HighlightDraweeView && isFinalThumbnailSet) {
            ((HighlightDraweeView) galleryThumb).setHighlightData(rectangle, drawPoints, mWidth, mHeight);
        }
    }

    /**
     * Returns true when an annotation view was switched on and false when none applies. A GIF
     * copies the thumbnail's scale and transform to the overlay, shows the overlay and black
     * backdrop and hides the thumbnail; other images annotate in galleryImage. Sizes are divided
     * by mImageScale to undo density scaling.
     */
    public boolean startAnnotationMode() {
        if (isGif) {
            if (galleryThumbForGifAnnotation != null) {
                // The copy is skipped when the thumbnail's view scale already equals the overlay's
                // minimum scale factor.
                if (galleryThumbForGifAnnotation.mZoomableController.mMinScaleFactor != galleryThumb.getScaleX() ) {
                    galleryThumbForGifAnnotation.setScaleX(galleryThumb.getScaleX());
                    galleryThumbForGifAnnotation.setTransform(galleryThumb.getTransform());
                }
                galleryImage.setVisibility(View.VISIBLE);
                if (blackOverlay != null) blackOverlay.setVisibility(View.VISIBLE);
                galleryImage.resetZoom();
                galleryThumbForGifAnnotation.setVisibility(View.VISIBLE);
                // Each finger lift updates the parent gallery's undo and redo buttons.
                galleryThumbForGifAnnotation.setOnUpListener(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        Fragment parent = getParentFragment();
                        if (parent instanceof GalleryFragment) {
                            ((GalleryFragment) parent).enabledDisableUndoRedo(galleryThumbForGifAnnotation.shouldEnableUndo(), galleryThumbForGifAnnotation.shouldEnableRedo());
                        }
                        return null;
                    }
                });
                galleryThumb.setVisibility(View.GONE);
                galleryThumbForGifAnnotation.setAnnotationModeEnabled(mUrl, true, isVideo);
                galleryThumbForGifAnnotation.setImageDimensions((int) (mWidth / mImageScale), (int) (mHeight / mImageScale));
                return true;
            }
        } else {
            if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
                ((AnnotatableDraweeView) galleryImage).setOnUpListener(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        Fragment parent = getParentFragment();
                        if (parent instanceof GalleryFragment) {
                            ((GalleryFragment) parent).enabledDisableUndoRedo(((AnnotatableDraweeView) galleryImage).shouldEnableUndo(), ((AnnotatableDraweeView) galleryImage).shouldEnableRedo());
                        }
                        return null;
                    }
                });
                imageView.setAnnotationModeEnabled(mUrl, true, isVideo);
                imageView.setImageDimensions((int) (mWidth / mImageScale), (int) (mHeight / mImageScale));
                return true;
            }
        }
        return false;
    }

    /**
     * For a GIF the overlay is switched off at once, then hidden 200 ms later while the full image
     * returns and the backdrop goes.
     */
    public boolean stopAnnotationMode() {
        if (isGif) {
            if (galleryThumbForGifAnnotation != null) {
                galleryThumbForGifAnnotation.setAnnotationModeEnabled(mUrl, false, isVideo);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        galleryImage.setVisibility(View.VISIBLE);
                        if (blackOverlay != null) blackOverlay.setVisibility(View.GONE);
                        galleryThumbForGifAnnotation.setVisibility(View.INVISIBLE);
                    }
                }, 200);
                return true;
            }
        } else {
            if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
                imageView.setAnnotationModeEnabled(mUrl, false, isVideo);
                return true;
            }
        }
        return false;
    }

    /**
     * Crops as cropImage(Callback) does, keeps the cropped file and its pixel size for
     * getCacheImage, getCacheWidth and getCacheHeight, then runs onCropped.
     */
    public boolean cropImage(final Runnable onCropped) {
        // Only the bounds are decoded, so the size is read without loading any pixels.
        return cropImage((result, resultCode) -> {
            cacheImage = new File(result.getCroppedFileUri().getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheImage.getPath(), options);
            cacheWidth = options.outWidth;
            cacheHeight = options.outHeight;
            // onCropped runs after the cache fields are set, so it can read them.
            onCropped.run();
        });
    }

    public File getCacheImage() {
        return cacheImage;
    }

    public int getCacheWidth() {
        return cacheWidth;
    }

    public int getCacheHeight() {
        return cacheHeight;
    }

    /**
     * Starts a crop on the active annotation view and returns true, or returns false when none
     * applies; the result arrives through the callback.
     */
    public boolean cropImage(Callback<CropResult> mCropCallbak) {
        if (isGif) {

            if (galleryThumbForGifAnnotation != null && galleryThumbForGifAnnotation instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryThumbForGifAnnotation;
                imageView.getCroppedImage(mUrl, mCropCallbak);
                return true;
            }
        } else {
            if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
                imageView.getCroppedImage(mUrl, mCropCallbak);
                return true;
            }
        }
        return false;
    }

    public void setOnViewCreated(Callable onViewCreated) {
        this.onViewCreated = onViewCreated;
    }

    /**
     * Hides the video black overlay.
     */
    public void setBlackOverlayVisible() {
        videoBlackOverylay.setVisibility(View.GONE);
    }

    /**
     * For non-GIF images galleryImage must be an AnnotatableDraweeView, since the cast is
     * unchecked; undoRedoCallback follows each step.
     */
    public void undo() {
        if (isGif) {
            galleryThumbForGifAnnotation.undo();
            galleryThumbForGifAnnotation.undoRedoCallback();
        } else {
            ((AnnotatableDraweeView) galleryImage).undo();
            ((AnnotatableDraweeView) galleryImage).undoRedoCallback();
        }
    }

    public void redo() {
        if (isGif) {
            galleryThumbForGifAnnotation.redo();
            galleryThumbForGifAnnotation.undoRedoCallback();
        } else {
            ((AnnotatableDraweeView) galleryImage).redo();
            ((AnnotatableDraweeView) galleryImage).undoRedoCallback();
        }
    }

    public void resetSelection() {
        if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
            AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
            imageView.resetSelection();
        }
    }

    /**
     * Non-GIF images without an annotation view report RECTANGLE.
     */
    public String getToolMode() {
        if (isGif) {
            return galleryThumbForGifAnnotation.getToolMode();
        }
        if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
            AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
            return imageView.getToolMode();
        }

        return "RECTANGLE";
    }

    public void setToolMode(String toolMode) {
        if (isGif) {
            galleryThumbForGifAnnotation.setToolMode(toolMode);
        } else {
            if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
                imageView.setToolMode(toolMode);
            }
        }
    }

    /**
     * Color.RED is returned when no annotation view applies.
     */
    public int getToolColor() {
        if (isGif) {
            return galleryThumbForGifAnnotation.getToolColor();
        }

        if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
            AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
            return imageView.getToolColor();
        }
        return Color.RED;
    }

    public void setToolColor(int color) {
        if (isGif) {
            galleryThumbForGifAnnotation.setToolColor(color);
        } else {
            if (null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
                AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
                imageView.setToolColor(color);
            }
        }
    }

    /**
     * Clears drawings and sets the tool to Rectangle; the else branch handles GIFs and also any
     * galleryImage that is not annotatable.
     */
    public void clearDrawingTools() {
        if (!isGif && null != galleryImage && galleryImage instanceof AnnotatableDraweeView) {
            AnnotatableDraweeView imageView = (AnnotatableDraweeView) galleryImage;
            imageView.clearDrawingTools();
            imageView.setToolMode("Rectangle");
        } else {
            galleryThumbForGifAnnotation.setToolMode("Rectangle");
            galleryThumbForGifAnnotation.clearDrawingTools();
        }
    }
}
