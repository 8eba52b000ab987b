/*
 * Shows and edits the settings of one group chat: its name, member count, picture, notification
 * switch, and rows that open members, invites, files, a call sheet or the leave flow. onCreateView
 * reads the chat id and a left-the-group flag from the arguments, looks the chat up in the
 * ChatManager and registers a chat listener; onViewCreated wires every click handler and creates
 * an UpdateDPManager for the chat. A picture change runs from the file picker callback to an
 * upload plus a 200x200 crop screen (request 10020), then to onActivityResult, which asks for a
 * thumbnail or aborts the upload. Progress events from the DP manager drive a circular bar through
 * staged animations, and onDestroy unregisters both listeners.
 */
package com.synodor.android.ui.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.android.camera.CropImageIntentBuilder;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.DPManagerListener;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.UpdateDPManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.HoloCircularProgressBar;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatManagerListenerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.Callable;

public class ChatSettingsGroupFragment extends ConvoBaseFragment
{
    /**
     * Log tag used by every Log call in this class.
     */
    static final String TAG = ChatSettingsGroupFragment.class.getSimpleName();

    /**
     * Bundle key for the chat id; also passed on to the files screen so it opens the same chat.
     */
    public static final String ARGUMENT_CHAT_ID = "ChatId";
    /**
     * Bundle key for the flag that switches the layout to the read-only state used after the user
     * has left the group.
     */
    public static final String ARGUMENT_IS_LEAVE_GROUP = "islGroupLeft";

    String chatId;
    /**
     * Chat found for chatId when the view was created; it may be null if the manager did not know
     * the id, and most handlers read it without checking.
     */
    Chat chatRetrieved;
    public RelativeLayout topbar;
    TextView chatName;
    SwitchCompat notificationSwitch;
    /**
     * Set from outside through pendingClose(boolean); when true, the next onResume closes this
     * screen.
     */
    private boolean pendingClose;
    /**
     * Run once after the user leaves the group; set through personLeft(Callable).
     */
    private Callable onPersonLeft;
    UpdateDPManager updateDPManager;
    /**
     * Icon version last loaded into groupImage. 0 means nothing has been loaded yet, so
     * updateDisplayImage loads the first positive version it sees.
     */
    private int chatIconVersion;
    View rootView;
    EditText editText;
    TextView editTV, doneTV;
    private FrameLayout chat_picture_container;
    /**
     * File chosen for the new group picture; the crop result and a cancelled crop both act on this
     * file.
     */
    File selectedFile;
    private ConvoOptionsDialog alertDialogVideoCallOptions;
    HoloCircularProgressBar mHoloCircularProgressBar;
    /**
     * Only the most recent animator from animate(); each call replaces it, so cancel or end
     * reaches only the latest stage.
     */
    ObjectAnimator mProgressBarAnimator;
    boolean isGroupLeft = false;
    private Boolean isFromChatsList = null;
    boolean isSearch = false;
    private RelativeLayout notificationsRL;
    private RelativeLayout leaveViewFilesRL;
    private TypefaceTextView notmemberTV;
    private LinearLayout bottomLL;
    private LinearLayout leave_group_layout;

