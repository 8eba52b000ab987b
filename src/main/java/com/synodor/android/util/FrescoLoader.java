/*
 * Configures the Fresco image pipeline and puts images, icons and thumbnails into SimpleDraweeView
 * instances. initialize must run first. It builds the static hierarchy builder and rounding params
 * that later calls read, sizes both disk caches from free space, and caps the bitmap memory cache
 * at a quarter of the heap. The drawable-and-rounding overloads of load all end in the
 * six-argument form. That form rebuilds the view's hierarchy through the shared builder, then
 * attaches a controller only when the image is already on disk or the session check allows a
 * fetch. loadFileIcon and the attachment methods choose between a built-in drawable and a URL
 * before calling load, while loadImageBitmap hands a decoded bitmap to a callback instead of a
 * view.
 */
package com.synodor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.file.File;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils.ScaleType;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequest.CacheChoice;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.helper.StringUtil;

public class FrescoLoader {
    /**
     * One builder shared by load and setGifHierarchy. Each call overwrites scale type, placeholder
     * and rounding on it, so any setting a call does not make carries over from the previous call.
     * It is null until initialize runs.
     */
    static GenericDraweeHierarchyBuilder builder = null;
    /**
     * Corner radius in pixels, read from a dimension resource in initialize and used for
     * ROUNDING_PARAM_ROUNDED. It is 0 until initialize runs.
     */
    static float DEFAULT_CORNERS_RADIUS;
    /**
     * Shared circle and non-circle rounding objects, created in initialize and reused by every
     * view. load re-asserts their circle flag before each use.
     */
    static RoundingParams roundingParamsCircle = null;
    static RoundingParams roundingParamsNonCircle = null;
    public static final int ROUNDING_PARAM_CIRCULAR = 1;
    public static final int ROUNDING_PARAM_NOROUNDING = 0;
    public static final int ROUNDING_PARAM_ROUNDED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RoundingParam {
    }

    /**
     * Heap limit in bytes, read once at class load. The memory cache gets a quarter of it, so a
     * 512 MB heap gives a 128 MB bitmap cache.
     */
    private static final int MAX_HEAP_SIZE = ((int) Runtime.getRuntime().maxMemory());
    public static final int MAX_MEMORY_CACHE_SIZE = (MAX_HEAP_SIZE / 4);
    /**
     * 1073741824 bytes is 1024 × 1024 × 1024. This disk cache size is used when more than 2000 MB
     * of disk is free.
     */
    public static final long MAX_DISK_CACHE_SIZE = 1073741824;

    /**
     * Only writes the encoded image to disk. Nothing is decoded and the returned data source is
     * not observed, so the caller gets no result or error.
     */
    public static void preFetch(Context context, ImageRequest link) {
        Fresco.getImagePipeline().prefetchToDiskCache(link, context);
    }

