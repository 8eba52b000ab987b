package com.pspdfkit.framework;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageMediaItems;
import com.pspdfkit.framework.views.page.PageView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller for {@link PageView} multimedia player instances.
 * <p>
 * On Android 6+ with multiple media instances enabled, the number of active players is limited by the
 * lowest maximum instance count of the device's codecs; otherwise only one player is active at a time.
 * When the limit is exceeded, the oldest active player is evicted.
 */
public final class MediaPlaybackLimiter implements PageMediaItems.PageItemListener {

    /**
     * Upper bound on players active at once. It is the lowest limit over every codec and type, or
     * 1 when multiple instances are off or the API level is below 23.
     */
    private final int maxInstances;
    /**
     * The head is the oldest activation and the tail the newest. A player appears at most once,
     * and this order decides which player is evicted first.
     */
    private final Deque<AnnotationPlayer> activeAnnotations;
    private final Set<PageView> attachedPages = new HashSet<>();
    /**
     * Pending playback states. Each state handed to a page is removed from this same list, so
     * every state reaches a page only once.
     */
    @Nullable private List<MediaContentState> items = null;

    public MediaPlaybackLimiter(@NonNull PdfConfiguration configuration) {
        // MediaCodecInfo.CodecCapabilities#getMaxSupportedInstances only exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && configuration.isPlayingMultipleMediaInstancesEnabled()) {
            int maxSupported = Integer.MAX_VALUE;
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
                for (String supportedType : codecInfo.getSupportedTypes()) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(supportedType);
                    // For example, codecs allowing 32, 16 and 4 instances give a limit of 4. If no
                    // codec reports a type, the limit stays Integer.MAX_VALUE.
                    maxSupported = Math.min(maxSupported, capabilities.getMaxSupportedInstances());
                }
            }
            maxInstances = maxSupported;
        } else {
            maxInstances = 1;
        }

        activeAnnotations = new ArrayDeque<>(maxInstances);
    }

    /**
     * Get playback states of all currently active players attached to a page.
     */
    @NonNull
    public List<MediaContentState> getItems() {
        List<MediaContentState> itemStates = new ArrayList<>();
        for (AnnotationPlayer activeItem : activeAnnotations) {
            // Players whose page is not attached are left out of the returned states.
            PageView page = findAttachedPage(activeItem.getAnnotation().getPageIndex());
            if (page != null) {
                itemStates.add(new MediaContentState(activeItem.getAnnotation().getPageIndex(),
                        activeItem.getAnnotation().getObjectNumber(),
                        activeItem.isPlaying(), page.getPlayerState(activeItem)));
            }
        }
        return itemStates;
    }

    /**
     * Initialize and restore media players on pages from provided previous playback states.
     */
    public void setItems(@Nullable List<MediaContentState> items) {
        this.items = items;
        distributeItems(items, attachedPages);
    }

    /**
     * Take control over requesting and releasing players to multimedia content of the given
     * {@link PageView}.
     */
    public void attachPage(@NonNull PageView page) {
        page.setPageItemListener(this);
        attachedPages.add(page);

        Set<PageView> distributionPool = new HashSet<>();
        distributionPool.add(page);
        // Only the new page receives states, so pages that are already attached are not given
        // their states again.
        distributeItems(items, distributionPool);
    }

    private static void distributeItems(@Nullable List<MediaContentState> items,
                                        @NonNull Set<PageView> distributionPool) {
        // A null list is treated as empty, so every page in the pool is given an empty list.
        if (items == null) {
            items = new ArrayList<>();
        }

        for (PageView page : distributionPool) {
            // Distribute player states to the pages they are on.
            List<MediaContentState> pageItems = new ArrayList<>();
            for (MediaContentState s : items) {
                if (s.getPageIndex() == page.getPageIndex()) {
                    pageItems.add(s);
                }
            }
            // This mutates the caller's list, which is also the stored items list.
            items.removeAll(pageItems);

            page.setItems(pageItems);
        }
    }

    /**
     * Reset control over requesting and releasing players of the given page. Keep in mind, that
     * players that are currently playing won't be immediately stopped.
     */
    public void detachPage(@NonNull PageView page) {
        // Players on this page keep their place in the deque until they are released.
        page.setPageItemListener(null);
        attachedPages.remove(page);
    }

    @Override
    public void activate(@NonNull final AnnotationPlayer annotationPlayer) {
        // Activating a player twice is ignored, so it never takes two slots.
        if (activeAnnotations.contains(annotationPlayer)) {
            return;
        }

        activeAnnotations.addLast(annotationPlayer);
        // Once the limit is exceeded, the oldest player is removed. It is evicted only if its page
        // is still attached.
        if (activeAnnotations.size() > maxInstances) {
            AnnotationPlayer oldestPlayer = activeAnnotations.removeFirst();
            PageView page = findAttachedPage(oldestPlayer.getAnnotation().getPageIndex());
            if (page != null) {
                page.evictPlayer(oldestPlayer);
            }
        }
        annotationPlayer.setActive(true);
    }

    @Override
    public void deactivate(@NonNull AnnotationPlayer annotationPlayer) {
        // The player stays in the deque and still counts toward the limit until release() is
        // called.
        annotationPlayer.setActive(false);
    }

    @Override
    public void release(@NonNull AnnotationPlayer annotationPlayer) {
        annotationPlayer.setActive(false);
        activeAnnotations.remove(annotationPlayer);
    }

    @Nullable
    private PageView findAttachedPage(int pageIndex) {
        for (PageView page : attachedPages) {
            if (page != null && page.getPageIndex() == pageIndex) {
                return page;
            }
        }
        return null;
    }
}