    /**
     * Shown as an overlay with no bottom bar. The chat listener is built here so that it exists
     * before onCreateView registers it.
     */
    public ChatSettingsGroupFragment()
    {
        setOverlay(true);
        setIsBottomBarAllowed(false);
        chatManagerListener = new ChatManagerListener();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The back press is posted to the view's queue, so it runs after onResume has returned
        // rather than inside it.
        if (pendingClose)
        {
            chatName.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.chat_settings_group_fragment, container, false);
        // Item order matters: index 0 starts the rename and index 1 opens the picture picker in
        // initializeGroupEditOptions.
        GROUP_EDIT_TAP_OPTIONS = new String[]
                {
                        "Change Name",
                        "Change Group Photo"
                };
        chatName = rootView.findViewById(R.id.chat_name_id);
        groupImage = rootView.findViewById(R.id.chat_picture_id);
        membersTV = rootView.findViewById(R.id.members_count);
        bottomLL = rootView.findViewById(R.id.bottomLL);
        leave_group_layout = rootView.findViewById(R.id.leave_group_layout);
        notificationsRL = rootView.findViewById(R.id.notificationsRL);
        leaveViewFilesRL = rootView.findViewById(R.id.leaveViewFilesRL);
        notmemberTV = rootView.findViewById(R.id.notmemberTV);
        chat_picture_container = rootView.findViewById(R.id.chat_picture_container);
        editTV = rootView.findViewById(R.id.edit_button);
        doneTV = rootView.findViewById(R.id.done_button);
        editText = rootView.findViewById(R.id.edit_chat_name_id);

        topbar = rootView.findViewById(R.id.top_bar);
        topbar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

        // Keeps Done enabled only for non-empty text that does not start with a space. For example
        // "  Team" disables it, while "Team " enables it.
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0 && !s.toString().startsWith(" ")) {
                    doneTV.setEnabled(true);
                    doneTV.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                } else {
                    doneTV.setEnabled(false);
                    doneTV.setTextColor(ContextCompat.getColor(getActivity(),R.color.markAllReadDisabledText));
                }
            }
        });

        // getArguments() must not be null; callers have to supply at least the chat id, and a
        // missing left-flag reads as false.
        chatId = getArguments().getString(ARGUMENT_CHAT_ID);
        isGroupLeft = getArguments().getBoolean(ARGUMENT_IS_LEAVE_GROUP);

        ChatManager chatManager = ConvoInstanceFactory.getInstance(getContext()).getChatManager();
        // Registered before the lookup so later icon or load events for this chat reach the
        // listener; onDestroy removes it.
        chatManager.registerListener(chatManagerListener);
        Chat chat = chatManager.getChat(chatId);

        chatRetrieved = chat;
        if (chat != null)
        {
            int count = chat.getPartcipentCount();
            // Example: 5 participants gives "Members (5)".
            membersTV.setText("Members (" + String.valueOf(count) + ")");
            chatName.setText(chatRetrieved.getName());
        }

        notificationSwitch = rootView.findViewById(R.id.notifications_switch);
        mHoloCircularProgressBar = rootView.findViewById(R.id.holoCircularProgressBar);

        mHoloCircularProgressBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.left_panel_blue));
        mHoloCircularProgressBar.setProgressBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        // The progress bar stays hidden until an upload starts; the DP listener shows and hides
        // it.
        mHoloCircularProgressBar.setVisibility(View.GONE);

        // Must run after all the row views above are found, because it changes their visibility.
        showContentOnGroupLeave();

        return (rootView);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        // Loads the current icon before any listener can fire, so the picture is already shown
        // when the view first appears.
        updateDisplayImage();

        rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                onBackPressed();
            }
        });

        editTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showGroupEditOptions(rootView);
            }
        });

        // Done ends edit mode. A title update is sent only when the typed name is non-empty and
        // differs from the shown name; either way the view returns to display mode and the
        // keyboard is hidden.
        doneTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!editText.getText().toString().isEmpty())
                {
                    String exitstingName = chatName.getText().toString();
                    String updatedName = editText.getText().toString();

                    if (!updatedName.equals(exitstingName))
                    {
                        Context context = getContext();
                        if (context != null)
                        {
                            ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
                            Chat renameTo = chatRetrieved;
                            chatManager.sendMessageChatTitleUpdated(renameTo, updatedName);
                        }
                    }

                    doneTV.setVisibility(View.GONE);
                    editTV.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    chatName.setVisibility(View.VISIBLE);
                    // Shows the name held by the chat object, not the typed text, so the title
                    // changes only once the chat itself carries the new name.
                    chatName.setText(chatRetrieved.getName());
                    hideKeyBoard(editText);
                } else
                {
                    doneTV.setVisibility(View.GONE);
                    editTV.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    chatName.setVisibility(View.VISIBLE);
                    hideKeyBoard(editText);
                }
            }
        });

        // Checked means notifications are on, which is the opposite of muted; a null chat shows
        // the switch off.
        notificationSwitch.setChecked(chatRetrieved != null && !chatRetrieved.isMuted());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Context context = getContext();
                if (context != null)
                {
                    ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
                    // The action follows the chat's current mute state, not isChecked: an unmuted
                    // chat is muted and a muted one is unmuted.
                    if (!chatRetrieved.isMuted())
                    {
                        chatManager.muteChat(chatRetrieved);
                        MixPanelEventSender.sendTapOnChatOptionsEvent("Mute");
                    } else
                    {
                        chatManager.unMuteChat(chatRetrieved);
                        MixPanelEventSender.sendTapOnChatOptionsEvent("Unmute");
                    }
                }
            }
        });

        rootView.findViewById(R.id.chat_members_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GroupMembersListFragment fragment = new GroupMembersListFragment();
                fragment.setOverlay(true);
                fragment.setIsBottomBarAllowed(false);
                fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
                // The members screen receives both the id and the chat object.
                fragment.SetGroupMembersListFragment(chatRetrieved.getChatId(), chatRetrieved);
                ConvoMain.addAndShowFragmentInCurrentTab(fragment);
                MixPanelEventSender.sendTapOnChatOptionsEvent("Members");

            }
        });

        rootView.findViewById(R.id.add_someone_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InviteMemberFragment inviteMemberFragment = new InviteMemberFragment();
                inviteMemberFragment.SetInviteMembersAurguments(chatRetrieved.getChatId(), false, chatRetrieved);
                ConvoMain.addAndShowFragmentInCurrentTab(inviteMemberFragment);
                MixPanelEventSender.sendTapOnChatOptionsEvent("Add");
            }
        });

        ImageView video_call_iv = rootView.findViewById(R.id.video_call_id);

        rootView.findViewById(R.id.start_video_call_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls need a live connection. If there is none, a not-connected dialog is shown;
                // otherwise the login's network settings decide between starting the call and the
                // feature dialog.
                ChatManager chatManager = ConvoInstanceFactory.getInstance().getChatManager();
                if (chatManager == null || !chatManager.isConnected())
                {
                    DialogsUtil.notConnectedDialog(getContext());
                } else
                {
                    if (LoginInformation.getCurrentLoginData() != null &&
                            LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled())
                    {
                        startCall();
                    } else
                    {
                        DialogsUtil.showVideoFeatureDialouge(getActivity(), false);
                    }
                }
            }
        });

        // Tapping the picture opens the picker directly. After leaving the group the container is
        // disabled, so this listener no longer fires.
        rootView.findViewById(R.id.chat_picture_container).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FileSelectionManager.getInstance(getActivity()).pickFile(fileSelectionManagerCallback, true, true);
            }
        });


        // This row and the one below open the same files screen for chatId. One is shown for
        // members, the other in the left-group layout.
        rootView.findViewById(R.id.view_files_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewFilesFragment tempFrag = new ViewFilesFragment();
                tempFrag.setOverlay(true);
                tempFrag.setIsBottomBarAllowed(false);
                tempFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
                Bundle args = new Bundle();
                args.putString(ARGUMENT_CHAT_ID, chatId);
                tempFrag.setArguments(args);
                ConvoMain.addAndShowFragmentInCurrentTab(tempFrag);
            }
        });

        rootView.findViewById(R.id.leave_view_files_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewFilesFragment tempFrag = new ViewFilesFragment();
                tempFrag.setOverlay(true);
                tempFrag.setIsBottomBarAllowed(false);
                tempFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
                Bundle args = new Bundle();
                args.putString(ARGUMENT_CHAT_ID, chatId);
                tempFrag.setArguments(args);
                ConvoMain.addAndShowFragmentInCurrentTab(tempFrag);
            }
        });

        // Leaving needs a connection. When the manager reports it is not connected, an error alert
        // is shown and no confirmation dialog appears.
        rootView.findViewById(R.id.leave_group_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getContext();
                if (context != null)
                {
                    ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
                    if (!chatManager.isConnected())
                    {
                        String messageForUser = getString(R.string.error_dialog_leave_group_chat);
                        String title = getString(R.string.app_name);
                        DialogsUtil.buildAlertDialog(getContext(), messageForUser, title, null).show();
                        return;
                    }
                }
                leaveConfirm();

            }
        });

        // Created after the click handlers and bound to this chat id; its events go to
        // dpManagerListener until onDestroy unregisters it.
        updateDPManager = ConvoInstanceFactory.getInstance(getActivity()).createUpdateDPManager(chatId);
        updateDPManager.registerListener(dpManagerListener);
    }

    /**
     * Loads the icon only for group chats whose icon version is positive and differs from the one
     * last loaded. Example: with chatIconVersion 0 and icon 3, version 3's thumbnail is loaded and
     * 3 is stored; another event still at 3 does nothing.
     */
    void updateDisplayImage()
    {
        if (chatRetrieved != null && !chatRetrieved.isP2PChat())
        {
            if (chatRetrieved.getChatIcon() > 0 && chatIconVersion != chatRetrieved.getChatIcon())
            {
                chatIconVersion = chatRetrieved.getChatIcon();

                String thumbnailPath = FileUtils.getChatIconThumbnailPath(chatId, chatIconVersion);

                FrescoLoader.setImages(groupImage, thumbnailPath, null);

            }
        }
    }

    SimpleDraweeView groupImage;
    final String[] VIDEO_CALL_OPTIONS =
            {
                    "Call"
            };
    private String[] GROUP_EDIT_TAP_OPTIONS;

    /**
     * The dialog is rebuilt on every tap and then shown.
     */
    void showGroupEditOptions(View rootView)
    {
        initializeGroupEditOptions(rootView);
        alertDialogGroup.show();
    }

    private ConvoOptionsDialog alertDialogGroup;

    private void initializeGroupEditOptions(final View rootView)
    {
        alertDialogGroup = new ConvoOptionsDialog(getActivity());
        alertDialogGroup.setTypeface(FontsUtil.openSansReg);
        alertDialogGroup.setItems(GROUP_EDIT_TAP_OPTIONS, new ConvoOptionsDialog.OnClickListener()
        {

            @Override
            public void onClick(int which)
            {
                switch (which)
                {
                    // Rename: hides the label, puts the current name into the edit field and
                    // focuses it, and swaps Edit for Done. The Done handler reverses these steps.
                    case 0:
                        ConvoMain.showHideKeyboad(true);
                        chatName.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        editText.setText(chatRetrieved.getName());
                        editTV.setVisibility(View.GONE);
                        doneTV.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        break;
                    case 1:
                        FileSelectionManager.getInstance(getActivity()).pickFile(fileSelectionManagerCallback, true, false);
                        break;

                }
            }
        });
    }

    /**
     * Handles the picker's result. Only onFileSelected acts; the other callbacks log or do
     * nothing.
     */
    final FileSelectionManagerCallback fileSelectionManagerCallback = new FileSelectionManagerCallback()
    {
        @Override
        public void onFilesLimitReached()
        {
            Log.v(TAG, "onFilesLimitReached");
        }

        @Override
        public void onFileSelected(File file)
        {
            File f = new File(file.getUri());
            selectedFile = f;
            Log.v(TAG, "onFileSelected");

            Log.v(TAG, "furi " + file.getUri());
            Log.v(TAG, "fname " + file.getName());
            Log.v(TAG, "fsize " + file.getSize());
            Log.v(TAG, "fid " + file.getFileId());

            // Marks the file as a profile picture and gives it a request id: "req-" plus two
            // generated ids, cut to the first 40 characters.
            file.setProfilePic(true);
            file.setFileNameId("req-" + UIUtils.generateUniqueId() + UIUtils.generateUniqueId());

            String fileid = file.getFileNameId();
            String resultStr = fileid.substring(0, 40);

            file.setFileNameId(resultStr);
            file.updateMetaData(getContext());

            // Shows the picked image at once, before the upload or the crop finishes.
            FrescoLoader.load(groupImage, file.getUri().toString());

            selectedFile = file;

            // The upload starts before cropping. The crop rectangle is sent later with the
            // thumbnail request in onActivityResult, and a cancelled crop aborts this upload.
            updateDPManager.uploadFile(file);
            Uri imageUri = file.getUri();
            // Asks for a 200x200 crop with no output target. Request code 10020 is the one
            // onActivityResult checks.
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, null /*output*/);
            cropImage.setSourceImage(imageUri);
            getActivity().startActivityForResult(cropImage.getIntent(getActivity()), 10020);
        }

        @Override
        public void onFileUpdated(File file)
        {
            Log.v(TAG, "onFileUpdated");
        }

        @Override
        public void onSelectionDialogShown()
        {
            Log.v(TAG, "onSelectionDialogShown");
        }

        @Override
        public void onSelectionDialogDismissed()
        {
            Log.v(TAG, "onSelectionDialogDismissed");
        }

        @Override
        public void onFileSelectionDismissed()
        {
        }
    };


    @Override
    public void onDestroy()
    {
        // Both unregister steps are guarded because the DP manager and the chat manager may not
        // exist at this point.
        super.onDestroy();

        if (updateDPManager != null)
        {
            updateDPManager.unregisterListener(dpManagerListener);
        }


        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null)
        {
            ChatManager chatManager = convoInstanceFactory.getChatManager(false);

            if (chatManager != null)
            {
                chatManager.unregisterListener(chatManagerListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, "on activity result");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request 10020 is handled. OK passes the crop rectangle for thumbnail
        // generation, and CANCELED undoes the picture change.
        if (requestCode == 10020)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                // The crop screen returns the chosen area under the "cropRect" extra.
                Rect imgRect = (Rect) extras.getParcelable("cropRect");

                updateDPManager.setImageCropped(true);
                updateDPManager.requestProfileThumbnailGeneration(selectedFile, imgRect);

                Log.v(TAG, "crop result ok");
                Log.v(TAG, "data returned " + data.getData().toString());
            } else if (resultCode == Activity.RESULT_CANCELED)
            {
                // On cancel the running upload is aborted, the bar is hidden and the image is
                // cleared, then the last loaded icon is shown again if one exists.
                ConvoInstanceFactory.getInstance(getActivity()).getFileUploadManager().abortFileUpload(selectedFile);

                mHoloCircularProgressBar.setVisibility(View.GONE);
                FrescoLoader.load(groupImage, null, null, null);
                if (chatIconVersion > 0 && chatId != null)
                {
                    String thumbnailPath = FileUtils.getChatIconThumbnailPath(chatId, chatIconVersion);
                    FrescoLoader.setImages(groupImage, thumbnailPath, null);
                }
                Log.v(TAG, "crop result canceled");
            }
        }
    }

    private DPManagerListenerImpl dpManagerListener = new DPManagerListenerImpl();

    /**
     * Turns picture-change events into progress-bar stages: upload start and end, thumbnail done,
     * then the final update, failure or abort.
     */
    class DPManagerListenerImpl implements DPManagerListener
    {

        @Override
        public void imageUpdated(String chatId, int iconVersion)
        {
            // Events for other chats are ignored. On a match the bar is hidden and the new icon
            // version is loaded.
            if (ChatSettingsGroupFragment.this.chatId.equals(chatId))
            {
                mHoloCircularProgressBar.setVisibility(View.GONE);
                updateDisplayImage();
            }
        }

        @Override
        public void imageUploaded()
        {
            endUploadProgress();
        }

        @Override
        public void imageUploadStarted()
        {
            startUploadProgress();
        }

        @Override
        public void imageThumbGenerated()
        {
            endThumbnailGenerationProgress();
        }

        /**
         * On failure the current stage is ended, the bar jumps to full and turns red, then hides
         * after 3000 ms. Both steps are posted to the bar's view queue.
         */
        @Override
        public void imageChangeFailed()
        {
            mHoloCircularProgressBar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProgressBarAnimator != null)
                    {
                        // Ending runs the animator's end listener first, so the bar reaches that
                        // stage's target before the jump to 1.
                        mProgressBarAnimator.end();
                        animate(mHoloCircularProgressBar, null, 1f, 0);
                        mHoloCircularProgressBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.red));
                        mHoloCircularProgressBar.setProgressBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                }
            });

            mHoloCircularProgressBar.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mHoloCircularProgressBar.setVisibility(View.GONE);
                }
            }, 3000);
        }

        @Override
        public void imageChangeAborted()
        {
            // Both posts run in order on the UI thread: the bar first jumps to full, then it is
            // hidden.
            mHoloCircularProgressBar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProgressBarAnimator != null)
                    {
                        mProgressBarAnimator.end();
                        animate(mHoloCircularProgressBar, null, 1f, 0);
                    }
                }
            });

            mHoloCircularProgressBar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mHoloCircularProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Resets the colors in case a failure turned them red, shows the bar, sets it to 0 in 0 ms,
     * then animates to 40% over 5000 ms.
     */
    void startUploadProgress()
    {
        mHoloCircularProgressBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.left_panel_blue));
        mHoloCircularProgressBar.setProgressBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        mHoloCircularProgressBar.setVisibility(View.VISIBLE);
        animate(mHoloCircularProgressBar, null, 0.0f, 0);
        animate(mHoloCircularProgressBar, null, 0.40f, 5000);
    }

    /**
     * After a 1000 ms delay the 40% stage is cancelled; the cancel still fires onAnimationEnd, so
     * the bar snaps to that stage's target. It then moves to 50% over 1000 ms and the thumbnail
     * stage starts.
     */
    void endUploadProgress()
    {
        mHoloCircularProgressBar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mProgressBarAnimator != null)
                    mProgressBarAnimator.cancel();

                animate(mHoloCircularProgressBar, null, 0.50f, 1000);
                startThumbnailGenerationProgress();
            }
        }, 1000);
    }

    /**
     * Replaces the 50% animator with a climb to 70% over 5000 ms. Because mProgressBarAnimator now
     * points to this stage, a later cancel affects only it.
     */
    void startThumbnailGenerationProgress()
    {
        animate(mHoloCircularProgressBar, null, 0.70f, 5000);
    }

    /**
     * When the thumbnail is ready, the 70% stage is cancelled, the bar moves to 75% over 1000 ms,
     * and one second later the last stage begins.
     */
    void endThumbnailGenerationProgress()
    {
        if (mProgressBarAnimator != null)
            mProgressBarAnimator.cancel();

        animate(mHoloCircularProgressBar, null, 0.75f, 1000);

        mHoloCircularProgressBar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startPictureAssociationProgress();
            }
        }, 1000);
    }

    /**
     * Climbs to 95% over 6000 ms and waits there until imageUpdated hides the bar.
     */
    void startPictureAssociationProgress()
    {
        animate(mHoloCircularProgressBar, null, 0.95f, 6000);
    }

    /**
     * Finishes the current stage and fills the bar to 100% over 2000 ms; it does nothing if no
     * animator was created.
     */
    private void endPictureAssociationProgress()
    {
        if (mProgressBarAnimator != null)
        {
            mProgressBarAnimator.end();
            animate(mHoloCircularProgressBar, null, 1f, 2000);
        }
    }

    /**
     * Animates the bar's "progress" property from its current value to the given one. Example:
     * animate(bar, null, 0.40f, 5000) runs for 5 seconds toward 0.40. The end listener writes the
     * target again, so a cancel or end still leaves the bar at that target.
     */
    void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration)
    {
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);

        mProgressBarAnimator.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationCancel(final Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animator animation)
            {
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation)
            {
            }

            @Override
            public void onAnimationStart(final Animator animation)
            {
            }
        });
        // An optional extra listener runs alongside the built-in one.
        if (listener != null)
        {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.start();
    }

    public void hideKeyBoard(EditText editText)
    {
        if (getActivity() != null)
        {
            // Uses the edit field's window token, so the field must still be attached to a window.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * Formats a time relative to the server's UTC timestamp rather than the device clock.
     */
    private static String shortStringFromDate(Long time, Context context)
    {
        long serverTime = ConvoInstanceFactory.getInstance(context).getTimestampManager().UTCTimestamp();

        return TimeUtils.shortStringFromDate(time.longValue(), serverTime);
    }


    TextView membersTV;

    /**
     * Asks for confirmation; only the positive button leaves the group, and cancel just closes the
     * dialog.
     */
    void leaveConfirm()
    {
        String title = getResources().getString(R.string.leave_dialog_title);
        String message = getResources().getString(R.string.leave_dialog_message);

        DialogsUtil.buildAlertDialog(getContext(), message, title, new DialogsUtil.DialogButtons(getString(R.string.btn_leave_group_chat_leave), null, getString(R.string.btn_leave_group_chat_cancel))
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogsUtil.POSITIVE)
                {
                    leaveGroup();
                }
            }
        }).show();
    }


    /**
     * Sends the leave and an analytics event when a context exists, closes this screen, then runs
     * onPersonLeft. An exception from that callback is logged and not passed on.
     */
    void leaveGroup()
    {
        Context context = getContext();
        if (context != null)
        {
            ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
            chatManager.leaveChat(chatRetrieved);

            MixPanelEventSender.sendLeaveChatEvent();

        }
        finish();

        if (onPersonLeft != null)
        {
            try
            {
                onPersonLeft.call();
            } catch (Exception e)
            {
                Log.e(TAG, "Exception while executing callable onPersonLeft", e);
            }
        }
    }

    public void personLeft(Callable callable)
    {
        onPersonLeft = callable;
    }


    public void pendingClose(boolean pendingClose)
    {
        this.pendingClose = pendingClose;
    }


    /**
     * After leaving, member-only controls are hidden and the read-only files row and the
     * not-a-member text are shown. The else branch does not reset the left-only views; it relies
     * on the layout's defaults.
     */
    private void showContentOnGroupLeave()
    {
        if(isGroupLeft)
        {
            bottomLL.setVisibility(View.GONE);
            notificationsRL.setVisibility(View.GONE);
            leaveViewFilesRL.setVisibility(View.VISIBLE);
            leave_group_layout.setVisibility(View.GONE);
            notmemberTV.setVisibility(View.VISIBLE);
            chat_picture_container.setEnabled(false);
            editTV.setVisibility(View.GONE);

        }
        else
        {
            bottomLL.setVisibility(View.VISIBLE);
            notificationsRL.setVisibility(View.VISIBLE);
            leave_group_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the group call sheet for this chat through the main screen, then closes this screen.
     * The screen closes even when there is no context.
     */
    public void startCall()
    {
        Context context = getContext();
        if (context != null)
        {
            ConvoMain.context.openGroupChatBottomSheet(chatRetrieved, false);
        }

        finish();
    }

    private ChatManagerCallback chatManagerListener;

    /**
     * Each callback reloads the picture only when the event is for this screen's chat. Because
     * updateDisplayImage skips unchanged icon versions, repeated events cost little.
     */
    class ChatManagerListener extends ChatManagerListenerAdapter
    {
        @Override
        public void chatIconUpdated(ChatManager source, Chat chat)
        {
            if (chat.equals(chatRetrieved))
            {
                updateDisplayImage();
            }
        }

        @Override
        public void loaded(ChatManager source, Chat chat)
        {
            if (chat.equals(chatRetrieved))
            {
                updateDisplayImage();
            }
        }

        @Override
        public void moved(ChatManager source, Chat chat, int oldPosition, int newPosition)
        {
            if (chat.equals(chatRetrieved))
            {
                updateDisplayImage();
            }
        }

        @Override
        public void changed(ChatManager source, Chat chat, int position)
        {
            if (chat.equals(chatRetrieved))
            {
                updateDisplayImage();
            }
        }

        @Override
        public void added(ChatManager source, Chat chat, int position)
        {
            if (chat.equals(chatRetrieved))
            {
                updateDisplayImage();
            }
        }
    }

}