    /**
     * Video and audio always get a built-in icon. So do blank thumbnailName and a false previewAvailable. Only the
     * remaining case loads a thumbnail URL.
     */
    public static void loadFileIcon(String fileTypeOrUrl, Context context, String thumbnailName, String resourceId, SimpleDraweeView simpleDraweeView, String fileFormat, String appInstanceId, ScaleType scaleType, boolean previewAvailable) {
        // A blank id falls back to ResourceUtils.TYPE_NOTE before isLink and Integer.valueOf see
        // it.
        if (TextUtils.isEmpty(appInstanceId)) {
            appInstanceId = ResourceUtils.TYPE_NOTE;
        }
        Drawable drawable = null;
        // The checks run in order, so a video never reaches the audio or thumbnail checks. Every
        // icon branch nulls the URL, so load shows only the placeholder drawable.
        if (FileUtils.isVideo(fileTypeOrUrl, fileFormat)) {
            fileTypeOrUrl = null;
            drawable = DrawableUtils.getMovieIconDrawable(context);
        } else if (FileUtils.isAudio(fileTypeOrUrl)) {
            fileTypeOrUrl = null;
            drawable = DrawableUtils.getAudioIconDrawable(context);
        } else if (thumbnailName == null || StringUtil.isBlank(thumbnailName) || !previewAvailable) {
            fileTypeOrUrl = null;
            drawable = DrawableUtils.getDefaultFileIconDrawable(context);
        } else {
            // In this branch appInstanceId goes through Integer.valueOf, so it must hold a decimal integer.
            fileTypeOrUrl = FileUtils.getImageThumbnailPath(resourceId, thumbnailName, ResourceUtils.isLink(appInstanceId), Integer.valueOf(appInstanceId));
        }
        // With no scale type given, icons get CENTER_INSIDE and thumbnails FIT_CENTER. For
        // example, a video with a null scaleType ends up CENTER_INSIDE with the movie icon.
        if (scaleType == null) {
            scaleType = fileTypeOrUrl == null ? ScaleType.CENTER_INSIDE : ScaleType.FIT_CENTER;
        } else if (drawable != null && scaleType == ScaleType.FIT_XY) {
            ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            layoutParams.height = drawable.getIntrinsicHeight();
            layoutParams.width = drawable.getIntrinsicWidth();
            simpleDraweeView.requestLayout();
        }
        // Passes no rounding. The drawable becomes the placeholder, and a null URL clears any
        // current image.
        load(simpleDraweeView, fileTypeOrUrl, drawable, ROUNDING_PARAM_NOROUNDING, scaleType);
    }

    /**
     * Same as the overload above, except inLinkedMessage picks the white and chat icon variants here. sent picks
     * default or gray when there is no thumbnail. A thumbnail is loaded whenever thumbnailName is not
     * blank.
     */
    public static void loadFileIcon(String fileTypeOrUrl, Context context, String thumbnailName, String resourceId, SimpleDraweeView simpleDraweeView, String fileFormat, String appInstanceId, ScaleType scaleType, boolean inLinkedMessage, boolean sent) {
        if (TextUtils.isEmpty(appInstanceId)) {
            appInstanceId = ResourceUtils.TYPE_NOTE;
        }
        Drawable drawable = null;
        // Only the audio and no-thumbnail branches vary with inLinkedMessage; the video icon is
        // the same either way.
        if (FileUtils.isVideo(fileTypeOrUrl, fileFormat)) {
            fileTypeOrUrl = null;
            drawable = DrawableUtils.getMovieIconDrawable(context);
        } else if (FileUtils.isAudio(fileTypeOrUrl)) {
            fileTypeOrUrl = null;
            drawable = inLinkedMessage ? DrawableUtils.getAudioIconWhiteDrawable(context) : DrawableUtils.getAudioIconDrawable(context);
        } else if (StringUtil.isBlank(thumbnailName)) {
            // Sent and inLinkedMessage gives the chat default icon, and sent alone gives the plain
            // default icon. Unsent always gives the gray chat icon, whatever inLinkedMessage is.
            if (sent) {
                drawable = inLinkedMessage ? DrawableUtils.getDefaultFileIconDrawableChat(context) : DrawableUtils.getDefaultFileIconDrawable(context);
            } else {
                drawable = DrawableUtils.getGrayFileIconDrawableChat(context);
            }
            fileTypeOrUrl = null;
        } else {
            // As in the other overload, appInstanceId must parse as a decimal integer here, or
            // Integer.valueOf throws NumberFormatException.
            fileTypeOrUrl = FileUtils.getImageThumbnailPath(resourceId, thumbnailName, ResourceUtils.isLink(appInstanceId), Integer.valueOf(appInstanceId));
        }
        // Same scale choice and FIT_XY resizing as the first overload.
        if (scaleType == null) {
            scaleType = fileTypeOrUrl == null ? ScaleType.CENTER_INSIDE : ScaleType.FIT_CENTER;
        } else if (drawable != null && scaleType == ScaleType.FIT_XY) {
            ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            layoutParams.height = drawable.getIntrinsicHeight();
            layoutParams.width = drawable.getIntrinsicWidth();
            simpleDraweeView.requestLayout();
        }
        load(simpleDraweeView, fileTypeOrUrl, drawable, ROUNDING_PARAM_NOROUNDING, scaleType);
    }

