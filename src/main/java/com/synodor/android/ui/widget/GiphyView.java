/*
 * A horizontally scrolling GIF picker with a search field, shown in a reel that slides up and
 * down. Attaching the view registers it with the GIF data manager and the connectivity manager,
 * then starts a default search (null keyword, 25 items); detaching unregisters both and cancels
 * the preloader animators. Typing is debounced by 500 ms before a search runs, and results come
 * back through giphyDataManagerListener, which feeds the adapter. Scrolling to the end adds a
 * loader row and requests a 10-item page. Offline searches are remembered and replayed when the
 * connection returns, and item taps are throttled to one per second before reaching Listener.
 */
package com.synodor.android.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.managers.GiphyDataManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.giphy.GiphyResponseDataItemImage;
import com.synodor.android.ui.adapter.SpaceDecorator;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jsoup.helper.StringUtil;

/**
 * Inflates giphy_view into itself; the reel stays in its laid-out state until show() or hide()
 * animates it, and events reach the host only after setListener.
 */
public class GiphyView extends LinearLayout {

    private ClearableEditText giphySearchEt;
    private RecyclerView giphyRecyclerView;
    private LinearLayout giphyImagesReel;
    private TextView errorMsgTv;

    /**
     * Set together by doSearch while offline and cleared together once a search goes out;
     * connectivityListener replays pendingSearchKeyword only while searchPending is true.
     */
    private boolean searchPending = false;
    private String pendingSearchKeyword;
    /**
     * Chosen once on the first failure and kept until a successful load clears it, so repeated
     * failures show the same message.
     */
    private String currentErrorMessage = null;
    /**
     * randInt picks from this array on failure; an empty array would make randInt(0, -1) call
     * nextInt(0), which throws IllegalArgumentException.
     */
    private String[] errorMessages;
    private String noInternetMessage;

    private GiphyRecyclerAdapter giphyListAdapter;
    private LayoutInflater layoutInflater;

    private Listener listener;
    private View giphyBanner;
    /**
     * Keyed by adapter position and created in the adapter constructor; a rebind at the same
     * position overwrites the entry, and destroyAnimators cancels every stored value.
     */
    public SparseArray<ValueAnimator> valueAnimatorSparseArray;

    private String mixpanelEventSource;
    /**
     * One shared instance is set on every bound item view, so its throttle state covers all items
     * together.
     */
    private OnClickListener onClickListener;

    /**
     * All three constructors end in init, so the views, adapter and listeners exist before any
     * attach.
     */
    public GiphyView(Context context) {
        super(context);
        init(context);
    }

    public GiphyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiphyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor, where the factory and network access are not available.
        if (!isInEditMode()) {
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getContext());

            GiphyDataManager giphyDataManager = convoInstanceFactory.getGiphyDataManager();
            // Listeners are registered before the search below, so the response already has
            // somewhere to go.
            giphyDataManager.registerListener(giphyDataManagerListener);

            NetworkConnectivityManager networkConnectivityManager = convoInstanceFactory.getNetworkConnectivityManager();
            networkConnectivityManager.registerListener(connectivityListener);

            // A null keyword asks the manager for its default results; updateGiphyImagesInReel
            // accepts them only while the field is empty.
            doSearch(null, 25, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The context-less getInstance may return null here, so each step is guarded and detaching
        // never fails.
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null) {
            GiphyDataManager giphyDataManager = convoInstanceFactory.getGiphyDataManager();
            if (giphyDataManager != null) {
                giphyDataManager.unregisterListener(giphyDataManagerListener);
            }

            NetworkConnectivityManager networkConnectivityManager = convoInstanceFactory.getNetworkConnectivityManager();
            if (networkConnectivityManager != null) {
                networkConnectivityManager.unregisterListener(connectivityListener);
            }
        }

