/*
 * Shows stamp items in a two-column RecyclerView grid and reports the tapped item to an optional
 * listener. setItems copies the given items into a list owned by the view, and the adapter reads
 * that same list for its count and bindings. Each cell shows either a scaled bitmap or a
 * StampDrawable placeholder; the placeholder is replaced when an appearance-stream render
 * finishes, but only if the cell still shows that item.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.DimensionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class StampPickerView extends LinearLayout {

    private static final int SPAN_COUNT = 2;

    /**
     * Listener used to get notified about picked stamps.
     */
    public interface OnStampPickedListener {
        /**
         * Called when the user picked a stamp.
         *
         * @param stampItem The chosen stamp item.
         */
        void onStampPicked(@NonNull StampPickerItem stampItem);
    }

    /**
     * List the adapter reads directly. Changing it without notifying the adapter leaves the grid
     * out of date.
     */
    private @NonNull List<StampPickerItem> items = new ArrayList<>();

    private @NonNull StampAdapter adapter;
    private @Nullable OnStampPickedListener listener;
    private @NonNull RecyclerView recyclerView;

    public StampPickerView(Context context, @Nullable OnStampPickedListener listener) {
        super(context);
        this.listener = listener;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        recyclerView = new RecyclerView(getContext());
        int padding = DimensionUtils.dpToPx(getContext(), 8);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        adapter = new StampAdapter(getContext());
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public final List<StampPickerItem> getItems() {
        return items;
    }

    public final void setItems(@NonNull List<StampPickerItem> items) {
        // Copies the contents rather than keeping the caller's list, then rebinds every cell.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for the list of stamp pickers.
     */
    public final class StampAdapter extends RecyclerView.Adapter<StampAdapter.StampViewHolder> {

        private final Context context;

        public StampAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public StampViewHolder onCreateViewHolder(final ViewGroup parent, final int VIEW_TYPE_ITEM) {
            return new StampViewHolder(LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final StampViewHolder holder, final int position) {
            final StampPickerItem item = items.get(position);
            holder.bindItem(item);
        }

        /**
         * View holder showing a single stamp item.
         */
        @SuppressWarnings("WeakerAccess")
        public final class StampViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;

            /**
             * Item from the last bind; taps are ignored while it is null.
             */
            private StampPickerItem stampItem;

            public StampViewHolder(View itemView) {
                super(itemView);
                this.iconView = itemView.findViewById(R.id.pspdf__icon);

                iconView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(final View view) {
                if (stampItem != null && listener != null) {
                    listener.onStampPicked(stampItem);
                }
            }

            /**
             * Bind to a new item.
             *
             * @param stampPickerItem The new item to display.
             */
            public final void bindItem(StampPickerItem stampPickerItem) {
                // We keep the item so the listener returns actually what the user clicked on.
                this.stampItem = stampPickerItem;
                // Bind icons to view.
                if (stampPickerItem.getAppearanceStreamGenerator() == null && stampPickerItem.getBitmap() != null) {
                    // Plain bitmap stamps are scaled to their default PDF width and height,
                    // truncated to whole pixels, without filtering; for example 120.9 by 40.2
                    // gives a 120 by 40 bitmap.
                    iconView.setImageBitmap(
                            Bitmap.createScaledBitmap(stampPickerItem.getBitmap(),
                                    (int) stampPickerItem.getDefaultPdfWidth(),
                                    (int) stampPickerItem.getDefaultPdfHeight(), false));
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    // We show a default icon while we wait for the ap stream to be rendered.
                    StampAnnotation stampAnnotation = stampPickerItem.createStampAnnotation(0);
                    StampDrawable stampDrawable = new StampDrawable(StampPickerView.this.getContext(), stampAnnotation);

                    RectF boundingBox = stampAnnotation.getBoundingBox();
                    // Sorted so reversed edges don't produce negative sizes, the same way as the
                    // custom stamp preview.
                    boundingBox.sort();
                    int width = (int) DimensionUtils.dpToPxFloat(StampPickerView.this.getContext(), boundingBox.width());
                    int height = (int) DimensionUtils.dpToPxFloat(StampPickerView.this.getContext(), boundingBox.height());
                    stampDrawable.setIntrinsicSize(width, height);

                    iconView.setImageDrawable(stampDrawable);

                    // Only generate a background icon when an ap stream generator was provided.
                    if (stampPickerItem.getAppearanceStreamGenerator() != null) {
                        // The result is delivered on the main thread because onAppearanceRendered
                        // writes to the ImageView.
                        stampPickerItem.renderAppearanceStreamToBitmapAsync(context)
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(bitmap -> onAppearanceRendered(stampPickerItem, bitmap),
                                               // On failure the default icon stays in place.
                                               throwable -> { });
                    }
                }

                // The title serves as the accessibility description of the tappable icon.
                iconView.setContentDescription(stampPickerItem.getTitle());
            }

            /**
             * The check compares references, so a holder rebound to an equal but distinct item
             * also discards the late bitmap.
             */
            private void onAppearanceRendered(@NonNull final StampPickerItem stampPickerItem, @Nullable final Bitmap bitmap)
                    throws Exception {
                // Only bind if the item is still the one displayed by this holder.
                if (this.stampItem == stampPickerItem) {
                    iconView.setImageBitmap(bitmap);
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }

    }

}