    /**
     * Computes the target size from the image's height and width against the
     * new_post_thumbnail_size dimension and writes it into the view's params. Because of the cast,
     * the view must sit in a RelativeLayout or a ClassCastException is thrown.
     */
    public static void setScaledAttachmentThumbnailDimensions(Context context, int height, int width, SimpleDraweeView simpleDraweeView) {
        ThumbnailUtils.Dimension sizeWithAspectRatio = ThumbnailUtils.getSizeWithAspectRatio(height, width, context.getResources().getDimensionPixelOffset(R.dimen.new_post_thumbnail_size), width, true);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        layoutParams.height = sizeWithAspectRatio.getHeight();
        layoutParams.width = sizeWithAspectRatio.getWidth();
        simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setLayoutParams also requests a new layout, so the new size takes effect.
        simpleDraweeView.setLayoutParams(layoutParams);
    }

    public static void setScaledAttachmentThumbnailAnnotation(Context context, Conversation conversation, SimpleDraweeView simpleDraweeView) {
        Conversation.DisplayProperties displayProperties = conversation.getDisplayProperties();
        // Nothing changes on the view unless the conversation's collaboration info is valid and it
        // has a comment image URL.
        if (conversation.isCollaborationInfoValid(conversation) && !TextUtils.isEmpty(displayProperties.getCommentImageUrl())) {
            setScaledAttachmentThumbnailDimensions(context, displayProperties.getImageHeight(), displayProperties.getImageWidth(), simpleDraweeView);
            // Uses the four-argument load, so the image gets CENTER_CROP, no rounding and no
            // placeholder.
            load(simpleDraweeView, displayProperties.getCommentImageUrl(), null, ROUNDING_PARAM_NOROUNDING);
        }
    }

