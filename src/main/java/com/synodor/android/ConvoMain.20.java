package com.synodor.android;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.fragments.AddCallMemberFragment;
import com.synodor.android.native_call.utils.CallIntent;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.CommentPanelFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.markup.ImageSnippetPlaybackFragment;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.model.Chat;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apachecordovacamera.CameraLauncher;

/**
 * Main activity that receives permission results, call, search, feed and session callbacks. Its
 * static helpers act through the static context field.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements
        OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener,
        FeedManagerListener, RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnClickIndicator,
        StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {



    /**
     * The static helpers below dereference this without a null check, so it must be assigned
     * before any of them run.
     */
    public static ConvoMain context = null;

    public static boolean isConvoCallingFragmentOpen = false;

    private FeedItem pdfFeedItem;
    private String pdfResourceId;
    private FeedItemFile pdfFile;
    private int[] pdfImageData;
    private GalleryFragment.PositionRectProvider pdfPostionProvider;
    private int pdfSelectedNumber;
    private boolean isPollSelected;
    private boolean frontCamera;
    /**
     * Call request state read when request code 14 is answered. Being static, it is shared by
     * every instance of this activity.
     */
    private static User callUser;
    private static Chat callChat;
    private static boolean isVideoOnForCall = false;
    private static boolean IsGroupCall = false;

    PermissionUtilsMap permissionUtils;

    XMPPSession xmppSession;

    static boolean isUiHidden = false;

    private ConvoWebViewFragment mFeedViewFragment = null;


    private ChatWindowFragment mChatWindowFragment = null;

    private ChatsListFragment mChatsFragment = null;

    private Conversation pdfSnippetConversation;

    private Set<PermissionListener> permissionListeners;

    /**
     * Every result goes first to super, then to each registered listener, then to permissionUtils,
     * whatever the request code. The code-specific handling below looks only at grantResults[0].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listeners get results for all request codes, including ones this activity handles
        // itself.
        for (PermissionListener permissionListener: permissionListeners) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty grantResults; returning here keeps
        // grantResults[0] from throwing.
        if (grantResults.length == 0) {
            return;
        }

        if(requestCode == 3){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                CameraLauncher.getInstance(context).getFile(FileSelectionManager.getInstance(context).getCallbackContext(), false);
            }else {
                getPermissionDialog(getString(R.string.unable_to_attach_media), String.format(getString(R.string.review_permission_request), "Storage")).show();
            }
        }else {
            String string = getString(R.string.review_permission_request);
            if (requestCode == 2) {
                // grantResults[0] covers only the first permission asked for, so camera, storage
                // and audio are each rechecked before the camera opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && PermissionUtils.hasCameraPermission(context)
                        && PermissionUtils.hasStoragePermission(context)
                        && PermissionUtils.hasAudioPermission(context)) {
                    startCameraActivity(frontCamera, isPollSelected);

                }else{
                    getPermissionDialog(getString(R.string.unable_to_attach_media), String.format(string, "Camera or Storage or Audio")).show();
                }
            }else if(requestCode == 4){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ConvoInstanceFactory.getInstance(context).getFileDownloadManager().retryDownlodLastFile();
                }else{
                    getPermissionDialog(getString(R.string.unable_to_download), String.format(string, "Storage")).show();
                }
            }else if(requestCode == 6){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The activity's own chat window is preferred; the one inside the chats list
                    // is the fallback. If neither is attached, the grant has no effect.
                    if(mChatWindowFragment != null && mChatWindowFragment.isAdded()){
                        mChatWindowFragment.phoneCallPermissionGranted();
                    }else if(mChatsFragment != null) {
                        ChatWindowFragment chatWindowFragment = mChatsFragment.getChatWindowFragment();
                        if(chatWindowFragment!=null && chatWindowFragment.isAdded()){
                            chatWindowFragment.phoneCallPermissionGranted();
                        }
                    }
                }else{
                    getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Phone")).show();
                }
            }else if(requestCode == 7){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mChatWindowFragment != null && mChatWindowFragment.isAdded()){
                        mChatWindowFragment.readContactsPermissionGranted();
                    }else if(mChatsFragment != null) {
                        ChatWindowFragment chatWindowFragment = mChatsFragment.getChatWindowFragment();
                        if(chatWindowFragment != null && chatWindowFragment.isAdded()){
                            chatWindowFragment.readContactsPermissionGranted();
                        }
                    }
                }else{
                    getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Contacts")).show();
                }
            }else if(requestCode == 9){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Replays the gallery open with the pdf fields, so they must hold the values
                    // from before the request was made.
                    openPdfGallery(pdfFeedItem, pdfResourceId, pdfFile, pdfImageData, pdfPostionProvider, pdfSelectedNumber, pdfSnippetConversation, false, false);
                }else{
                    getPermissionDialog(getString(R.string.unable_to_download), String.format(string, "Storage")).show();
                }
            }else if(requestCode == 5){
                // A denial for code 5 shows no dialog.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mFeedViewFragment != null && mFeedViewFragment.isAdded()){
                        mFeedViewFragment.storagePermissionGrantedForCameraRoll();
                    }
                }
            }else if(requestCode == 14){
                // While ConvoCallService runs, a result for code 14 is ignored entirely, so no
                // second call is started.
                if(!isServiceRunning(ConvoCallService.class)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (IsGroupCall) {
                            AddCallMemberFragment addCallMemberFragment = AddCallMemberFragment.Companion.newInstance();
                            // The group branch reads callChat and has no null check, so callChat
                            // must be set before the request.
                            addCallMemberFragment.isFromGroupChat(true, callChat.getChatId(), isVideoOnForCall);
                            addCallMemberFragment.show(getSupportFragmentManager(), "AddCallMemberFragment");
                        } else {
                            // A one-to-one call also reads callChat.getChatId(), so both callUser
                            // and callChat have to be set.
                            if (callUser != null) {
                                ArrayList<String> userArrayList = new ArrayList<>();
                                userArrayList.add(callUser.getUserId());
                                ArrayList<String> chatIdArrayList = new ArrayList<>();
                                chatIdArrayList.add(callChat.getChatId());
                                ArrayList<String> userDisplayNameArrayList = new ArrayList<>();
                                userDisplayNameArrayList.add(callUser.getFirstName());
                                CallIntent.sendCallOutgoingIntentToCallService(this, userArrayList, chatIdArrayList, userDisplayNameArrayList, isVideoOnForCall);
                                isConvoCallingFragmentOpen = true;
                            }
                        }
                    }else{
                        getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Camera or Audio or storage read")).show();
                    }
                }
            }
        }
    }


    /**
     * Shown only when the system has notifications off and the session manager allows it. The
     * shown time is recorded after the fragment is added.
     */
    private void showEnableNotificationsIfRequired(){
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager();
            if (appSessionManager.shouldShowEnableNotificationView()) {
                EnableNotificationFragment fragment = new EnableNotificationFragment();
                addAndShowFragmentInTab(fragment);
                appSessionManager.updateEnableNotificationViewShownTime();
            }
        }
    }

    /**
     * Created on first call and reused afterwards.
     */
    public XMPPSession getXmppSession() {
        if(xmppSession != null) {
            return xmppSession;
        }
        xmppSession = new XMPPSession();
        return xmppSession;
    }

    /**
     * Does nothing while the listener set is null.
     */
    public void addPermissionListener(PermissionListener permissionListener) {
        if (permissionListeners != null)
            permissionListeners.add(permissionListener);
    }

    public void removePermissionListener(PermissionListener permissionListener) {
        permissionListeners.remove(permissionListener);
    }

    /**
     * Does nothing unless the snippet conversation has a resource link with collaboration info.
     * When no file is passed, one is found in the cached note detail or the feed item. Failing
     * that, a placeholder IMAGE file with empty preview and thumbnail names is built.
     */
    public static void openImageSnippetPlaybackFragment(String noteId, String postType, String mFileId, ConvoFile mFile, String feedId, Conversation mSnippetConversation, FeedItem baseFeedItem, final Runnable onBackPressed) {

        if (mSnippetConversation != null && mSnippetConversation.getResourceLink() != null && mSnippetConversation.getResourceLink().getCollaborationInfo() != null) {
            SnippetData data = mSnippetConversation.getResourceLink().getCollaborationInfo().getSnippetData();
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            DetailResponse itemDetail = feedManager.getItemDetail(noteId);

            if (mFile == null) {
                // Set true only when the cached detail is a NoteResponse that carries a file list.
                boolean snippetNotLoaded = false;
                NoteResponse noteResponse = null;
                if (itemDetail != null && itemDetail instanceof NoteResponse) {
                    noteResponse = (NoteResponse) itemDetail;
                    if (noteResponse.getFiles() != null) {
                        if (noteResponse.getFiles().getFiles() != null) {
                            snippetNotLoaded = true;
                        }
                    }
                }
                if (!snippetNotLoaded) {
                    // With no feed item, a minimal one is built with zero conversations and an
                    // empty feed id.
                    if (baseFeedItem == null) {
                        baseFeedItem = new FeedItem();
                        baseFeedItem.setConversationsCount(0);
                        baseFeedItem.setResourceId(noteId);
                        baseFeedItem.setResourceType(postType);
                        baseFeedItem.setData(new FeedItemData());
                        baseFeedItem.setFeedId("");

                        mFile = new File();
                        mFile.setFileFormat("IMAGE");
                        mFile.setThumbnailName("");
                        mFile.setPreviewName("");
                        mFile.setId(mFileId);
                        mFile.setFileId(mFileId);

                        // A new FeedItemData's file list is null, so it gets an empty list and the
                        // placeholder is not added. The placeholder replaces the contents only
                        // when a list already exists.
                        if (baseFeedItem.getData().getFiles() == null) {
                            baseFeedItem.getData().setFiles(new ArrayList<>());
                        } else {
                            baseFeedItem.getData().getFiles().clear();
                            baseFeedItem.getData().getFiles().add(mFile);
                        }

                    } else {
                        // Copies the matching file's metadata into a new File. With no match,
                        // mFile stays null. Every item id must be non-null.
                        if (baseFeedItem.getData().getFiles() != null) {
                            for (FeedItemFile item : baseFeedItem.getData().getFiles()) {
                                if (item.getId().equals(mFileId)) {
                                    File file = new File();
                                    file.setFileFormat(item.getFileFormat());
                                    file.setThumbnailName(item.getThumbnailName());
                                    file.setPreviewName(item.getPreviewName());
                                    file.setHeight(item.getHeight());
                                    file.setWidth(item.getWidth());
                                    file.setId(mFileId);
                                    file.setType(item.getType());
                                    file.setFileId(mFileId);
                                    mFile = file;
                                    break;
                                }
                            }
                        }
                    }

                    feedManager.loadDetailItem(baseFeedItem, true, true, true);

                    sendAnnotationPlaybackMixpanelEvent(mFile, null);
                } else {
                    // noteFiles is non-null here, because this branch runs only when that list
                    // existed.
                    NoteResponse note = (NoteResponse) itemDetail;
                    List<ConvoFile> noteFiles = note.getFiles().getFiles();
                    boolean isSnippetFileExists = false;
                    if (noteFiles != null) {
                        for (ConvoFile file : noteFiles) {
                            // A file matches on either its fileId or its id.
                            if (file != null && ((file.getFileId() != null && file.getFileId().equals(mFileId)) || file.getId() != null && file.getId().equals(mFileId))) {
                                mFile = file;
                                isSnippetFileExists = true;
                                break;
                            }
                        }
                    }
                    // The placeholder is appended to the note's own file list, so the cached
                    // detail now holds it.
                    if (noteFiles.size() == 0 || (!isSnippetFileExists && mSnippetConversation != null && mSnippetConversation.getType() != 20)) {
                        File file = new File();
                        file.setFileFormat("IMAGE");
                        file.setThumbnailName("");
                        file.setPreviewName("");
                        file.setId(mFileId);
                        file.setFileId(mFileId);
                        mFile = new ConvoFile(file);
                        noteFiles.add(mFile);
                    }
                    feedManager.loadDetail(itemDetail.getFeedId(), itemDetail.getResourceId(), itemDetail.getResourceType());
                    sendAnnotationPlaybackMixpanelEvent(mFile, null);
                }

            }

            // Fallback order: the argument, then the cached feed item, then the cached detail's
            // base feed item.
            if (baseFeedItem == null) {
                baseFeedItem = feedManager.getFeedItem(noteId);
            }
            if (baseFeedItem == null && feedManager.getItemDetail(noteId) != null) {
                baseFeedItem = feedManager.getItemDetail(noteId).getBaseFeedItem();
            }



            if (mFile == null || baseFeedItem == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty()) {
                Boolean hasFile = false;
                for (FeedItemFile item : baseFeedItem.getData().getFiles()) {
                    if (mFile != null && mFile.getFileId().equalsIgnoreCase(item.getId())) {
                        hasFile = true;
                        break;
                    }
                }
                if (baseFeedItem.getConversations() != null && baseFeedItem.getConversations().size() > 0 && !hasFile) {
                    for (Conversation conversation : baseFeedItem.getConversations()) {
                        if (conversation.hasFiles()) {
                            for (File file : conversation.getFiles()) {
                                if (file.getFileId().equalsIgnoreCase(mFile.getFileId())) {
                                    hasFile = true;
                                    break;
                                }
                            }

                        }

                        if (hasFile) {
                            break;
                        }
                    }
                }

            }

            // An empty preview name is handled like a missing file. Every conversation with files
            // replaces mFile, so the last one decides, even if it returns null.
            if ((mFile == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty()) && feedManager.getItemDetail(noteId).getBaseFeedItem() != null && feedManager.getItemDetail(noteId).getBaseFeedItem().getConversations().size() > 0) {
                for (Conversation conversation : feedManager.getItemDetail(noteId).getBaseFeedItem().getConversations()) {
                    if (conversation.hasFiles()) {
                        mFile = conversation.getFile(mFileId);
                    }
                }
            }

            // If the file is still missing or a placeholder and a detail is cached, the note's
            // file with that id is used. The cast assumes the cached detail is a NoteResponse.
            openSnippetPlaybackFragment(baseFeedItem, noteId, noteId, postType, (mFile == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty()) && feedManager.getItemDetail(noteId) != null ? ((NoteResponse) feedManager.getItemDetail(noteId)).getFile(mFileId) : mFile,
                    data, mSnippetConversation, onBackPressed);

        }
    }

    /**
     * With no source given, the label comes from the last fragment's exact class, so a subclass
     * falls back to "Newsfeed". Without a file, the format is reported as "text".
     */
    public static void sendAnnotationPlaybackMixpanelEvent(ConvoFile mFile, String from) {
        String prevFragment = "Newsfeed";
        if (from == null) {
            Class<?> lastFragmentClass = ConvoMain.context.getLastFragment().getClass();
            if (lastFragmentClass == DetailFragment.class) {
                prevFragment = "Post View";
            } else if (lastFragmentClass == CommentPanelFragment.class) {
                prevFragment = "Comment Panel";
            }
        }
        String fileType = null;
        String fileFormat = "text";

        if (mFile != null) {
            fileType = mFile.getType();
            fileFormat = mFile.getFileFormat().toLowerCase();
        }

        MixPanelEventSender.sendAnnotationPlaybackEvent(fileType, fileFormat, from == null ? prevFragment : from);
    }

    /**
     * For video snippets, a video overlay is added first and the snippet fragment second. Image
     * snippets add only the snippet fragment.
     */
    public static void openSnippetPlaybackFragment(FeedItem baseFeedItem, String postId, String noteId, String postType, ConvoFile mFile, SnippetData data, Conversation snippetConversation, final Runnable onBackPressed) {


        ImageSnippetPlaybackFragment fragment = ImageSnippetPlaybackFragment.newInstance(noteId, postType, mFile, data, snippetConversation, onBackPressed, baseFeedItem);
        if (fragment == null) return;

        SnippetImage imageData = (SnippetImage) data.getData();


        // Only a value of exactly 1 means video; null counts as an image.
        boolean isForVideo = imageData.getForVideo() != null && imageData.getForVideo() == 1  ;

        // The time is in seconds, with a missing value read as 0.
        double startPosition = imageData.getCurrentTime() != null ? imageData.getCurrentTime() : 0D;

        if (isForVideo) {

            // Converted files use the converted-video URL. Others use the original file path under
            // the app instance id.
            String url = mFile.isConvertedToSupportedFormat() ? FileUtils.generateConvertedVideoURL(noteId, mFile.getOriginalName(), postType, mFile.getType()) : FileUtils.getFilePath(noteId, mFile.getOriginalName(), mFile.getAppInstanceId());
            VideoViewFragmentExo videoFragment = VideoViewFragmentExo.newInstance(url, "Comment");

            // The cast truncates, e.g. 12.3456 s becomes 12345 ms.
            long startTimeInMillis = (long) (startPosition * 1000);
            // Cached frame name has no separator between id and time, e.g. fileId "ab" at 12345 ms
            // gives image_ab12345.jpg in the files directory.
            java.io.File snippetFile = new java.io.File(context.getFilesDir().getPath() + java.io.File.separator + "image_" + mFile.getFileId() + startTimeInMillis + ".jpg");
            // An existing frame is reused as the thumbnail; otherwise it is written to this path
            // once the video bitmap loads.
            if (snippetFile.exists()) {
                fragment.setThumbnailFile(videoFragment, snippetFile);
            } else {
                fragment.setOnVideoBitmapLoaded(videoFragment, snippetFile);
            }
            videoFragment.setSnippetPlaybackFragment(fragment);

            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            // Detail is fetched only when not already cached.
            if (feedManager.getItemDetail(noteId) == null) {
                feedManager.loadDetail(postId, noteId, postType);
            }
            final GalleryOverlayFragment overlayFragment = new GalleryOverlayFragment();

            // The overlay needs a feed item, so a minimal one carries just the resource id and
            // type.
            if (baseFeedItem == null) {
                baseFeedItem = new FeedItem();
                baseFeedItem.setResourceId(noteId);
                baseFeedItem.setResourceType(postType);
            }

            overlayFragment.setData(videoFragment, mFile, baseFeedItem);

            // Playback starts at the same millisecond value that names the cached frame.
            videoFragment.setSeekPosition(startTimeInMillis);

            videoFragment.setHidden(true);

            // Backing out of the snippet also closes the video overlay.
            fragment.setOnBackPressed(new Callable() {
                @Override
                public Object call() throws Exception {
                    overlayFragment.finish();
                    return null;
                }
            });

            MixPanelEventSender.sendAnnotationPlaybackEvent("mp4", "Video", "Comment Panel");

            context.addAndShowFragmentInTab(overlayFragment);
        }
        context.addAndShowFragmentInTab(fragment);
    }

    public static boolean isUiHidden() {
        return isUiHidden;
    }

    public static ConvoMain getMainActivity() {
        return context;
    }

    /**
     * Forwarded only when the application is in a valid state and the feed fragment exists.
     */
    public static void noteSnippetTooltipDismissed(boolean b, boolean fromAction) {
        if (isApplicationInValidState()) {
            ConvoWebViewFragment fragment = context.mFeedViewFragment;
            if (fragment != null) {
                fragment.noteSnipeptTooltipDismissed(b, fromAction);
            }
        }
    }
}
