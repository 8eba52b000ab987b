/*
 * Shows the files shared in one chat as a grid of square tiles, and opens each tile in a viewer
 * chosen by the kind of file. onViewCreated builds the grid and an empty adapter, registers a feed
 * listener, then asks the feed manager for the chat detail. The listener puts the returned file
 * list into the adapter or shows the error view. A tap opens an image gallery, a player overlay or
 * a document preview. A preview needs storage permission; when it is missing, the file waits in
 * convoPdfFile until the permission listener sees request code 11.
 */
package com.synodor.android.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.Files;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.adapter.SpaceDecorator;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

/**
 * Full-screen list of a chat's files. The permission listener is added in onAttach and removed in
 * onDetach, while the feed listener is removed in onDestroyView.
 */
public class ViewFilesFragment extends ConvoBaseFragment {

    /**
     * Argument key for the chat whose files are listed; onViewCreated reads it from
     * getArguments(), so the fragment must be created with an arguments bundle.
     */
    public static final String ARGUMENT_CHAT_ID = "ChatId";
    RecyclerView recyclerViewFiles;
    private GridLayoutManager gridLayoutManager;
    private SpaceDecorator spaceDecorator;
    FilesRecyclerAdapter filesRecyclerAdapter;
    private String chatId;
    View feedLoadingIndicator;
    /**
     * Column count set by setGridLayoutManager and read by every FilesRecyclerAdapter constructor
     * to size tiles, so it must be computed before an adapter is built.
     */
    private int spans;
    /**
     * File waiting for the storage permission answer; a later tap on another preview replaces it,
     * and null means none is pending.
     */
    public ConvoFile convoPdfFile = null;
    TextView title_tv;
    TextView errorView;

