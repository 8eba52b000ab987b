/*
 * Plays one video or audio file with ExoPlayer inside a gallery overlay, and links it to
 * thumbnail, crop and comment features. The setData overloads and newInstance fill in file
 * metadata and contentUri. onCreateView then loads a Fresco thumbnail and animates it from the
 * tapped image's position, and onResume builds a PlayerState and calls initializePlayer, which
 * creates the player and prepares a progressive source through setUriAndPreparePlayer. Player
 * events and the touch listener switch the spinner, dummy progress, retry button and overlay, and
 * handle swipe-to-close and long press. The shared PlayerState keeps uri, seek and play flag
 * across every release (pause, hide, the "RELEASE" broadcast), so the player can be rebuilt at the
 * same spot.
 */
package com.synodor.android.ui.exo;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.GalleryImageFile;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.drawee.ZoomableDraweeView;
import com.synodor.android.ui.gallery.GalleryImageFragment;
import com.synodor.android.ui.markup.ImageSnippetPlaybackFragment;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the overlay's page for video. It serves as its own click listener for the retry button
 * and as the listener for player events, so one instance holds both the UI and the player state.
 */
public class VideoViewFragmentExo extends ConvoBaseFragment implements OverlayInterface, View.OnClickListener, Player.EventListener {
    private static final String LOG_TAG = "VideoPlayer";
    private static final String ARG_IS_PIN_POST = "isPinPost";
    /**
     * Touch distances in pixels. START_THRESHOLD is 20 dp and END_THRESHOLD is four times that.
     * IN_SWIPE_START_THRESHOLD begins equal to START_THRESHOLD and is set to 0 once a swipe has
     * begun, so a value of 0 works as the "swipe in progress" flag until the finger lifts.
     */
    int END_THRESHOLD, IN_SWIPE_START_THRESHOLD, START_THRESHOLD;
    /**
     * Despite the name this holds the full display size from onCreate: x is the width and y is the
     * height, and both are used for scale ratios and off-screen targets.
     */
    Point screenHeight;
    /**
     * Scratch window reused by releasePlayer to ask whether the current window is seekable.
     */
    private Timeline.Window window;
    private DataSource.Factory mediaDataSourceFactory;
    SimpleExoPlayer player;
    private Handler mainHandler;
    /**
     * Set to true when a player is created or after an error, and cleared once a source is
     * prepared. It makes initializePlayer prepare a source and also drives the retry button's
     * visibility.
     */
    private boolean playerNeedsSource;
    private MappingTrackSelector trackSelector;
    int availablePreviews;
    String videoQuality;
    float mImageScale;
    /**
     * Static, so every instance shares one meter; it is passed both to the player builder and to
     * the data source factories.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    ImageSnippetPlaybackFragment.OnBitmapLoaded onBitmapLoaded;
    /**
     * Position given by setSeekPosition; on the first READY, the snippet callback gets a frame
     * only if the player sits exactly at this position.
     */
    private long snippetSeekPosition = 0;
    private GenericDraweeHierarchyBuilder imageBuilder;
    private GenericDraweeHierarchy imageHierarchy;

    private View audioShutter;
    PlaybackControlView playbackControlView;
    /**
     * playerWindow and playerPosition are written by releasePlayer and read back by
     * initializePlayer only when isTimelineStatic is true; playerPosition is C.TIME_UNSET when the
     * window could not be seeked.
     */
    private int playerWindow;
    private long playerPosition;
    private Callable onViewCreated;
    private String itemId;
    private View blackOverlay;
    private int[] initialImageDimentions;
    private ImageSnippetPlaybackFragment playbackFragment;
    AudioManager am;
    AudioManager.OnAudioFocusChangeListener af;
    private boolean mIsPinPost = false;
    /**
     * Guards overlayOnHiddenChanged so a second hide in a row does not overwrite the state saved
     * by the first one.
     */
    private boolean fragmentAlreadyHidden = false;
    private boolean cropOnLaunch;
    private boolean isVideoFragmentHidden;
    private boolean isTimelineStatic;
    /**
     * Position restored from the saved instance state; onResume uses it as the starting seek when
     * it has to create a new PlayerState.
     */
    private long currentPosition = 0;
    /**
     * Keeps the HD-watched event to at most one per fragment instance.
     */
    boolean watchedHdVideoEventSent = false;
    private String source;
    private final int mLongPressDelay = 600;
    /**
     * Rest transform of the thumbnail (scale and offsets), computed in onPreDraw; animateClose
     * compares the video view's Y with mthumbY to decide whether it was dragged.
     */
    float mthumbScale;
    int mthumbX;
    int mthumbY;
    int mWidth, mHeight;
    public MessageFileInfo messageFileInfo;
    boolean isSwipeToCloseInProgress = false;
    /**
     * Armed on ACTION_DOWN and cleared by a second finger, a swipe start, or lift/cancel, so
     * mLongPressed only acts if the finger stays down and still for the whole delay.
     */
    boolean shouldTriggetLongPress;
    public String commentId;
    FragmentManager fragmentManager;
    GalleryImageFragment imageFragment;
    public final static String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public final static String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public FeedItemFile feedItemFile;
    public String fileFormat;
    public String fileName;
    public String fileId;
    public String resourceId;
    public String resourceType;
    /**
     * Touch modes for videoOnTouchListener: NONE until the first real move, then SWIPE or PINCH,
     * and back to NONE on lift.
     */
    private static final int NONE = -1;
    private static final int PINCH = 0;
    private static final int SWIPE = 1;

    /**
     * Playback URI read by onResume and the crop code; the HD toggle rewrites its path in place.
     */
    public Uri contentUri;

    ProgressBar loadingSpinner;
    public boolean isChat;

    Bundle intent;
    SimpleExoPlayerView simpleExoPlayerView;
    @Override
    public ConvoBaseFragment getFragment(){
        return this;
    }

    View containerView;

    /**
     * On hide, the player is paused and its position, uri and play flag are saved into the shared
     * state. On show, a released player is rebuilt from that state, or an existing one just gets
     * its saved play flag back.
     */
    @Override
    public void overlayOnHiddenChanged(boolean hidden) {
        if (hidden && !fragmentAlreadyHidden) {
            //overlay got hidden: remember the playback state and pause
            fragmentAlreadyHidden = true;
            // State is saved only when the shared PlayerState belongs to this fragment, so another
            // page's hide cannot change its seek; contentUri must be non-null here.
            if (player != null && state != null && state.videoViewFragmentExo == this) {

                state.currentSeek = player.getCurrentPosition();
                state.uri = contentUri.toString();
                state.isPlaying = player.getPlayWhenReady();

            }
            if (playbackControlView != null) {
                playbackControlView.pauseVideo();
            }
        } else if (!hidden) {
            //overlay is being shown again
            fragmentAlreadyHidden = false;
            if (state != null) {
                if (player == null) {
                    // forceReload is false, but a new player still gets its source, because
                    // creating it sets playerNeedsSource.
                    initializePlayer(state, false);
                } else {
                    player.setPlayWhenReady(state.isPlaying);
                }
            }
        }
    }

