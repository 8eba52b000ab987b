// Stand-in for the PDF SDK's internal SignatureAdapter: the list of saved signatures, with selection.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.signatures.Signature;

import java.util.ArrayList;
import java.util.List;

public class SignatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface SignatureAdapterListener {
        void onSignatureSelectionChanged(Signature signature, boolean isSelected);
        void onSignatureClicked(Signature signature);
        void onSelectionStarted();
        void onSelectionCleared();
    }

    private final List<Signature> signatures = new ArrayList<>();
    private final List<Signature> selected = new ArrayList<>();
    private SignatureAdapterListener listener;

    public void setListener(SignatureAdapterListener listener) { this.listener = listener; }
    public List<Signature> getSignatures() { return new ArrayList<>(signatures); }

    public void setSignatures(List<Signature> items) {
        signatures.clear();
        signatures.addAll(items);
        notifyDataSetChanged();
    }

    public List<Signature> getSelectedSignatures() { return new ArrayList<>(selected); }

    public void setSelectedSignatures(List<Signature> items) {
        selected.clear();
        selected.addAll(items);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        if (listener != null) listener.onSelectionCleared();
        notifyDataSetChanged();
    }

    @Override public int getItemCount() { return signatures.size(); }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new SignatureListItem(parent.getContext())) { };
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Signature signature = signatures.get(position);
        ((SignatureListItem) holder.itemView).setSignature(signature);
        holder.itemView.setSelected(selected.contains(signature));
        holder.itemView.setOnClickListener(v -> { if (listener != null) listener.onSignatureClicked(signature); });
    }
}