    public ViewFilesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_view_files_fragment, container, false);
        RelativeLayout topBar = rootView.findViewById(R.id.top_bar);
        topBar.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
        feedLoadingIndicator = rootView.findViewById(R.id.feed_loading_indicator);
        recyclerViewFiles = rootView.findViewById(R.id.files_recycler_view);
        title_tv = rootView.findViewById(R.id.title_tv);
        errorView = rootView.findViewById(R.id.error_view);
        rootView.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        applyStyles();
        return rootView;
    }

    private void applyStyles() {
        StylesConfig.applyRegularFont(errorView);
        StylesConfig.applyRegularFont(title_tv);
    }

    /**
     * Receives permission results forwarded by ConvoMain.context for as long as the fragment is
     * attached.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // 11 is the storage permission request code used when opening a file preview
            if (requestCode == 11) {
                // The grant result and a fresh storage check must both pass before the waiting
                // file is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.hasStoragePermission(getContext())) {
                    openPdfFragment(convoPdfFile);
                } else {
                    // The string resource takes one placeholder, filled here with the word
                    // Storage.
                    String permissionReqMsg = getString(R.string.review_permission_request);
                    ConvoMain.context.getPermissionDialog(
                            getString(R.string.unable_to_attach_media),
                            String.format(permissionReqMsg, "Storage")).show();
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The decorator's spacing also sets the side padding of the list and is subtracted from
        // tile size, so it must exist before the adapter is built.
        spaceDecorator = new SpaceDecorator(getContext(), 2, true);
        recyclerViewFiles.addItemDecoration(spaceDecorator);
        recyclerViewFiles.setPadding(spaceDecorator.getSpacing(), 0, spaceDecorator.getSpacing(), 0);
        setGridLayoutManager();
        // Starts empty so the grid can render before the detail arrives; updateDataSet later
        // replaces the list rather than adding to it.
        filesRecyclerAdapter = new FilesRecyclerAdapter(Collections.emptyList());
        recyclerViewFiles.setAdapter(filesRecyclerAdapter);
        chatId = getArguments().getString(ARGUMENT_CHAT_ID);
        FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
        // Registered before loadDetail so the detail response cannot arrive before anyone listens
        // for it.
        feedManager.registerListener(feedManagerListenerAdapter);
        feedManager.loadDetail(null, chatId, ResourceUtils.TYPE_CHAT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ConvoMain.context.addPermissionListener(permissionListener);
    }

    @Override
    public void onDetach() {
        ConvoMain.context.removePermissionListener(permissionListener);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A closed screen takes no later detail responses. The factory may be gone by now.
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            instance.getFeedManager().unregisterListener(feedManagerListenerAdapter);
        }
    }


    /**
     * Chooses the column count from screen width and a target tile width, then installs a new grid
     * manager with that count.
     */
    public void setGridLayoutManager() {
        Context context = getContext();
        // Target tile width in dp. On a 1020 px wide screen at density 3 it is 255 px, and 1020 /
        // 255 gives 4 columns.
        int itemWidth = 85;

        int itemWidthInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, itemWidth, getResources().getDisplayMetrics());
        double numberOfColumns = DeviceUtils.getScreenWidth(context) / itemWidthInPx;
        spans = (int) Math.ceil(numberOfColumns);

        gridLayoutManager = new GridLayoutManager(context, spans);

        if (getResources().getBoolean(R.bool.is_tablet)) {
            recyclerViewFiles.setLayoutManager(gridLayoutManager);
        } else {
            recyclerViewFiles.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Rebuilds the grid for the new screen width and wraps the same file list in a new adapter so
     * tile size is recomputed from the new spans.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGridLayoutManager();
        filesRecyclerAdapter = new FilesRecyclerAdapter(filesRecyclerAdapter.getDataSet());
        recyclerViewFiles.setAdapter(filesRecyclerAdapter);
    }

    /**
     * Handles the chat detail requested in onViewCreated; public so the same instance can be
     * unregistered in onDestroyView.
     */
    public FeedManagerListenerAdapter feedManagerListenerAdapter = new FeedManagerListenerAdapter() {
        @Override
        public void onFeedItemDetailLoaded(DetailResponse feedResponse) {
            super.onFeedItemDetailLoaded(feedResponse);
            // The spinner is hidden on any detail response, even one that is not a note or holds
            // no files.
            feedLoadingIndicator.setVisibility(View.GONE);
            if (feedResponse instanceof NoteResponse) {
                NoteResponse noteResponse = (NoteResponse) feedResponse;
                Files files = noteResponse.getFiles();
                // When the note has no Files object, the grid and error view are left as they are.
                if (files != null) {
                    List<ConvoFile> convoFiles = files.getFiles();
                    if (convoFiles != null && convoFiles.size() > 0) {
                        ((FilesRecyclerAdapter) recyclerViewFiles.getAdapter()).updateDataSet(convoFiles);
                        errorView.setVisibility(View.GONE);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    public class FilesRecyclerAdapter extends RecyclerView.Adapter<FilesViewHolder> {
        private List<ConvoFile> mFiles;
        /**
         * Side of a square tile in px: screen width divided by spans, minus the decorator spacing;
         * with 1020 px, 4 spans and 10 px spacing it is 245.
         */
        private final int itemHeightWidth;

        public FilesRecyclerAdapter(List<ConvoFile> mFiles) {
            this.mFiles = mFiles;
            // This is computed once per adapter. onConfigurationChanged builds a new adapter so
            // the size follows the new spans.
            itemHeightWidth = DeviceUtils.getScreenWidth(getContext()) / spans - spaceDecorator.getSpacing();
        }

        public void updateDataSet(List<ConvoFile> files) {
            mFiles = files;
            notifyDataSetChanged();
        }

        @Override
        public FilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_file, parent, false);
            // Only the height is set here; the grid gives the width, and both come out equal.
            view.getLayoutParams().height = itemHeightWidth;
            return new FilesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilesViewHolder holder, int position) {
            // Holders are recycled, so the overlay, label, background and padding are reset before
            // the branches below set what they need.
            ConvoFile convoFile = mFiles.get(position);
            String thumbnailPath = convoFile.getFileUrl(chatId, getContext(), ResourceUtils.TYPE_CHAT);
            holder.playOverlay.setVisibility(View.GONE);
            holder.textView.setText("");
            holder.simpleDraweeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_color_light_gray));
            holder.simpleDraweeView.setPadding(0, 0, 0, 0);

            // Posted so the tile is laid out before its on-screen rect is measured; the rect is
            // stored on the file and later used as the gallery's open and close position.
            holder.itemView.post(() -> convoFile.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(holder.simpleDraweeView)));
            // Branch order matters: images, then videos, then doc formats with a preview, then any
            // other previewable file, then an icon tile for the rest.
            if (convoFile.isImage()) {
                FrescoLoader.load(holder.simpleDraweeView, thumbnailPath, null, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatFileLoader.openImage(chatId, convoFile.getFileId(), convoFile.getThumbnailName(),
                                convoFile.getOriginalName(), convoFile.getDisplayProperties().getPositionData(), position);
                    }
                });

            } else if (convoFile.isVideo()) {
                FrescoLoader.load(holder.simpleDraweeView, thumbnailPath, null, 0);
                holder.playOverlay.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Files converted to a supported format play from the converted-video URL;
                        // others play from their stored file path.
                        String filePath = convoFile.isConvertedToSupportedFormat() ?
                                FileUtils.generateConvertedVideoURL(chatId, convoFile.getOriginalName(),
                                        null, convoFile.getType()) : FileUtils.getFilePath(chatId,
                                        convoFile.getOriginalName(), convoFile.getAppInstanceId());
                        playFile(filePath, convoFile);
                    }
                });
            } else if (convoFile.getFileFormat() != null &&
                    (convoFile.getFileFormat().toLowerCase().contains("doc")) &&
                    convoFile.isMobilePreviewAvailable()) {
                FrescoLoader.load(holder.simpleDraweeView, thumbnailPath, null, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this branch sets the file URL before opening the preview.
                        convoFile.setFile_url(FileUtils.getFilePath(chatId, convoFile.getOriginalName(),
                                convoFile.getAppInstanceId()));
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            openPdfFragment(convoFile);
                        } else {
                            // Remembered so the permission listener can open this file once
                            // request code 11 is answered.
                            convoPdfFile = convoFile;
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        }
                    }
                });
            } else if (convoFile.isMobilePreviewAvailable()) {
                FrescoLoader.load(holder.simpleDraweeView, thumbnailPath, null, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            openPdfFragment(convoFile);
                        } else {
                            convoPdfFile = convoFile;
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        }
                    }
                });
            } else {
                // Non-previewable files get an icon padded by the spacing and a text label with
                // the file name.
                FrescoLoader.loadFileIcon(convoFile.getType(), getContext(), convoFile.getThumbnailName(),
                        chatId, holder.simpleDraweeView, convoFile.getFileFormat(), null, null,
                        convoFile.isMobilePreviewAvailable());
                holder.simpleDraweeView.setPadding(spaceDecorator.getSpacing(), spaceDecorator.getSpacing(),
                        spaceDecorator.getSpacing(), spaceDecorator.getSpacing());
                holder.textView.setText(convoFile.getName());
                holder.itemView.setOnClickListener((View v) -> {
                    String filePath = convoFile.isConvertedToSupportedFormat() ?
                            FileUtils.generateConvertedVideoURL(chatId, convoFile.getOriginalName(),
                                    null, convoFile.getType()) : FileUtils.getFilePath(chatId,
                                    convoFile.getOriginalName(), convoFile.getAppInstanceId());

                    // Audio plays in the player overlay; any other file opens a preview only when
                    // its path is a valid URL, and otherwise the tap does nothing.
                    if (convoFile.isAudio()) {
                        playFile(filePath, convoFile);
                    } else if (HtmlParserUtil.isValidUrl(filePath)) {
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            openPdfFragment(convoFile);
                        } else {
                            convoPdfFile = convoFile;
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        /**
         * Returns the live list, not a copy; the gallery callback searches it by file id.
         */
        public List<ConvoFile> getDataSet() {
            return mFiles;
        }
    }

    /**
     * Opens the preview gallery for one file. The null check covers a permission result that
     * arrives with no file waiting.
     */
    private void openPdfFragment(ConvoFile convoFile) {
        if (convoFile == null) return;
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setFileName(convoFile.getName());
        galleryFragment.setUrl("");
        galleryFragment.setOrignalFileName(convoFile.getOriginalName());
        galleryFragment.setGalleryData(chatId, convoFile.getFileId(), true, false, FileUtils.thumbnailType.CHAT,
                convoFile.displayProperties.getPositionData(), false, convoFile, null,
                false, ResourceUtils.TYPE_CHAT, false, true,
                new GalleryFragment.PositionRectProvider() {
                    @Override
                    public int[] getClosingRect() {
                        return convoFile.getDisplayProperties().getPositionData();
                    }

                    @Override
                    public int[] moveToFile(String fileId) {
                        return convoFile.getDisplayProperties().getPositionData();
                    }

                    @Override
                    public FeedItem getClickedFeedItem() {
                        return null;
                    }
                }, null, false, -1);

        // Shown in the current tab on top of this fragment.
        ConvoMain.addAndShowFragmentInCurrentTab(galleryFragment);

    }

    public class FilesViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView simpleDraweeView;
        View playOverlay;
        TextView textView;

        public FilesViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = itemView.findViewById(R.id.image);
            playOverlay = itemView.findViewById(R.id.playOverlay);
            textView = itemView.findViewById(R.id.message_text);
        }
    }


    /**
     * Image opener given to the gallery; it keeps its own last-tap time across all tiles.
     */
    private ChatWindowFragment.ChatFileLoader chatFileLoader = new ChatWindowFragment.ChatFileLoader() {
        private long mLastClickTime = 0;

        @Override
        public void openImage(final String chatId, String fileId, String thumbnailName, String originalName,
                              int[] positionRect, final int position) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // The time is stored only for taps that pass. A tap at 5000 ms blocks one at 5600 ms,
            // but one at 6100 ms opens.
            mLastClickTime = SystemClock.elapsedRealtime();
            SoftKeyboard.hideKeyBoard(ConvoMain.context, null);
            ConvoMain.context.openImageInGallery(chatId, fileId, thumbnailName, originalName, false, "", false,
                    FileUtils.thumbnailType.CHAT, null, "CHAT", false, false,
                    null, positionRect, new GalleryFragment.PositionRectProvider() {
                        // Starts as the tapped tile's rect and is replaced by moveToFile, so
                        // closing returns to the image last shown.
                        int[] imageData = positionRect;

                        @Override
                        public int[] getClosingRect() {
                            return imageData;
                        }

                        @Override
                        public int[] moveToFile(String fileId) {
                            // Finds the gallery's current file by id and scrolls it into view.
                            // When the id is not in the list, null is returned and imageData is
                            // left unchanged.
                            List<ConvoFile> mFiles = filesRecyclerAdapter.getDataSet();
                            for (int i = 0; i < mFiles.size(); i++) {
                                if (mFiles.get(i).getFileId().equals(fileId)) {
                                    recyclerViewFiles.scrollToPosition(i);
                                    imageData = mFiles.get(i).getDisplayProperties().getPositionData();
                                    return imageData;
                                }
                            }
                            return null;
                        }

                        @Override
                        public FeedItem getClickedFeedItem() {
                            return null;
                        }
                    }, false, false, -1, null);
        }

        @Override
        public void showOptions(ChatMessage chat, MessageFileInfo fileInfo, int position, View view) {

        }

        @Override
        public void showOptions(String chatId, String fileId, String fileName, String originalName, String filePath) {
            // The chatId parameter hides the field, so the fragment's own chat id is named
            // explicitly for the download.
            ConvoMain.context.downloadFile(null, fileId, fileName, originalName, ViewFilesFragment.this.chatId,
                    ResourceUtils.TYPE_CHAT, null, filePath,
                    true, false, true,
                    false, false, null, false, fileName, "", true, -1, "", null).show();
        }

        @Override
        public void hideKeyBoardIfShown() {

        }
    };


    /**
     * Wraps the player fragment in a gallery overlay that also holds the file and chat id, then
     * shows it in the current tab.
     */
    private void playFile(String filePath, ConvoFile convoFile) {
        VideoViewFragmentExo fragment = VideoViewFragmentExo.newInstance(filePath, "Chat");
        GalleryOverlayFragment galleryOverlayFragment = new GalleryOverlayFragment();
        galleryOverlayFragment.setData(fragment, convoFile, chatId);
        ConvoMain.addAndShowFragmentInCurrentTab(galleryOverlayFragment);
    }

}
