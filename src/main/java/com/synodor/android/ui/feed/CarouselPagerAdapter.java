/*
 * Supplies the pages of a horizontal carousel that shows one FeedItem's files inside a
 * VelocityViewPager. setFeedItem binds the item, attaches the adapter and page listener on its
 * first call, refreshes pages and scrolls to the saved starting page. instantiateItem inflates a
 * page per file and sizes it from the item's display properties. After a random delay it loads
 * either an image or video thumbnail, with an animated GIF layered on later, or a file icon with
 * name and extension label. getPageWidth returns each page as a fraction of the screen so several
 * thumbnails fit, and stretches the last page over any leftover space. Views carry tags (feed
 * position, page index, FILE action, resource id, screen width) that getItemPosition and the
 * shared click listener can read.
 */
package com.synodor.android.ui.feed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.synodor.android.R;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.SearchMatchingFile;
import com.synodor.android.ui.VelocityViewPager;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class CarouselPagerAdapter extends PagerAdapter {
    /**
     * Activity used to inflate pages, read dimensions and measure the screen width.
     */
    private Activity mContext;

    /**
     * Shared listener set on every page's clickable views; initClickListener reads it when a page
     * is created, so pages made before setClickListener keep the earlier value.
     */
    private View.OnClickListener clickListener;

    public CarouselPagerAdapter(Activity context, View container, VelocityViewPager pager) {
        mContext = context;
        this.container = container;
        // reelPageMargin is the gap counted between thumbnails in getPageWidth; reelMargin, the
        // sum of two dimensions, is taken off the screen width there and added back to an
        // overflowing last page.
        reelPageMargin = context.getResources().getDimensionPixelSize(R.dimen.image_reel_page_margin);
        reelMargin = context.getResources().getDimensionPixelSize(R.dimen.image_reel_margin)
                    + context.getResources().getDimensionPixelSize(R.dimen.image_reel_margin_small);
        // Fallback page size, 284 x 190 dp converted once to pixels, used when a file's thumbnail
        // width or height is zero.
        maxFileHeight = (int) UnitConversionUtils.dipToPixels(context, 190);
        maxFileWidth = (int) UnitConversionUtils.dipToPixels(context, 284);
        // Extra right margin given only to the last page so it does not sit flush against the
        // edge.
        crouslaLastElementMarginRight = (int) UnitConversionUtils.dipToPixels(context, 19);
        this.carouselViewPager = pager;

    }

    /**
     * Called once, from the first setFeedItem that has a pager, right after the adapter is
     * attached.
     */
    private void initListeners() {

        // setOnPageChangeListener replaces any earlier listener; only scroll state changes are
        // acted on.
        carouselViewPager.setOnPageChangeListener(new VelocityViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Saving on every state change stores whichever page is current at that moment, so
                // the value after the pager settles is the page the user stopped on.
                rememberCurrentPage();
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    /**
     * Writes the pager's current index into the item's starting image index, which setFeedItem
     * later reads to scroll back; nothing is saved when the item or its display properties are
     * null.
     */
    private void rememberCurrentPage() {

        if(feedItem != null && feedItem.getDisplayProperties() != null) {
            feedItem.getDisplayProperties().setStartingImageIndex(carouselViewPager.getCurrentItem());
        }
    }

    /**
     * A page is kept only when its plain tag equals the item's resource id and its recorded screen
     * width equals the current one; any other object gets POSITION_NONE, so notifyDataSetChanged
     * makes the pager destroy and recreate it.
     */
    @Override
    public int getItemPosition(Object object) {
        if(object instanceof View) {
            if (feedItem.getResourceId().equals(((View) object).getTag())) {
                Object tag = ((View) object).getTag(R.id.tag_screen_width);
                if(tag != null && (int)tag == DeviceUtils.getScreenWidth(mContext)) {
                    return super.getItemPosition(object);
                }
            }
        }
        return POSITION_NONE;
    }

    /**
     * Reads four parallel lists from the display properties by page index, so each must hold at
     * least as many entries as the item has files or get throws.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
        final ArrayList<Integer> thumbWidths = displayProperties.getThumbWidths();
        final ArrayList<Integer> thumbHeights = displayProperties.getThumbHeights();
        ArrayList<Integer> containerWidths = displayProperties.getContainerWidths();
        ArrayList<Integer> containerHeights = displayProperties.getContainerHeights();

        final String resourceId = feedItem.getResourceId();
        // Inflated without attaching; the view is added to the container at the end as the
        // PagerAdapter contract requires.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.image_carousel_element, container, false);

        List<FeedItemFile> files = feedItem.getData().getFiles();
        final int fileCount = files.size();

        // The view holder gives direct access to the page's child views for this page only.
        final FeedAdapter.CarousalViewHolder holder = new FeedAdapter.CarousalViewHolder(view);

        final RelativeLayout elementLayout = (RelativeLayout) holder.elementLayout;
        final SimpleDraweeView imageView;
        final SimpleDraweeView gifView;
        final SimpleDraweeView fileView;
        final View playOverlay;
        final View gifSpinner;
        final RelativeLayout fileFooter;
        final TextView searchMatchesTv;

        // getCount returns fileCount, so this normally holds; a higher index still gets a view,
        // hidden, so the pager has an object to track.
        if (position < fileCount) {
            elementLayout.setTag(R.id.position, feedItemPosition);
            // Container size comes from the display properties and is replaced by the fallback
            // size below when the thumbnail size is unknown.
            elementLayout.getLayoutParams().width = containerWidths.get(position);
            elementLayout.getLayoutParams().height = containerHeights.get(position);
            final FeedItemFile finalFile = files.get(position);//file is List<FeedItemFile> files = feedItem.getData().getFiles()
            initClickListener(holder, holder.elementLayout);

            imageView = holder.imageView;
            gifView = holder.gifView;
            gifSpinner = holder.gifSpinner;
            fileView = holder.fileView;
            fileFooter = holder.fileFooter;
            playOverlay = holder.playOverlay;
            searchMatchesTv = holder.searchMatchesTv;

            // The play overlay is shown only for playable video and stays untouched by the delayed
            // load.
            playOverlay.setVisibility(finalFile.isPlayableVideo() ? View.VISIBLE : View.GONE);

            // Every content view starts hidden with only the spinner visible; the delayed runnable
            // then decides what to show.
            fileView.setVisibility(View.GONE);
            fileFooter.setVisibility(View.GONE);
            searchMatchesTv.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);
            gifSpinner.setVisibility(View.VISIBLE);
            // Thumbnail size is captured in finals for the runnable and for the zero-size fallback
            // below.
            final int finalHeight = thumbHeights.get(position);
            final int finalWidth = thumbWidths.get(position);
            // Runs on the UI thread after the delay and fills the page from the file's data.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Looks up search-match data by file id; null when the file is not a search
                    // match, and then no count is shown.
                    SearchMatchingFile file = feedItem.getSearchMatchingFile(finalFile.getId());

                    if(file != null) {
                        int totalWordOccurrences = file.getTotalWordOccurrences();

                        if (totalWordOccurrences > 0) {
                            // One occurrence reads "1 match"; three read "3 matches".
                            searchMatchesTv.setText(totalWordOccurrences + " match" + (totalWordOccurrences > 1 ? "es" : ""));
                            searchMatchesTv.setVisibility(View.VISIBLE);
                        }
                    }

                    if (finalFile.isImage() || finalFile.isPlayableVideo()) {
                        // The 200 passed here becomes the GIF delay, which processGif doubles to
                        // 400 ms.
                        processImageOrVideo(fileFooter, fileView, imageView, finalHeight, finalWidth,
                                position, imageView, finalFile, gifView,
                                gifSpinner, resourceId,
                                200, holder.elementLayout);
                    }
                    else {
                        processNonImageFile(fileView, position, fileFooter, imageView, gifView,
                                gifSpinner, finalHeight, finalWidth,
                                holder, finalFile, resourceId, holder.elementLayout, file);
                    }
                }
            };

            // Load the element content after a random delay of up to 300 ms
            elementLayout.postDelayed(r, (long) (Math.random() * 300));
            // A zero thumbnail width or height switches the container to the 284 x 190 dp
            // fallback.
            if(finalHeight == 0 || finalWidth == 0) {
                elementLayout.getLayoutParams().width = maxFileWidth;
                elementLayout.getLayoutParams().height = maxFileHeight;
            }

            // The cast holds only while the element's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)elementLayout.getLayoutParams();

            //If this element is last in carousal, then add margin

            if(position == fileCount - 1) {



                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,crouslaLastElementMarginRight, layoutParams.bottomMargin);
            }
            else{
                // Non-last pages get their right margin set to zero explicitly.
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,0, layoutParams.bottomMargin);
            }
            elementLayout.setLayoutParams(layoutParams);
            // The plain tag holds the file id; the resource id is stored under its own key below.
            view.setTag(finalFile.getId());

        } else {
            elementLayout.setVisibility(View.GONE);
        }

        view.setTag(R.id.resource_id, feedItem.getResourceId());
        // The screen width recorded here is what getItemPosition compares against, so a width
        // change forces the page to be rebuilt.
        view.setTag(R.id.tag_screen_width, DeviceUtils.getScreenWidth(mContext));
        container.addView(view);
        return view;
    }

    /**
     * Shows the image view at the thumbnail size and tags it and the element with feed position
     * and page index. A thumbnail whose source URI matches the web URL pattern is loaded as is;
     * otherwise the file's thumbnail request is replaced, for later calls too, by one built from
     * the local path FileUtils gives for this resource and file.
     */
    private void processImageOrVideo(RelativeLayout fileFooter, SimpleDraweeView fileView, SimpleDraweeView imageView,
                                     int finalHeight, int finalWidth,
                                     int position, SimpleDraweeView finalImgView,
                                     FeedItemFile finalFile, SimpleDraweeView gifView,
                                     View gifSpinner, final String resourceId,
                                     int delay, View elementLayout) {
        fileFooter.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.getLayoutParams().height = finalHeight;
        imageView.getLayoutParams().width = finalWidth;

        imageView.setTag(R.id.position, feedItemPosition);
        imageView.setTag(R.id.position2, position);

        elementLayout.setTag(R.id.position, feedItemPosition);
        elementLayout.setTag(R.id.position2, position);

        if(Patterns.WEB_URL.matcher(finalFile.getRequestThumb().getSourceUri() + "").matches()) {
            FrescoLoader.load(finalImgView, finalFile.getRequestThumb(), finalFile.getRequestThumb());
        }
        else{
            String filePath = FileUtils.getFilePath(resourceId, finalFile.getOriginalName(), finalFile.getAppInstanceId());

            finalFile.setRequestThumb(ImageRequestBuilder.newBuilderWithSource(Uri.parse(filePath))
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .build());
            FrescoLoader.load(finalImgView, finalFile.getRequestThumb(), finalFile.getRequestThumb());
        }
        //if gif, load the animated gif
        if (finalFile.getType().equals("gif")) {
            processGif(gifView, finalFile,  resourceId, position, finalHeight, finalWidth, gifSpinner, delay);
        }
        else {
            gifView.setVisibility(View.GONE);
            gifSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the GIF load after twice the given delay, 400 ms with the 200 from instantiateItem.
     * The previous URL and page-index tags are read before being overwritten, and the main request
     * is loaded unless the same URL was already loaded into this view and marked with
     * is_previously_loaded set to "true"; a second run for the same URL therefore skips the load.
     */
    private void processGif(final SimpleDraweeView gifView, final FeedItemFile finalFile, final String resourceId,
                            final int itemPosition, final int finalHeight, final int finalWidth,
                            final View gifSpinner, final int delay) {
        gifView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String previousUrl = (String) gifView.getTag(R.id.feed_item_gif_url);
                Integer finalPosition = (Integer) gifView.getTag(R.id.position2);
                String finalUrl = null;
                finalUrl = finalFile.getFileUrl(resourceId, mContext, null);

                gifView.setTag(R.id.position2, itemPosition);
                gifView.setTag(R.id.position, feedItemPosition);
                gifView.setTag(R.id.feed_item_gif_url, finalUrl);
                gifView.getLayoutParams().height = finalHeight;
                gifView.getLayoutParams().width = finalWidth;

                gifView.setVisibility(View.VISIBLE);

                gifSpinner.setTag(R.id.position2, itemPosition);
                gifSpinner.setVisibility(View.VISIBLE);
                if (!(previousUrl != null && finalPosition != null && (previousUrl.equals(finalUrl)) && gifView.getTag(R.id.is_previously_loaded).equals("true"))) {
                    FrescoLoader.load(gifView, finalFile.getRequestMain(),  null);
                    gifView.setTag(R.id.is_previously_loaded, "true");
                }

            }
        }, delay*2);
    }

    /**
     * Shows the file view and footer and hides the image, GIF and spinner. The file view is sized
     * to the thumbnail, or to the 284 x 190 dp fallback when either side is zero, and the footer
     * width follows it. The name shown is the search match's display title when that is non-empty,
     * otherwise the file name.
     */
    private void processNonImageFile(SimpleDraweeView fileView, int position, RelativeLayout fileFooter, SimpleDraweeView imageView, SimpleDraweeView gifView, View gifSpinner, final int height, final int width, FeedAdapter.CarousalViewHolder holder, FeedItemFile file, String resourceId, View elementLayout, SearchMatchingFile searchMatchingFile) {
        fileView.setTag(R.id.position2, position);
        fileView.setTag(R.id.position, feedItemPosition);

        elementLayout.setTag(R.id.position2, position);
        elementLayout.setTag(R.id.position, feedItemPosition);

        fileView.setVisibility(View.VISIBLE);
        fileFooter.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        gifSpinner.setVisibility(View.GONE);

        if(height == 0 || width == 0) {
            fileView.getLayoutParams().height = maxFileHeight;
            fileView.getLayoutParams().width = maxFileWidth;
            fileFooter.getLayoutParams().width = maxFileWidth;
        }
        else{
            fileView.getLayoutParams().height = height;
            fileView.getLayoutParams().width = width;
            fileFooter.getLayoutParams().width = width;
        }

        CharSequence fileName = file.getName();

        if(searchMatchingFile != null) {
            CharSequence fileDisplayTitle = searchMatchingFile.getDisplayProperties().getFileDisplayTitle();

            if(!TextUtils.isEmpty(fileDisplayTitle)) {
                fileName = fileDisplayTitle;
            }
        }

        holder.fileName.setText(fileName);

        final TextView extTV = holder.extTV;
        final String extension0 = file.getType();

        String extension = null;
        String fileIconName = null;

        // The file type is used when non-null and not containing the text "null"; a type of "PDF"
        // is shown as "PDF" while the background and icon lookups use "pdf".
        if (extension0 != null && !extension0.contains("null")) {
            extension = extension0;
            extTV.setText(extension.toUpperCase());
            extension = extension.toLowerCase();
            UIUtils.setExtensionBG(mContext, extension, extTV);

            // The thumbnail name is passed with the lower-case extension so the icon loader can
            // choose a preview or a generic icon.
            fileIconName = file.getThumbnailName();

            FrescoLoader.loadFileIcon(extension, mContext, fileIconName, resourceId, fileView,
                    file.getFileFormat(), null, null, file.isMobilePreviewAvailable());
        }
        else if (file.getName() != null && file.getName().split("\\.").length > 1) {
            // Takes the last dot-separated part: "a.pdf" and "report.final.pdf" both give "pdf".
            // With no usable type or dot, the label and icon are
            // left unset.
            extension = file.getName().split("\\.")[file.getName().split("\\.").length - 1];
            extTV.setText(extension.toUpperCase());
            extension = extension.toLowerCase();
            UIUtils.setExtensionBG(mContext, extension, extTV);

            fileIconName = file.getThumbnailName();
            FrescoLoader.loadFileIcon(extension, mContext, fileIconName, resourceId, fileView,
                    file.getFileFormat(), null, null, file.isMobilePreviewAvailable());
        }



    }

    /**
     * Puts the same listener on the image, GIF, spinner, file view and element, and tags each with
     * FILE under position_feed so the listener can tell a file click apart.
     */
    private void initClickListener(FeedAdapter.CarousalViewHolder holder, View root) {
        holder.imageView.setOnClickListener(clickListener);
        holder.gifView.setOnClickListener(clickListener);
        holder.gifSpinner.setOnClickListener(clickListener);
        holder.fileView.setOnClickListener(clickListener);
        root.setOnClickListener(clickListener);

        holder.elementLayout.setTag(R.id.position_feed, FeedItemActionOption.FILE);
        holder.imageView.setTag(R.id.position_feed, FeedItemActionOption.FILE);
        holder.gifView.setTag(R.id.position_feed, FeedItemActionOption.FILE);
        holder.gifSpinner.setTag(R.id.position_feed, FeedItemActionOption.FILE);
        holder.fileView.setTag(R.id.position_feed, FeedItemActionOption.FILE);
        root.setTag(R.id.position_feed, FeedItemActionOption.FILE);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles; every position gets an empty string.
        return "";
    }

    @Override
    public int getCount() {
        // Requires feedItem to be set, which setFeedItem does before attaching the adapter.
        return feedItem.getData().getFiles().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the test.
        return view == object;
    }

    /**
     * Given by the constructor; setFeedItem checks it for null before use.
     */
    private VelocityViewPager carouselViewPager;
    /**
     * Null until the first setFeedItem; most adapter methods dereference it without a check.
     */
    private FeedItem feedItem;
    /**
     * Feed list position copied into the position tags of each page's views.
     */
    private int feedItemPosition;
    private View container;

    private final int crouslaLastElementMarginRight;
    private final int maxFileWidth;
    private final int maxFileHeight;
    private final int reelMargin;
    private final int reelPageMargin;

    /**
     * A single thumbnail fills the screen. Otherwise pages are at least 170 dp wide, or the
     * thumbnail width when larger. For the last page the loop sums widths plus gaps until the
     * screen is exceeded; if they fit, the last page takes the leftover. Example with a 1000 px
     * screen, 170 dp as 340 px and a 20 px gap: thumbnails [300, 200] give totals 340 then 700;
     * 700 < 1000, so the last page is 1000 - (700 - 340) = 640, returned as 0.64, and the first
     * page is 0.34.
     */
    @Override
    public float getPageWidth(int position) {
        ArrayList<Integer> thumbWidths = feedItem.getDisplayProperties().getThumbWidths();
        int size = thumbWidths.size();
        if(size == 1) {
            // Full width
            return 1;
        }

        int screenWidth = DeviceUtils.getScreenWidth(mContext) - reelMargin;

        int pageWidth = (int) UnitConversionUtils.dipToPixels(mContext, 170);
        int width;
        if(position == size -1) {
            int totalWidth = 0;
            int imageWidth = 0;
            for (int i = 0; i <= position; i++) {
                imageWidth = thumbWidths.get(i);
                if(imageWidth == 0 || imageWidth < pageWidth) {
                    imageWidth = pageWidth;
                }
                int margin = i > 0 ? reelPageMargin : 0;
                totalWidth += margin + imageWidth;
                if (totalWidth > screenWidth) {
                    break;
                }
            }
            if(totalWidth < screenWidth) {
                pageWidth = screenWidth - (totalWidth - imageWidth);
            }
            else{
                int thumbWidth = thumbWidths.get(position);
                if(thumbWidth != 0 && thumbWidth >= pageWidth) {
                    pageWidth = thumbWidth;
                }

                pageWidth += reelMargin;
            }
        }
        else{
            int thumbWidth = thumbWidths.get(position);
            if(thumbWidth != 0 && thumbWidth >= pageWidth) {
                pageWidth = thumbWidth;
            }
        }

        width = pageWidth;
        // The result is a fraction of screenWidth, which already excludes reelMargin, so it can
        // exceed 1 for a wide last page.
        return width/(float)screenWidth;
    }

    /**
     * The position is updated on every call. The stored item is replaced only on the first call,
     * on a different resource id, with no pager, or when the file count differs from the pager's
     * current child count. The adapter and listeners are attached only on the first call, and only
     * when a pager exists, after feedItem is set so getCount can run.
     */
    public void setFeedItem(FeedItem feedItem, int feedItemPosition, boolean isSizeChanged, boolean isVisible) {
        this.feedItemPosition = feedItemPosition;
        boolean isFirstInit = this.feedItem == null;
        // Captured before any swap so the reference comparison below can tell whether a different
        // item was bound.
        FeedItem shownItem = this.feedItem;
        int childCount = feedItem.getData().getFiles().size();

        if(isFirstInit || !this.feedItem.getResourceId().equals(feedItem.getResourceId())
                || carouselViewPager == null
                || childCount != carouselViewPager.getChildCount()) {
            this.feedItem = feedItem;
            if(isFirstInit && carouselViewPager != null) {
                carouselViewPager.setAdapter(this);
                initListeners();
            }
        }

        // Pages are refreshed when the size changed, the item is visible, or another item's files
        // are now the pages.
        if (isSizeChanged || isVisible || this.feedItem != shownItem) {
            notifyDataSetChanged();
        }

        // Display properties are read from the argument even when the stored item was kept.
        FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();

        if(displayProperties != null) {
            int scrollToIndex = displayProperties.getStartingImageIndex();

            if(carouselViewPager != null) {
                if (carouselViewPager.getCurrentItem() != scrollToIndex) {
                    // Jumps to the saved starting page without animation; the saved value comes
                    // from rememberCurrentPage.
                    carouselViewPager.setCurrentItem(scrollToIndex, false);
                }
            }

        }
    }

    /**
     * Affects only pages instantiated after this call.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;

    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
