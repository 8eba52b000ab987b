/*
 * Builds and sends one comment: rich text with @-mentions, regular file attachments, at most one
 * markup (annotation) file, and an optional text snippet. It can also load an existing
 * conversation for editing. Files from the picker, camera, caller, draft cache or edit all enter
 * through fileSelectionManagerCallback, which tags them, may start an upload, and posts carousel
 * updates on mainHandler. The Send click uploads pending files, hands everything to the feed
 * manager's publishComment and then empties the box. Unsent drafts live in two static maps shared
 * by every instance and keyed by the postCommentData resource ID: hideCommentBox saves to them and
 * showCommentBox restores from them. setHandlers must run before any file arrives, and
 * postCommentData must be set before the cache is used.
 */
package com.synodor.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ResolvedLink;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.OSUtils;
import com.synodor.android.util.RTEditorHelper;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.onegravity.rteditor.RTManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentBox extends LinearLayout implements ShareBaseManagerCallback {
    private static final int MAX_FILES_COUNT = 1;

    /**
     * The edit field is public so owners can reach it directly; its text, its '@' selections and
     * its suggestion lists feed both publishing and the draft cache.
     */
    public MultiAutoCompleteTextView textView;
    private RTManager rtManager;
    private View disableView;
    private Context context;
    private TextView postButton2;
    private TextView postButton;
    private TextView cancelButton;
    private TextView postSnippetTextView;
    private TextView commentSnippetTextView;
    private SnippetData snippetData;
    /**
     * Holds the target resource ID and type, the conversation ID and the reply target. The
     * resource ID is the draft-cache key and also tags every selected file; showCommentBox and
     * setPostCommentData replace the whole object.
     */
    private PostCommentData postCommentData = new PostCommentData();
    private EventListener eventListener;
    /**
     * Set when the field is touched or clicked or setFocus runs, and cleared by the back key;
     * onResume reopens the keyboard only while this is true.
     */
    private boolean isKeyboardVisible = false;
    private ImageButton attachBtn;
    private android.widget.ImageButton cameraBtn;
    private android.widget.ImageButton giphyBtn;
    private android.widget.ImageButton textBtn;
    private View snippetCrossBtn;
    /**
     * Regular attachments only; the markup file is kept in annotationFile. In the carousel the
     * markup file's element sits after all attachments.
     */
    private List<File> attachmentFiles = new ArrayList<>();
    private LinearLayout imageCarouselLayout;
    private View imageCarouselScrollView;
    /**
     * Supplied by setHandlers and null until then; file callbacks post on it, so a file selected
     * before setHandlers throws a NullPointerException.
     */
    private Handler mainHandler;
    private Handler bgHandler;
    /**
     * Created lazily by initConversationUid when the first file is tagged or a new comment is
     * posted. It is reset to null after publishing, so the next comment gets a fresh ID.
     */
    private String conversationUid = null;
    /**
     * Non-null while an existing comment is being edited. Draft caching is off in that state
     * (saveCache and loadCache return early), and the buttons read Cancel and "Update".
     */
    private Conversation editConversation = null;
    /**
     * When false, saveCache does nothing. It is cleared while editing or while a markup file is
     * attached, and set again when the empty field is touched or clicked or the markup file is
     * removed.
     */
    private boolean shouldCacheComment = true;
    /**
     * Set after an edit is published or cancelled, so the next touch or click on the empty field
     * restores the draft that was saved before the edit began.
     */
    private boolean loadCacheAfterEdit = false;
    /**
     * Static draft caches shared by every CommentBox and keyed by resource ID. saveCache,
     * loadCache, removeCache and clearCommentCache lock commentCache while they touch both maps.
     */
    private static Map<String, Editable> commentCache = Collections.synchronizedMap(new HashMap<String, Editable>());
    private static Map<String, List<File>> commentCacheFiles = Collections.synchronizedMap(new HashMap<String, List<File>>());
    /**
     * Receives the Editables that processData builds for processCommentsAndUpdateCache and merges
     * them into commentCache; the tag map is ignored.
     */
    private static MultiAutoCompleteTextView.ProcessListener processListener = new MultiAutoCompleteTextView.ProcessListener() {
        @Override
        public void dataProcessed(final Map<String, Editable> processedComments, final Map<String, String> commentTags) {
            updateCache(processedComments);
        }
    };
    private View postSnippetTornPageBorder;
    private View textSnippetContainer;
    private OnFocusChangeListener onFocusChangeListener;
    private OnClickListener onTextViewClickListner;
    private View.OnTouchListener textFieldTouchListener;
    private Listener listener;
    private String source;
    private String commentText;
    private View bottomOptionsContainer;
    private ImeListener textViewImeListener;
    private boolean visible;
    private View writeBarTopSeparator;
    private View attachmentTopSeparator;
    /**
     * Looper of a HandlerThread started in init; onDetachedFromWindow quits it.
     */
    private Handler bgHandlerLocal;
    private NetworkConnectivityListener networkConnectivityListener;

    /**
     * When non-null, replaces the share base manager's list as the '@' suggestions, and updateUi
     * shows the restricted-mention message.
     */
    private List<ShareBase> restrictedShareList;
    private List<ShareBase> disableSharedList;
    /**
     * The single markup file. Selecting a new one flushes the box first, so at most one is held,
     * and it is uploaded and published separately from attachmentFiles.
     */
    private File annotationFile;
    private ConvoFile annotationOnFile;
    /**
     * Single entry point for every file: picker, camera, addFiles, addFile, loadCache and
     * editConversation all call onFileSelected.
     */
    FileSelectionManagerCallback fileSelectionManagerCallback = new FileSelectionManagerCallback() {

        @Override
        public void onSelectionDialogShown() {
        }

        @Override
        public void onSelectionDialogDismissed() {
        }

        @Override
        public void onFileSelected(final File file) {
            // A markup file starts a fresh comment: flushViews(true) drops the text, attachments
            // and snippet before it is stored.
            if (file.isMarkupFile()) {
                // Flush views when we are getting a new marked up file
                flushViews(true);
            }

            initConversationUid();

            // Caching is switched off so that hiding the box during an annotation comment does not
            // overwrite the saved draft for this resource.
            if (file.isMarkupFile()) {
                annotationFile = file;
                shouldCacheComment = false;
            } else {
                attachmentFiles.add(file);
            }

            // Local files get both their resource and item IDs set to the resource ID, plus the
            // edited conversation's UID or the new one. Upload starts at once only when a resource
            // type is known; parseInt throws NumberFormatException if that type is not numeric.
            // Otherwise the app instance ID is set to 0, and uploadFile retries at send time.
            if (file.isLocal()) {
                file.setResourceId(postCommentData.getResourceID());
                file.setItemId(postCommentData.getResourceID());
                file.setConversationUid(editConversation != null ? editConversation.getUid() : conversationUid);
                file.refreshData();
                if (!TextUtils.isEmpty(postCommentData.getResourceType())) {
                    file.setAppInstanceId(Integer.parseInt(postCommentData.getResourceType()));
                    ConvoInstanceFactory.getInstance(context).getFileUploadManager().uploadFile(file);
                } else {
                    file.setAppInstanceId(0);
                }
            } else {
                // Remote files are only tagged; no upload is started for them here.
                file.setResourceId(postCommentData.getResourceID());
                file.setItemId(postCommentData.getResourceID());
                file.setConversationUid(editConversation != null ? editConversation.getUid() : conversationUid);
            }
            // The carousel and buttons are updated on mainHandler's thread. The contains/equals
            // check skips a file that was removed or flushed before this runnable ran.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (attachmentFiles.contains(file) || file.equals(annotationFile)) {
                        updateButtons();
                        updateImageCarousel(file, false);
                    }
                    // Clearing the flag lets onPause cancel edits again.
                    isSelectingFile = false;
                }
            });
        }

        @Override
        public void onFileUpdated(final File file) {
            // A changed file replaces its existing carousel element in place (replaceFile true)
            // instead of appending a second one.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (attachmentFiles.contains(file) || file.equals(annotationFile)) {
                        updateImageCarousel(file, true);
                    }
                }
            });
        }

        @Override
        public void onFilesLimitReached() {

        }

        @Override
        public void onFileSelectionDismissed() {
            isSelectingFile = false;
        }
    };

    /**
     * Set before the picker or camera opens, so an onPause during selection does not cancel an
     * ongoing edit; onFileSelected and onFileSelectionDismissed clear it.
     */
    boolean isSelectingFile = false; // A flag to indicate that we are picking or capturing a file
    private View.OnClickListener pickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An open GIF picker is closed first, so the GIF and file modes are never active
            // together.
            if (giphyBtn.isSelected()) {
                showGiphyView(false, true);
            }

            isSelectingFile = true;
            FileSelectionManager.getInstance(context).pickFile(fileSelectionManagerCallback, false, false);
        }
    };

    private View.OnClickListener capturePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (giphyBtn.isSelected()) {
                showGiphyView(false, true);
            }

            isSelectingFile = true;
            FileSelectionManager.getInstance(context).captureImage(fileSelectionManagerCallback, false);
        }
    };
    private LayoutInflater inflater = null;
    private boolean snippetRemoved = false;
    /**
     * Attached only while the network is connected; every text change re-evaluates the buttons
     * through updateButtons.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtons();
        }
    };
    /**
     * When true, showCommentBox inserts an @-mention of the reply target's user.
     */
    private boolean autoAtMentionRepliedUser = true;

    public CommentBox(Context context) {
        super(context);
        init(context);
    }

    public CommentBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Replaces any current snippet. flushViews(false) drops attachments and the markup file but
     * keeps the typed text. The data must hold a SnippetText, or the cast throws. Once set,
     * updateButtons disables attach, camera and GIF until the snippet is removed.
     */
    public void setSnippetData(SnippetData snippetData) {
        this.snippetData = null;
        flushViews(false);
        this.snippetData = snippetData;
        snippetRemoved = false;
        postCommentData.setSnippetData(((SnippetText) snippetData.getData()).getText());
        populateTextSnippet(snippetData, null);
        updateButtons();
    }

    public boolean isVisible() {
        return visible;
    }

    private void init(final Context context) {
        this.context = context;

        // Each instance starts its own background thread at urgent-display priority; it lives
        // until the view detaches from the window.
        HandlerThread bgHandlerThread = new HandlerThread("CommentBox.Handler", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        bgHandlerThread.start();
        bgHandlerLocal = new Handler(bgHandlerThread.getLooper());

        inflater = (LayoutInflater) getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout.
        View rootView = inflater.inflate(R.layout.dialog_comment, this, true);
        disableView = rootView.findViewById(R.id.disable_view);
        bottomOptionsContainer = rootView.findViewById(R.id.send_options_bar);
        // The options bar stays hidden until the field is touched or showCommentBox is called with
        // showSend true.
        bottomOptionsContainer.setVisibility(GONE);
        textSnippetContainer = rootView.findViewById(R.id.text_snippet_container);
        attachmentTopSeparator = rootView.findViewById(R.id.attachment_top_separator);
        writeBarTopSeparator = rootView.findViewById(R.id.top_separator);
        commentSnippetTextView = rootView.findViewById(R.id.comment_text_snippet_tv);
        commentSnippetTextView.setEllipsize(TextUtils.TruncateAt.END);
        postSnippetTextView = rootView.findViewById(R.id.post_text_snippet_tv);
        postSnippetTextView.setEllipsize(TextUtils.TruncateAt.END);
        postSnippetTornPageBorder = rootView.findViewById(R.id.post_snippet_torn_page);
        snippetCrossBtn = rootView.findViewById(R.id.snippet_crossbtn);

        imageCarouselLayout = rootView.findViewById(R.id.files_container);
        imageCarouselScrollView = rootView.findViewById(R.id.files_scroll_view);

        textView = rootView.findViewById(R.id.content_edit_text_writebar);
        textView.setSource("Comment");
        // IME_NULL asks the keyboard for no special action key.
        textView.setImeOptions(EditorInfo.IME_NULL);

        textView.setHint("Write a comment...");

        commentSnippetTextView.setLinkTextColor(ThemeUtil.getTextColor(this.context));
        textView.setAlwaysShowDropDownOnTop(true);

        // The font comes from ConvoMain.context's assets, so that context must be set before any
        // CommentBox is created.
        Typeface faceCustom = Typeface.createFromAsset(ConvoMain.context.getAssets(), "fonts/OpenSans-Regular.ttf");
        textView.setTypeface(faceCustom);
        // Forwards focus changes to the listener stored by the overridden
        // setOnFocusChangeListener, because that override stores the listener instead of
        // installing it.
        textView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onFocusChangeListener != null)
                    onFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        ThemeUtil.setCursorColor(this.context, textView);

        // The external touch listener's return value is ignored, and this handler returns false,
        // so the EditText still handles the touch itself (cursor placement, keyboard).
        textView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (textFieldTouchListener != null)
                    textFieldTouchListener.onTouch(v, event);
                // On finger up the box switches to text mode: text button selected, GIF button
                // deselected, options bar shown.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    textBtn.setSelected(true);
                    giphyBtn.setSelected(false);
                    updateButtons();
                    showOptionsBar(true);
                    isKeyboardVisible = true;
                    // For an empty box, the runnable is posted so it runs after the touch is
                    // processed. It re-enables caching and, if an edit just ended, restores the
                    // saved draft.
                    if (isEmpty()) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                shouldCacheComment = true;
                                if (loadCacheAfterEdit && isEmpty()) {
                                    loadCache(false);
                                    loadCacheAfterEdit = false;
                                }
                                setCursorAtEnd();
                            }
                        });
                    }
                }
                return false;
            }
        });

        // Back with the keyboard open leaves text mode: both mode buttons are deselected, the
        // options bar hides, and the event is passed to the external ImeListener.
        textView.setImeListener(new ImeListener() {

            @Override
            public void onKeyPreImeSpace() {

            }

            @Override
            public void onKeyPreImeBack() {
                isKeyboardVisible = false;
                giphyBtn.setSelected(false);
                updateButtons();
                textBtn.setSelected(false);
                showOptionsBar(false);
                if (textViewImeListener != null) {
                    textViewImeListener.onKeyPreImeBack();
                }
            }
        });

        cameraBtn = (android.widget.ImageButton) rootView.findViewById(R.id.camera_btn);
        attachBtn = rootView.findViewById(R.id.picture_btn);
        attachBtn.setPressedColor(Color.BLACK);
        cameraBtn.setOnClickListener(capturePhotoListener);
        attachBtn.setOnClickListener(pickFileListener);

        giphyBtn = (android.widget.ImageButton) rootView.findViewById(R.id.giphy_btn);
        if (!ThemeUtil.giphyEanabled)
            giphyBtn.setVisibility(View.GONE);
        // Each click inverts the GIF picker state.
        giphyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiphyView(!giphyBtn.isSelected(), true);
            }
        });
        textBtn = (android.widget.ImageButton) rootView.findViewById(R.id.text_btn);
        textBtn.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.abc_blue)));
        giphyBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gif_post_gray));
        // Switches to text mode, closes an open GIF picker by clicking its button, then shows the
        // keyboard.
        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textBtn.setSelected(true);
                textBtn.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.abc_blue)));
                giphyBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gif_post_gray));
                if (giphyBtn.isSelected()) {
                    giphyBtn.performClick();
                }
                setFocus();
            }
        });
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setTextColor(ThemeUtil.getTextColor(context));
        // Cancel passes null, which ends whichever edit is in progress.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditConversation(null);
            }
        });

        postButton2 = rootView.findViewById(R.id.send_btn_2);
        postButton = rootView.findViewById(R.id.send_btn);
        postButton.setTextColor(ThemeUtil.getTextColor(context));
        // Starts disabled; updateButtons enables it once there is text or an attachment and the
        // network is connected.
        enablePostButton(false);
        postButton.setTextColor(ThemeUtil.getTextColor(context));
        OnClickListener postClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // BlockWordUtil's check runs on the current text before the buttons are
                // re-evaluated, and a disabled Send button stops the post.
                BlockWordUtil.comapreEditableWithBlockListwithoutspace(textView.getText(), textView);
                updateButtons();
                if (!postButton.isEnabled())
                    return;
                // Post
                if (postCommentData != null &&
                        !TextUtils.isEmpty(postCommentData.getNoteTitle()) &&
                        !TextUtils.isEmpty(postCommentData.getNoteCreatedBy())) {

                    // Reached only when the note title and creator are both set; otherwise the
                    // click does nothing. The options bar and the secondary Send button hide 300
                    // ms later.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomOptionsContainer.setVisibility(GONE);
                            postButton2.setVisibility(GONE);
                        }
                    }, 300);

                    // The @-selected entries serve only to pick the analytics label below.
                    List<ShareBase> taggedSupportUserList = textView.getSelectedForKey('@');
                    if (textView.getSelectedTags().size() > 0) {
                        MixPanelEventSender.sendAddTagToPost("Post Viewer");
                    }
                    // A new comment gets its UID, and its draft is removed from memory and disk.
                    // An edit leaves the stored draft alone so it can be restored afterwards.
                    if (editConversation == null) {
                        initConversationUid();
                        removeCache(postCommentData.getResourceID());
                    }

                    // The analytics area follows the current fragment class, defaulting to
                    // "NewsFeed". For example, GalleryFragment gives "Image Viewer", and
                    // DetailFragment gives "Post View" with a snippet or "Post Viewer" without
                    // one.
                    Class<?> fragment = ConvoMain.getCurrentFragment();
                    String communicationArea = "NewsFeed";
                    if (fragment == ConvoWebViewFragment.class || fragment == ConvoFilteredWebViewFragment.class) {
                        communicationArea = "NewsFeed";
                    } else if (fragment == GalleryFragment.class) {
                        communicationArea = "Image Viewer";
                    } else if (fragment == DetailFragment.class) {
                        if (snippetData != null)
                            communicationArea = "Post View";
                        else {
                            communicationArea = "Post Viewer";
                        }
                    }

                    // Label rule: no @-tags and no snippet gives "Without Annotation"; a snippet
                    // gives "with annotation"; tags without a snippet give "With Annotation".
                    MixPanelEventSender.sendCommentedEvent(communicationArea,
                            taggedSupportUserList.size() <= 0 && snippetData == null ? "Without Annotation"
                                    : snippetData != null ? "with annotation" : "With Annotation",
                            editConversation != null);

                    // Only the first attachment's type and source are reported.
                    if (attachmentFiles != null && attachmentFiles.size() > 0) {
                        File file = attachmentFiles.get(0);
                        MixPanelEventSender.sendTapSendEvent(source, file.getType(), FileUtils.getFileAttachmentSource(file));
                    }

                    // uploadFile starts an upload only for files whose app instance ID is still
                    // null or 0. Local files uploaded at selection time are skipped.
                    for (File file : attachmentFiles)
                        uploadFile(file);
                    if (annotationFile != null) {
                        uploadFile(annotationFile);
                    }

                    // The attachment list is copied because flushViews below clears
                    // attachmentFiles right after this call.
                    ConvoInstanceFactory.getInstance(context).getFeedManager().publishComment(
                            textView.getText(),
                            postCommentData,
                            postCommentData.getConversationID(),
                            conversationUid,
                            new ArrayList<>(attachmentFiles),
                            editConversation,
                            snippetRemoved,
                            annotationFile,
                            annotationOnFile,
                            snippetData);

                    // After an edit the listener is told, and the pre-edit draft will be restored
                    // on the next touch of the empty field.
                    if (editConversation != null) {
                        if (listener != null) {
                            listener.publishedEditedComment(editConversation);
                        }
                        loadCacheAfterEdit = true;
                    }
                    // Clearing the edit and the UID makes the next comment a new one with a fresh
                    // ID.
                    editConversation = null;
                    conversationUid = null;

                    // Flush the views before we proceed further
                    flushViews(true);
                    // Focus moves to the fragment container and the keyboard hides; postReply true
                    // leaves the options bar state unchanged.
                    ConvoMain.context.findViewById(R.id.llFragmentContainer).requestFocus();
                    setFocus(false, true);
                }
            }
        };
        postButton.setOnClickListener(postClickListener);
        postButton2.setOnClickListener(postClickListener);
        // The watcher is attached only if the network is connected now. The listener below adds or
        // removes it as connectivity changes.
        NetworkConnectivityManager networkConnectivityManager = ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager();
        if (networkConnectivityManager.isConnected())
            textView.addTextChangedListener(textWatcher);
        // Registered while the box is in a window (onAttachedToWindow to onDetachedFromWindow).
        networkConnectivityListener = new NetworkConnectivityListener() {
            @Override
            public void connectionStatusChanged(NetworkConnectivityManager manager, boolean isConnected) {
                if (isConnected) {
                    // On reconnect, Send is enabled from the trimmed text alone; attachments are
                    // taken into account at the next updateButtons.
                    enablePostButton(textView.getText().toString().trim().length() > 0 ? true : false);
                    textView.addTextChangedListener(textWatcher);
                } else {
                    enablePostButton(false);
                    textView.removeTextChangedListener(textWatcher);
                }
            }

            @Override
            public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double downloadSpeed) {
            }
        };
        // Stays false until setVisibility(VISIBLE) is called.
        visible = false;


    }

    /**
     * The secondary Send button is the inverse of the options bar: shown only when the bar is
     * hidden and the main Send button is enabled. For example, a hidden bar with typed text shows
     * postButton2.
     */
    private void showOptionsBar(boolean visible) {
        this.bottomOptionsContainer.setVisibility(visible ? VISIBLE : GONE);
        this.postButton2.setVisibility(visible || !postButton.isEnabled() ? GONE : VISIBLE);
    }

    /**
     * Only files without an app instance ID (null or 0) are uploaded. This requires a numeric
     * resource type, or parseInt throws.
     */
    private void uploadFile(File file) {
        if (file.getAppInstanceId() == null || file.getAppInstanceId() == 0) {
            file.setAppInstanceId(Integer.parseInt(postCommentData.getResourceType()));
            ConvoInstanceFactory.getInstance(context).getFileUploadManager().uploadFile(file);
        }
    }

    /**
     * The carousel child count is checked as well as the lists, because updateImageAnnotation adds
     * an element that has no File behind it.
     */
    public boolean isEmpty() {
        return textView.getText().toString().isEmpty() &&
                attachmentFiles.isEmpty() &&
                annotationFile == null &&
                imageCarouselLayout.getChildCount() == 0 &&
                !isTextSnippetVisible();
    }

    /**
     * With visible true it also empties the text field and hides the secondary Send button. In
     * every case it returns to "Send" mode and drops attachments, the markup file and the snippet.
     * It does not end an edit or abort uploads.
     */
    public void flushViews(boolean visible) {
        if (visible) {
            textView.flush();
            textView.setText("");
            postButton2.setVisibility(GONE);
        }
        resetTextButtons(false);
        attachmentFiles.clear();
        annotationFile = null;
        snippetData = null;
        hideTextSnippetViews();
        updateButtons();
        clearFilesView();
    }

    /**
     * Generates a UID only when none exists, so every file and the publish call of one comment
     * share the same UID.
     */
    private void initConversationUid() {
        if (TextUtils.isEmpty(conversationUid)) {
            conversationUid = UIUtils.generateUniqueId();
        }
    }

    /**
     * Lets the host report the GIF picker's real state: it swaps the GIF and text icons and
     * re-evaluates Send, which stays disabled while the picker is selected.
     */
    public void giphyPickerShown(boolean isShown) {
        giphyBtn.setSelected(isShown);
        if (isShown) {
            giphyBtn.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.gif_post_blue)));
            textBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.abc_gray));
        } else
            giphyBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gif_post_gray));
        updateButtons();
    }


    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The host's picker callback runs 300 ms later. Showing the picker also asks for the GIF
     * keyboard in portrait only. Hiding it either reopens the text keyboard (portrait only) or
     * hides the keyboard and options bar when isTextBackFocusNeeded is false.
     */
    public void showGiphyView(final boolean shown, boolean isTextBackFocusNeeded) {
        giphyBtn.setSelected(shown);
        updateButtons();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.showGiphyPicker(shown);
                }
            }
        }, 300);

        if (shown) {
            if (eventListener != null && UIUtils.isPortrait()) {
                eventListener.showGiphyKeyboard(shown);
            }
        } else {
            if (isTextBackFocusNeeded) {
                if (UIUtils.isPortrait())
                    setFocus();
            } else
                setFocus(false, false);
        }
        // The text icon turns blue only when the GIF picker ends up closed and text focus was
        // requested.
        if (!giphyBtn.isSelected() && isTextBackFocusNeeded) {
            textBtn.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.abc_blue)));
        } else {
            textBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.abc_gray));
        }
    }

    /**
     * Builds the postable string in three steps: @-mentions are replaced with placeholders and a
     * link map, the text is formatted as a "Comment", and the mention links are put back from that
     * map.
     */
    public String getCommentCompleteString() {
        CustomTextUtils.AtmentionReplacedStringAndMap atmentionReplacedStringAndMap =
                CustomTextUtils.getAtMentionReplacedString(textView.getText(), postCommentData.getResourceID(),
                        postCommentData.getConversationID(), postCommentData.getResourceType(), postCommentData.getReplyTo());

        String commentString = CustomTextUtils.formatTextForPost("Comment", atmentionReplacedStringAndMap.message, true);
        commentString = CustomTextUtils.getAtMentionLinkedString(commentString, atmentionReplacedStringAndMap.atMentionsLinksMap);

        return commentString;
    }

    /**
     * Must be called before files arrive, since file callbacks post to mainHandler.
     */
    public void setHandlers(Handler mainHandler, Handler bgHandler) {
        this.mainHandler = mainHandler;
        this.bgHandler = bgHandler;
    }


    /**
     * Switching from one edit to another cancels the first edit, which also sets
     * loadCacheAfterEdit. Starting from a draft saves it (caching is still on here) and then
     * flushes. Caching is turned off only after that save.
     */
    public void editConversation(final Conversation conversation) {
        if (this.editConversation != null) cancelEditConversation(this.editConversation.getCitemUid());
        else {
            saveCache(false);
            flushViews(true);
        }

        resetTextButtons(true);
        shouldCacheComment = false;
        editConversation = conversation;
        snippetRemoved = false;
        if (isGiphyViewVisible()) {
            showGiphyView(false, true);
        } else {
            setFocus();
        }
        final String conversationUid = editConversation.getCitemUid();
        String commentText = editConversation.getCommentText();

        if (!TextUtils.isEmpty(commentText)) {
            Map<String, String> commentsMap = new HashMap<>();
            List<ResolvedLink> resolvedLinks = editConversation.getLinks();
            if (resolvedLinks != null && resolvedLinks.size() > 0) {

                // The first anchor whose href starts with the first resolved link's source
                // (case-insensitive) is replaced by its inner text. Splitting on "<a" removes the
                // prefix, so other parts that begin with "href=" get "<a" added back.
                try {
                    ResolvedLink resolvedLink = resolvedLinks.get(0);
                    String[] parts = commentText.split("<a");

                    commentText = "";
                    boolean isDone = false;
                    String lastChangedPart = null;
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        String partCheck = part.toLowerCase().trim();
                        String part1 = null;

                        if (!isDone) {
                            if (partCheck.startsWith("href=\"" + resolvedLink.getSource().toLowerCase()) ||
                                    partCheck.startsWith("href='" + resolvedLink.getSource().toLowerCase())) {
                                // Keep only the text after the opening tag
                                part1 = part.substring(part.indexOf(">") + 1);
                                // Remove the closing anchor tag
                                part1 = part1.replace(CustomTextUtils.getAnchorTagEnd(), "");
                                isDone = true;
                                lastChangedPart = part;
                            }
                        }
                        // Reference comparison is used, so only the exact part that matched is
                        // replaced, even if another part has equal text.
                        if (part != lastChangedPart) {
                            if (partCheck.startsWith("href=")) {
                                part = "<a" + part;
                            }
                        } else {
                            part = part1;
                        }
                        commentText += part;
                    }
                } catch (Exception e) {
                    commentText = editConversation.getCommentText();
                }
            }

            // The formatted text is turned into an Editable asynchronously; it is placed in the
            // field only if the result contains this conversation's UID.
            commentsMap.put(conversationUid, ConversationRenderUtils.formatCommentTextForRendering(commentText));
            MultiAutoCompleteTextView.processData(context, commentsMap, new MultiAutoCompleteTextView.ProcessListener() {
                @Override
                public void dataProcessed(Map<String, Editable> editables, Map<String, String> stringStringMap) {
                    if (editables.containsKey(conversationUid))
                        textView.setText(editables.get(conversationUid));
                }
            }, mainHandler, true);
        }

        // Media is restored only when a comment image URL exists. Conversations with files
        // re-enter through onFileSelected; otherwise a valid collaboration image is shown through
        // updateImageAnnotation.
        if (!TextUtils.isEmpty(editConversation.getDisplayProperties().getCommentImageUrl())) {
            if (editConversation.hasFiles()) {
                for (File file : editConversation.getFiles())
                    fileSelectionManagerCallback.onFileSelected(file);
            } else if (editConversation.isCollaborationInfoValid(conversation)) {
                updateImageAnnotation(editConversation);
            }
        }
        updateTextSnippet(editConversation);
        setCursorAtEnd();
    }

    /**
     * Both Send buttons always share the same enabled state; when disabled they are shown in light
     * gray instead of the theme color.
     */
    private void enablePostButton(boolean enable) {
        if (enable) {
            postButton.setEnabled(enable);
            postButton2.setEnabled(enable);
            postButton.setTextColor(ThemeUtil.getTextColor(context));
            postButton2.setTextColor(ThemeUtil.getTextColor(context));
        } else {
            postButton.setEnabled(enable);
            postButton2.setEnabled(enable);
            postButton.setTextColor(ContextCompat.getColor(context, R.color.convo_gray_light));
            postButton2.setTextColor(ContextCompat.getColor(context, R.color.convo_gray_light));
        }
    }

    /**
     * Keeps the visible flag behind isVisible in step with the view, and reapplies the large
     * regular font on every call.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            this.visible = true;
        } else {
            this.visible = false;
        }

        applyStyling();
    }

    private void applyStyling() {
        StylesConfig.applyRegularLargeFont(textView);
    }

    public boolean hasText() {
        return textView.getText().toString().trim().length() > 0;
    }

    /**
     * Attach, camera and GIF are enabled unless a snippet, a markup file or an edited
     * conversation's snippet is present and has not been removed. Send needs non-blank text or at
     * least one attachment, no GIF picker, and a network connection. For example, a markup file
     * with no text and no attachments leaves Send disabled.
     */
    private void updateButtons() {
        boolean hasSnippet = snippetData != null ||
                annotationFile != null ||
                (editConversation != null && (editConversation.hasSnippet()));
        boolean isEnabled = (!hasSnippet || snippetRemoved) && attachmentFiles != null;
        boolean showFileAttachments = attachmentFiles != null && attachmentFiles.size() > 0;

        giphyBtn.setEnabled(isEnabled);
        attachBtn.setEnabled(isEnabled);
        cameraBtn.setEnabled(isEnabled);
        // isEnabled is reused from here on to mean "has non-blank text".
        isEnabled = hasText();
        // Enabled if we have some text or files to send.
        enablePostButton((showFileAttachments || isEnabled) && !giphyBtn.isSelected()
                && ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager().isConnected());

        if(!showFileAttachments && !isEnabled)
            postButton2.setVisibility(GONE);
    }

    /**
     * Each file goes through onFileSelected, so any markup file in the list flushes the box before
     * it is added.
     */
    public void addFiles(List<File> files) {
        for (File file : files) {
            fileSelectionManagerCallback.onFileSelected(file);
        }
    }

    /**
     * annotationOnFile is stored even when file is null, and is sent with the next publish.
     */
    public void addFile(File file, ConvoFile collabObject) {
        annotationOnFile = collabObject;
        if (file != null) {
            fileSelectionManagerCallback.onFileSelected(file);
        }
    }

    private void clearFilesView() {
        imageCarouselLayout.removeAllViews();
    }

    /**
     * Shows an edited conversation's comment image, which has no File object. A display size of -1
     * is first computed by ConversationRenderUtils. Removing the image marks the snippet as
     * removed, so updateButtons re-enables attach, camera and GIF.
     */
    private void updateImageAnnotation(final Conversation conversation) {
        if (inflater == null) {
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        final View carouselElement = inflater.inflate(
                R.layout.image_carousel_element_new_post, null);

        SimpleDraweeView imageview = carouselElement.findViewById(R.id.carousel_image);
        ImageView carouselImage = carouselElement.findViewById(R.id.carousel_image);
        carouselImage.setScaleType(ImageView.ScaleType.FIT_XY);
        final Conversation.DisplayProperties displayProperties = conversation.getDisplayProperties();
        if (conversation.isCollaborationInfoValid(conversation) && !TextUtils.isEmpty(displayProperties.getCommentImageUrl())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) carouselImage.getLayoutParams();
            if (displayProperties.getImageWidth() == -1 || displayProperties.getImageHeight() == -1) {
                ConversationRenderUtils.computeImageSize(getContext(), conversation);
            }
            layoutParams.width = displayProperties.getImageWidth();
            layoutParams.height = displayProperties.getImageHeight();
            carouselImage.setLayoutParams(layoutParams);

            FrescoLoader.load(imageview, displayProperties.getCommentImageUrl());
            imageCarouselLayout.addView(carouselElement);
            imageCarouselScrollView.setBackgroundColor(getResources().getColor(R.color.comment_gray_color));
            attachmentTopSeparator.setVisibility(VISIBLE);
            writeBarTopSeparator.setVisibility(GONE);
            OnClickListener removeImageAnnotationsListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.snippetCancelled();
                    }
                    snippetRemoved = true;
                    ((LinearLayout) carouselElement.getParent())
                            .removeView(carouselElement);

                    attachmentTopSeparator.setVisibility(GONE);
                    writeBarTopSeparator.setVisibility(VISIBLE);
                    updateButtons();
                }
            };
            carouselElement.findViewById(R.id.cross_btn_clickable)
                    .setOnClickListener(removeImageAnnotationsListener);
            carouselElement.findViewById(R.id.crossbtn)
                    .setOnClickListener(removeImageAnnotationsListener);
        }
    }

    /**
     * A text snippet is shown only when the conversation has a comment annotation; its data is
     * read from the resource link's collaboration info.
     */
    private void updateTextSnippet(Conversation editConversation) {
        hideTextSnippetViews();
        Conversation.DisplayProperties displayProperties = editConversation.getDisplayProperties();
        if(!TextUtils.isEmpty(displayProperties.getCommentAnnotation())) {
            SnippetData snippetData = editConversation.getResourceLink().getCollaborationInfo().getSnippetData();
            populateTextSnippet(snippetData, displayProperties);
        }
    }

    /**
     * The default text comes from the snippet, but display properties take precedence when given.
     * A snippet whose source is "comment" uses the comment view; anything else uses the post view
     * with the torn-page border.
     */
    private void populateTextSnippet(SnippetData snippetData, Conversation.DisplayProperties displayProperties) {
        String annotation = ConversationRenderUtils.getNoteSnipetTextForCommentBox(snippetData);
        if(displayProperties != null) {
            annotation = displayProperties.getCommentAnnotation();
        }
        SnippetText snippetText = ((SnippetText)snippetData.getData());
        if(snippetText != null && "comment".equals(snippetText.getSource())) {
            commentSnippetTextView.setText(annotation);
            commentSnippetTextView.setVisibility(VISIBLE);
        } else {
            postSnippetTextView.setText(annotation);
            postSnippetTextView.setVisibility(VISIBLE);
            postSnippetTornPageBorder.setVisibility(VISIBLE);
        }
        attachmentTopSeparator.setVisibility(VISIBLE);
        snippetCrossBtn.setVisibility(VISIBLE);
        snippetCrossBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                writeBarTopSeparator.setVisibility(VISIBLE);
                snippetRemoved = true;
                // Snippets set through setSnippetData notify the listener. Snippets shown for an
                // edit do not, because this.snippetData stays null in that case.
                if(CommentBox.this.snippetData != null && listener != null) {
                    listener.snippetCancelled();
                }
                CommentBox.this.snippetData = null;
                hideTextSnippetViews();
                updateButtons();
            }
        });
        attachmentTopSeparator.setVisibility(VISIBLE);
        writeBarTopSeparator.setVisibility(GONE);
    }

    /**
     * After hiding the snippet, the separators are recomputed from the carousel. The attachment
     * separator shows only if the carousel has children. The write-bar separator shows if a markup
     * file is held or the attachment separator is hidden.
     */
    private void hideTextSnippetViews() {
        attachmentTopSeparator.setVisibility(GONE);
        writeBarTopSeparator.setVisibility(VISIBLE);
        snippetCrossBtn.setVisibility(GONE);
        postSnippetTextView.setVisibility(GONE);
        postSnippetTornPageBorder.setVisibility(GONE);
        commentSnippetTextView.setVisibility(GONE);
        attachmentTopSeparator.setVisibility(imageCarouselLayout.getChildCount() > 0 ? VISIBLE : GONE);
        writeBarTopSeparator.setVisibility(annotationFile != null || attachmentTopSeparator.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    /**
     * Adds an element for a file, or replaces the existing one in place when replaceFile is true.
     */
    private void updateImageCarousel(final File currentFile, boolean replaceFile) {
        if (inflater == null) {
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        final View carouselElement = inflater.inflate(
                R.layout.image_carousel_element_new_post, null);

        SimpleDraweeView imageview = carouselElement.findViewById(R.id.carousel_image);
        TextView videoPauseTimeView = carouselElement.findViewById(R.id.text_view_video_pause_time);

        if (currentFile.getMarkupData() != null && currentFile.getMarkupData().getCurrentTimeString() != null) {
            carouselElement.findViewById(R.id.snippet_pause_icon).setVisibility(VISIBLE);
            videoPauseTimeView.setVisibility(VISIBLE);
            videoPauseTimeView.setText(currentFile.getMarkupData().getCurrentTimeString());
        } else {
            carouselElement.findViewById(R.id.snippet_pause_icon).setVisibility(GONE);
            videoPauseTimeView.setVisibility(GONE);
        }
        // The markup file's element follows every attachment; attachments use their list index.
        // For example, with one attachment, the markup file sits at position 1.
        final int position = currentFile.equals(annotationFile) ? attachmentFiles.size() : attachmentFiles.indexOf(currentFile);

        // A real thumbnail is used when the file has a width and is either a playable video
        // (remote, or local with a thumbnail) or an image that is not a local box file. Everything
        // else gets a generic file tile.
        if (currentFile.getWidth() > 0 && ((currentFile.isPlayableVideo() && (!currentFile.isLocal() || currentFile.getThumbnailImage() != null))
                || (currentFile.isImageFile() && !(currentFile.isLocal() && currentFile.isBoxFile())))) {
            // When the markup file has a thumbnail, the image view is sized to that bitmap's
            // dip-converted size, scaled to fit the snippet-in-comment dimensions.
            if (annotationFile != null && annotationFile.getThumbnailImage() != null) {
                Bitmap bitmap = annotationFile.getThumbnailImage();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
                int width = (int) UnitConversionUtils.dipToPixels(context, bitmap.getWidth());

                int height = (int) UnitConversionUtils.dipToPixels(context, bitmap.getHeight());
                ThumbnailUtils.Dimension scaledSize = ThumbnailUtils
                        .getScaledSize(context.getResources().getDimensionPixelSize(R.dimen.snippet_in_comment_height),
                                context.getResources().getDimensionPixelSize(R.dimen.snippet_in_comment_width),
                                height,
                                width);

                layoutParams.width = scaledSize.getWidth();
                layoutParams.height = scaledSize.getHeight();
                imageview.setLayoutParams(layoutParams);
            }
            FrescoLoader.setScaledAttachmentThumbnail(getContext(), currentFile, imageview);
        } else {
            fileselected(currentFile, imageview, carouselElement);
        }

        // The new element is inserted before the old one is removed, so neighbouring elements keep
        // their positions.
        if (replaceFile) {
            final View oldFileView = imageCarouselLayout.getChildAt(position);
            imageCarouselLayout.addView(carouselElement, position);
            imageCarouselLayout.removeView(oldFileView);
        } else {
            imageCarouselLayout.addView(carouselElement);
        }
        attachmentTopSeparator.setVisibility(imageCarouselLayout.getChildCount() > 0 ? VISIBLE : GONE);
        // The background is white for plain attachments and gray while a markup file is held.
        if (annotationFile == null) {
            imageCarouselScrollView.setBackgroundColor(getResources().getColor(R.color.white));
            writeBarTopSeparator.setVisibility(VISIBLE);
        } else {
            imageCarouselScrollView.setBackgroundColor(getResources().getColor(R.color.comment_gray_color));
            writeBarTopSeparator.setVisibility(attachmentTopSeparator.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        OnClickListener removeImageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told whenever a markup file is held, even if the element being
                // removed is a regular attachment.
                if (annotationFile != null) {
                    if (listener != null) {
                        listener.snippetCancelled();
                    }
                }
                writeBarTopSeparator.setVisibility(VISIBLE);
                ((LinearLayout) carouselElement.getParent())
                        .removeView(carouselElement);

                hideTextSnippetViews();
                // Removing the markup file turns draft caching back on. Removing an attachment
                // only drops it from the list. Either way its upload is aborted.
                if (currentFile.equals(annotationFile)) {
                    annotationFile = null;
                    shouldCacheComment = true;
                } else {
                    attachmentFiles.remove(currentFile);
                }
                updateButtons();
                abortFileUpload(currentFile);
            }
        };
        carouselElement.findViewById(R.id.cross_btn_clickable)
                .setOnClickListener(removeImageListener);
        carouselElement.findViewById(R.id.crossbtn)
                .setOnClickListener(removeImageListener);
    }

    private boolean isTextSnippetVisible() {
        return postSnippetTextView.getVisibility() == VISIBLE || commentSnippetTextView.getVisibility() == VISIBLE;
    }

    private void updateEditConversation() {
        if (editConversation != null && !hasText() && imageCarouselLayout.getChildCount() == 0 && !isTextSnippetVisible()) {
            if (listener != null) {
                listener.cancelledEditComment(editConversation);
            }
            editConversation = null;
        }
    }

    // Null cancels the edit whichever conversation is being edited.
    public void cancelEditConversation(String conversationUid) {
        if (editConversation != null && (conversationUid == null || editConversation.getCitemUid().equals(conversationUid))) {
            flushViews(true);
            if (listener != null) {
                listener.cancelledEditComment(editConversation);
            }
            editConversation = null;
            loadCacheAfterEdit = true;
        }
    }

    /**
     * Edit mode shows Cancel and labels the main button "Update"; otherwise Cancel hides and the
     * label is "Send".
     */
    private void resetTextButtons(boolean visible) {
        cancelButton.setVisibility(visible ? VISIBLE : GONE);
        postButton.setText(visible ? "Update" : "Send");
    }


    /**
     * Registered here and unregistered in onDetachedFromWindow, so connectivity changes reach the
     * box only while it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager().registerListener(networkConnectivityListener);
    }

    /**
     * The connectivity listener is unregistered, pending uploads are aborted, the background
     * looper is quit and the editor's manager is released when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The factory may be null at this point, so unregistering is skipped when it is.
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null) {
            convoInstanceFactory.getNetworkConnectivityManager().unregisterListener(networkConnectivityListener);
        }
        abortFilesUpload();
        OSUtils.quitHandler(bgHandlerLocal);
        if (rtManager != null) {
            rtManager.onDestroy(true);
        }
    }

    /**
     * Does nothing if the factory instance is null.
     */
    public void abortFileUpload(File file) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null) {
            convoInstanceFactory.getFileUploadManager().abortFileUpload(file);
        }
    }

    /**
     * Aborts uploads for every attachment and the markup file currently held.
     */
    public void abortFilesUpload() {
        if (attachmentFiles != null) {
            for (File file : attachmentFiles) {
                abortFileUpload(file);
            }
        }
        if (annotationFile != null) {
            abortFileUpload(annotationFile);
        }
    }

    private ArrayList<String> getUserIDs(List<ShareBase> filteredList) {
        ArrayList<String> userIDs = new ArrayList<String>();
        for (int i = 0; i < filteredList.size(); i++) {
            userIDs.add(filteredList.get(i).getUniqueId());
        }
        return userIDs;
    }

    /**
     * Clears both in-memory caches for all resources; the disk copy is not touched here.
     */
    public void clearCommentCache() {
        synchronized (commentCache) {
            commentCache.clear();
            commentCacheFiles.clear();
        }
    }

    /**
     * postCommentData is replaced before loadCache, so the draft lookup uses the new resource ID.
     * loadCache(false) fills only an empty box. The @-mention of the reply target is then added
     * when that option is on.
     */
    public void showCommentBox(PostCommentData data, boolean showSend) {
        if (showSend) {
            showOptionsBar(showSend);
            SoftKeyboard.showKeyBoardWithTouch(getContext(), textView, 200);
        }
        postCommentData = data;
        final String replyTo = postCommentData.getReplyTo();
        loadCache(false);
        updateUi();
        if (autoAtMentionRepliedUser) {
            final UserManager userManager = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager();
            if (!TextUtils.isEmpty(replyTo)) {
                User user = userManager.getUserFromId(replyTo);
                if (user != null) {
                    textView.addInSelectedSuggestions('@', user);
                }
            }
        }
        setCursorAtEnd();
    }


    /**
     * Replaces the field's text directly; drafts and buttons are not touched, although the text
     * watcher may run updateButtons.
     */
    public void setText(String text) {
        textView.setText(text);
    }

    public void setAutoAtMentionRepliedUser(boolean autoAtMentionRepliedUser) {
        this.autoAtMentionRepliedUser = autoAtMentionRepliedUser;
    }

    /**
     * Places the cursor after all text 200 ms later, so text set just before this call is
     * included.
     */
    private void setCursorAtEnd() {
       textView.postDelayed(new Runnable() {
           @Override
           public void run() {
               textView.setSelection(textView.getText().length());
           }
       },200);
        }

    /**
     * Marks the keyboard as wanted and opens it after 100 ms through a touch event on the field.
     */
    public void setFocus() {
        isKeyboardVisible = true;
        SoftKeyboard.showKeyBoardWithTouchEvent(getContext(), textView, 100);
    }

    /**
     * postReply true leaves the options bar as it is; otherwise the bar follows focus.
     */
    public void setFocus(boolean focus, boolean postReply) {
        if (!postReply)
            showOptionsBar(focus);
        if (focus)
            setFocus();
        else
            SoftKeyboard.hideKeyBoardFromEditText(getContext(), textView);
    }

    /**
     * The draft is saved and the field emptied before hiding. When editing or when caching is off,
     * saveCache returns early, so the text is neither saved nor cleared.
     */
    public void hideCommentBox() {
        saveCache(true);
        setVisibility(View.GONE);
    }

    /**
     * Removes the draft from both memory maps and from the disk manager.
     */
    public void removeCache(String resId) {
        synchronized (commentCache) {
            commentCache.remove(resId);
            commentCacheFiles.remove(resId);
        }
        ConvoInstanceFactory.getInstance(context).getCommentDiskManager().removeComment(resId);
    }

    /**
     * Stores the field's current Editable object and a copy of the attachment list under the
     * resource ID. The markup file is not cached.
     */
    public void saveCache(boolean clearText) {
        if (editConversation != null || !shouldCacheComment)
            return;
        synchronized (commentCache) {
            commentCache.put(postCommentData.getResourceID(), textView.getText());
            List<File> files = new ArrayList<>(attachmentFiles);
            commentCacheFiles.put(postCommentData.getResourceID(), files);
            if (clearText) {
                textView.setText("");
            }
        }
    }

    /**
     * Edits never load drafts. Without forceLoad, only an empty box is filled. Cached files go
     * through onFileSelected again; with no cached files, attachments, the markup file and the
     * carousel are cleared.
     */
    public void loadCache(final boolean forceLoad) {
        if (editConversation != null)
            return;
        if (!forceLoad && !isEmpty())
            return;
        synchronized (commentCache) {
            Editable editable = commentCache.get(postCommentData.getResourceID());
            if (editable != null) {
                textView.setText(editable);
                setCursorAtEnd();
                // The secondary Send button appears for non-blank cached text only while the
                // options bar is hidden.
                if (editable.toString().trim().length() > 0 && bottomOptionsContainer.getVisibility() == GONE) {
                    postButton2.setVisibility(VISIBLE);
                }
            }

            List<File> files;
            if (commentCacheFiles != null && (files = commentCacheFiles.get(postCommentData.getResourceID())) != null && !files.isEmpty()) {
                addFiles(files);
                postButton2.setVisibility(VISIBLE);
            } else {
                attachmentFiles.clear();
                annotationFile = null;
                updateButtons();
                clearFilesView();
            }
        }
    }

    public void clearText() {
        this.textView.setText("");
    }

    public PostCommentData getPostCommentData() {
        return postCommentData;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.onFocusChangeListener = listener;
    }

    /**
     * The given listener must be non-null; it runs before the options bar shows. For an empty box,
     * caching is re-enabled and a pending post-edit draft is restored 100 ms later.
     */
    public void setOnTextViewClickListner(final OnClickListener onTextViewClickListner) {
        this.onTextViewClickListner = onTextViewClickListner;
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeyboardVisible = true;
                onTextViewClickListner.onClick(v);
                showOptionsBar(true);
                if (isEmpty()) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldCacheComment = true;
                            if (loadCacheAfterEdit && isEmpty()) {
                                loadCache(false);
                                loadCacheAfterEdit = false;
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Reopens the keyboard only if it was open, or requested, before the pause.
     */
    public void onResume() {
        if (isKeyboardVisible)
            setFocus();
    }

    /**
     * An edit is cancelled unless a file is being picked. The options bar hides 500 ms later, and
     * any exception from that is swallowed.
     */
    public void onPause() {
        if (!isSelectingFile) {
            cancelEditConversation(null);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showOptionsBar(false);
                } catch (Exception e) {
                }
            }
        }, 500);

    }

    /**
     * Registering makes shareBaseUpdated refresh the '@' suggestions through updateUi.
     */
    public void loginPerformed() {
        if (context != null) {
            ConvoInstanceFactory.getInstance(context).getShareBaseManager().registerListener(this);

            if (textView != null) {
                textView.notifyDataSetChanged();
            }
        }
    }

    public void logoutPerformed() {
        if (context != null) {
            ConvoInstanceFactory.getInstance(context).getShareBaseManager().unregisterListener(this);
        }
    }

    public void setRestrictedShareList(List<ShareBase> shareArrayList) {
        this.restrictedShareList = shareArrayList;
    }

    public void setDisableShareList(List<ShareBase> shareArrayList) {
        this.disableSharedList = shareArrayList;
    }

    /**
     * Uses the restricted list when set; otherwise the manager's postable entries with recent
     * ones. If the manager is null, '@' maps to null.
     */
    private Map<Character, List<Object>> getRecipientsDataMap() {
        ShareBaseManager shareBaseManager;
        Map<Character, List<Object>> recipientsDataMap = new HashMap<>();
        List sharedList = restrictedShareList;
        if (sharedList == null) {
            shareBaseManager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
            if (shareBaseManager != null) {
                sharedList = shareBaseManager.loadBaseSearchWithRecent(shareBaseManager.loadBaseSearchPostable(true), true, true);
            }
        }
        recipientsDataMap.put('@', sharedList);
        return recipientsDataMap;
    }
    /**
     * Same as getRecipientsDataMap, but prefers the disable-sharing list.
     */
    private Map<Character, List<Object>> getRecipientsDisableDataMap() {
        ShareBaseManager shareBaseManager;
        Map<Character, List<Object>> recipientsDataMap = new HashMap<>();
        List sharedList = disableSharedList;
        if (sharedList == null) {
            shareBaseManager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
            if (shareBaseManager != null) {
                sharedList = shareBaseManager.loadBaseSearchWithRecent(shareBaseManager.loadBaseSearchPostable(true), true, true);
            }
        }
        recipientsDataMap.put('@', sharedList);
        return recipientsDataMap;
    }

    /**
     * Runs on the UI thread. Suggestions come from the restricted list or the manager, and are
     * then replaced by the disable-sharing list when that is set.
     */
    public void updateUi() {
        if (context != null) {
            UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
                @Override
                public void run() {
                    if (textView != null) {
                        textView.setSuggestions(getRecipientsDataMap());
                        textView.showRestrictedAtmentionMessage(restrictedShareList != null);
                        textView.showDisableSharingMessage(disableSharedList != null);
                        if (disableSharedList != null) {
                            textView.setSuggestions(getRecipientsDisableDataMap());

                        }
                        textView.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setPostCommentData(PostCommentData postCommentData) {
        this.postCommentData = postCommentData;
    }

    @Override
    public void didReady(ShareBaseManager shareBaseManager) {

    }

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
        updateUi();
    }

    public boolean hasFileAnnotation() {
        return annotationFile != null;
    }

    /**
     * Fills the static caches from outside any instance. Comments are converted to Editables
     * asynchronously and merged through processListener, while files are merged at once under a
     * lock on commentCacheFiles.
     */
    public static void processCommentsAndUpdateCache(Context context, Map<String, String> comments, Map<String, List<File>> files,
                                                     Handler handler) {
        if (comments != null) {
            MultiAutoCompleteTextView.processData(context, comments, processListener, handler, false);
        }

        if (files != null) {
            synchronized (commentCacheFiles) {
                commentCacheFiles.putAll(files);
            }
        }
    }

    public static void updateCache(Map<String, Editable> processedComments) {
        synchronized (commentCache) {
            commentCache.putAll(processedComments);
        }
    }

    public void setTextFieldTouchListener(OnTouchListener onTouchListener) {
        this.textFieldTouchListener = onTouchListener;
    }

    /**
     * Returns the live list, so changes made by the caller affect what is sent.
     */
    public List<File> getAttachmentFiles() {
        return attachmentFiles;
    }

    public boolean isGiphyViewVisible() {
        return giphyBtn.isSelected();
    }

    /**
     * Clicks the GIF button, which inverts the picker state: calling this while the picker is
     * closed opens it.
     */
    public void dismissGiphyView() {
        giphyBtn.performClick();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void toggleEnabled(boolean enable) {
        disableView.setVisibility(enable ? GONE : VISIBLE);
    }

    /**
     * Clicks the cross button, so the snippet is removed and the listener is notified just as for
     * a user tap.
     */
    public void dismissSnippetData() {
        if (snippetData != null) {
            snippetCrossBtn.performClick();
        }
    }

    public void setImeListener(ImeListener imeListener) {
        this.textViewImeListener = imeListener;
    }

    /**
     * Implemented by the host, which shows or hides the GIF picker and the GIF keyboard.
     */
    public interface EventListener {
        void showGiphyPicker(boolean shown);

        void showGiphyKeyboard(boolean shown);
    }

    /**
     * Tells the host when an edit is published or cancelled, and when a snippet or annotation is
     * removed.
     */
    public interface Listener {

        void publishedEditedComment(Conversation conversation);

        void cancelledEditComment(Conversation conversation);

        void snippetCancelled();

    }

    /**
     * The rich-text editor manager created here is released in onDetachedFromWindow.
     */
    public void setActivity(Activity fragmentActivity) {
        rtManager = RTEditorHelper.initRTEditor(fragmentActivity, textView);
    }

    /**
     * Builds the generic tile for files without a thumbnail: 20 dp padding, an 80 dp wide icon, a
     * bordered background and the file name.
     */
    private void fileselected(File file, SimpleDraweeView imageview,
                              final View carouselElement) {

        String fileName = file.getName();
        int padding = (int) UnitConversionUtils.dipToPixels(getContext(), 20);
        imageview.setPadding(padding, padding, padding, padding);
        imageview.getLayoutParams().width = (int) UnitConversionUtils
                .dipToPixels(ConvoMain.context, 80);
        imageview
                .setBackgroundResource(R.drawable.image_carousel_file_container_border);
        TextView fileNameView = (TextView) carouselElement
                .findViewById(R.id.file_name_image_carousel);
        fileNameView.setVisibility(View.VISIBLE);
        fileNameView.setText(fileName);
        FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, imageview, file.getFileFormat(), null, null, file.isMobilePreviewAvailable());
    }

    /**
     * Any exception from the default restore is swallowed, leaving the box in its freshly
     * initialised state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            //Ignore this crash
        }
    }

    /**
     * Updates the reply fields on the current postCommentData and always mentions the reply
     * target's user if found, whatever autoAtMentionRepliedUser holds.
     */
    public void setReplyData(String conversationID, String replyTo) {
        postCommentData.setConversationID(conversationID);
        postCommentData.setReplyTo(replyTo);

        final UserManager userManager = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager();
        if (!TextUtils.isEmpty(replyTo)) {
            User user = userManager.getUserFromId(replyTo);
            if (user != null) {
                textView.addInSelectedSuggestions('@', user);
            }
        }
        setCursorAtEnd();
    }
}