    // Activity extras
    public static final String URI = "URI";
    public static final String SOURCE = "Source";
    public static final String PLAYER = "PLAYER";
    public static final String ACTION = "action";
    public static final String EXTENSION_EXTRA = "extension";

    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    public static final long MAX_DISK_CACHE_SIZE = 512;

    /**
     * The URI is kept both in the arguments and directly in contentUri; the rest of the class
     * reads the field, while the arguments feed only SOURCE and the pin-post flag in onCreateView.
     */
    public static VideoViewFragmentExo newInstance(String videoURI, String source) {

        VideoViewFragmentExo videoViewFragmentExo = new VideoViewFragmentExo();
        Bundle args = new Bundle();
        args.putParcelable(URI, Uri.parse(videoURI));
        videoViewFragmentExo.contentUri = Uri.parse(videoURI);

        args.putString(ACTION, ACTION_VIEW);
        args.putString(SOURCE, source);
        videoViewFragmentExo.setArguments(args);
        return videoViewFragmentExo;
    }

    /**
     * Same as the two-argument factory, plus the pin-post flag; when it is set, ACTION_MOVE
     * returns early, so no swipe can start.
     */
    public static VideoViewFragmentExo newInstance(String videoURI, String source, boolean isPinPost) {

        VideoViewFragmentExo videoViewFragmentExo = new VideoViewFragmentExo();
        Bundle args = new Bundle();
        args.putParcelable(URI, Uri.parse(videoURI));
        videoViewFragmentExo.contentUri = Uri.parse(videoURI);
        args.putString(ACTION, ACTION_VIEW);
        args.putString(SOURCE, source);
        args.putBoolean(ARG_IS_PIN_POST, isPinPost);
        videoViewFragmentExo.setArguments(args);
        return videoViewFragmentExo;
    }

    /**
     * Common target of the other setData overloads; the conversation uid is stored as commentId.
     */
    public void setData(String name, String fileId, String itemId, String resourceId, String resourceType, String conversationUid, String fileFormat, boolean isChat) {
        this.fileName = name;
        this.fileId = fileId;
        this.itemId = itemId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.commentId = conversationUid;
        this.fileFormat = fileFormat;
        this.isChat = isChat;
    }

    @Override
    public void setData(FeedItemFile feedItemFile, FeedItem feedItem) {
        this.feedItemFile = feedItemFile;
        setData(feedItemFile.getName(), feedItemFile.getId(), feedItemFile.getItemId(), feedItem.getResourceId(), feedItem.getResourceType(), feedItemFile.getConversationUid(), feedItemFile.getFileFormat(), false);
        availablePreviews = feedItemFile.getAvailablePreviews();
        setAudioOnly(feedItemFile.isAudio());
    }

    @Override
    public void setData(ConvoFile commentViewFile, String resourceId) {
        feedItemFile = commentViewFile;
        setData(commentViewFile.getName(), feedItemFile.getId(), feedItemFile.getItemId(), resourceId, "6", feedItemFile.getConversationUid(), feedItemFile.getFileFormat(), true);
        availablePreviews = commentViewFile.getAvailablePreviews();
        setAudioOnly(commentViewFile.isAudio());
    }

    @Override
    public void setData(MessageFileInfo messageFileInfo, Chat chat) {
        this.messageFileInfo = messageFileInfo;
        setData(messageFileInfo.getName(), messageFileInfo.getFileIdString(), null, chat.getChatId(), "6", null, "files", true);
        setAudioOnly(messageFileInfo.isAudio());
    }

    @Override
    public String getThumbUri() {
        return getUriFromBitmap();

    }