    public static void setScaledAttachmentThumbnail(Context context, File file, SimpleDraweeView simpleDraweeView) {
        String thumbnailURL;
        // Markup files and files without a positive height keep the view's current size.
        if (!file.isMarkupFile() && file.getHeight() > 0) {
            setScaledAttachmentThumbnailDimensions(context, file.getHeight(), file.getWidth(), simpleDraweeView);
        }
        BitmapDrawable bitmapDrawable = null;
        Bitmap thumbnailImage = file.getThumbnailImage();
        // An in-memory bitmap wins: it becomes the placeholder and the URL stays null, so nothing
        // is fetched. Otherwise the file's thumbnail URL is used, then the display-properties URL.
        // If both are null, the view is cleared.
        if (thumbnailImage != null) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), file.getThumbnailImage());
            thumbnailURL = null;
        } else {
            thumbnailURL = file.getThumbnailURL();
            if (thumbnailURL == null) {
                thumbnailURL = file.displayProperties.getFileThumbnailUrl();
            }
        }
        load(simpleDraweeView, thumbnailURL, bitmapDrawable, ROUNDING_PARAM_NOROUNDING);
    }

    public static void loadImageBitmap(Context context, String url, final Callback<Bitmap> callback) {
        // CallerThreadExecutor runs the subscriber inline on whichever thread delivers the result,
        // so callback may be called off the main thread. Uri.parse needs a non-null url.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), context.getApplicationContext()).subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The result can be null, in which case callback is not called.
                CloseableReference closeableReference = dataSource.getResult();
                if (closeableReference != null) {
                    try {
                        CloseableImage closeableImage = (CloseableImage) closeableReference.get();
                        if (closeableImage != null) {
                            if (closeableImage instanceof CloseableBitmap) {
                                // This bitmap belongs to the reference closed in finally, so
                                // callback should copy it if it needs it after returning.
                                Bitmap underlyingBitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                                if (underlyingBitmap != null) {
                                    callback.call(underlyingBitmap, 0);
                                }
                            } else if (closeableImage instanceof CloseableAnimatedImage) {
                                // Animated images have no single bitmap, so frame 0 is drawn into
                                // a new ARGB_8888 bitmap of the image's size; a 200×100 GIF gives
                                // a 200×100 bitmap. That bitmap is not tied to the closed
                                // reference.
                                AnimatedImage image = ((CloseableAnimatedImage) closeableImage).getImage();
                                // Render the first frame of the animation into a new bitmap
                                Bitmap firstFrame = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                                image.getFrame(0).renderFrame(firstFrame.getWidth(), firstFrame.getHeight(), firstFrame);
                                if (firstFrame != null) {
                                    callback.call(firstFrame, 0);
                                }
                            }
                        }
                    } finally {
                        // Closing in finally releases the pipeline's hold on the image even if
                        // callback throws.
                        closeableReference.close();
                    }
                }
            }

            // Failures are ignored, so callback is never called when the fetch or decode fails.
            protected void onFailureImpl(DataSource dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Must run before any other method here, because the builder, radius and rounding params stay
     * null or 0 until it does.
     */
    public static void initialize(final Context context) {
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        DEFAULT_CORNERS_RADIUS = context.getResources().getDimension(R.dimen.image_rounding_radius);
        roundingParamsCircle = new RoundingParams();
        roundingParamsCircle.setRoundAsCircle(true);
        roundingParamsNonCircle = new RoundingParams();
        roundingParamsNonCircle.setRoundAsCircle(false);
        // Converts free disk space from bytes to MB (1048576 bytes each) for the 2000 MB threshold
        // test.
        float freeDiskMemory = ((float) OSUtils.getFreeDiskMemory(context)) / 1048576.0f;
        // Disk cache size: 1 GB with plenty of free space, otherwise 75% of free space capped at 512 MB
        freeDiskMemory = freeDiskMemory > 2000.0f ? MAX_DISK_CACHE_SIZE : Math.min(freeDiskMemory * 0.75f * 1048576.0f, 5.368709E8f);
        // freeDiskMemory now holds bytes. With 400 MB free it is 400 × 0.75 × 1048576 = 314572800.
        // With 1000 MB free it would be 786432000, which is cut to the 536870912-byte cap.
        long mainCacheSize = (long) freeDiskMemory;
        // Both caches live under the app cache directory and are told apart only by their base
        // directory names.
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryName("main_cache").setBaseDirectoryPathSupplier(new Supplier<java.io.File>() {
            public java.io.File get() {
                return context.getApplicationContext().getCacheDir();
            }
        }).setMaxCacheSize(mainCacheSize).setMaxCacheSizeOnLowDiskSpace(mainCacheSize / 5).setMaxCacheSizeOnVeryLowDiskSpace(mainCacheSize / 10).build();
        // The small-image cache is a quarter of the main size, so 314572800 gives 78643200. Its
        // low and very-low limits are a quarter and an eighth of that.
        long smallCacheSize = (long) (freeDiskMemory * 0.25);
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryName("mini_cache").setBaseDirectoryPathSupplier(new Supplier<java.io.File>() {
            public java.io.File get() {
                return context.getApplicationContext().getCacheDir();
            }
        }).setMaxCacheSize(smallCacheSize).setMaxCacheSizeOnLowDiskSpace(smallCacheSize / 4).setMaxCacheSizeOnVeryLowDiskSpace(smallCacheSize / 8).build();
        Set requestListeners = new HashSet();
        // Logs each pipeline request.
        requestListeners.add(new RequestLoggingListener());
        // The arguments are max bytes, max entries, eviction queue bytes, eviction queue entries
        // and max entry size. A quarter of the heap bounds both the cache and the eviction queue;
        // entry counts and single-entry size are unbounded.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE, MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // The supplier returns the same params object every time, so the limits never change after
        // startup.
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setMainDiskCacheConfig(mainDiskCacheConfig).setSmallImageDiskCacheConfig(smallDiskCacheConfig).setRequestListeners(requestListeners).setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            public MemoryCacheParams get() {
                return memoryCacheParams;
            }
        }).build());
    }

    /**
     * Unlike the six-argument load, this keeps the view's current hierarchy and lets a listener
     * observe the load. A null URL clears the image.
     */
    public static void load(SimpleDraweeView simpleDraweeView, String url, ControllerListener<ImageInfo> controllerListener) {
        if (url != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setCacheChoice(getCacheChoice(url)).build();
            // Fetches when the image is cached, when there is no factory instance, or when the
            // instance has a session manager. Otherwise the view keeps its old controller.
            if (cacheExsist(imageRequest) || ConvoInstanceFactory.getInstance() == null || ConvoInstanceFactory.getInstance().getAppSessionManager() != null) {
                PipelineDraweeControllerBuilder newDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                // Passing the old controller lets Fresco reuse it instead of building a new one on
                // every bind.
                newDraweeControllerBuilder.setImageRequest(imageRequest).setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true);
                if (controllerListener != null) {
                    newDraweeControllerBuilder.setControllerListener(controllerListener);
                }
                simpleDraweeView.setController(newDraweeControllerBuilder.build());
            }
            return;
        }
        simpleDraweeView.setImageURI((String) null);
    }

    /**
     * Supplies an empty listener, so no load events are observed.
     */
    public static void load(SimpleDraweeView simpleDraweeView, String url) {
        load(simpleDraweeView, url, new BaseControllerListener());
    }

    public static void load(SimpleDraweeView simpleDraweeView, String url, ScaleType scaleType) {
        load(simpleDraweeView, url, null, ROUNDING_PARAM_NOROUNDING, scaleType);
    }

    /**
     * A bitmap given with no rounding argument is shown as a circle.
     */
    public static void load(SimpleDraweeView simpleDraweeView, BitmapDrawable bitmapDrawable, ScaleType scaleType) {
        load(simpleDraweeView, null, bitmapDrawable, ROUNDING_PARAM_CIRCULAR, scaleType);
    }

    public static void load(SimpleDraweeView simpleDraweeView, BitmapDrawable bitmapDrawable, int rounding, ScaleType scaleType) {
        load(simpleDraweeView, null, bitmapDrawable, rounding, scaleType);
    }

    public static void load(SimpleDraweeView simpleDraweeView, VectorDrawable vectorDrawable, int rounding, ScaleType scaleType) {
        load(simpleDraweeView, null, vectorDrawable, rounding, scaleType);
    }

    /**
     * Defaults to a circle, like the other bitmap overloads without a rounding argument.
     */
    public static void load(SimpleDraweeView simpleDraweeView, BitmapDrawable bitmapDrawable) {
        load(simpleDraweeView, bitmapDrawable, ROUNDING_PARAM_CIRCULAR);
    }

    public static void load(SimpleDraweeView simpleDraweeView, Drawable drawable, int rounding) {
        load(simpleDraweeView, null, drawable, rounding);
    }

    /**
     * Also defaults to circular rounding.
     */
    public static void load(SimpleDraweeView simpleDraweeView, String url, BitmapDrawable bitmapDrawable) {
        load(simpleDraweeView, url, bitmapDrawable, ROUNDING_PARAM_CIRCULAR);
    }

    /**
     * The default scale type is CENTER_CROP.
     */
    public static void load(SimpleDraweeView simpleDraweeView, String url, Drawable drawable, int rounding) {
        load(simpleDraweeView, url, drawable, rounding, ScaleType.CENTER_CROP);
    }

    public static void load(SimpleDraweeView simpleDraweeView, String url, Drawable drawable, int rounding, ScaleType scaleType) {
        load(simpleDraweeView, url, drawable, rounding, scaleType, CacheChoice.SMALL);
    }

    /**
     * rounding is 0 for no rounding, 1 for circle and 2 for rounded corners. Any other value falls back
     * to no rounding, the same as 0.
     */
    public static void load(SimpleDraweeView simpleDraweeView, String url, Drawable drawable, int rounding, ScaleType scaleType, CacheChoice cacheChoice) {
        // setRoundAsCircle returns the same object, so these two lines re-assert the circle flag
        // on the shared objects in place. Any flip of that flag elsewhere is undone before each
        // use.
        roundingParamsNonCircle = roundingParamsNonCircle.getRoundAsCircle() ? roundingParamsNonCircle.setRoundAsCircle(false) : roundingParamsNonCircle;
        roundingParamsCircle = roundingParamsCircle.getRoundAsCircle() ? roundingParamsCircle : roundingParamsCircle.setRoundAsCircle(true);
        // This starting value also covers an unknown rounding value, since the switch has no
        // default.
        RoundingParams roundingParams = roundingParamsNonCircle;
        switch (rounding) {
            case ROUNDING_PARAM_NOROUNDING:
                roundingParams = roundingParamsNonCircle;
                break;
            case ROUNDING_PARAM_CIRCULAR:
                roundingParams = roundingParamsCircle;
                break;
            case ROUNDING_PARAM_ROUNDED:
                // Rounded corners get a new params object on each call, with the radius read in
                // initialize.
                roundingParams = RoundingParams.fromCornersRadius(DEFAULT_CORNERS_RADIUS);
                break;
        }
        // A fade duration of 0 shows the image at once. The drawable becomes the placeholder with
        // the same scale type as the image, and a null drawable means no placeholder.
        simpleDraweeView.setHierarchy(builder.setActualImageScaleType(scaleType).setPlaceholderImage(drawable, scaleType).setRoundingParams(roundingParams).setFadeDuration(0).build());
        // For a null URL the hierarchy above is still applied and then the image is cleared, so
        // only the placeholder remains.
        if (url != null) {
            // The cache bucket comes from getCacheChoice(url).
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setCacheChoice(getCacheChoice(url)).build();
            // Images that are not cached yet are only requested with a valid session
            if (cacheExsist(imageRequest) || ConvoInstanceFactory.getInstance() == null || ConvoInstanceFactory.getInstance().getAppSessionManager() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().isHasValidSession()) {
                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).build());
                return;
            } else {
                return;
            }
        }
        simpleDraweeView.setImageURI((String) null);
    }

    public static void load(SimpleDraweeView simpleDraweeView, ImageRequest imageRequest, ImageRequest lowResImageRequest) {
        // Uses the same session gate as the six-argument load. The low-res request shows while the
        // full request loads, and tap-to-retry is off, so a failed load needs another call.
        if (cacheExsist(imageRequest) || ConvoInstanceFactory.getInstance() == null || ConvoInstanceFactory.getInstance().getAppSessionManager() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().isHasValidSession()) {
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setLowResImageRequest(lowResImageRequest).setImageRequest(imageRequest).setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).setTapToRetryEnabled(false).build());
        }
    }

    /**
     * view is made VISIBLE while loading and GONE once a final image is set. On failure it
     * stays visible.
     */
    public static void load(SimpleDraweeView simpleDraweeView, ImageRequest imageRequest, ImageRequest lowResImageRequest, final View view) {
        // If the gate fails nothing happens, and view keeps its current visibility.
        if (cacheExsist(imageRequest) || ConvoInstanceFactory.getInstance() == null || ConvoInstanceFactory.getInstance().getAppSessionManager() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().isHasValidSession()) {
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo != null && view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            };
            if (view != null) {
                // Shown before the controller is set, so it stays visible for the whole load.
                view.setVisibility(View.VISIBLE);
            }
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setControllerListener(baseControllerListener);
            // Here the low-res request is optional and only set when present.
            if (lowResImageRequest != null) {
                controllerBuilder.setLowResImageRequest(lowResImageRequest);
            }
            simpleDraweeView.setController(controllerBuilder.setImageRequest(imageRequest).setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).setTapToRetryEnabled(false).build());
        }
    }

    public static void setGifHierarchy(SimpleDraweeView simpleDraweeView) {
        // Uses the shared builder with FIT_CENTER and no placeholder or rounding. Fade duration is
        // not set, so the builder keeps the value left by the last load call.
        roundingParamsNonCircle = roundingParamsNonCircle.getRoundAsCircle() ? roundingParamsNonCircle.setRoundAsCircle(false) : roundingParamsNonCircle;
        simpleDraweeView.setHierarchy(builder.setActualImageScaleType(ScaleType.FIT_CENTER).setPlaceholderImage(null, ScaleType.FIT_CENTER).setRoundingParams(roundingParamsNonCircle).build());
    }

    public static void setHierarchy(SimpleDraweeView simpleDraweeView, BitmapDrawable bitmapDrawable, int rounding, ScaleType scaleType, Context context) {
        // The placeholder uses the same scale type as the image.
        setHierarchy(context, simpleDraweeView, bitmapDrawable, rounding, scaleType, scaleType);
    }

    /**
     * Uses a fresh builder, so the shared builder is not affected. An unknown rounding means no rounding.
     */
    public static void setHierarchy(Context context, SimpleDraweeView simpleDraweeView, BitmapDrawable bitmapDrawable, int rounding, ScaleType scaleType, ScaleType placeholderScaleType) {
        RoundingParams roundingParams;
        GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        switch (rounding) {
            case ROUNDING_PARAM_NOROUNDING:
                roundingParams = roundingParamsNonCircle;
                break;
            case ROUNDING_PARAM_CIRCULAR:
                roundingParams = roundingParamsCircle;
                break;
            case ROUNDING_PARAM_ROUNDED:
                // Relies on initialize for the radius and shared params. Before it runs, the
                // radius is 0 and the shared params are null.
                roundingParams = RoundingParams.fromCornersRadius(DEFAULT_CORNERS_RADIUS);
                break;
            default:
                roundingParams = roundingParamsNonCircle;
                break;
        }
        // Unlike load, this sets no controller, so the current image request stays.
        simpleDraweeView.setHierarchy(genericDraweeHierarchyBuilder.setActualImageScaleType(scaleType).setPlaceholderImage(bitmapDrawable, placeholderScaleType).setRoundingParams(roundingParams).setFadeDuration(0).build());
    }

    public static void setImages(SimpleDraweeView simpleDraweeView, String url, Drawable drawable) {
        // A null drawable leaves the existing placeholder, and the hierarchy is otherwise
        // untouched.
        if (drawable != null) {
            simpleDraweeView.getHierarchy().setPlaceholderImage(drawable);
        }
        // There is no cache or session gate here: a non-null URL always gets a new controller, and
        // null clears the image.
        if (url != null) {
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setCacheChoice(getCacheChoice(url)).build()).setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).build());
            return;
        }
        simpleDraweeView.setImageURI((String) null);
    }

    private static CacheChoice getCacheChoice(String url) {
        // Only thumbnails from user-images or chat_icons use the small bucket. A path like
        // user-images/42/thumbnail.jpg gives SMALL, while chat_icons/a.png gives DEFAULT.
        return (url.contains("user-images") || url.contains("chat_icons")) && url.contains("thumbnail") ? CacheChoice.SMALL : CacheChoice.DEFAULT;
    }

    public static void flush(SimpleDraweeView simpleDraweeView, Drawable drawable, Context context) {
        // Clears the drawable and URI first so no old image stays drawn.
        simpleDraweeView.setImageDrawable(null);
        simpleDraweeView.setImageURI((String) null);
        // Four nulls pick the ImageRequest, ImageRequest, View overload, the only four-argument
        // load that takes objects in every slot.
        load(simpleDraweeView, null, null, null);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.transparent);
        }
        // Then installs the drawable, or the transparent resource when none is given, as the
        // placeholder with a null URL.
        load(simpleDraweeView, null, drawable, ROUNDING_PARAM_NOROUNDING);
    }

    /**
     * Checks only the main disk cache, under the key built for this request with
     * ConvoMain.context.
     */
    public static boolean cacheExsist(ImageRequest imageRequest) {
        try {
            // When no entry exists, getResource returns null and size() throws. The catch turns
            // that, and any pipeline error such as a call before initialize, into false.
            return ImagePipelineFactory.getInstance().getMainFileCache().getResource(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, ConvoMain.context)).size() > 0;
        } catch (Exception e) {
            Log.i("fresco", e.toString());
            return false;
        }
    }
}
