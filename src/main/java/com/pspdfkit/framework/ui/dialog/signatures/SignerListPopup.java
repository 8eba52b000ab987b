/*
 * Shows signers in a card holding a vertical list and reports picks and delete requests to a
 * SignerListListener. setSigners copies the map's entries, and sortEntries puts the selected
 * signer first and the rest by display name, then refreshes the adapter. While a signer is
 * selected the first row is a SignerItemView with a delete button, the others plain gray text
 * rows. onMeasure widens the card to a multiple of a dimension resource when that fits the
 * available width.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class SignerListPopup extends CardView {

    /**
     * Null until setSigners runs; getItemCount reports 0 until then.
     */
    private List<Map.Entry<String, Signer>> entries;

    private SignerListListener listener;
    private String selectedSignerId;

    private SignerAdapter adapter;

    public SignerListPopup(@NonNull Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);
        RecyclerView layout = findViewById(R.id.pspdf__signerRecyclerList);
        adapter = new SignerAdapter();
        layout.setAdapter(adapter);
        layout.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure and limit the size.
        final int limitedWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int limitedWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int desiredWidth = getMeasuredWidth();
        // EXACTLY caps at the first pass's width, AT_MOST at the parent's limit, and UNSPECIFIED
        // leaves no cap.
        final int optimalWidth = limitedWidthMode == View.MeasureSpec.EXACTLY ?
                desiredWidth :
                limitedWidthMode == View.MeasureSpec.AT_MOST ? limitedWidthSize : Integer.MAX_VALUE;

        // Round the desired width to multiples of a certain dp value.
        final int groupingWidth = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_width_multiple);
        // For example, with a 64 px grouping and a desired 150 px, ceil(150 / 64) = 3 gives 192
        // px; under an AT_MOST limit of 180 px that exceeds the cap and 150 px is kept. The chosen
        // width is then fixed by a second EXACTLY measure.
        final int groupedWidth = groupingWidth * (int) Math.ceil(desiredWidth / (float) groupingWidth);
        // Make sure the rounded width isn't bigger than our optimal width.
        final int mergedWidth = groupedWidth <= optimalWidth ? groupedWidth : desiredWidth;

        // Set the new width.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(mergedWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public final void setOnSignerClickedListener(@NonNull SignerListListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the identifier is unchanged, both null or equal; otherwise it re-sorts so
     * the new selection moves to the top. setSigners must have run first, because sortEntries
     * sorts entries.
     */
    public final void setSelectedSignerIdentifier(@Nullable String identifier) {
        if (selectedSignerId == null && identifier == null) {
            return;
        }
        if (selectedSignerId != null && selectedSignerId.equals(identifier)) {
            return;
        }
        selectedSignerId = identifier;

        sortEntries();
    }

    public final void setSigners(@NonNull Map<String, Signer> signers) {
        // Copies the entries, so sorting does not touch the caller's map.
        this.entries = new ArrayList<>(signers.entrySet());
        sortEntries();
    }

    private void sortEntries() {
        final String selectedSignerId = this.selectedSignerId;
        Collections.sort(entries, new Comparator<Map.Entry<String, Signer>>() {
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(Map.Entry<String, Signer> lhs, Map.Entry<String, Signer> rhs) {
                // An entry whose key equals the selected id sorts before any other; map keys are
                // unique, so at most one entry matches. The rest are ordered by the locale
                // Collator on display names.
                if ((lhs.getKey().equals(selectedSignerId))) {
                    return -1;
                }
                if (rhs.getKey().equals(selectedSignerId)) {
                    return 1;
                }
                return collator.compare(lhs.getValue().getDisplayName(), rhs.getValue().getDisplayName());
            }
        });
        // Every row is rebound, since both the order and the first row's view type may have
        // changed.
        adapter.notifyDataSetChanged();
    }

    public interface SignerListListener {
        void onSignerSelected(@Nullable String signerIdentifier);

        void onDeleteRequested();
    }

    private static final class SignerViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        SignerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }
    }

    private final class SignerAdapter extends RecyclerView.Adapter<SignerViewHolder> {

        @Override
        public final void onBindViewHolder(@NonNull SignerViewHolder holder, int position) {
            Map.Entry<String, Signer> entry = entries.get(position);
            Signer signer = entry.getValue();
            String id = entry.getKey();

            holder.nameView.setText(signer.getDisplayName());
            // Reports the row's map key, not its display name.
            holder.itemView.setOnClickListener(v -> onSignerClicked(id, signer, v));
            SignerItemView.OnDeleteButtonClickedListener onDeleteButtonClickedListener = this::onDeleteButtonClicked;
            // Only the selected row's view type builds a SignerItemView, so only that row gets the
            // delete listener.
            if (holder.itemView instanceof SignerItemView) {
                ((SignerItemView) holder.itemView).setOnDeleteButtonClickedListener(onDeleteButtonClickedListener);
            }
        }

        private void onSignerClicked(String signerIdentifier, Signer signer, View view) {
            if (listener != null) {
                listener.onSignerSelected(signerIdentifier);
            }
        }

        private void onDeleteButtonClicked() {
            if (listener != null) {
                listener.onDeleteRequested();
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 0 marks the first row while a signer is selected, which after sorting holds the
            // selected entry if its key is in the map; every other row is type 1.
            if (selectedSignerId != null && position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final int getItemCount() {
            if (entries != null) {
                return entries.size();
            }
            return 0;
        }

        @NonNull
        @Override
        public final SignerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // Type 0 builds a full-width SignerItemView; type 1 inflates the plain item and tints
            // its text gray.
            if (viewType == 0) {
                itemView = new SignerItemView(parent.getContext());
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pspdf__signer_list_item, parent, false);
                DimensionUtils.applyTextColor((TextView) itemView, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }

            return new SignerViewHolder(itemView);
        }
    }
}
