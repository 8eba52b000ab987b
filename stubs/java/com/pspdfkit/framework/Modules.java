// Stand-in for the PDF SDK's internal service registry: the services the framework asks for. With no licence, every licensed feature answers no.
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.ui.fonts.Font;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class Modules {
    private Modules() { }

    /** Usage events; nothing is sent anywhere from this build. */
    public static final class Analytics {
        public Event event(String name) { return new Event(); }

        public static final class Event {
            public Event addString(String key, String value) { return this; }
            public Event addAnnotationData(Annotation annotation) { return this; }
            public void send() { }
        }
    }

    /** What the licence allows: nothing, since no licence can be verified. */
    public static final class LicenseFeatures {
        public boolean canCreateDocuments() { return false; }
        public boolean canEditAnnotations() { return false; }
    }

    public static final class Features {
        public boolean isFormsEnabled() { return false; }
        public boolean isAnnotationEditingEnabled() { return false; }
        public boolean canEditAnnotations(PdfConfiguration configuration) { return false; }
        public boolean isAnnotationTypeSupported(PdfConfiguration configuration, AnnotationType type) { return false; }
        public boolean isNoteSupported(PdfConfiguration configuration) { return false; }
        public boolean isStatusEnabled(PdfConfiguration configuration) { return false; }
    }

    public static final class EditingPermissions {
        public boolean isEditable(PdfConfiguration configuration, AnnotationType type) { return false; }
    }

    /** Bitmaps are made fresh and recycled; no pooling without a renderer. */
    public static final class BitmapPool {
        public Bitmap acquire() { return getBitmap(256, 256); }
        public Bitmap acquire(int width, int height) { return getBitmap(width, height); }
        public Bitmap getBitmap(int width, int height) { return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888); }
        public void preallocate(int width, int height) { }
        public void release(Bitmap bitmap) { }
        public void recycle(Bitmap bitmap) { if (bitmap != null) bitmap.recycle(); }
        public void recycleBitmap(Bitmap bitmap) { recycle(bitmap); }
    }

    public static final class Schedulers {
        public Scheduler getScheduler(int priority) { return io.reactivex.schedulers.Schedulers.computation(); }
    }

    public static final class Threading {
        private final Handler handler = new Handler(Looper.getMainLooper());
        public Executor getMainThreadExecutor() { return handler::post; }
        public Scheduler getPriorityScheduler(int priority) { return io.reactivex.schedulers.Schedulers.computation(); }
    }

    public static final class FontManager {
        private final List<Font> fonts = new ArrayList<>();
        public List<Font> getAvailableFonts() { return fonts; }
        public Font getFontByName(String name) {
            for (Font f : fonts) if (f.getName().equals(name)) return f;
            return null;
        }
    }

    public static final class AnnotationPreparer {
        /** Annotations are prepared by the renderer, which this build lacks. */
        public Completable prepareAnnotations(PdfDocument document, int pageIndex) { return Completable.complete(); }
    }

    public static final class RenderingPolicy { }

    private static final Analytics ANALYTICS = new Analytics();
    private static final LicenseFeatures LICENSE_FEATURES = new LicenseFeatures();
    private static final Features FEATURES = new Features();
    private static final EditingPermissions EDITING_PERMISSIONS = new EditingPermissions();
    private static final BitmapPool BITMAP_POOL = new BitmapPool();
    private static final Schedulers SCHEDULERS = new Schedulers();
    private static Threading threading;
    private static final FontManager FONT_MANAGER = new FontManager();
    private static final AnnotationPreparer INSTANCE = new AnnotationPreparer();
    private static final RenderingPolicy RENDERING_POLICY = new RenderingPolicy();
    private static PageCache pageCache;

    public static Analytics getAnalytics() { return ANALYTICS; }
    public static LicenseFeatures getLicenseFeatures() { return LICENSE_FEATURES; }
    public static Features getFeatures() { return FEATURES; }
    public static EditingPermissions getEditingPermissions() { return EDITING_PERMISSIONS; }
    public static BitmapPool getBitmapPool() { return BITMAP_POOL; }
    public static Schedulers getSchedulers() { return SCHEDULERS; }
    public static FontManager getFontManager() { return FONT_MANAGER; }
    public static AnnotationPreparer getInstance() { return INSTANCE; }
    public static RenderingPolicy getRenderingPolicy() { return RENDERING_POLICY; }

    public static synchronized Threading getThreading() {
        if (threading == null) threading = new Threading();
        return threading;
    }

    public static synchronized PageCache getPageCache() {
        if (pageCache == null) pageCache = new PageCache(new NativePageCache());
        return pageCache;
    }

    public static void ensureLoaded() { }
    public static void flushPendingWork() { }
    public static Context getContext() { return null; }
    public static Activity getCurrentActivity() { return null; }
}