    /**
     * The file name joins fileId with the current position in milliseconds (0 with no player), for
     * example fileId "abc" at 12500 ms gives "image_abc12500.jpg" in the app files directory. An
     * existing file is reused without grabbing a new frame. Otherwise the frame is read from the
     * player's surface, which must be a TextureView for the cast, and written as JPEG at quality
     * 100. An IOException returns null.
     */
    private String getUriFromBitmap() {
        File image = new File(getActivity().getFilesDir().getPath() + File.separator + "image_" + fileId + (player == null ? 0 : player.getCurrentPosition()) + ".jpg");

        if (image.exists())
            return image.getAbsolutePath();

        Bitmap bitmap = ((TextureView) simpleExoPlayerView.getVideoSurfaceView()).getBitmap();
        boolean success = false;
        try {
            success = image.exists() || image.createNewFile();
            if (success) {

                OutputStream output = new BufferedOutputStream(new FileOutputStream(
                        image));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();

                return image.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }
    @Override
    public String getImageUri(){
        return getUriFromBitmap();

    }
    @Override
    public void onCropStart(int containerViewId){
        overlayOnHiddenChanged(true);
        rootView.setEnabled(false);
        blackOverlay.setVisibility(View.VISIBLE);
        launchImageFragment(containerViewId);


    }
    @Override
    public void onCropEnd(){
        rootView.setEnabled(true);
        blackOverlay.setVisibility(View.GONE);
        if(fragmentManager!=null&&imageFragment!=null)
        fragmentManager.beginTransaction().remove(imageFragment).commit();
    }
    @Override
    public void croppedFile(final FeedItemFile fileSelected, final com.synodor.android.model.file.File file, final CropResult data) {

        if (fileSelected.getId().isEmpty())
        try {
            fileSelected.setId(((ConvoFile) fileSelected).getFileId());
        }catch (Exception e){

        }

        data.setForVideo(true);
        // Time comes from state.currentSeek, so state must exist. Worked example: 65400 ms gives
        // 65.4 s, ceil gives 66 s, so num is 66000 ms, which formats as minutes 1 and seconds 66 -
        // 60 = 6, that is "01:06".
        double long_val=(state.currentSeek/1000f);
        data.setCurrentTime(long_val);
        long num=(long)((Math.ceil(long_val)*1000.0));
        data.setCurrentTimeString(String.format(("%02d:%02d"),
                TimeUnit.MILLISECONDS.toMinutes(num),
                TimeUnit.MILLISECONDS.toSeconds(num) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(num))

        ));
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels; the snapshot's size is recorded as the video size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The snapshot and panel work run on the UI thread, where the video view is read; opening
        // the panel is posted once more to rootView, so it runs after this block finishes.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.decodeFile(getThumbUri(), options);
                data.setVideoHeight(options.outHeight);
                data.setVideoWidth(options.outWidth);
                file.setMarkupData(data);


                // A copy is made so the conversation uid can be set on it without changing
                // fileSelected.
                final ConvoFile fileSelectedBKP = new ConvoFile(fileSelected);


                rootView.post(new Runnable() {
                    @Override
                    public void run() {

                        // commentId is replaced by the file's own conversation uid; when it is
                        // empty, null is passed instead of the copy.
                        commentId = fileSelected.getConversationUid();
                        if (!TextUtils.isEmpty(commentId))
                            fileSelectedBKP.setConversationUid(commentId);

                        ConvoMain.context.openCommentPanelView(resourceId,
                                fileSelectedBKP.getFileId(),
                                null, true,
                                null,
                                null, true, true, file, TextUtils.isEmpty(commentId) ? null : fileSelectedBKP, null, false);

                    }
                });
            }
        });


    }
    @Override
    public void setGalleryManagerCallback(GalleryOverlayFragment.GalleryManagerCallbacks galleryManagerCallback){
        this.galleryManagerCallback = galleryManagerCallback;
    }
    /**
     * Exposes the current frame snapshot through the app's FileProvider authority as a content URI
     * and opens it in a GalleryImageFragment marked as video. The fragment is added to the back
     * stack, so Back removes it. The file id comes from this.fileId without feedItemFile;
     * otherwise it is the feed file's id, or the ConvoFile file id when that id is empty.
     */
    private void launchImageFragment(int containerViewId){
        ConvoFile fileSelectedBKP;
        if (feedItemFile != null)
            fileSelectedBKP = new ConvoFile(feedItemFile);
        else
            fileSelectedBKP = new ConvoFile(null, null, null, null, fileId, null, fileId, null, null, null);

        String fileId = feedItemFile == null ? this.fileId : (feedItemFile.getId().isEmpty() ? ((ConvoFile) feedItemFile).getFileId() : feedItemFile.getId());
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.synodor.android.fileprovider", new File(getThumbUri()));
        imageFragment = GalleryImageFragment.create(new GalleryImageFile(uri.toString(), uri.toString(), "jpeg", fileId, false));
        imageFragment.registerListener(galleryManagerCallback);
        imageFragment.setVideo(true);
        fragmentManager = getFragmentManager();
        fragmentManager
                .beginTransaction()
                .add(containerViewId, imageFragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public GalleryImageFragment getImageFragment(){
       return imageFragment;
    }
    public View overlay;

    @Override
    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    /**
     * Read only when initializePlayer creates a player, so it must be set before that;
     * onPlayerError also turns it on as a fallback.
     */
    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    private boolean audioOnly;
    /**
     * Set after the first decoder initialization failure; it limits the audio-only retry to one
     * and makes READY show the audio shutter over the blank video.
     */
    private boolean triedAudioOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setAction("RELEASE");
        getActivity().sendBroadcast(intent);
        screenHeight = new Point();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        window = new Timeline.Window();
        player = null;
        this.intent = getArguments();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(screenHeight);
        // END_THRESHOLD is four times the start value; if 20 dp converts to 60 px, a swipe starts
        // after 60 px and closes the page after 240 px of vertical travel.
        START_THRESHOLD = (int) UnitConversionUtils.dipToPixels(getActivity(), 20);
        END_THRESHOLD = START_THRESHOLD * 4;
        IN_SWIPE_START_THRESHOLD = START_THRESHOLD;
        mthumbScale = 1;
        mthumbX = 0;
        mthumbY = 0;
    }

    /**
     * Expects [x, y, width, height] of the tapped image on screen; it must be set before
     * onCreateView, which reads it to animate the thumbnail from there.
     */
    public void animateImageFromLocation(int[] initialImageDimentions) {
        this.initialImageDimentions = initialImageDimentions;

    }

    /**
     * Shared scratch rectangle for the thumbnail's drawn image bounds, filled by onPreDraw, its
     * end action, and animateClose.
     */
    RectF tempRect = new RectF();
    private int forwordRewindIncrement = 0;

    GalleryOverlayFragment.GalleryManagerCallbacks galleryManagerCallback;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        containerView = inflater.inflate(R.layout.player_activity, container, false);
        rootView = containerView.findViewById(R.id.root);
        simpleExoPlayerView = containerView.findViewById(R.id.player_view);
        galleryThumb = simpleExoPlayerView.findViewById(R.id.gallery_thumb);
        // Returning true consumes every touch before the ZoomableDraweeView handles it, so the
        // thumbnail cannot be zoomed or panned.
        galleryThumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


        // FIT_CENTER keeps the whole frame visible, and a fade of 0 shows the image at once with
        // no cross-fade.
        imageBuilder =
                new GenericDraweeHierarchyBuilder(getResources());
        imageHierarchy = imageBuilder
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(0)
                .build();

        galleryThumb.setHierarchy(imageHierarchy);


        rootView.setOnClickListener(this);
        retryButton = containerView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getString(SOURCE);
            mIsPinPost = bundle.getBoolean(ARG_IS_PIN_POST);
        }
        playbackControlView = PlaybackControlView.getNewInstance(getActivity(), source);

        simpleExoPlayerView.setPlaybackControlView(playbackControlView);
        simpleExoPlayerView.requestFocus();
        loadingSpinner = containerView.findViewById(R.id.loading_spinner_video);
        audioShutter = containerView.findViewById(R.id.audio_shutter);
        blackOverlay = containerView.findViewById(R.id.black_overlay);

        // Picks up the position saved by onSaveInstanceState; onResume uses it only when it has to
        // create a new PlayerState.
        if (savedInstanceState != null)
            currentPosition = savedInstanceState.getLong("CurrentPosition");

        simpleExoPlayerView.setBackgroundColor(Color.BLACK);

        simpleExoPlayerView.setOnTouchListener(videoOnTouchListener);

        Uri galleryThumbURI = null;
        // The thumbnail source depends on which setData ran; with neither a feed file nor message
        // info, no thumbnail is loaded.
        if (feedItemFile != null) {
            galleryThumbURI = Uri.parse(feedItemFile.getFileUrl(resourceId, getContext(), resourceType));
        } else if (messageFileInfo != null){
            galleryThumbURI = Uri.parse(messageFileInfo.getFileURL());
        }
        if (galleryThumbURI != null) {
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                    galleryThumbURI).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();

            final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();

            galleryThumb.setController(controller);
            galleryThumb.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        mthumbX = 0;
        mthumbY = 0;
        mthumbScale = 1;

        boolean hasOpeningImagePosition = false;
        int x = 0;
        int y = 0;
        int wi = 0;
        int hi = 0;
        if (initialImageDimentions != null) {
            x = initialImageDimentions[0];
            y = initialImageDimentions[1];
            wi = initialImageDimentions[2];
            hi = initialImageDimentions[3];
            hasOpeningImagePosition = true;
        }
        final int finalX = x;
        final int finalY = y;
        final int finalWi = wi;
        final int finalHi = hi;
        final boolean finalHasOpeningImagePosition = hasOpeningImagePosition;
        // The listener removes itself first, so it runs for only one frame, once layout has given
        // the thumbnail a size. If the fragment was detached meanwhile it just lets the frame
        // draw.
        galleryThumb.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        mHeight = galleryThumb.getHeight();
                        mWidth = galleryThumb.getWidth();
                        galleryThumb.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (!isAdded())
                            return true;
                        if (mHeight > 0 && mWidth > 0) {
                            float thumbWidth = galleryThumb.getWidth();
                            float thumbHeight = galleryThumb.getHeight();
                            // thumbWidth and thumbHeight equal mWidth and mHeight here, so the
                            // inner branch runs only when density is below 1. Example: density
                            // 0.75 on an 800x600 view gives 600x450, scale max(0.75, 0.75) = 0.75,
                            // and offsets that centre it in the image bounds. Otherwise scale
                            // stays 1 and offsets stay 0.
                            if ((mHeight < screenHeight.y && (mWidth < screenHeight.x))) {
                                float density = getResources().getDisplayMetrics().density;
                                float widthInDP = (mWidth * density);
                                float heightInDP = (mHeight * density);

                                if ((heightInDP < thumbHeight && widthInDP < thumbWidth)) {

                                    mImageScale = getResources().getDisplayMetrics().density;
                                    mWidth = (int) (mWidth * mImageScale);
                                    mHeight = (int) (mHeight * mImageScale);

                                    mthumbScale = Math.max((float) mWidth / thumbWidth,
                                            (float) mHeight / thumbHeight);
                                    galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                                    mthumbX = (int) ((tempRect.width() - mWidth) / 2);
                                    mthumbY = (int) ((tempRect.height() - mHeight) / 2);
                                }
                            }

                            // The thumbnail first jumps onto the tapped image. Scale is the larger
                            // of the width and height ratios to the screen, for example 270x480 on
                            // 1080x1920 gives 0.25. The translation moves the image bounds'
                            // top-left corner to (x, y), with the view's on-screen top taken off
                            // y. The pivot sits at that corner, so scaling keeps it fixed. It then
                            // animates over 300 ms to the rest transform.
                            if (finalHasOpeningImagePosition) {
                                galleryThumb.setAlpha(1);
                                float POSITIONING_SCALE = Math.max((float) finalWi / screenHeight.x,
                                        (float) finalHi
                                                / screenHeight.y);
                                galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                                int[] galleryViewLocation = new int[2];
                                galleryThumb.getLocationOnScreen(galleryViewLocation);
                                float POSITIONING_X = finalX - tempRect.left;
                                float POSITIONING_Y = (float) finalY - (tempRect.top + galleryViewLocation[1]);
                                galleryThumb.setPivotX(tempRect.left);
                                galleryThumb.setPivotY(tempRect.top);
                                galleryThumb.setScaleX(POSITIONING_SCALE);
                                galleryThumb.setScaleY(POSITIONING_SCALE);
                                galleryThumb.setTranslationX(POSITIONING_X);
                                galleryThumb.setTranslationY(POSITIONING_Y);
                                galleryThumb.getViewTreeObserver().removeOnPreDrawListener(this);
                                DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
                                // After the opening animation, mWidth and mHeight are scaled by
                                // density again and the offsets are recomputed from tempRect. This
                                // changes the stored mthumbX and mthumbY that animateClose reads,
                                // but does not move the thumbnail.
                                Runnable endActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded() || getContext() == null)
                                            return;
                                        mImageScale = getResources().getDisplayMetrics().density;
                                        mWidth =(int) (mWidth * mImageScale);
                                        mHeight = (int) (mHeight * mImageScale);
                                        mthumbX = (int) ((tempRect.width() - mWidth) / 2);
                                        mthumbY = (int) ((tempRect.height() - mHeight) / 2);

                                    }
                                };
                                galleryThumb.animate()
                                        .setDuration(300)
                                        .scaleX(mthumbScale)
                                        .scaleY(mthumbScale)
                                        .translationX(mthumbX)
                                        .translationY(mthumbY)
                                        .setInterpolator(sDecelerator)
                                        .withEndAction(endActionRunnable);


                            }
                        }
                        // Without an opening position the thumbnail fades in over 300 ms and takes
                        // the rest transform at once; this also runs when the measured size was 0.
                        if(!finalHasOpeningImagePosition) {
                            galleryThumb.animate().alpha(1).setDuration(300);
                            galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                            galleryThumb.setPivotX(tempRect.left);
                            galleryThumb.setPivotY(tempRect.top);
                            galleryThumb.setScaleX(mthumbScale);
                            galleryThumb.setScaleY(mthumbScale);
                            galleryThumb.setTranslationX(mthumbX);
                            galleryThumb.setTranslationY(mthumbY);
                        }
                        return true;
                    }
                });


        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioShutter.setVisibility(View.GONE);

        // Toggles between the base and HD paths by removing or inserting the quality folder after
        // "/videos/", for example "/videos/a.mp4" becomes "/videos/1280x720/a.mp4", and the text
        // colour shows the mode. If the URI changed, the current position goes into state and the
        // player is forced to reload the new file there, so state and player must already exist.
        View.OnClickListener onHDClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(contentUri.toString().contains(videoQuality)){
                    ((TextView)v).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorLightGray));
                    contentUri = Uri.parse(contentUri.toString().replace("/videos/"+videoQuality+"/","/videos/"));
                }else {
                    if (!watchedHdVideoEventSent) {
                        watchedHdVideoEventSent = true;
                        MixPanelEventSender.sendVideoWatchHDEvent(source);
                    }
                    ((TextView)v).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    contentUri = Uri.parse(contentUri.toString().replace("/videos/","/videos/"+videoQuality+"/"));
                }

                if(!state.uri.equals(contentUri.toString())){
                    state.uri= contentUri.toString();
                    state.currentSeek= player.getCurrentPosition();
                    initializePlayer(state, true);

                }

            }
        };

        // The 4096 bit is tested first, so 1080p wins when both bits are set, as in 6144 = 4096 +
        // 2048. With neither bit set, the HD button is hidden and videoQuality stays null.
        if ((availablePreviews & 4096) == 4096) {
            videoQuality="1920x1080";
                playbackControlView.getHdButton().setVisibility(View.VISIBLE);
            playbackControlView.getHdButton().setOnClickListener(onHDClickListener);
        }else if((availablePreviews & 2048) ==2048){
            videoQuality="1280x720";
            playbackControlView.getHdButton().setVisibility(View.VISIBLE);
            playbackControlView.getHdButton().setOnClickListener(onHDClickListener);

        }else{
            playbackControlView.getHdButton().setVisibility(View.GONE);

        }
        // Work is posted so the overlay has been laid out and its heights are non-zero. A new
        // gradient view goes in at index 0 of the control view, so it draws behind the controls,
        // and the bottom bar loses its own background so only one gradient shows. Chat pages use
        // twice the seek bar height and pad from the second bottom bar; others pad from the main
        // bar. The padding keeps the seek bar above the bar.
        if (overlay != null) {
            playbackControlView.setOverlay(overlay);

            final View seekBarContainer = playbackControlView.findViewById(R.id.seek_bar_container);
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    final View gradientView = new View(getContext());
                    gradientView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gallery_bottom_bar_bg));
                    if (isChat) {
                        View gradientItem=overlay.findViewById(R.id.gallery_bottom_bar);
                        gradientItem.post(new Runnable() {
                            @Override
                            public void run() {
                                gradientItem.setBackground(null);
                                gradientView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                gradientView.getLayoutParams().height = gradientItem.getHeight() + seekBarContainer.getHeight()*2;
                                ((FrameLayout.LayoutParams) gradientView.getLayoutParams()).gravity = Gravity.BOTTOM;

                                playbackControlView.addView(gradientView, 0);

                            }
                        });
                        seekBarContainer.setPadding(seekBarContainer.getPaddingLeft(), seekBarContainer.getPaddingTop(), seekBarContainer.getPaddingRight(), overlay.findViewById(R.id.gallery_bottom_bar_2).getHeight());
                    } else {
                        final View gradientItem = overlay.findViewById(R.id.gallery_bottom_bar);
                        gradientItem.post(new Runnable() {
                            @Override
                            public void run() {
                                gradientItem.setBackground(null);
                                gradientView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                gradientView.getLayoutParams().height = gradientItem.getHeight() + seekBarContainer.getHeight();
                                ((FrameLayout.LayoutParams) gradientView.getLayoutParams()).gravity = Gravity.BOTTOM;

                                playbackControlView.addView(gradientView, 0);
                            }
                        });
                        seekBarContainer.setPadding(seekBarContainer.getPaddingLeft(), seekBarContainer.getPaddingTop(), seekBarContainer.getPaddingRight(), overlay.findViewById(R.id.gallery_bottom_bar).getHeight());

                    }
                }
            });


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer(state, false);
        } else {
            showToast(R.string.storage_permission_denied);
        }
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {

        if (view == retryButton) {
            initializePlayer(state, false);
        }

    }


    // Internal methods

    void initializePlayer(PlayerState state, boolean forceReload) {
        FragmentActivity activity = getActivity();
        if (activity != null && player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector = defaultTrackSelector;

            player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
            if (audioOnly) {
                DefaultTrackSelector.ParametersBuilder parametersBuilder = defaultTrackSelector.buildUponParameters();
                for (int i = 0; i < player.getRendererCount(); i++) {
                    if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO)
                        parametersBuilder.setRendererDisabled(i, true);
                }
                defaultTrackSelector.setParameters(parametersBuilder);
            }
            player.addListener(this);


            simpleExoPlayerView.setPlayer(player);
            if (isTimelineStatic) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            playerNeedsSource = true;
        }
        // Still null here when the fragment has no activity, so nothing further can run.
        if (player == null) {
            return;
        }

        player.setPlayWhenReady(state.isPlaying);
        // forceReload lets the HD toggle and onPlaybackEnded re-prepare a player that already has
        // a source.
        if (playerNeedsSource || forceReload) {
            Uri[] uris = new Uri[]{Uri.parse(state.uri)};
            if (Util.maybeRequestReadExternalStoragePermission((AppCompatActivity) activity, uris)) {
                // The player will be reinitialized if the permission is granted.
                return;
            }
            boolean inError = setUriAndPreparePlayer(new Uri[]{Uri.parse(state.uri)});
            if (inError) {
                return;
            }
        }

        // The seek runs on every call, even with no re-prepare, so calling this on a live player
        // jumps back to state.currentSeek.
        seekPlayer(state.currentSeek);

    }

    /**
     * Returns true when a storage permission request is pending, and the caller must stop;
     * otherwise it prepares the player and returns false. One source is built per URI and several
     * are concatenated. Audio focus is requested for music playback, with the listener kept in am
     * and af so onPause can give it up. Preparing clears playerNeedsSource and hides the retry
     * button.
     */
    private boolean setUriAndPreparePlayer(Uri[] uris) {
        if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uris)) {
            // The player will be reinitialized if the permission is granted.
            return true;
        }
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i]);
        }
        MediaSource mediaSource =
                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

        af = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(af, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
        playerNeedsSource = false;
        updateButtonVisibilities();
        return false;
    }

    /**
     * Seeks within the current window; does nothing with no player.
     */
    private void seekPlayer(long seekPosition) {
        if (player != null) {
            player.seekTo(seekPosition);
        }
    }

    private boolean setPlayerURI(Uri uri) {
        Uri[] uris = new Uri[]{uri};
        if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uris)) {
            // The player will be reinitialized if the permission is granted.
            return true;
        }
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i]);
        }
        MediaSource mediaSource =
                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
        playerNeedsSource = false;
        updateButtonVisibilities();
        return false;
    }

    /**
     * Builds a progressive (single-file, non-adaptive) source with the default extractors, read
     * through mediaDataSourceFactory from onCreate.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (simpleExoPlayerView != null &&
                simpleExoPlayerView.getPlayer() != null)
            outState.putLong("CurrentPosition", simpleExoPlayerView.getPlayer().getCurrentPosition());

    }

    @Override
    public void onRelease() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {

            releasePlayer();
        } else {
            releasePlayer();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        } else {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(receiver!=null) {
            try {
                getActivity().unregisterReceiver(receiver);
                receiver=null;
            }catch (Exception ignored){

            }
        }
        if (am != null && af != null)
            am.abandonAudioFocus(af);
    }
    @Override
    public void pause(){
        try {
            if (state != null) {
                state.currentSeek = player.getCurrentPosition();
                state.totalSeek = player.getDuration();
                state.durationString = playbackControlView.getDurationString();
                if(playbackFragment==null)
                state.isPlaying = true;
                else
                    state.isPlaying=playbackFragment.isVisible()?false:true;
            }

            releasePlayer();

        }catch (Exception ignored){

        }
        onPause();
    }
    private BroadcastReceiver receiver;
    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("RELEASE");
        if(receiver!=null){
            try {
                getActivity().unregisterReceiver(receiver);
            }catch (Exception ignored){
            }
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                 if(intent.getAction().equals("RELEASE")){
                    if(player!=null){
                        state.currentSeek = player.getCurrentPosition();
                        state.totalSeek = player.getDuration();
                        state.isPlaying = player.getPlayWhenReady();
                        releasePlayer();
                    }
                }
            }
        };


        if (isVisible()) {
            getActivity().registerReceiver(receiver, filter);
            if (state == null)
                state  = new PlayerState(this, contentUri.toString(), currentPosition, true);
            if (player == null)
                initializePlayer(state, false);


        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void dialogDismissed() {
        if(player!=null)
        player.setPlayWhenReady(state.isPlaying);

    }

    @Override
    public void onDialogShow() {
        if(state!=null) {
            state.isPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }





    @Override
    public void onCommentButtonTopClick(){
        state.isPlaying=false;
        imageFragment.setBlackOverlayVisible();
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }


    @Override
    public void pausePlayback() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void resumePlayback() {
        if(player!=null&&state!=null)
        player.setPlayWhenReady(state.isPlaying);
    }

    @Override
    public String getToolTipText(Context context) {
        return context.getString(R.string.snippet_tooltip_text_video);

    }





    /**
     * Records the current window index and, when that window is seekable, the position; otherwise
     * the position is C.TIME_UNSET, which makes initializePlayer seek to the default position. An
     * IndexOutOfBoundsException from a timeline without that window is ignored. The finally block
     * still releases and clears the player, so the next initializePlayer builds a fresh one.
     */
    public void releasePlayer() {

        if (player != null) {
            try {


                playerWindow = player.getCurrentWindowIndex();
                playerPosition = C.TIME_UNSET;
                Timeline timeline = player.getCurrentTimeline();
                if (timeline != null && timeline.getWindow(playerWindow, window).isSeekable) {
                    playerPosition = player.getCurrentPosition();
                }
            } catch(IndexOutOfBoundsException e){

            } finally {
                player.release();
                player = null;
                trackSelector = null;
            }

        }
    }

    // Private methods

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // Player.EventListener implementation

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                    playbackControlView.setShowTimeoutMs(1000 * 100);
                    playbackControlView.setDummyProgress(state);
                    playbackControlView.showDummyViews(state);
                    playbackControlView.setVisibility(View.VISIBLE);
                    loadingSpinner.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.VISIBLE);
                    simpleExoPlayerView.getController().hidePlayButton();
                if(galleryManagerCallback!=null)
                    galleryManagerCallback.imageThumbnailLoaded(true);


                break;
            case Player.STATE_ENDED:
                onPlaybackEnded();
                break;
            case Player.STATE_IDLE:
                // IDLE counts as ended when the position is within 1 s of the duration, for
                // example 29500 ms of a 30000 ms file.
                if (player != null && (player.getCurrentPosition() > player.getDuration() - 1000))
                    onPlaybackEnded();
                break;
            case Player.STATE_READY:

                playbackControlView.setShowTimeoutMs(3000);
                playbackControlView.hideProgressBarDummy();
                playbackControlView.hideDurationDummyView();
                playbackControlView.thumbColorWhite();
                // With video renderers disabled after a decoder failure, the shutter covers the
                // blank surface.
                if(triedAudioOnly)
                audioShutter.setVisibility(View.VISIBLE);

                // One-shot: once a snippet callback exists, the flag is cleared on the first
                // READY. The frame is delivered only if the player is exactly at
                // snippetSeekPosition, so a READY anywhere else uses up the chance with no bitmap.
                if (bitmapNotSet) {
                    if (onBitmapLoaded != null) {
                        bitmapNotSet = false;
                        if(simpleExoPlayerView!=null)
                            if(simpleExoPlayerView.getPlayer().getCurrentPosition()==snippetSeekPosition)
                            onBitmapLoaded.onBitmapLoaded(((TextureView)simpleExoPlayerView.getVideoSurfaceView()).getBitmap());
                    }
                }
                // Once real video is ready the placeholder thumbnail is hidden and the gallery is
                // told it is no longer needed.
                if(galleryManagerCallback!=null) {
                    galleryThumb.setVisibility(View.INVISIBLE);
                    galleryManagerCallback.imageThumbnailLoaded(false);
                }
                // Set by startCropOnLaunch: on the first READY with a callback present, playback
                // is paused and the gallery is told playback started, so cropping can begin on a
                // still frame.
                if (cropOnLaunch) {
                    cropOnLaunch = false;
                    if (galleryManagerCallback != null){
                        player.setPlayWhenReady(false);
                        galleryManagerCallback.playbackStarted();
                    }

                }

                    loadingSpinner.setVisibility(View.GONE);
                    simpleExoPlayerView.getController().showPlayButton();
                    if(!durationSet) {
                        durationSet=true;
                        // On the first READY only, when more than 5 s remain after the saved seek,
                        // the source is prepared again and the player seeks back. Example:
                        // duration 60000 ms and currentSeek 10000 ms leave 50000 ms, so it
                        // re-prepares and seeks to 10000 ms.
                        if ((player.getDuration() - state.currentSeek > 5000)) {
                            Uri[] uris = new Uri[]{Uri.parse(state.uri)};
                            boolean inError = setUriAndPreparePlayer(uris);
                            if (inError) {
                                return;
                            }
                            seekPlayer(state.currentSeek);
                        }

                    }
                    break;
                }
        updateButtonVisibilities();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                if(!triedAudioOnly){
                    triedAudioOnly=true;
                    audioOnly=true;
                    releasePlayer();
                    initializePlayer(state, false);
                    Toast.makeText(getActivity(), R.string.error_decoding_video, Toast.LENGTH_LONG).show();
                    return;

                }
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }
        }
        // Every error path below leaves the retry button visible (playerNeedsSource) and waits
        // for its tap. The player is not released here, so initializePlayer reuses it.
        if (errorString != null) {
            showToast(errorString);
        }
        playerNeedsSource = true;
        updateButtonVisibilities();
        // Fields are filled only while still empty, so a seek or duration saved earlier, for
        // example by setSeekPosition or pause, is kept for the dummy progress.
        if (state.currentSeek == 0)
            state.currentSeek = player.getCurrentPosition();
        if (state.totalSeek == 0)
            state.totalSeek = player.getDuration();
        if (state.durationString == null)
            state.durationString = playbackControlView.getDurationString();

        playbackControlView.setDummyProgress(state);
        playbackControlView.showDummyViews(state);
    }

    /**
     * Sends the watched-to-end event on every end, then re-prepares state.uri from position 0 with
     * playback paused.
     */
    public void onPlaybackEnded() {
        MixPanelEventSender.sendVideoWatchedToEndEvent(source);
        state.currentSeek = 0;

        state.isPlaying = false;


        initializePlayer(state, true);

    }

    @Override
    public Drawable getBackgroundView() {
        return simpleExoPlayerView.getBackground();
    }

    @Override
    public void hideOverlay() {
        if (playbackControlView.getProgressBar().getVisibility() == View.VISIBLE
                || playbackControlView.getProgressBarDummy().getVisibility() == View.VISIBLE) {
            playbackControlView.hide();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing.
    }

    // User controls

    private void updateButtonVisibilities() {
        retryButton.setVisibility(playerNeedsSource ? View.VISIBLE : View.GONE);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter A {@link DefaultBandwidthMeter} to be used to estimate bandwidth, or null
     *                       to leave the {@link DataSource} unmetered.
     * @return A new DataSource factory.
     */
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter,
                    buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param bandwidthMeter A {@link DefaultBandwidthMeter} to be used to estimate bandwidth, or null
     *                       to leave the {@link DataSource} unmetered.
     * @return A new HttpDataSource factory.
     */
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given name with app and library details into the request
        // User-Agent.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "ConvoExoPlayer"),
                bandwidthMeter);
    }

    /**
     * Current gesture, one of NONE, PINCH or SWIPE; reset to NONE on lift or cancel.
     */
    int mode = NONE;
    View rootView;

    /**
     * Shared playback snapshot (uri, seek, duration, play flag) created by onResume or
     * setSeekPosition; it survives every release so a new player can resume from it.
     */
    PlayerState state;


    /**
     * ACTION_DOWN arms a long press. A second finger switches to pinch and disarms it, and moves
     * under 10 px are ignored. The first move past the start threshold re-bases the origin, and
     * later moves drag the video and spinner while fading the background. On lift, vertical travel
     * past END_THRESHOLD closes the page; otherwise everything snaps back and playback resumes.
     * The listener always returns false, so the view still handles the events.
     */
    private View.OnTouchListener videoOnTouchListener = new View.OnTouchListener() {
        // downX and downY are raw screen coordinates of the drag origin; startX and startY are the
        // video's position when the drag began.
        private float downX, downY, startX, startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            View v = simpleExoPlayerView.getVideoSurfaceView();
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first ACTION_DOWN of an armed gesture records the origin and posts
                    // the long-press check.
                    if (!shouldTriggetLongPress) {
                        downY = event.getRawY();
                        downX = event.getRawX();
                        startY = v.getY();
                        startX = v.getX();
                        ConvoMain.handler.postDelayed(mLongPressed, mLongPressDelay);
                        shouldTriggetLongPress = true;
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger counts as pinch only before a swipe has started, while the
                    // threshold is still non-zero.
                    if (IN_SWIPE_START_THRESHOLD != 0)
                        mode = PINCH;
                    shouldTriggetLongPress = false;
                    ConvoMain.handler.removeCallbacks(mLongPressed);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // small moves are ignored so a long press can still be detected
                    if (mIsPinPost || (Math.abs(downX - event.getRawX()) < 10 && Math.abs(downY - event.getRawY()) < 10)) {
                        return false;
                    }
                    if (mode == NONE)
                        mode = SWIPE;
                    if (mode == SWIPE) {
                        if (player != null)
                            player.setPlayWhenReady(false);
                        playbackControlView.setVisibility(View.GONE);
                        galleryThumb.setVisibility(View.INVISIBLE);
                        overlay.setVisibility(View.GONE);
                        // A second finger during a not-yet-started swipe switches to pinch before
                        // any movement is applied.
                        if (IN_SWIPE_START_THRESHOLD != 0 && event.getPointerCount() > 1) {
                            mode = PINCH;
                            break;
                        }
                        float Ydiff, Xdiff;
                        Ydiff = event.getRawY() - downY;
                        Xdiff = event.getRawX() - downX;

                        float absDiff = Math.abs(Ydiff);
                        // The first move past the threshold only re-bases the origin and disarms
                        // the long press. Because of that, the drag starts from zero offset and
                        // does not jump by the threshold distance.
                        if (absDiff > IN_SWIPE_START_THRESHOLD) {
                            if (IN_SWIPE_START_THRESHOLD != 0) {
                                // swipe starts: restart measuring from the current position
                                shouldTriggetLongPress = false;
                                IN_SWIPE_START_THRESHOLD = 0;
                                ConvoMain.handler.removeCallbacks(mLongPressed);
                                downY = event.getRawY();
                                downX = event.getRawX();
                                startY=simpleExoPlayerView.getY();
                                startX=simpleExoPlayerView.getX();
                            } else {
                                v.setTranslationX(startX + Xdiff);
                                v.setTranslationY(startY + Ydiff);
                                loadingSpinner.setTranslationX(startX + Xdiff);
                                loadingSpinner.setTranslationY(startY + Ydiff);
                                // Alpha falls with vertical travel, with a floor of 190. On a 1920
                                // px tall screen, 480 px gives 255 - 63 = 192, and 960 px gives
                                // 255 - 127 = 128, which is raised to 190.
                                int num = 255 - (int) ((absDiff * 255) / screenHeight.y);
                                if (num < 190)
                                    num = 190;
                                simpleExoPlayerView.setBackgroundAlpha(num);
                                galleryManagerCallback.setBackgroundAlpha(num, false);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ConvoMain.handler.removeCallbacks(mLongPressed);
                    shouldTriggetLongPress = false;
                    // Only a started swipe that was not a pinch is resolved; the threshold is
                    // restored for the next gesture. Travel is measured from the re-based origin:
                    // past END_THRESHOLD the gallery is asked to close. Otherwise the background
                    // turns opaque, the video and spinner slide back in 200 ms to the thumbnail's
                    // position, the controls return and playback restarts.
                    if (mode != PINCH && IN_SWIPE_START_THRESHOLD == 0) {
                        IN_SWIPE_START_THRESHOLD = START_THRESHOLD;
                        if (Math.abs(event.getRawY() - downY) > END_THRESHOLD) {
                            galleryManagerCallback.swipeUpOrDownDetected();
                        } else {
                            simpleExoPlayerView.setBackgroundAlpha(255);
                            galleryManagerCallback.setBackgroundAlpha(255, false);
                            DecelerateInterpolator decelerator = new DecelerateInterpolator();
                            v.animate()
                                    .setDuration(200)
                                    .translationX(galleryThumb.getX())
                                    .translationY(galleryThumb.getY())
                                    .setInterpolator(decelerator);
                            loadingSpinner.animate()
                                    .setDuration(200)
                                    .translationX(galleryThumb.getX())
                                    .translationY(galleryThumb.getY())
                                    .setInterpolator(decelerator);
                            playbackControlView.setVisibility(View.VISIBLE);
                            overlay.setVisibility(View.VISIBLE);
                            if (player != null)
                                player.setPlayWhenReady(true);
                        }
                    }
                    // Re-applies the current play flag; the exception a null player throws here is
                    // swallowed.
                    try {
                        player.setPlayWhenReady(player.getPlayWhenReady());
                    } catch (Exception e) {

                    }
                    mode = NONE;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void setHidden(boolean videoViewFragment) {
        isVideoFragmentHidden = videoViewFragment;
    }

    /**
     * Positions a snippet: state is paused at positionMS, or created paused at it from contentUri.
     * READY compares the player's position with the same value before delivering a frame.
     */
    public void setSeekPosition(long positionMS) {
        snippetSeekPosition = positionMS;
        if(state!=null) {
            state.currentSeek = positionMS;
            state.isPlaying = false;
        }else{
            state = new PlayerState(this, contentUri.toString(), positionMS, false);
        }

    }

    /**
     * Has an effect only once onCreateView has run.
     */
    public void setVisible() {
        if (containerView != null) {
            blackOverlay.setVisibility(View.GONE);

        }
    }
    /**
     * One-shot flag for delivering a frame to the snippet callback on READY.
     */
    private boolean bitmapNotSet=true;
    public void setOnBitmapLoaded(ImageSnippetPlaybackFragment.OnBitmapLoaded onBitmapLoaded) {
        this.onBitmapLoaded = onBitmapLoaded;
    }

    public void callOnViewCreated(Callable onViewCreated) {
        this.onViewCreated = onViewCreated;
    }
    /**
     * Makes the re-prepare in READY run at most once per fragment.
     */
    private boolean durationSet=false;
    /**
     * Read on the next READY, which pauses and reports playback started once.
     */
    public void startCropOnLaunch() {
        cropOnLaunch=true;
    }


    @Override
    public void animateClose(int[] oldDimentions, int[] newDimentions) {

        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            galleryThumb.setVisibility(View.INVISIBLE);
        }
        View v = simpleExoPlayerView.getVideoSurfaceView();
        float startY = v.getY();
        if (oldDimentions == null && newDimentions == null) {

            if (startY > mthumbY - 1&& startY < mthumbY + 1) {
                v.animate().alpha(0)
                        .setDuration(300);
                return;
            }


            float finalYPosition = startY > mthumbY
                    ? screenHeight.y
                    : -v.getMeasuredHeight();


            DecelerateInterpolator decelerator = new DecelerateInterpolator();

            v.animate()
                    .setDuration(250)
                    .translationY(finalYPosition)
                    .setInterpolator(decelerator);
            return;
        }


        int screenWith = screenHeight.x;
        int screenHeightInt = screenHeight.y;
        float x, y, wi = 0, hi = 0;
        x = y = 0;
        if (newDimentions != null) {
            x = newDimentions[0];
            y = newDimentions[1];
            wi = newDimentions[2];
            hi = newDimentions[3];
        }

        // An x and y of -1 take the old position, 50 px higher.
        if (x == -1 && y == -1) {
            x = oldDimentions[0];
            y = oldDimentions[1]-50;
        }

        if (wi == -1 && hi == -1) {
            wi = oldDimentions[2];
            hi = oldDimentions[3];
        } else {
            float scaleBy = 1;

            // A height of 0 sends the video off the screen, up if it is in the top half and down
            // otherwise, at scale 1.
            if (hi == 0) {


                if (startY < (screenHeightInt / 2))
                    y = -screenHeightInt;
                else
                    y = screenHeightInt;

            }
            // Scale is the larger of the width and height ratios to the screen, for example
            // 270x480 on 1080x1920 gives 0.25. The thumbnail is shown only long enough to read its
            // image bounds. The translation then moves the bounds' top-left corner to the target,
            // after taking off the status bar height.
            if (wi != 0 && hi != 0) {


                scaleBy=wi/screenWith;
                float testScaleBy=hi/screenHeightInt;
                scaleBy=scaleBy>testScaleBy?scaleBy:testScaleBy;

                galleryThumb.setVisibility(View.VISIBLE);
                galleryThumb.getHierarchy().getActualImageBounds(tempRect);
                galleryThumb.setVisibility(View.INVISIBLE);


                x = x - tempRect.left;


                y = y - (tempRect.top+ DeviceUtils.getStatusBarHeight(getContext()));

            }
            v.setPivotX(tempRect.left);
            v.setPivotY(tempRect.top);

            DecelerateInterpolator decelerator = new DecelerateInterpolator();

            v.animate()
                    .setDuration(250)
                    .scaleX(scaleBy)
                    .scaleY(scaleBy)
                    .translationX(x)
                    .translationY(y)
                    .setInterpolator(decelerator)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finish();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
            ;
        }
    }

    /**
     * pause reads this page's visibility to decide whether playback should resume later.
     */
    public void setSnippetPlaybackFragment(ImageSnippetPlaybackFragment playbackFragment) {
        this.playbackFragment = playbackFragment;
    }

    ZoomableDraweeView galleryThumb;
    private Button retryButton;

    /**
     * Posted on ConvoMain.handler mLongPressDelay ms after ACTION_DOWN. It reports a long press
     * only if the gesture is still armed, then disarms it so it fires at most once.
     */
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            if (!isSwipeToCloseInProgress&&shouldTriggetLongPress) {
                galleryManagerCallback.longPressDetected();
                shouldTriggetLongPress = false;
            }

        }
    };

    @Override
    public void resume() {

    }
}
