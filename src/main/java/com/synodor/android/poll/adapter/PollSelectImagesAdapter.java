package com.synodor.android.poll.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synodor.android.R;
import com.synodor.android.model.file.File;
import com.synodor.android.poll.listener.RecyclerViewClickListener;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.poll.model.ImagePollModel;

import java.util.ArrayList;

/**
 * The image slots of an image poll being created. An empty slot opens the picker, a filled one
 * shows its image with a title field and a remove button; sharing is enabled while the poll
 * title is filled in and the first two slots hold images.
 */
public class PollSelectImagesAdapter extends RecyclerView.Adapter<PollSelectImagesAdapter.SlotHolder> {
    private final Context context;
    private final ArrayList<ImagePollModel> slots;
    private final RecyclerViewClickListener clickListener;
    private final UpdateShareBtnListner updateShareBtnListner;
    private String titleText = "";

    public PollSelectImagesAdapter(Context context, ArrayList<ImagePollModel> slots, RecyclerViewClickListener clickListener, UpdateShareBtnListner updateShareBtnListner) {
        this.context = context;
        this.slots = slots;
        this.clickListener = clickListener;
        this.updateShareBtnListner = updateShareBtnListner;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    private void updateShareBtn() {
        boolean filled = slots.size() >= 2 && !titleText.trim().isEmpty();
        for (int i = 0; i < slots.size() && i < 2; i++) filled &= slots.get(i).getFile() != null;
        updateShareBtnListner.onUpdateShareBtn(filled);
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlotHolder(LayoutInflater.from(context).inflate(R.layout.poll_image_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlotHolder holder, int position) {
        ImagePollModel slot = slots.get(position);
        File file = slot.getFile();
        holder.titleET.removeTextChangedListener(holder.watcher);
        holder.titleET.setText(slot.getTitle());
        holder.titleET.setVisibility(file != null ? View.VISIBLE : View.GONE);
        holder.removeIV.setVisibility(file != null ? View.VISIBLE : View.GONE);
        if (file != null && file.getThumbnailImage() != null) holder.imageView.setImageBitmap(file.getThumbnailImage());
        else if (file != null && file.getFileURL() != null) holder.imageView.setImageURI(file.getFileURL());
        else holder.imageView.setImageResource(R.drawable.camera_gray);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                slot.setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.titleET.addTextChangedListener(holder.watcher);
        holder.imageView.setOnClickListener(v -> {
            if (slot.getFile() == null) clickListener.onClickRecyclerItem(holder.getAdapterPosition());
        });
        holder.removeIV.setOnClickListener(v -> clickListener.onImageRemove(holder.getAdapterPosition()));
        updateShareBtn();
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView imageView;
        final EditText titleET;
        final ImageView removeIV;
        TextWatcher watcher;

        SlotHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.poll_image);
            titleET = view.findViewById(R.id.poll_image_title);
            removeIV = view.findViewById(R.id.poll_image_remove);
        }
    }
}
