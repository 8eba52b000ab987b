/*
 * Runs the screen for picking people to add to a chat and, for one-to-one or new chats, for
 * composing a first message, GIF, file, photo or voice note to them. init() resolves the target
 * chat from the fields set by SetInviteMembersAurguments, wires the views and listeners, and picks
 * one of three modes: a one-to-one chat preloaded with its other member, a group chat where Done
 * invites the checked users, or a new chat. Selected users live in selectedUsersList and
 * selectedMap and are drawn as tag rows by makeTagRows, where an edit box with a leading space
 * turns backspaces into two-step tag removal. Sending resolves or creates the chat through
 * ChatManager, sometimes after a server lookup, and then opens the chat window.
 */
package com.synodor.android.ui.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.post.ChatInfoRequest;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.adapter.InviteUsersListAdapter;
import com.synodor.android.ui.binders.InvitesUserBinder;
import com.synodor.android.ui.widget.ChatRecordToolTip;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.ImageButton;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.ui.widget.SelectionEnabledEditText;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.RTEditorHelper;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.utils.XMPPUtils;
import com.onegravity.rteditor.RTManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InviteMemberFragment extends ConvoBaseFragment implements ChatManagerCallback , FileSelectionManagerCallback , NetworkConnectivityListener {

	private final String LOG_TAG = getClass().getName();


   /**
    * Shared by every instance: onResume sets it true, onPause sets it false, and onHiddenChanged
    * sets it from isVisible(); isInForeground() reads it.
    */
   public static boolean isInFront;

	
	public static boolean isInForeground()
	{
		return isInFront;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	  // isVisible() is read after the hidden flag has changed, so hiding sets isInFront false and
	  // showing sets it true, the same flag that onPause and onResume write.
	  if ( isVisible() )
	        isInFront = true;
	    else
	        isInFront = false;
	}


	/**
	 * Chat id that init() looks up in ChatManager unless isUserIdPassed is true; set together with
	 * passedChat by SetInviteMembersAurguments before the view is created.
	 */
	String  chatorUserId=null;
	boolean isUserIdPassed = false;
	Chat chat = null;
	
	View bottomWriteBar;
	View bottomWriteBarOptions;
	/**
	 * Users drawn as tags, paired with selectedMap from user id to true; a removal first marks the
	 * id false in the map and washHashMap later drops that entry.
	 */
	ArrayList<User> selectedUsersList = null;
    Map<String,Boolean> selectedMap  = null;
    ArrayList<User> groupUserList  = null;
	
	private ImageButton attachBtn;
	private android.widget.ImageButton cameraBtn;
	private android.widget.ImageButton giphyBtn;
	private android.widget.ImageButton textBtn;
	
	private ConvoOptionsDialog pickFileDialog = null;

	/**
	 * Header text that init() writes into titleTV, so setWinTitle must run before the view is
	 * created to show up.
	 */
	private String winTitle = "Add People";
	
	private Button doneBtn = null;
	Chat passedChat = null;

	/**
	 * Key into ConvoMain.fragmentsStack that the group Done flow uses to find the fragments below
	 * this one; SetInviteMembersAurguments resets it to the same value.
	 */
	private String currentSelectedTabTag = "VIEW_CHATS";

	/** Action buttons for the top nav bar */


	private Button cancelBtn;

	private FrameLayout fragContainer;

	private NetworkConnectivityManager     connectivityManager;
	
	private InviteUsersListAdapter         inviteUsersListAdapter;
	View rootView;
	private MultiAutoCompleteTextView messageET;
	private RTManager mRTManager;
	private Button sendBtn;
	private EditText invities_list;
	private ListView chatUsersListView = null;
	private EditText chatUsersSearch = null;
	TextView toTextView,titleTV;
	private Context mContext;
    LayoutInflater lInf;
    ViewGroup vGrp;
    InviteMemberFragment inviteMemberFragment; 
    TableRow currentRow;
    View view = null;
    /**
     * Pixel width of the tags already placed in the row makeTagRows is filling; reset to 0 after
     * the last tag and by resetFlags.
     */
    int currentRowsWidth = 0;
    /**
     * Display names already drawn in the current pass of makeTagRows; a name found here is not
     * drawn again, and the reload methods replace the list so each redraw starts empty.
     */
    ArrayList<String> drawnTagNames = new ArrayList<String>();
    int selectedId ;
    /**
     * Id of the highlighted tag, the one the next armed backspace removes; set by a tag tap or by
     * getLastElement.
     */
    String selectedUserId ;
    /**
     * When true, the next makeTagRows clears the existing tag rows before drawing; makeTagRows
     * sets it back to false.
     */
    boolean isFirst = true;
    /**
     * Together with count this arms removal: removeUserFromList deletes only when readyToRemove is
     * true and count is 2. Taps and reloadTags set both, and a finished removal sets count back to
     * 1, so the next backspace highlights a tag before another one deletes it.
     */
    boolean readyToRemove = false;
    int count = 1;
    /**
     * Edit box drawn after the last tag; makeTagRows stores a new instance here for each drawn
     * tag, and listeners that name this field act on whichever instance it holds when they run.
     */
    SelectionEnabledEditText editText = null;
    /**
     * User id of a tag picked by tapping; while it is non-null, removeUser deletes through
     * removeUserFromListOnTap and makeTagRows does not pull focus to the edit box.
     */
    String onTapSelected = null;
    public boolean textViewClicked = false;
    private HashMap<String ,ChatParticipant> chatParticipantHashMap;
    private PermissionDialog permissionDialog;

    /**
     * Kept as the first character of the tag edit box so that a backspace in an otherwise empty
     * box still changes its text and reaches the text watcher.
     */
    private final String DETECTION_CHAR = " ";
    private ConnectivityStatusStrip connectivity_status_strip;

    private Bundle lastSavedInstanceState = null;
    ChatWindowFragment mChatWindowFragment = null;
    /**
     * View that held focus when onPause ran; onResume reopens the keyboard on it if it is an
     * EditText.
     */
    private View focusedView ;

    public InviteMemberFragment() {

    }
    
	public String getWinTitle() {
		return winTitle;
	}



	public void setWinTitle(String winTitle) {
		this.winTitle = winTitle;
	}



    /**
     * Init pick file dialog related objects
     */
    private void initPickFileDialog() {
        // Built once and then reused. A choice acts only when at least one user is checked: a chat
        // is started for those users, then item 0 sends files through the camera and item 1
        // through the gallery, by the string passed to sendFilesInChat.
        if (pickFileDialog == null) {
            pickFileDialog = new ConvoOptionsDialog(getActivity());
            pickFileDialog.setTypeface(FontsUtil.openSansReg);

            String [] items = new String[] { "Launch Camera", "Choose from Gallery" };
            pickFileDialog.setItems(items, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                        ChatManager mChatManager = (ConvoInstanceFactory.getInstance( null )).getChatManager();
                        if ((inviteUsersListAdapter.getSelectedUsers() != null && inviteUsersListAdapter.getSelectedUsers().size() > 0))
                        {
                            if(chat == null)
                            {
                                chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                            }
                            if(chat != null )
                            {
                                    chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                                switch (which) {
                                    case 0:
                                        mChatManager.sendFilesInChat(chat, "camera");
                                        break;
                                    case 1:
                                        mChatManager.sendFilesInChat(chat , "Gallery");
                                        break;
                                }
                            }
                        }
                }
            });
        }
    }


    /**
     * Connected enables Done with white text, disconnected disables it with translucent white
     * text; called from init, the XMPP receiver and connectionStatusChanged.
     */
    private void updateDoneBtnColor(boolean connected) {
        if(connected)
        {
            doneBtn.setEnabled(connected);
            doneBtn.setTextColor(getResources().getColor(R.color.white));

        }else
        {
            doneBtn.setEnabled(connected);
            doneBtn.setTextColor(getResources().getColor(R.color.white_translucent));

        }
    }

    @Override
    public void onDetach() {
        // Undoes the registration made in onAttach so ConvoMain.context stops passing permission
        // results to this fragment.
        ConvoMain.context.removePermissionListener( permissionListener );
        super.onDetach();
    }

    /**
     * Must run before the view is created, since init() reads these three fields to choose the
     * chat; it also resets the tab key to VIEW_CHATS.
     */
    public void SetInviteMembersAurguments(String chatorUserId , boolean isUserIdPassed , Chat passedChat)
    {
     this.chatorUserId= chatorUserId;
     this.isUserIdPassed = isUserIdPassed;
     this.passedChat = passedChat;  
         currentSelectedTabTag = "VIEW_CHATS";
    }
	
	/** Oncreate override */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Inflates the screen, resolves the chat, wires the views and registers this fragment with the
	 * XMPP broadcast, ChatManager and the connectivity manager, which onDestroy undoes. Returns
	 * the root view that onCreateView hands back.
	 */
	private View init(LayoutInflater inflater,ViewGroup container ) {
		

        rootView = inflater.inflate(R.layout.invite_users_list_activity, container, false);

        inviteMemberFragment   = this;
        



        // The receiver is registered here and flagged so onDestroy unregisters it once; its
        // handler only changes the Done button state.
        IntentFilter intentFilter = new IntentFilter("com.synodor.android.action.XMPP.CONNECTION_CHANGED");
        getActivity().registerReceiver(mXmppreceiver, intentFilter);
        mXmppreceiverRegistered = true;


        // Chat resolution: with isUserIdPassed, passedChat is used. Otherwise a non-null chatorUserId
        // is looked up in ChatManager. If neither gives a chat, the screen closes. If chatorUserId
        // is null and isUserIdPassed is false, chat stays null, which means a new chat.
        if ( !isUserIdPassed && this.chatorUserId != null ) {
            ChatManager mChatManager = (ConvoInstanceFactory.getInstance( getActivity() )).getChatManager();
            Chat chat = mChatManager.getChat( chatorUserId );
            if ( chat != null ) {
                this.chat = chat;
            } else
            {
                Log.e( LOG_TAG, "No Chat retrieved for chat id "+chatorUserId );
                onBackPressed();
            }
        }
        else if(isUserIdPassed)
        {
            if(passedChat != null)
                this.chat = passedChat;
            else
                onBackPressed();
        }
    	
    	if ( FontsUtil.openSansReg == null ) {
			FontsUtil.initFonts( getActivity() );
		} 
			 
				fragContainer = getActivity().findViewById(R.id.llFragmentContainer);
			
			UserManager userManager = (ConvoInstanceFactory.getInstance( getActivity() )).getUserManager();
			(ConvoInstanceFactory.getInstance(getActivity())).getChatManager().registerListener(this);
			
            /** Init fonts */
            FontsUtil.initFonts(getActivity());

            // Inflate the layout for this fragment
            rootView = inflater.inflate( R.layout.invite_users_list_fragment, container, false);
            toTextView =   rootView.findViewById(R.id.to_tv);
            doneBtn = rootView.findViewById(R.id.done_tv);
            doneBtn.setTypeface(FontsUtil.openSansReg);

            bottomWriteBar = rootView.findViewById(R.id.bottom_write_bar_container);
            bottomWriteBarOptions = rootView.findViewById(R.id.send_options_bar);
            connectivityManager = ( ConvoInstanceFactory.getInstance(getActivity()) ).getNetworkConnectivityManager();

            connectivity_status_strip = rootView.findViewById(R.id.connectivity_status_strip);
            connectivity_status_strip.setStyleNotConnectedToInternet(false);

            connectivityManager.registerListener(this);


            bottomWriteBarOptions.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    // makes sure touches on options sub-bar dont get passed to detail view
                }
            }) ;


            // The first Done state follows ChatManager: disconnected disables it, connected
            // enables it only when the network also reports connected, and connected without
            // network leaves Done as inflated until the check at the end of init.
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance( getActivity() );
            ChatManager chatManager = convoInstanceFactory.getChatManager();
            if ( !chatManager.isConnected() ) {
                updateDoneBtnColor(false);
            }
            else
            {
                if ( ConvoInstanceFactory.isNetworkConnected() ) {
                    updateDoneBtnColor(true);
                }
            }

                // Picking a GIF closes the GIF panel, asks for the keyboard and passes the file
                // built from the item to onFileSelected, the same path an attached file takes;
                // dismissing the panel only clears the GIF button.
                giphyView = rootView.findViewById( R.id.giphy_view );
                giphyView.setMixpanelEventSource("Chat");
                giphyView.setListener( new GiphyView.Listener() {

                @Override
                public void onSearchFieldDoneClicked() {

                }

                @Override
                public void onGiphyViewDismissed(boolean viaKeyboard) {
                        giphyBtn.setSelected( false );
                }

                @Override
                public void onGiphyViewShown() {
                }

                @Override
                public void onGiphyItemClicked(String keyword, GiphyResponseDataItem item) {
                    showGiphyView( false, true );
                    File f = FileUtils.getFileFromGiphyData(item);

                    onFileSelected(f);
                }

                @Override
                public void onSearchFieldBackClicked() {

                }
            });

            giphyBtn = (android.widget.ImageButton) rootView.findViewById(R.id.giphy_btn);

            // With GIFs turned off in the theme the button is hidden, but it is still wired below.
            if ( !ThemeUtil.giphyEanabled ) {
				giphyBtn.setVisibility(View.GONE);
			}

            // showGiphyView flips the button's selected state before the event is sent, so the
            // event reports the new state.
            giphyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiphyView( !giphyBtn.isSelected(), true );

                    MixPanelEventSender.sendTapGifButtonEvent("Chat", giphyBtn.isSelected());
                }
            });
            // Text button
            textBtn = (android.widget.ImageButton) rootView.findViewById(R.id.text_btn);
            // Selecting text closes an open GIF panel; showGiphyView then sets textBtn's selected
            // state again, which stays true because the keyboard is requested.
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    textBtn.setSelected( true );
                    if ( giphyBtn.isSelected() ) {
                        showGiphyView( false, true );
                    }
                }
            });

        sendBtn = rootView.findViewById(R.id.send_btn);

            messageET = rootView.findViewById(R.id.text);

            // The message box gets a rich text manager, which onDestroy releases.
            mRTManager = RTEditorHelper.initRTEditor(getActivity(),messageET);


            // The Done key only hides the keyboard; returning false lets the editor also run its
            // default action.
            messageET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if ( i == EditorInfo.IME_ACTION_DONE) {
                        SoftKeyboard.hideKeyboard();
                    }


                    return false;
                }
            });
            invities_list = rootView.findViewById(R.id.tag_tv);
            chatUsersListView = rootView.findViewById(R.id.chat_users_list_view);
            // Lifting a finger on the user list closes an open GIF panel and asks for the
            // keyboard; returning false keeps list clicks and scrolling working.
            chatUsersListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction()==MotionEvent.ACTION_UP) {
                        if (giphyBtn.isSelected()) {
                            showGiphyView(false, true);
                        }
                    }
                    return false;
                }
            });
            // Each scroll state change while no GIF panel is shown hides the keyboard from the
            // message box and moves focus to the main layout.
            chatUsersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (!giphyBtn.isSelected()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
                        (rootView.findViewById(R.id.mainLayoutDetail)).requestFocus();

                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });

            // Chooses the mode. A one-to-one chat hides Done and seeds the tags with the other
            // participant, a group chat shows Done and lists only users who have not joined, and
            // no chat lists every sorted user for a new conversation.
            if(chat != null)
            {
                if(chat.getChatType() == Chat.ChatType.KChatTypeP2P)
                {
                    // On first entry the selection goes into a LinkedHashMap, so getLastElement
                    // later sees ids in insertion order; if the list already exists, the compose
                    // bars are shown instead.
                    doneBtn.setVisibility(View.GONE);
                    if(selectedUsersList == null  )
                    {
                        selectedUsersList = new ArrayList<User>();
                        selectedMap = new LinkedHashMap<String,Boolean>();
                        User other  = userManager.getUserFromId(chat.getOtherParticipant(chat.getThisUser().getUserId()).getUserId());
                        if(other != null )
                        {
                            selectedUsersList.add(other);
                            selectedMap.put(other.getUserId(),true);
                        }
                    }
                    else
                    {
                        bottomWriteBar.setVisibility(View.VISIBLE);
                        bottomWriteBarOptions.setVisibility(View.VISIBLE);
                    }
                }
                // With users preselected, the adapter gets the full sorted list plus the
                // selection, and the tag rows are drawn without a highlight.
                if(selectedUsersList != null && (selectedUsersList.size() > 0 ))
                {
                    showKeyboard = true;
                    inviteUsersListAdapter = new InviteUsersListAdapter(chat, getActivity(), userManager.getSortedUserList(false), getActivity(), selectedUsersList, selectedMap);
                    chatUsersListView.setAdapter(inviteUsersListAdapter);
                    makeTagRows(false,false);
                }
                else
                {
                    // A group chat without preselection: the compose bars are hidden and Done
                    // invites the checked users after a confirmation.
                    if(chat.getChatType() == Chat.ChatType.KChatTypeGroup)
                    {
                        rootView.findViewById(R.id.bottom_write_bar_container).setVisibility(View.GONE);
                        bottomWriteBarOptions.setVisibility(View.GONE);
                        doneBtn.setVisibility(View.VISIBLE);
                        if(selectedUsersList == null  )
                        {
                            selectedUsersList = new ArrayList<User>();
                            selectedMap = new HashMap<String,Boolean>();
                            chatParticipantHashMap = chat.getParticipants();
                            // populateGroupChatMembers leaves out users whose participant status
                            // is joined, so only people not yet in the group can be checked.
                            inviteUsersListAdapter = new InviteUsersListAdapter(getActivity(), populateGroupChatMembers(chatParticipantHashMap), getActivity(), chat);
                        }
                        chatUsersListView.setAdapter(inviteUsersListAdapter);
                        doneBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With nothing checked, Done just closes the screen; otherwise a
                                // confirmation naming the users comes first.
                                final List<User> selectedUser = inviteUsersListAdapter.getSelectedUsers();
                                final int size = selectedUser.size();
                                if(size > 0 ){
                                    final String  userlist = XMPPUtils.shortenUserNames(selectedUser, 2);
                                    DialogsUtil.DialogButtons buttons = new DialogsUtil.DialogButtons(getString( R.string.add ),null,getString(R.string.cancel)) {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which)
                                            {
                                                case DialogsUtil.POSITIVE:
                                                    ChatManager mChatManager = (ConvoInstanceFactory.getInstance( null )).getChatManager();
                                                    mChatManager.inviteUsers(selectedUser, chat);
                                                    // Requires the VIEW_CHATS stack to end with the chat
                                                    // window, the group settings fragment and this
                                                    // fragment, in that order. For a stack of size 4 it
                                                    // reads index 1 as ChatWindowFragment and index 2 as
                                                    // ChatSettingsGroupFragment; any other layout makes
                                                    // these reads or casts throw.
                                                    List<Fragment> fragments  = ConvoMain.fragmentsStack.get(currentSelectedTabTag);
                                                    ChatWindowFragment chatWindowFragment = (ChatWindowFragment)fragments.get(fragments.size()-3);
                                                    // The chat window is pointed back at this chat and
                                                    // shown in the same transaction that removes this
                                                    // fragment, and the settings screen is then told to
                                                    // close.
                                                    chatWindowFragment.setChatorUserId(chat.getChatId(),false);
                                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.remove(InviteMemberFragment.this);
                                                    fragmentTransaction.show(chatWindowFragment);
                                                    fragmentTransaction.commit();
                                                    ChatSettingsGroupFragment chatSettingsGroupFragment = (ChatSettingsGroupFragment)fragments.get(fragments.size()-2);
                                                    chatSettingsGroupFragment.pendingClose(true);
                                                    if(size == 1)
                                                        MixPanelEventSender.sendAddTeammateToChatEvent("New Chat", "Single");
                                                    else
                                                        MixPanelEventSender.sendAddTeammateToChatEvent("New Chat", "Multiple");
                                                    onBackPressed();
                                                    dialog.dismiss();
                                                    break;
                                                case DialogsUtil.NEGATIVE:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    DialogsUtil.buildAlertDialog(getContext(),getString(R.string.add_teammates_to_group_chat_alert_message,userlist),getString(R.string.add_teammates_to_group_chat_alert_title),buttons).show();
                                }
                                else
                                {
                                    onBackPressed();
                                }
                            }
                        });
                        showKeyboard = false;
                        showKeyBoard(null,invities_list);
                    }
                    else
                    {
                        // Reached when a one-to-one chat yielded no other user, or for another
                        // chat type without preselection; the screen then closes.
                        Log.e(LOG_TAG, "Selected userList was empty for some reason " + selectedUsersList + " Chat type " + chat.getChatType());
                        onBackPressed();
                    }
                }
            }
            else
            {
                showKeyboard = true;
                // An existing adapter is kept, so its checked users survive a recreated view.
                if(inviteUsersListAdapter == null)
                    inviteUsersListAdapter    = new InviteUsersListAdapter(getActivity(), userManager.getSortedUserList(false), getActivity(), chat);
                chatUsersListView.setAdapter(inviteUsersListAdapter);
                showKeyBoard(null,invities_list);
            }

            // The click responder updates the compose bars and the send button as users are
            // checked, in each of the three modes.
            inviteUsersListAdapter.addOnClickResponder(inviteListClickListener);



            cameraBtn = (android.widget.ImageButton) rootView.findViewById(R.id.camera_btn);
            cameraBtn.setOnClickListener(capturePhotoListener);

            attachBtn = rootView.findViewById(R.id.picture_btn);
            attachBtn.setPressedColor( android.graphics.Color.BLACK );
            initPickFileDialog();
            attachBtn.setOnClickListener(pickFileListener);

            titleTV = rootView.findViewById(R.id.new_message_tv);
            titleTV.setTypeface(FontsUtil.openSansReg);
            titleTV.setText(getWinTitle());
            cancelBtn	   = rootView.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(FontsUtil.openSansReg);
            ((RelativeLayout)rootView.findViewById(R.id.invite_tags_rl)).setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));


            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

                    // Each change to the search field filters the adapter's list with the full
                    // current text.
                    invities_list.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            inviteUsersListAdapter.filterList(cs.toString());

                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1,
                                                      int arg2, int arg3) {

                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

            // While the message holds non-blank text the voice note button is disabled at half
            // opacity; clearing the text restores it. The send button is refreshed on every
            // change.
            messageET.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    if ( hasValidMessage() ) {
                        recordVoiceNote.setEnabled(false);
                        recordVoiceNote.setAlpha(0.5f);
                    } else {
                        recordVoiceNote.setEnabled(true);
                        recordVoiceNote.setAlpha(1f);
                    }

                    setSendBtnEnabled(sendBtnToBeEnable());
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            // Send needs a message or a finished audio file and at least one checked user, else it
            // only hides the keyboard and finishes. A one-to-one chat is replaced by a chat with
            // the checked users and gets the message, a group chat only invites them, one user
            // with no chat gets a direct chat, and several users get a chat from ChatManager or
            // from a server lookup.
            sendBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatManager mChatManager = (ConvoInstanceFactory.getInstance( null )).getChatManager();

                    if ( (hasValidMessage() || recoding_layout.isAudioFile() )
                            && (inviteUsersListAdapter.getSelectedUsers() != null && inviteUsersListAdapter.getSelectedUsers().size() > 0)) {
                        if (chat != null) {
                            if (chat.getChatType() == Chat.ChatType.KChatTypeP2P) {
                                chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                                sendMessage(messageET.getText(), chat);
                                if(inviteUsersListAdapter.getSelectedUsers().size() == 1)
                                    MixPanelEventSender.sendAddTeammateToChatEvent("New Chat", "Single");
                                else if(inviteUsersListAdapter.getSelectedUsers().size() >= 1)
                                    MixPanelEventSender.sendAddTeammateToChatEvent("New Chat", "Multiple");
                            } else if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
                                mChatManager.inviteUsers(inviteUsersListAdapter.getSelectedUsers(),chat);
                            }
                            ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);

                        } else if (inviteUsersListAdapter.getSelectedUsers().size() == 1) {
                            chat = mChatManager.startChatWithUser(inviteUsersListAdapter.getSelectedUsers().get(0));
                            sendMessage(messageET.getText(), chat);
                            ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);
                        } else {
                            chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                            if(chat != null) {
                                sendMessage(messageET.getText(), chat);
                                ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);
                            } else {
                                // No local chat with these users yet, ask the server for a matching one.
                                ArrayList<String> list = new ArrayList<String>();
                                for (User user : inviteUsersListAdapter.getSelectedUsers())
                                    list.add(user.getUserId());
                                ChatInfoRequest chatInfoRequest = new ChatInfoRequest(list);
                                // A server match starts the chat with the matched data, otherwise
                                // startChatWithUsers is tried again without it. finish() below
                                // runs once sendChatParticipantsRequest returns, whether or not
                                // this callback has run yet.
                                mChatManager.sendChatParticipantsRequest(chatInfoRequest, (response, errorType) -> {
                                        if (response != null && response.getMatched() != null)
                                            chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers(), response.getMatched());
                                        else
                                            chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                                        sendMessage(messageET.getText(), chat);
                                        ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);
                                });
                            }
                        }
                    }
                    hideKeyBoardReturn();

                    finish();
                }
            });
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Screen wake lock held during voice note recording; the recorder listener takes and
            // drops it, and stopRecordingAndPlayingIfAny releases it.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Convo:InviteMemberFragment");

            recoding_layout = rootView.findViewById(R.id.recoding_layout);
            message_layout = rootView.findViewById(R.id.message_layout);

            recordVoiceNote = (android.widget.ImageButton) rootView.findViewById(R.id.record_voice_note);

            recordVoiceNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording starts only with both storage and audio permission; when one is
                    // missing only that one is requested, and when both are missing
                    // checkForPermissions asks for both. Every request uses code 16, which
                    // permissionListener matches.
                    if ( PermissionUtils.hasStoragePermission( mContext ) && PermissionUtils.hasAudioPermission( mContext ) ) {
                        StartRecordingVoiceNotes();
                    } else if ( PermissionUtils.hasStoragePermission( mContext ) && !PermissionUtils.hasAudioPermission( mContext ) ) {
                        //storage permission only given. Request for audio.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.RECORD_AUDIO }, 16);

                    }else if ( !PermissionUtils.hasStoragePermission( mContext ) && PermissionUtils.hasAudioPermission( mContext ) ) {
                        //audio permission only given. Request for storage.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 16);

                    } else {
                        checkForPermissions();
                    }
                }
            });
            recoding_layout.setOnVoiceRecordListener(new VoiceNoteChatComposeView.OnVoiceRecordListener() {
                @Override
                public void onPauseResumeButtonClick(boolean recorded) {
                    // Wake locks are reference counted by default, so a held lock is released
                    // before acquiring to keep a single hold while recording; the other branch
                    // just releases.
                    if ( recorded ) {
                        //acquire wake lock for screen to stay on.
                        if ( wakeLock.isHeld() )
                            wakeLock.release();

                        wakeLock.acquire();

                    } else {
                        //release wake lock for screen to stay on.
                        if ( wakeLock.isHeld() )
                            wakeLock.release();
                    }
                }

                @Override
                public void updateSendButton(boolean enable) {
                    setSendBtnEnabled(enable);
                    // When the recorder reports send as enabled while it is visible, it hides its
                    // merging indicator and switches to its playback controls.
                    if (enable && recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE) {
                        recoding_layout.showHideMergingIndicator(false);
                        recoding_layout.showViewsToPlayRecording();
                    }
                }

                @Override
                public void onDeleteClick() {
                    // updateUiToInitial hides the recorder first, so setSendBtnEnabled no longer
                    // forces send on and the final state depends only on the typed text.
                    updateUiToInitial();
                    setSendBtnEnabled(false);
                    setSendBtnEnabled(hasValidMessage());
                }
            });

            showVoiceRecordOptionMaybe();

        updateUiToInitial();
        applyStyles();
        // Without network at creation the status strip is shown and Done is disabled, overriding
        // the state set from ChatManager earlier.
        if ( !ConvoInstanceFactory.isNetworkConnected() ) {
            connectivity_status_strip.setVisibility(View.VISIBLE);
            updateDoneBtnColor(false);
        }
		return rootView;
	}

	public PermissionDialog getPermissionDialog(String title, String body) 
    {
        // Reuses the one cached dialog and overwrites its title and text on each call.
        PermissionDialog permissionDialog = getPermissionDialog();
        permissionDialog.setTitle(title);
        permissionDialog.setText(body);
        return permissionDialog;
    }

    public PermissionDialog getPermissionDialog() 
    {
        // Created lazily from mContext, which onCreateView sets, so it must not be called before
        // the view exists.
        if ( permissionDialog == null ) 
        {
        	String body = mContext.getResources().getString(R.string.review_permission_request);
        	permissionDialog = new PermissionDialog(mContext, String.format(body, "Storage or Mic"));
        }

        return permissionDialog;

    }
    private void checkForPermissions() {
        // Asks for storage and audio together under request code 16, which permissionListener
        // checks.
        java.lang.String[] permissions = new java.lang.String[2];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.RECORD_AUDIO;
        ActivityCompat.requestPermissions(getActivity(), permissions, 16);
    }




    private boolean showKeyboard = true;

    /**
     * Show Giphy view.
     * @param show displays if set to true. Otherwise hides it.
     * @param openKeyboard brings up the keyboard if set to true, otherwise lets it be hidden.
     */
    private void showGiphyView(boolean show, boolean openKeyboard) {
        showGiphyView( show, openKeyboard, true );
    }

    /**
     * The button state changes at once, but the panel is shown or hidden 300 ms later from the
     * state the button holds then, so quick toggles end in the last state. With handleKeyboard
     * false the keyboard is untouched. Example: show false and openKeyboard true in portrait opens
     * the keyboard on the message box and selects textBtn.
     */
    private void showGiphyView(boolean show, boolean openKeyboard, boolean handleKeyboard) {
        giphyBtn.setSelected( show );
        giphyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                giphyView.show(giphyBtn.isSelected());
            }
        }, 300);

        if ( handleKeyboard ) {
            if ( giphyBtn.isSelected() && UIUtils.isPortrait()) {
                giphyView.showKeyboard(true);
            } else if ( openKeyboard && UIUtils.isPortrait()) {
                SoftKeyboard.showKeyBoardWithTouch( getContext(), messageET, false );
            } else if ( !giphyBtn.isSelected() && !openKeyboard )
                SoftKeyboard.hideKeyBoard(getActivity(), null);
        }

        textBtn.setSelected( !giphyBtn.isSelected() && openKeyboard );
    }

	public void InviteMember()
	{
	}
	
	/**
	 * Stores the inflater, container and context before init(), because init's listeners read
	 * mContext.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lInf = inflater;
		vGrp = container;
        lastSavedInstanceState = savedInstanceState;
		mContext = getActivity();
        view = init(inflater, container);
		return view;
	}
	
	public void cancel()
	{
		onBackPressed();
	}

	 /**
	  * Used by makeTagRows to skip names already drawn; returns at the first match, and an empty
	  * list gives false.
	  */
	 public boolean existInListString(ArrayList<String> myarray,String name)
	 {
		 boolean found = false;
		 for(int i=0;i<myarray.size();i++)
		 {
			  if(myarray.get(i)==name)
			  { 
				  found=true;
				  return found;
			  }
			  
		 }
		 
		 return found;
		 
	 }
	 
	 /**
	  * Matches user ids ignoring case; an empty list gives false.
	  */
	 public boolean existInUserList(ArrayList<User> myarray,String userId)
	 {
		 boolean found = false;
		 for(int i=0;i<myarray.size();i++)
		 {
			  if(myarray.get(i).getUserId().equalsIgnoreCase(userId))
			  { 
				  found=true;
				  return found;
			  }
			  
		 }
		 
		 return found;
		 
	 }
	 
	 /**
	  * Removes at most the first element equal to name and stops; the result is false whether or
	  * not anything was removed.
	  */
	 public boolean removeFromList(ArrayList<Integer> myarray,int name)
	 {
		 for(int i=0;i<myarray.size();i++)
		 {
			  if(myarray.get(i)==name)
			  { 
				  myarray.remove(i);
			
				 break;
			 
			  }
			  
		 }
		 
		 return false;
		 
	 }
	 
	 /**
	  * Removes only the first user whose id matches userId ignoring case; the result is false
	  * whether or not anything was removed.
	  */
	 public boolean removeFromUserList(ArrayList<User> myarray,String userId)
	 {
		 for(int i=0;i<myarray.size();i++)
		 {
			  if(myarray.get(i).getUserId().equalsIgnoreCase(userId))
			  { 
				  myarray.remove(i);
			
				 break;
			 
			  }
			  
		 }
		 
		 return false;
		 
	 }

     @Override
     public void onDestroy() {
         super.onDestroy();
         if ( EventBus.getDefault().isRegistered(this) ) {
             EventBus.getDefault().unregister(this);
         }
         if (mRTManager != null) {
             mRTManager.onDestroy(getActivity().isFinishing());
         }

         if(mXmppreceiverRegistered) {
             getActivity().unregisterReceiver(mXmppreceiver);
             mXmppreceiverRegistered = false;

         }

         // remove ourself.
         ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
         if (convoInstanceFactory != null) {
             ChatManager chatManager = convoInstanceFactory.getChatManager();
             chatManager.unregisterListener(this);
             connectivityManager.unregisterListener(this);
         }
     }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected( item );
    }



    /**
     * Hides the keyboard from whichever view holds focus; nothing happens when detached or when no
     * view has focus.
     */
    public void hideKeyBoardReturn() {
        if ( getActivity() != null ) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if ( getActivity().getCurrentFocus() != null )
                imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);

        }
    }
	
	private void populateGroupChatMembersBackUp(HashMap<String ,ChatParticipant> chatParticipants ) {
        UserManager userManager = (ConvoInstanceFactory.getInstance( getActivity() )).getUserManager();
        userManager.getSortedUserList();
        for (Map.Entry<String, ChatParticipant> entry : chatParticipants.entrySet()) {
        	ChatParticipant chatParticipant = entry.getValue();
            if ( chatParticipant != null ) {
                User user = userManager.getUserFromId(chatParticipant.getUserId());
                if ( user != null ) {
                	selectedUsersList.add( user);
                	selectedMap.put(user.getUserId(), true);
                }
            }
            if ( entry.getValue().toString().equalsIgnoreCase("true") )
            {
                selectedUserId = entry.getKey().toString();
            }
        }
    }
	
	
	 /**
	  * Returns the users for participants whose status is joined, skipping ids UserManager cannot
	  * resolve.
	  */
	 private List<User> populateParticipantsMembers(HashMap<String ,ChatParticipant> chatParticipants ) {
        UserManager userManager = (ConvoInstanceFactory.getInstance( getActivity() )).getUserManager();
        List<User> users = new ArrayList<User>(userManager.getSortedUserList());
        List<User> groupChatParticipants = new ArrayList<User>();
        for (Map.Entry<String, ChatParticipant> entry : chatParticipants.entrySet()) {
            ChatParticipant chatParticipant = entry.getValue();
            if ( chatParticipant != null) {

                    if (chatParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin) {
                        User user = userManager.getUserFromId(chatParticipant.getUserId());
                        if (user != null)
                            groupChatParticipants.add(user);
                    }
            }
        }
        users.removeAll(groupChatParticipants);
        return groupChatParticipants;
    }


    /**
     * Returns the sorted user list minus each resolvable participant whose status is joined.
     * Example: users A, B and C with A joined and B invited yields B and C. removeAll relies on
     * User equality.
     */
    private List<User> populateGroupChatMembers(HashMap<String ,ChatParticipant> chatParticipants ) {
        UserManager userManager = (ConvoInstanceFactory.getInstance( getActivity() )).getUserManager();
        List<User> users = new ArrayList<User>(userManager.getSortedUserList(false));
        List<User> groupChatParticipants = new ArrayList<User>();
        for (Map.Entry<String, ChatParticipant> entry : chatParticipants.entrySet()) {
            ChatParticipant chatParticipant = entry.getValue();
            if ( chatParticipant != null) {
                    if (chatParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin) {

                        User user = userManager.getUserFromId(chatParticipant.getUserId());
                        if (user != null)
                            groupChatParticipants.add(user);
                    }
            }
        }
        users.removeAll(groupChatParticipants);
        return users ;
    }

	 /**
	  * Adds each resolvable participant to selectedUsersList and selectedMap, so both must already
	  * exist.
	  */
	 private void getListForGroup(HashMap<String ,ChatParticipant> chatParticipants ) {
	        UserManager userManager = (ConvoInstanceFactory.getInstance( getActivity() )).getUserManager();

	        for (Map.Entry<String, ChatParticipant> entry : chatParticipants.entrySet()) {
	        	ChatParticipant chatParticipant = entry.getValue();
	            if ( chatParticipant != null ) {
	                User user = userManager.getUserFromId(chatParticipant.getUserId());
	                if ( user != null ) {
	                	selectedUsersList.add( user);
	                	selectedMap.put(user.getUserId(), true);
	                }
	            }
	            if ( entry.getValue().toString().equalsIgnoreCase("true") )
	            {
	                selectedUserId = entry.getKey().toString();
	            }
	        }
	    }
	 
	
	/**
	 * Reopens the keyboard on the search field; before the view exists it does nothing.
	 */
	public void showKeyBoard()
	{
		if ( rootView != null ) {
			EditText invities_list = rootView.findViewById(R.id.tag_tv);	
			showKeyBoard(null, invities_list);
		}
		
		
	}
	
	

    public void showKeyBoard( TextView v2 ,EditText editText) {
        SoftKeyboard.showKeyBoardWithTouch( getContext(), editText, false );

    }

 
	/**
	 * Redraws every tag after a tap, keeping the tapped id as selectedUserId and arming removal
	 * with count 2.
	 */
	public  void reloadTagsAfterTap()
	{
		 isFirst = true;
		 drawnTagNames = new ArrayList<String>();
		 readyToRemove=true;
		 count = 2;
		 makeTagRows(true,false);

	}

	/**
	 * Rebuilds the tag rows from selectedUsersList. With no users the scroll area is hidden and
	 * the search field takes focus; otherwise the search field shrinks to zero width. Each tag is
	 * measured and added to the current row while it fits, or starts a new row, and the last row
	 * also gets the edit box whose listeners drive removal.
	 */
	public void makeTagRows(boolean color, boolean resetTagRowHeight) {
		
		 LinearLayout parentLayout = this.rootView.findViewById(R.id.invite_tags2);
	     FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  LinearLayout rowLayout = new LinearLayout(getActivity());
		  rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		  if(selectedUsersList.size() > 0)
		  {
			  ((EditText)rootView.findViewById(R.id.tag_tv)).setWidth(0);
              ((ScrollView)rootView.findViewById(R.id.scrollview)).setVisibility(View.VISIBLE);

		  }
		  else
		  {
              ((ScrollView)rootView.findViewById(R.id.scrollview)).setVisibility(View.GONE);
              rootView.findViewById(R.id.tag_tv).setVisibility(View.VISIBLE);
              ((EditText)rootView.findViewById(R.id.tag_tv)).requestFocus();
              showKeyBoard( null, (EditText) rootView.findViewById( R.id.tag_tv ) );
		  }
		  // isFirst makes this call clear the rows drawn earlier, so tags are not added twice.
		  // Callers set it through reloadTags(), reloadTagsAfterTap() or resetFlags().
		  if(isFirst)
		  {
		 
		     parentLayout.removeAllViews();
		 	 ((LinearLayout) rootView.findViewById(R.id.invite_tags)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 	 isFirst = false;
		  }
		  Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
		  Point mdispSize = new Point();
		  mdisp.getSize(mdispSize);
		  int maxX = mdispSize.x;
		  DisplayMetrics metrics = new DisplayMetrics();
		  getActivity().getWindowManager()
		    .getDefaultDisplay().getMetrics(metrics);
		  // Only the width from these metrics takes part in row breaking.
		  int height = metrics.heightPixels;
		  int width = metrics.widthPixels;
		  
		for(int i =0; i<selectedUsersList.size(); i++) {
			  
			  final TextView textView = new TextView(getActivity());
			  // A null display name becomes an empty tag; names are trimmed before the
			  // drawnTagNames check.
			  String displayName = selectedUsersList.get(i).getDisplayName() == null ? ""
					  : selectedUsersList.get(i).getDisplayName().trim();
			  if(!existInListString(drawnTagNames, displayName))
			  {
				     textView.setText(displayName+", ");
				     // The view id holds the list index and the tag holds the user id, which the
				     // click listener reads back.
				     textView.setId(i);
				     textView.setTag(selectedUsersList.get(i).getUserId());
				     drawnTagNames.add(displayName);
                    textView.measure(0,0);
                    int strWidth = textView.getMeasuredWidth();

				    textView.setTextColor(this.getResources().getColor(R.color.invite_screen_blue_color));
				    textView.setTypeface(FontsUtil.openSansReg);
				     
				    // The selectedUserId check that follows sets background and color in both of
				    // its branches, so the final look depends on whether this user id equals
				    // selectedUserId.
				    if ( (i == selectedUsersList.size() -1 && color) ) {
				    	textView.setBackgroundResource(R.drawable.user_selected_bg);
				    	textView.setTextColor(this.getResources().getColor(R.color.white));
				     }
				     
				     if ( selectedUserId != null && selectedUserId.equalsIgnoreCase(selectedUsersList.get(i).getUserId()) ) {
				    	textView.setBackgroundResource(R.drawable.user_selected_bg);
					     textView.setTextColor(this.getResources().getColor(R.color.white));
					     
				     }
				     else
				     {
				    	 textView.setBackgroundResource(0);
					     textView.setTextColor(this.getResources().getColor(R.color.invite_screen_blue_color));
				     }
				     
				     StylesConfig.applyRegularLargeFont(textView);

				    // A new edit box is made for each drawn tag and stored in the field, but only
				    // the one made at the last index is placed in a row.
				    editText = new SelectionEnabledEditText(getActivity());
 				    editText.setTypeface(FontsUtil.openSansReg);
 				    editText.setText( " " );
 				    editText.setSingleLine(true);
 				    editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                    StylesConfig.applyRegularLargeFont(editText);
                    StylesConfig.applyRegularLargeFont(editText);
                 editText.setOnSelectionChangeListener( new SelectionEnabledEditText.OnSelectionChangeListener() {
                     @Override
                     public void onSelectionChanged(int selStart, int selEnd) {
                         // setSelection(1) runs whenever the selection ends at 0, not only after
                         // an empty box is refilled, and it acts on the box the field holds at
                         // that moment.
                         if ( selEnd == 0 ) {
                             if ( InviteMemberFragment.this.editText.getText().toString().length() == 0 )
                                 InviteMemberFragment.this.editText.setText( DETECTION_CHAR );
                                 //If the user long pressed a character and the selection was set to
                                 //before the beginning of the text, the delete key was never seen.
                                 //So the cursor is put back behind the detection char.
                                 editText.setSelection( 1 );
                         }
                     }
                 });
                 editText.requestFocus();
                 showKeyBoard(null, editText);
				     // Tapping a tag highlights it, records it as the tapped and selected user,
				     // arms removal with count 2 so the next backspace deletes it, and redraws
				     // every tag.
				     textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showKeyBoard(textView,editText);
		    				textView.setBackgroundResource(R.drawable.user_selected_bg);
		    				textView.setTextColor( getActivity().getResources().getColor(R.color.white) );
		    				readyToRemove =true;
		    				count = 2;
		    				selectedId = textView.getId();
		    				selectedUserId = (String)textView.getTag();
		    				onTapSelected = (String)textView.getTag();
		    				textViewClicked = true;
		    				reloadTagsAfterTap();
                            textView.requestFocus();
						}
					});


				     editText.measure(0,0);
				     editText.setBackgroundResource(R.drawable.testbackground);
				     StylesConfig.applyRegularLargeFont(editText);
				     StylesConfig.applyRegularLargeFont(textView);
				     	
                // A tag joins the current row while the row stays under the screen width minus 300
                // px; otherwise the row is closed and a new one starts with this tag. Example:
                // width 1080 gives a 780 limit, so tags of 300 and 300 share a row and a 250 px
                // tag starts the next row with currentRowsWidth 250.
                if ( currentRowsWidth + strWidth < (width - 300) ) {
                    currentRowsWidth += strWidth;

                    rowLayout.addView(textView);

                }
                else
                {

 				   LinearLayout editBox = this.rootView.findViewById(R.id.invite_tags);
 				    LinearLayout.LayoutParams attrs =  (LinearLayout.LayoutParams) editBox.getLayoutParams();

                // Before a full row is added, the tag area is set to its measured height, or to 70
                // px when that is under 10, and grows by 10 px when resetTagRowHeight is set and
                // the height is at most 170. Example: unmeasured gives 70, then 80 with the flag.
                int paramsHeight = editBox.getMeasuredHeight();
                if ( paramsHeight < 10 ) {
                    attrs.height = 70;
                }
                else {
                    attrs.height = paramsHeight;
                }
                if ( attrs.height <= 170 && resetTagRowHeight ) {
                    attrs.height = attrs.height + 10;
                }

                editBox.setLayoutParams(attrs);

                parentLayout.addView(rowLayout);
				     
				     rowLayout = new LinearLayout(getActivity());
				     rowLayout.addView(textView);

    				   currentRowsWidth = strWidth; 
   				   
                }
                     
			  // The last tag's row also takes the edit box, sized to the remaining width: with
			  // width 1080 and 250 px used it gets 1080 minus 270, so 810 px. It takes focus only
			  // when no tag was tapped.
			  if(i==selectedUsersList.size()-1)
			  {
				  editText.setWidth(width - (currentRowsWidth+20));
				  editText.setBackgroundResource(0);
				  StylesConfig.applyRegularLargeFont(editText);
				  rowLayout.addView(editText);
                  if ( onTapSelected == null ) {
                      editText.requestFocus();
                  }
				  applyActionsToEditText(editText, textView);

				  parentLayout.addView(rowLayout);
                  currentRowsWidth = 0;
			   }
			   
			  // While a tapped tag is pending, the keyboard is requested again for each drawn tag.
			  if(onTapSelected !=null && textViewClicked)
			  {
				   showKeyBoard(textView,editText);
			  }
			  
			  }
		  }
		}

    /**
     * Sends a removal down the tap path while a tag is picked by tapping, otherwise down the
     * backspace path.
     */
    private void removeUser( final TextView textView ) {
        if ( onTapSelected == null )
            removeUserFromList(textView);
        else
            removeUserFromListOnTap(textView);
    }
    
    /**
     * The detection char keeps the box one character long: deleting it empties the text, which
     * triggers a removal and puts the char back, and typed text gets the char added in front.
     * These setText calls re-enter this watcher, and the list filter receives the text with its
     * leading space.
     */
    public void applyActionsToEditText( final EditText editText, final TextView textView )
    {
    	editText.setFocusable( true );
    	editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				if ( cs.toString().length() == 0 ) {
					removeUser(textView);
					editText.setText(DETECTION_CHAR);
				} else if ( !(cs.toString().charAt( 0 ) + "").equals(DETECTION_CHAR) ) {
					//just add a detection char at the start, it will remain there so that backspace works.
					String text = DETECTION_CHAR + cs.toString();
					editText.setText( text );
				}
				inviteUsersListAdapter.filterList(cs.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	
    	// A delete key pressed while the box is already empty also counts as a removal, covering
    	// the case where the detection char is gone.
    	editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(editText.getText().toString().isEmpty() && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    //this is for backspace
                    removeUser(textView);

                }

                return false;
            }
        });
    }
    
    
    /**
     * Two-step removal. When armed, with readyToRemove true and count 2, it marks selectedUserId
     * false, drops that user, redraws, purges false entries and makes the last remaining true id
     * the new selection, then sets count to 1. When not armed, reloadTags highlights the last tag
     * and arms the next backspace.
     */
    public void removeUserFromList(TextView textView)
    {
    	if(readyToRemove && count == 2)
        {
           
            // The entry is set to false rather than removed here; washHashMap drops it after the
            // redraw.
            selectedMap.put(selectedUserId, false);
            
    		removeFromUserList(selectedUsersList, selectedUserId);
            resetFlags();
            readyToRemove = true;
            
            makeTagRows(false,false);
            washHashMap(selectedMap);
            getLastElement(selectedMap);
            inviteUsersListAdapter.notifyDataSetChanged();
            count = 1;
        }
        else{
            reloadTags();
        }
    }
    
    /**
     * Forces a full redraw and arms removal; unless a tag was tapped, the last true id in
     * selectedMap becomes the highlighted one. Iteration order is insertion order for a
     * LinkedHashMap and unspecified for a HashMap.
     */
    public void reloadTags()
	{
		 isFirst = true;
		 drawnTagNames = new ArrayList<String>();
		 readyToRemove=true;
		 count = 2;
		 if ( onTapSelected == null )
		 getLastElement(selectedMap);
		 makeTagRows(true,false);
		 washHashMap(selectedMap);

	}
    
    
    /**
     * Same removal as removeUserFromList for a tapped tag, but it clears the tap state so later
     * backspaces use the last-tag path, picks no new selection, and does nothing when removal is
     * not armed.
     */
    public void removeUserFromListOnTap(TextView textView)
    {
    	 if(readyToRemove && count == 2)
         {
            
             selectedMap.put(selectedUserId, false);
             
     		removeFromUserList(selectedUsersList, selectedUserId);
             resetFlags();
             readyToRemove = true;
             
             selectedUserId = null;
          	 onTapSelected = null;
      	     textViewClicked = false;
             makeTagRows(false,false);
             
             inviteUsersListAdapter.notifyDataSetChanged();
             count = 1;
         }
    }
    
    /**
     * Deletes false entries through the iterator, which is how a map can shrink during iteration
     * without ConcurrentModificationException; a null value would throw when unboxed.
     */
    public void washHashMap(Map<String,Boolean> map)
	{
	    Iterator<Map.Entry<String,Boolean>> iter = map.entrySet().iterator();
	    while (iter.hasNext()) {
	        Map.Entry<String,Boolean> entry = iter.next();
	        if(!entry.getValue()){
	            iter.remove();
	        }
	    }
	}
	
	/**
	 * Leaves selectedUserId at the last true entry in iteration order, so a and b both true gives
	 * b; with no true entry it keeps its earlier value.
	 */
	public void getLastElement(Map<String,Boolean> map)
	{
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            
            if ( entry.getValue().toString().equalsIgnoreCase("true") )
            {
                selectedUserId = entry.getKey().toString();
            }
        }
	}
	
    /**
     * Clears the drawn-name list and the row width, and sets isFirst, so the next makeTagRows()
     * rebuilds every tag from scratch. It also disarms removal until a caller sets readyToRemove
     * again.
     */
    private void resetFlags()
    {
        drawnTagNames = new ArrayList<String>();
        isFirst = true;
        currentRowsWidth = 0;
        readyToRemove = false;
    }

    /**
     * True only with non-blank text and at least one checked user; text hi with no users gives
     * false. The recorder rule in setSendBtnEnabled can still turn send on.
     */
    private boolean sendBtnToBeEnable() {
        return !( !hasValidMessage() || (inviteUsersListAdapter.getSelectedUsers() == null || inviteUsersListAdapter.getSelectedUsers().size() <= 0));
    }

    /**
     * True when the adapter reports at least one checked user; a null list counts as none.
     */
    private boolean hasSelectedMembers() {
        return ( !(inviteUsersListAdapter.getSelectedUsers() == null || inviteUsersListAdapter.getSelectedUsers().size() <= 0));
    }

    /**
     * While the recorder is visible and not recording, send is forced on whatever enabled says.
     */
    private void setSendBtnEnabled(boolean enabled) {
        boolean enable = enabled;

        if ( recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE && !recoding_layout.isRecording() )
            enable = true;

        sendBtn.setEnabled(enable);
    }

    private ConvoOptionsDialog alertDialogConfirmCancel;
    private final String[] CONFIRM_CANCEL_DIALOG_OPTIONS = { "Don't save", "Cancel" };

    /**
     * Option 0 leaves the screen; option 1 has no case, so choosing it only closes the dialog.
     */
    private void initializeConfirmCancelDialog() {
        alertDialogConfirmCancel = new ConvoOptionsDialog( getActivity() );
        alertDialogConfirmCancel.setTypeface(FontsUtil.openSansReg);
        alertDialogConfirmCancel.setItems(CONFIRM_CANCEL_DIALOG_OPTIONS, new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        onBackPressed();
                        break;
                }
            }
        });
    }

    private void showConfirmCancelDialog() {
        if (alertDialogConfirmCancel == null)
            initializeConfirmCancelDialog();

        alertDialogConfirmCancel.show();
    }

    @Override
    public void onBackPressed() {
    	hideKeyBoardReturn();
        stopRecordingAndPlayingIfAny();
        super.onBackPressed();
        finish();
    }

    @Override
    public void onFilesLimitReached() {

    }

    @Override
    public void onFileSelectionDismissed() {

    }

    @Override
    public void onFileUpdated(File component) {

    }

     @Override
     public void onSelectionDialogDismissed() {

     }

    @Override
    public void onSelectionDialogShown() {
    }

    @Override
     public void onStop() {
         super.onStop();
         // Clears the search keyword held on the shared ChatManager whenever this screen stops.
         ChatManager chatManager = (ConvoInstanceFactory.getInstance( null )).getChatManager();
         chatManager.searchKeyword = null;
     }

    /**
     * Closes an open GIF panel, then asks FileSelectionManager to capture a photo with this
     * fragment as its callback.
     */
    private View.OnClickListener capturePhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( giphyBtn.isSelected() ) {
                showGiphyView(false, true);
            }
            FileSelectionManager.getInstance(InviteMemberFragment.this.getActivity()).captureImage(InviteMemberFragment.this, false);
            
        }
    };
    
    private View.OnClickListener pickFileListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( giphyBtn.isSelected() ) {
                showGiphyView(false, true);
            }

            // Closes an open GIF panel, then asks FileSelectionManager to pick a file with this
            // fragment as its callback.
            FileSelectionManager.getInstance(InviteMemberFragment.this.getActivity()).pickFile(InviteMemberFragment.this, false, false);
        }
    };

    @Override
    public void onPause() {
        // The focused view is captured before super.onPause so onResume can reopen the keyboard on
        // it.
        focusedView = getActivity().getCurrentFocus();
        super.onPause();
        isInFront = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering here, guarded against a second registration, lets onCallStateChange receive
        // call state events; onDestroy unregisters.
        if ( !EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }

        if ( giphyBtn.isSelected() ) {
            giphyView.showKeyboard( true, 100L );
        } else {
            if ( focusedView != null && (focusedView instanceof EditText) )
                showKeyBoard( null, (EditText) focusedView );
        }

        isInFront = true;
    }

    /**
     * Handles only the connection change action: new_state 3 enables Done when the network is
     * connected, 1 disables it, and other values, including the default 0 when the extra is
     * missing, change nothing.
     */
    private final BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {
                int state = intent.getIntExtra( "new_state", 0 );
                switch( state ) {
                    case 3:
                    {
                        if ( ConvoInstanceFactory.isNetworkConnected() ) {
                            updateDoneBtnColor(true);
                        }

                        break;
                    }
                    case 1:
                    {
                        updateDoneBtnColor(false);
                        break;
                    }
                }
            }
        }
    };


    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
        StylesConfig.applyHeaderButtonsStyle(doneBtn);

        StylesConfig.applyRegularLargestFont(toTextView);
        StylesConfig.applyRegularLargeFont(invities_list);
        StylesConfig.applyRegularLargeFont(messageET);
        StylesConfig.applyMediumBoldFont(sendBtn);
    }


    /**
     * Set after mXmppreceiver is registered so onDestroy unregisters it only once.
     */
    private boolean mXmppreceiverRegistered = false;

    /**
     * Each ChatManagerCallback method from here to hasValidMessage has an empty body, so
     * ChatManager events do not change this screen.
     */
    @Override
    public void added(ChatManager chatManager, Chat chat, int index) {

    }

    @Override
    public void removedEmptyChat(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void removedMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat) {

    }

    @Override
    public void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex) {

    }

    @Override
    public void changed(ChatManager chatManager, Chat chat, int index) {

    }

    @Override
    public void chatIconUpdated(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void chatLoadFailed(ChatManager chatManager, String reason) {

    }

    @Override
    public void chatTitleUpdated(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void chatUpdate(ArrayList<String> chatIds) {

    }

    @Override
    public void chatUpdateFailed() {

    }

    @Override
    public void chatsAdded(ChatManager chatManager, int count) {

    }

    @Override
    public void chatsRefreshed(ChatManager chatManager) {

    }

    @Override
    public void composingEnded(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void composingEnded(ChatManager chatManager, ChatParticipant participant, Chat chat) {

    }

    @Override
    public void composingStarted(ChatManager chatManager, ChatParticipant participant, Chat chat) {

    }

    @Override
    public void didConnect(ChatManager chatManager) {

    }

    @Override
    public void didDisconnect(ChatManager chatManager) {

    }

    @Override
    public void failedToSendMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat, int errorCode) {

    }

    @Override
    public void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean hasMore) {

    }

    @Override
    public void loaded(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void messagesAdded(ChatManager chatManager, Chat chat, int count, boolean atTop) {

    }

    @Override
    public void muteStatusChangedForChat(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void playAckMessageReceived(ChatManager chatManager, Chat chat, ChatMessage message) {

    }

    @Override
    public void read(ChatManager chatManager, ChatMessage message, int index, ChatParticipant participant, Chat chat) {

    }

    @Override
    public void received(ChatManager chatManager, ChatMessage message, Chat chat) {

    }

    @Override
    public void receivedAcksInGroupChat(ChatManager chatManager, Chat chat, List<ChatParticipant> participants) {

    }

    @Override
    public void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat) {

    }

    @Override
    public void receivedSearchMessagesInChat(ChatManager chatManager, Chat chat, boolean hasMore) {

    }

    @Override
    public void recordingEnded(ChatManager chatManager, ChatParticipant participant, Chat chat) {

    }

    @Override
    public void recordingStarted(ChatManager chatManager, ChatParticipant participant, Chat chat) {

    }

    @Override
    public void sentInChat(ChatManager chatManager, ChatMessage message, Chat chat) {

    }

    @Override
    public void sentReceivedAtServerInChat(ChatManager chatManager, ChatMessage message, Chat chat) {

    }

    @Override
    public void unreadChatsCountChanged(ChatManager chatManager, int count) {

    }

    @Override
    public void updatedChatParticipants(ChatManager chatManager) {

    }

    @Override
    public void updatedUploadProgressForFileMessage(ChatManager chatManager, ChatMessage message, Chat chat, int progress) {

    }

    @Override
    public void willConnect(ChatManager chatManager) {

    }

    /**
     * Counts as a message only when text remains after trimming, so whitespace alone does not
     * enable send.
     */
    public boolean hasValidMessage() {
        return messageET.getText().toString().trim().length() > 0;
    }

    private GiphyView giphyView;

    /**
     * A pending voice note wins over text: when the recorder holds an audio file, only the file is
     * sent and the typed text is not. Afterwards send is set from the remaining text.
     */
    public void sendMessage(Editable text,Chat chat ) {
        if ( recoding_layout.isAudioFile() ) {
            recoding_layout.stopPlaying();
            setUpAudioFileAndSend(recoding_layout.getFinalFileUri(), chat);
            recoding_layout.setIsAudioFile(false);
        } else if (text.toString().trim().length() > 0) {
            String parsedMessage = CustomTextUtils.getParsedMessageForChat( text );
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance( null );
            ChatManager mChatManager = convoInstanceFactory.getChatManager();


            mChatManager.sendMessage( parsedMessage, chat , null );
        }
        setSendBtnEnabled(hasValidMessage());
    }



    /**
     * Builds a voice note file from the recording and sends it in the chat.
     */
    private void setUpAudioFileAndSend(Uri fileUri,Chat chat) {
        // The file is marked as an m4a voice note with its duration, its URI and the chat id
        // before ChatManager sends it.
        File f = FileUtils.buildConvoFileFromUri(mContext, fileUri);
        f.setIs_voice(true);
        f.setType("m4a");
        f.setFormat("AUDIO");
        f.setPageNumber(1);
        f.setUri(fileUri);
        f.setFileURL(fileUri.toString());
        int duration = getDuration(f);
        f.setDuration(duration);
        f.setCameraImage(false);
        f.setItemId(chat.getChatId());
        f.setChat(true);
        ChatManager mChatManager = (ConvoInstanceFactory.getInstance( getActivity() )).getChatManager();
        mChatManager.filesSelectedInChat( chat, f, null );
    }


    /**
     * Reads the duration metadata, in milliseconds, from the file's URI path; the retriever is
     * released in finally even when parsing throws.
     */
    private int getDuration(File f) {
        MediaMetadataRetriever mContentRetriever = new MediaMetadataRetriever();
        try {
            mContentRetriever.setDataSource(f.getUri().getPath());
            return Integer.parseInt(mContentRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                mContentRetriever.release();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not release metadata retriever");
            }
        }
    }

    
    /**
     * Joins items with a comma after each one, the last included: a and b give a,b, and an empty
     * list gives an empty string.
     */
    public static String giveMeString(ArrayList<String> tempList)
    {
    	String message = "";
    	Iterator<String> iter = tempList.iterator();
    	while(iter.hasNext()){
    		message = message + iter.next() + ",";
    	}
    	
    	return message;
    }
    
    /**
     * Removes each entry equal to user plus a comma, the form giveMeString builds; for user bob it
     * removes every bob, entry.
     */
    public static void removeString(ArrayList<String> tempList , String user)
    {
    	Iterator<String> iter = tempList.iterator();
    	while(iter.hasNext())
    	{
    		if(iter.next().equals(user+","))
    		{
    			iter.remove();
    		}
    	}
    }

    /*#### File Attach Related Members and Functions ####*/

    @Override
    public void onFileSelected(File file) {

        // Sends a picked file or GIF to the checked users: one user gets a direct chat, several
        // get a matching chat or, when none exists locally, one found by a server lookup whose
        // callback sends the file. With no checked users or no chat nothing is sent; after a send
        // the chat window opens.
        ChatManager mChatManager = (ConvoInstanceFactory.getInstance( null )).getChatManager();
        if ((inviteUsersListAdapter.getSelectedUsers() != null && inviteUsersListAdapter.getSelectedUsers().size() > 0))
        {
            if (inviteUsersListAdapter.getSelectedUsers().size() == 1)
            {
                chat = mChatManager.startChatWithUser(inviteUsersListAdapter.getSelectedUsers().get(0));
            }
            else
            {
                chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                if(chat == null) {
                    ArrayList<String> list = new ArrayList<String>();
                    for(User user : inviteUsersListAdapter.getSelectedUsers())
                        list.add(user.getUserId());
                    ChatInfoRequest chatInfoRequest = new ChatInfoRequest(list);
                    mChatManager.sendChatParticipantsRequest( chatInfoRequest, (response, errorType) -> {
                            if(response!=null && response.getMatched()!=null)
                                chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers(), response.getMatched());
                            else
                                chat = mChatManager.startChatWithUsers(inviteUsersListAdapter.getSelectedUsers());
                            if ( chat != null  ) {
                                    file.setItemId(chat.getChatId());
                                    file.setChat(true);
                                    mChatManager.filesSelectedInChat( chat, file, null );
                                    ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);
                            }
                    });
                    // Returns here so the send below does not run with a null chat; the callback
                    // does the sending.
                    return;
                }
            }

            if ( chat != null  ) {
                    file.setItemId(chat.getChatId());
                    file.setChat(true);
                    mChatManager.filesSelectedInChat( chat, file, null );
                    ConvoMain.openChatFragmentFromOtherWindow(chat.getChatId(),false,true,"",-1,null);
            }
        }


    }

    @Override
    public void connectionStatusChanged( NetworkConnectivityManager connectivityManager, boolean connected ) {

        // The strip shows only while offline, and Done follows the same flag.
        connectivity_status_strip.setVisibility( connected ? View.GONE : View.VISIBLE );
        updateDoneBtnColor(connected);
    }



     /* Voice note Recorder  */
    private VoiceNoteChatComposeView recoding_layout;
    private LinearLayout message_layout;
    private android.widget.ImageButton recordVoiceNote;
    private PowerManager.WakeLock wakeLock;
    private Date _lastRecordingTime = null;

    /**
     * Shows the recorder and starts it, then switches the compose bar into recording mode.
     */
    private void StartRecordingVoiceNotes() {
        recoding_layout.setVisibility(View.VISIBLE);
        recoding_layout.startRecordingSetUpForFirstTime();
        updateUiForStartRecorder();
    }





    /**
     * Resets the recorder, shows the message bar, re-enables the camera, attach, GIF and text
     * buttons and sets send from the typed text; run at the end of init and after a recording is
     * deleted.
     */
    private void updateUiToInitial() {
        recoding_layout.updateUiToInitial();
        message_layout.setVisibility(View.VISIBLE);
        recoding_layout.setVisibility(View.GONE);
        cameraBtn.setEnabled(true);
        attachBtn.setEnabled(true);
        giphyBtn.setEnabled(true);
        textBtn.setEnabled(true);
        recoding_layout.clearFocus();
        message_layout.requestFocus();
        setSendBtnEnabled(hasValidMessage());
    }

    /**
     * Disables send and the other compose buttons and hides the keyboard through three calls, so
     * none of them act while recording.
     */
    private void updateUiForStartRecorder() {
        setSendBtnEnabled(false);
        message_layout.setVisibility(View.GONE);
        recoding_layout.setVisibility(View.VISIBLE);
        cameraBtn.setEnabled(false);
        attachBtn.setEnabled(false);
        giphyBtn.setEnabled(false);
        textBtn.setEnabled(false);
        recoding_layout.requestFocus();
        message_layout.clearFocus();
        messageET.clearFocus();
        SoftKeyboard.hideKeyBoard(getActivity(), null);
        SoftKeyboard.hideKeyboard();
        SoftKeyboard.hideKeyBoardFromEditText(getContext(), messageET);
    }

    /**
     * A visible recorder is stopped and its file deleted, the recorder is released even when
     * hidden, and a held wake lock is let go.
     */
    private void stopRecordingAndPlayingIfAny() {
        if ( recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE ) {
            recoding_layout.stopRecording();
            recoding_layout.stopPlaying();
            recoding_layout.deleteFileUsingUri( recoding_layout.getFinalFileUri() );
        }

        if ( recoding_layout != null )
            recoding_layout.releaseRecorder();

        if ( wakeLock != null && wakeLock.isHeld() )
            wakeLock.release();
    }

    /**
     * Waits 2 s on the main thread, then disables the voice note button during an outgoing,
     * incoming, connecting, ringing or connected call and enables it otherwise; a visible recorder
     * stops playback and sets its toggle from the same state.
     */
    @Subscribe
    public void onCallStateChange( CallState state ) {


        Handler handler = new Handler( Looper.getMainLooper() );
        handler.postDelayed( () -> {
            boolean isInCal = state == CallState.OUTGOING  || state == CallState.INCOMING ||
                    state == CallState.CONNECTING  || state == CallState.RINGING ||
                    state == CallState.CONNECTED;

            //should disable the mic for recording and even for playing

            if ( recoding_layout.getVisibility() == View.VISIBLE ) {
                recoding_layout.stopPlaying();
                recoding_layout.updateRecordingToggleBtn(!isInCal);//next resume else pause
            }

            recordVoiceNote.setEnabled( !isInCal );


        },2000 );



    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers for permission results passed on by ConvoMain.context; onDetach removes it.
        ConvoMain.context.addPermissionListener( permissionListener );
    }

    /**
     * The voice note button is shown when the login's network settings enable voice notes, hidden
     * when they do not, and left as inflated when login data or settings are missing. Right after
     * a new login it calls the tool tip with false, clears the new-login flag so later screens
     * skip this, and calls it with true after 2 s.
     */
    private void showVoiceRecordOptionMaybe() {
        if ( ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null ) {
            LoginData loginData = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData();
            if ( loginData != null && loginData.getNetwork_settings() != null ) {
                if ( loginData.getNetwork_settings().isVoiceNoteEnabled() ) {
                    recordVoiceNote.setVisibility(View.VISIBLE);
                    // show the record tool tip once right after a fresh login
                    if ( ConvoInstanceFactory.getInstance(mContext) != null
                            && ConvoInstanceFactory.getInstance(mContext).getAppSessionManager() != null
                            && ConvoInstanceFactory.getInstance(mContext).getAppSessionManager().isNewLoggedIn() ) {
                        ChatRecordToolTip chatRecordToolTip = new ChatRecordToolTip(mContext, recordVoiceNote);
                        chatRecordToolTip.hideShowPopUpWindow(false);
                        ConvoInstanceFactory.getInstance(mContext).getAppSessionManager().setNewLoggedIn(false);
                        new Handler().postDelayed( () -> chatRecordToolTip.hideShowPopUpWindow(true), 2000 );
                    }
                } else {
                    recordVoiceNote.setVisibility(View.GONE);
                }
            }
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onRequestPermissionsResult( int permsRequestCode, String[] permissions, int[] grantResults) {
            String body = mContext.getString(R.string.review_permission_request);

            if(permsRequestCode == 16 && grantResults.length > 0){
                if( grantResults[0]== PackageManager.PERMISSION_GRANTED &&  PermissionUtils.hasStoragePermission(mContext) && PermissionUtils.hasAudioPermission(mContext)){
                    StartRecordingVoiceNotes();
                } else if( grantResults[0]== PackageManager.PERMISSION_GRANTED &&  PermissionUtils.hasStoragePermission(mContext) && !PermissionUtils.hasAudioPermission(mContext) ) {
                    getPermissionDialog(mContext.getResources().getString( R.string.start_voice_note_permission_title ), String.format( body, "Mic" ) ).show();
                } else if( grantResults[0]== PackageManager.PERMISSION_GRANTED &&  !PermissionUtils.hasStoragePermission(mContext) && PermissionUtils.hasAudioPermission(mContext) ){
                    getPermissionDialog(mContext.getResources().getString( R.string.start_voice_note_permission_title ), String.format( body, "Storage" ) ).show();
                } else
                {
                    getPermissionDialog(mContext.getResources().getString( R.string.start_voice_note_permission_title ), String.format( body, "Storage and Mic" ) ).show();
                }
            } 
        }
    };

    private InvitesUserBinder.OnClickResponder inviteListClickListener = new InvitesUserBinder.OnClickResponder() {
        @Override
        public void onClick(View v) {
            // The compose bars appear when users are checked and the chat is not a group;
            // otherwise a running recording or playback is stopped and the bars hidden, after 300
            // ms when the GIF panel is open, the same delay showGiphyView uses. Then send is
            // refreshed and an open GIF panel is closed, with the keyboard only if users remain
            // checked.
            if(hasSelectedMembers() && ((chat == null ) || (chat.getChatType() != Chat.ChatType.KChatTypeGroup )))
            {
                bottomWriteBar.setVisibility(View.VISIBLE);
                bottomWriteBarOptions.setVisibility(View.VISIBLE);
            }else
            {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if ( recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE ) {
                                if (recoding_layout.isRecording() || recoding_layout.isPlaying()) {
                                    recoding_layout.stopRecording();
                                    recoding_layout.stopPlaying();
                                }
                            }

                            bottomWriteBar.setVisibility(View.GONE);
                            bottomWriteBarOptions.setVisibility(View.GONE);
                        }
                    };
                if ( giphyBtn.isSelected() )
                    bottomWriteBar.postDelayed(runnable, 300);
                else
                    runnable.run();

            }
            setSendBtnEnabled(sendBtnToBeEnable());
            if ( giphyBtn.isSelected() ) {
                showGiphyView( false, hasSelectedMembers() );
            }

        }

        @Override
        public void onTouch(View v) {
            if ( giphyBtn.isSelected() ) {
               showGiphyView(false, false, false);
            }
        }
    };

     /* Voice note Recorder end */
}