        // Stops the endless preloader sweeps so they do not keep running after the view leaves the
        // window.
        destroyAnimators();
    }

    private void init(Context context) {
        errorMessages = getResources().getStringArray(R.array.giphy_no_result_messages);
        noInternetMessage = getResources().getString(R.string.giphy_no_internet_message);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.giphy_view, this, true);
        giphyRecyclerView = view.findViewById(R.id.giphy_list_view);
        giphyRecyclerView.addItemDecoration(new SpaceDecorator(context, 2, false));

        giphyImagesReel = view.findViewById(R.id.giphy_images_reel);
        giphyBanner = view.findViewById(R.id.giphy_banner);

        errorMsgTv = view.findViewById(R.id.error_msg_tv);
        StylesConfig.applySmallFont(errorMsgTv);

        giphySearchEt = view.findViewById(R.id.giphy_search_et);
        // Replaces any imeOptions set in XML with 0.
        giphySearchEt.setImeOptions(0);
        giphySearchEt.setInterceptPreIme(true);
        // Drops any inserted text whose first character is a newline, so pressing Enter inserts ""
        // and the field stays one line; returning null keeps other input unchanged. Text only
        // counts when the newline comes first: pasted "cat\ndog" passes through.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > 0 && source.charAt(start) == '\n') {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filters declared in XML are dropped.
        giphySearchEt.setFilters(new InputFilter[]{filter});

        StylesConfig.applySmallFont(giphySearchEt);
        // getCompoundDrawables returns left, top, right, bottom; this keeps all but the right
        // drawable.
        giphySearchEt.setCompoundDrawables(giphySearchEt.getCompoundDrawables()[0], giphySearchEt.getCompoundDrawables()[1],
                null, giphySearchEt.getCompoundDrawables()[3]);
        giphySearchEt.setImeListener(new ImeListener() {
            @Override
            public void onKeyPreImeSpace() {
            }

            @Override
            public void onKeyPreImeBack() {
                if (listener != null) {
                    listener.onSearchFieldBackClicked();
                }

                // The listener is told first, and the reel slides away 200 ms later; hide()
                // reports isPreImePressed as false.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, 200);
            }
        });

        giphySearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onSearchFieldDoneClicked();
                    }
                }
                // Returning false lets the default editor action handling still run after the
                // listener is told.
                return false;
            }
        });

        giphySearchEt.setListener(new ClearableEditText.Listener() {
            @Override
            public void didClearText() {
                giphyRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onPreImeBack() {
                // Passes true so onGiphyViewDismissed can tell this path from the ImeListener back
                // path.
                hide(true);
            }
        });

        giphySearchEt.addTextChangedListener(new TextWatcher() {

            // The last term actually searched, kept per watcher so the same term is not searched
            // twice in a row.
            private String currentSearchTerm = null;

            @Override
            public void afterTextChanged(final Editable editable) {
                final String searchTerm = editable.toString().trim().toLowerCase();
                // The banner shows only while the trimmed text is empty.
                giphyBanner.setVisibility(searchTerm.length() > 0 ? View.GONE : View.VISIBLE);
                // Each edit schedules a check 500 ms later, and only the check whose term still
                // matches the field runs. For example, typing "c", "ca", "cat" within 500 ms means
                // only the "cat" check matches. The match ignores case because currentText is
                // trimmed but not lowercased. Clearing the field after "cat" searches with "".
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String currentText = giphySearchEt.getText().toString().trim();
                        if (searchTerm.equalsIgnoreCase(currentText) && !searchTerm.equals(currentSearchTerm)) {
                            currentSearchTerm = searchTerm;
                            doSearch(currentSearchTerm, 25, 0);
                        }
                    }
                }, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        onClickListener = new OnClickListener() {
            // Starts at 0, so the first click always passes; the time is updated only on accepted
            // clicks. With clicks at t, t+400 and t+1100, the middle one is dropped.
            long lastClickedTime = 0;
            final long SUBSEQUENT_CLICK_SKIP_INTERVAL = 1000;

            @Override
            public void onClick(View view) {
                long elapsedTimeSinceLastClick = System.currentTimeMillis() - lastClickedTime;
                if (elapsedTimeSinceLastClick >= SUBSEQUENT_CLICK_SKIP_INTERVAL) {
                    lastClickedTime = System.currentTimeMillis();
                    // The tag is set in onBindViewHolder. Loader rows get no click listener, and a
                    // null tag or listener sends nothing.
                    GiphyResponseDataItem giphyResponseDataItem = (GiphyResponseDataItem) view.getTag(R.id.giphy_item);
                    String keyword = giphySearchEt.getText().toString().trim().toLowerCase();
                    if (giphyResponseDataItem != null && listener != null) {
                        listener.onGiphyItemClicked(keyword, giphyResponseDataItem);
                        // A blank event source is reported as "Compose".
                        MixPanelEventSender.sendSendGifEvent(StringUtil.isBlank(mixpanelEventSource) ? "Compose" : mixpanelEventSource, keyword);
                    }
                }
            }
        };
        // Starts empty; later lists replace the adapter's reference rather than being added to
        // this one.
        giphyListAdapter = new GiphyRecyclerAdapter(Collections.<GiphyResponseDataItem>emptyList());
        giphyRecyclerView.setAdapter(giphyListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        giphyRecyclerView.setLayoutManager(layoutManager);
        giphyRecyclerView.setHasTransientState(true);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reached the end of the list: load the next page
                if (!recyclerView.canScrollHorizontally(0)) {
                    String keyword = giphySearchEt.getText().toString().trim().toLowerCase();
                    ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(getContext());
                    GiphyDataManager giphyDataManager = instanceFactory.getGiphyDataManager();
                    // No new page while one is loading or after the manager reports the keyword as
                    // completed.
                    if (!giphyListAdapter.isLoading() && !giphyDataManager.termsCompleted(keyword)) {
                        // setLoading adds a loader row, so getItemCount() - 1 is the number of
                        // real items. For example, 25 items give a count of 26, a scroll to the
                        // loader at 25, and a request for 10 items at offset 25.
                        giphyListAdapter.setLoading();
                        recyclerView.scrollToPosition(giphyListAdapter.getItemCount() - 1);
                        doSearch(keyword, 10, giphyListAdapter.getItemCount() - 1);
                    }
                }
            }
        };
        giphyRecyclerView.addOnScrollListener(onScrollListener);
    }

    public void show() {
        show(true);
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean isPreImePressed) {
        show(false, isPreImePressed);
    }

    public void show(final boolean show) {
        show(show, false);
    }

    /**
     * The reel is made visible before sliding in, but it is set GONE only after the slide out
     * ends, so it stays visible while it moves. With a height of 300 px, showing animates
     * translationY from 300 to 0 and hiding from 0 to 300. The listener is told only when the
     * animation ends.
     */
    public void show(final boolean show, final boolean isPreImePressed) {
        if (show) {
            giphyImagesReel.setVisibility(View.VISIBLE);
        }
        int startY = show ? giphyImagesReel.getHeight() : 0;
        int endY = show ? 0 : giphyImagesReel.getHeight();
        Animator slide = ObjectAnimator.ofFloat(giphyImagesReel, View.TRANSLATION_Y, startY, endY);
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!show) {
                    giphyImagesReel.setVisibility(View.GONE);

                    if (listener != null) {
                        listener.onGiphyViewDismissed(isPreImePressed);
                    }
                    return;
                }

                if (listener != null) {
                    listener.onGiphyViewShown();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slide.start();
    }

    public void showKeyboard(boolean show) {
        showKeyboard(show, 0);
    }

    /**
     * A delay applies only when showing; hiding goes through SoftKeyboard right away.
     */
    public void showKeyboard(boolean show, long delayInMs) {
        if (show) {
            SoftKeyboard.showKeyBoardWithTouchEvent(getContext(), giphySearchEt, delayInMs);
        } else {
            SoftKeyboard.hideKeyboard();
        }
    }

    /**
     * While a page is loading, the delivered list replaces the current one whatever its keyword.
     * Otherwise it is applied only if the keyword matches the current text, or if the field is
     * empty and the keyword is the manager's default term (&& binds tighter than ||), and the list
     * then scrolls back to the start.
     */
    public void updateGiphyImagesInReel(String keyword, List<GiphyResponseDataItem> items) {
        String currentKeyword = giphySearchEt.getText().toString().trim().toLowerCase();
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(getContext());
        GiphyDataManager giphyDataManager = instanceFactory.getGiphyDataManager();
        if (giphyListAdapter != null && giphyListAdapter.isLoading) {
            giphyListAdapter.stopLoading(items);
        } else if (keyword.equals(currentKeyword) || currentKeyword.length() == 0 && giphyDataManager.isDefaultSearchTerm(keyword)) {
            giphyRecyclerView.scrollToPosition(0);
            ((GiphyRecyclerAdapter) giphyRecyclerView.getAdapter()).updateDataSet(items);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMixpanelEventSource(String mixpanelEventSource) {
        this.mixpanelEventSource = mixpanelEventSource;
    }

    /**
     * Holds the GIF items plus one trailing loader row while isLoading is true; item views run a
     * sweeping preloader until the animated GIF arrives.
     */
    private class GiphyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_VIEW = 0;
        private static final int TYPE_LOADER = 1;

        private List<GiphyResponseDataItem> items;
        private boolean isLoading;
        private int density;
        private int minWidthForDuration;
        private int preLoaderWidth;

        GiphyRecyclerAdapter(List<GiphyResponseDataItem> items) {
            this.items = items;
            // The cast truncates a fractional density, for example 2.625 becomes 2, and the GIF
            // sizes below are multiplied by this whole number.
            density = (int) DeviceUtils.getDeviceDensity(getContext());
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // 40 dp and 350 dp are converted to pixels once: the preloader's width and the width
            // that switches the sweep duration.
            preLoaderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
            valueAnimatorSparseArray = new SparseArray<ValueAnimator>();
            minWidthForDuration = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, displayMetrics);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_VIEW) {
                View view = layoutInflater.inflate(R.layout.giphy_view_image_item, null, false);

                return new GiphyViewHolder(view);
            } else {
                View view = layoutInflater.inflate(R.layout.loading_view, parent, false);

                return new GiphyLoaderViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Loader holders need no binding; only image rows are filled.
            if (holder instanceof GiphyViewHolder) {
                holder.itemView.setOnClickListener(onClickListener);

                holder.itemView.setVisibility(View.VISIBLE);
                GiphyResponseDataItem item = items.get(position);
                holder.itemView.setTag(R.id.giphy_item, item);

                GiphyViewHolder giphyViewHolder = (GiphyViewHolder) holder;

                giphyViewHolder.stillDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
                GiphyResponseDataItemImage stillDataItem = item.getImages().getFixedHeightSmallStill();

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) giphyViewHolder.stillDraweeView.getLayoutParams();
                // GIF dimensions arrive as strings; a height "100" at density 2 gives 200 px. A
                // non-numeric value would throw NumberFormatException.
                params.height = (Integer.parseInt(stillDataItem.getHeight()) * density);
                params.width = (Integer.parseInt(stillDataItem.getWidth()) * density);
                giphyViewHolder.stillDraweeView.setLayoutParams(params);

                // The sweep ends one preloader width past the image so the bar fully leaves it.
                int toWidth = params.width + preLoaderWidth;

                // A new animator is made on each bind; it starts when the still image is set and
                // is cancelled when the animated GIF is set.
                ValueAnimator preLoaderAnimation = setupValueAnimator(giphyViewHolder.preLoader, toWidth);
                loadThumb(giphyViewHolder.stillDraweeView, stillDataItem, giphyViewHolder.preLoader,
                        preLoaderAnimation);

                giphyViewHolder.gifDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
                GiphyResponseDataItemImage gifDataItem = item.getImages().getFixedHeightSmall();
                // This is the same LayoutParams object as params, so the GIF view shares the still
                // view's size.
                FrameLayout.LayoutParams gifLayoutParams = (FrameLayout.LayoutParams) giphyViewHolder.stillDraweeView.getLayoutParams();
                gifLayoutParams.height = params.height;
                gifLayoutParams.width = params.width;
                giphyViewHolder.gifDraweeView.setLayoutParams(gifLayoutParams);
                // Overwrites any animator stored for this position by an earlier bind.
                valueAnimatorSparseArray.put(position, preLoaderAnimation);

                loadGif(giphyViewHolder.preLoader, preLoaderAnimation, giphyViewHolder.gifDraweeView, gifDataItem);
                ViewCompat.setHasTransientState(holder.itemView, true);
            }
        }

        private ValueAnimator setupValueAnimator(final ImageView preLoader, int toWidth) {
            // Moves the preloader from one width off the left edge to toWidth; items narrower than
            // 350 dp get 700 ms, wider ones 500 ms.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(preLoaderWidth * -1, toWidth);
            valueAnimator.setDuration(toWidth < minWidthForDuration ? 700 : 500);
            // INFINITE repeat only serves to reach onAnimationRepeat, which restarts the sweep
            // with a pause.
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // Cancelling and restarting with a 500 ms start delay puts a pause between
                    // passes, so the bar sweeps, waits, then sweeps again.
                    animator.cancel();
                    valueAnimator.setStartDelay(500);
                    valueAnimator.start();
                }
            });

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int widthForMargin = (Integer) animator.getAnimatedValue();

                    // The animated value is used as an absolute x position, which moves the
                    // preloader across the item.
                    preLoader.setX(widthForMargin);
                    preLoader.requestLayout();
                }
            });
            return valueAnimator;
        }

        private void loadThumb(SimpleDraweeView draweeView,
                               GiphyResponseDataItemImage stillDataItem,
                               final ImageView preLoader,
                               final ValueAnimator valueAnimator) {
            // Once the still frame is shown, the preloader becomes visible and starts sweeping.
            FrescoLoader.load(draweeView, stillDataItem.getUrl(),
                    new FrescoListeners() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            preLoader.setVisibility(View.VISIBLE);
                            valueAnimator.start();
                        }
                    }
            );
        }

        private void loadGif(final ImageView preLoader,
                             final ValueAnimator valueAnimator,
                             SimpleDraweeView gifDraweeView,
                             GiphyResponseDataItemImage gifDataItem) {
            // Once the animated GIF is shown, the preloader is hidden and its sweep cancelled.
            FrescoLoader.load(gifDraweeView, gifDataItem.getUrl(), new FrescoListeners() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    preLoader.setVisibility(View.GONE);
                    valueAnimator.cancel();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for the loader while a page is loading.
            return isLoading ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the loader, and only while loading.
            return (isLoading && position == getItemCount() - 1) ? TYPE_LOADER : TYPE_VIEW;
        }

        void setLoading() {
            isLoading = true;
            // A full rebind; the previous last item is bound again as an image row.
            notifyDataSetChanged();
        }

        public boolean isLoading() {
            return isLoading;
        }

        /**
         * Does nothing unless loading. A null list, passed on failure, keeps the current items and
         * only removes the loader row.
         */
        void stopLoading(List<GiphyResponseDataItem> items) {
            if (isLoading) {
                isLoading = false;
                if (items != null) {
                    this.items = items;
                }
                notifyDataSetChanged();
            }
        }

        void updateDataSet(List<GiphyResponseDataItem> items) {
            // Keeps the given list by reference.
            this.items = items;
            notifyDataSetChanged();
        }

        class GiphyLoaderViewHolder extends RecyclerView.ViewHolder {

            GiphyLoaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        class GiphyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView stillDraweeView;
            SimpleDraweeView gifDraweeView;
            ImageView preLoader;

            GiphyViewHolder(View itemView) {
                super(itemView);
                stillDraweeView = itemView.findViewById(R.id.still_view);
                preLoader = itemView.findViewById(R.id.giphy_preloader);
                gifDraweeView = itemView.findViewById(R.id.gif_view);
            }
        }
    }

    /**
     * Gives empty defaults for every ControllerListener callback so loaders override only
     * onFinalImageSet; failures do nothing, so a failed load leaves the preloader as it was.
     */
    public abstract class FrescoListeners implements ControllerListener<ImageInfo> {

        @Override
        public void onSubmit(String id, Object callerContext) {

        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

        }

        @Override
        public void onRelease(String id) {

        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {

        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }
    }

    private GiphyDataManager.GiphyDataManagerListener giphyDataManagerListener = new GiphyDataManager.GiphyDataManagerListener() {

        // A successful load clears any stored error, shows the list again and passes the items to
        // the reel.
        @Override
        public void onGiphyDataLoaded(final String keyword, final List<GiphyResponseDataItem> items) {
            currentErrorMessage = null;
            updateViewOnResponse(false, null);
            updateGiphyImagesInReel(keyword, items);
        }

        @Override
        public void onGiphySearchFailed(final String searchTerm) {
            // A message is picked only when none is stored, so it stays the same until the next
            // success.
            if (TextUtils.isEmpty(currentErrorMessage)) {
                currentErrorMessage = errorMessages[randInt(0, errorMessages.length - 1)];
            }
            if (giphyListAdapter != null) {
                // Passing null removes the loader row but keeps the items already shown.
                giphyListAdapter.stopLoading(null);
            }
            updateViewOnResponse(true, currentErrorMessage);
        }
    };

    private NetworkConnectivityListener connectivityListener = new NetworkConnectivityListener() {
        @Override
        public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean connected) {
            // Replays only when the connection is back and an offline search is waiting.
            if (!connected || !searchPending) {
                return;
            }

            // The replay always asks for the first 25 results, because doSearch stores only the
            // keyword.
            doSearch(pendingSearchKeyword, 25, 0);
        }

        @Override
        public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double kbpsSpeed) {
        }
    };

    /**
     * show = true hides the list and shows the error text; a null message leaves the previous text
     * in place.
     */
    private void updateViewOnResponse(boolean show, String message) {
        giphyRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        errorMsgTv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && message != null) {
            errorMsgTv.setText(message);
        }
    }

    /**
     * Callbacks to the host: show and dismiss ends, item taps with the trimmed lowercase search
     * text, and the search field's Done and back keys.
     */
    public interface Listener {
        void onGiphyViewShown();

        void onGiphyViewDismissed(boolean isPreImePressed);

        void onGiphyItemClicked(String searchTerm, GiphyResponseDataItem giphyDataItem);

        void onSearchFieldDoneClicked();

        void onSearchFieldBackClicked();
    }

    /**
     * Both bounds are inclusive: randInt(0, 2) calls nextInt(3) and returns 0, 1 or 2. A new
     * Random is created on each call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Online, this clears the pending state, asks the manager for results and sends an analytics
     * event only for a non-empty keyword with a set source. Offline, it keeps only the latest
     * keyword, not the limit or offset, and shows the no-internet message in place of the list.
     */
    private void doSearch(String keyword, int limit, int offset) {
        Context context = getContext();
        if (NetworkConnectivityManager.isNetworkAvailable(context)) {
            searchPending = false;
            pendingSearchKeyword = null;
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
            GiphyDataManager giphyDataManager = convoInstanceFactory.getGiphyDataManager();
            giphyDataManager.performGiphySearch(keyword, limit, offset);

            if (!TextUtils.isEmpty(keyword) && !StringUtil.isBlank(mixpanelEventSource)) {
                MixPanelEventSender.sendSearchForGifEvent(mixpanelEventSource, keyword);
            }
        } else {
            searchPending = true;
            pendingSearchKeyword = keyword;
            updateViewOnResponse(true, noInternetMessage);
        }
    }

    /**
     * Cancels each stored animator; entries stay in the array, so a later call cancels them again.
     */
    public void destroyAnimators() {
        if (valueAnimatorSparseArray != null && valueAnimatorSparseArray.size() > 0) {
            for (int i = 0; i < valueAnimatorSparseArray.size(); i++) {
                ValueAnimator valueAnimator = valueAnimatorSparseArray.valueAt(i);
                valueAnimator.cancel();
            }
        }
    }
}
