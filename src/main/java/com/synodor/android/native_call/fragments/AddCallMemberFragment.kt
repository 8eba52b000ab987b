/*
 * Shows a bottom sheet where the user picks people to bring into a call, in one of two modes
 * chosen by isFromGroupChat. In group chat mode, Done starts a new outgoing call through
 * CallIntent with the picked users and the given chat id. Otherwise, Done asks for confirmation,
 * opens a chat with each picked user and hands the ids to the bound call service held by the
 * shared CallingViewModel. onCreateView wires the views and the search filter, and
 * onActivityCreated obtains the view model and fills the candidate list. The search box, the
 * adapter callbacks and the Done button all share activeUserList (the candidates) and
 * userArrayList (the selection).
 */
package com.synodor.android.native_call.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.utils.CallIntent
import com.synodor.android.ui.widget.ClearableEditText
import com.synodor.android.util.DialogsUtil
import com.synodor.android.util.FontsUtil
import com.synodor.android.util.MixPanelEventSender
import com.synodor.android.util.StylesConfig
import com.synodor.android.util.ThemeUtil
import com.synodor.xmpp.chat.manager.ChatManager
import com.synodor.xmpp.chat.model.Chat
import com.synodor.xmpp.chat.model.ChatParticipant
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddCallMemberFragment : BottomSheetDialogFragment() {
    private lateinit var chatUsersListView: RecyclerView
    lateinit var relativeLayout: RelativeLayout
    lateinit var cancelBtn: Button
    private lateinit var titleTV: TextView
    private lateinit var doneBtn: Button
    /**
     * Selects the mode. It is read in onCreateView, onActivityCreated and on each Done click.
     */
    private var fromGroupChat: Boolean = false

    /**
     * The users picked so far, filled and emptied only by the adapter's item callbacks; its size
     * decides whether Done is enabled.
     */
    private var userArrayList: ArrayList<User> = ArrayList()
    /**
     * Used only in group chat mode, where it is sent once per picked user.
     */
    private var chatId: String = ""
    private lateinit var viewModel: CallingViewModel
    /**
     * Passed to the adapter with every setData call; it is the current attendee count when adding
     * to a call, or 1 in group chat mode (e.g. 3 attendees gives 3).
     */
    private var callMemberCount: Int = 0

    /**
     * Must be called before the view is created, because setDoneBtnText in onCreateView and the
     * list building in onActivityCreated both read these values.
     */
    fun isFromGroupChat(fromGroupChat: Boolean, id: String, isVideoCall:Boolean) {
        this.fromGroupChat = fromGroupChat
        chatId = id
        this.isVideoCall = isVideoCall
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.add_call_member_fragment_layout, container, false)
        chatUsersListView = view.findViewById(R.id.chat_users_list_view)
        relativeLayout = view.findViewById(R.id.invite_tags_rl)
        cancelBtn = view.findViewById(R.id.cancelBtn)
        titleTV = view.findViewById(R.id.new_message_tv)
        doneBtn = view.findViewById(R.id.done_tv)
        titleTV.text = "Add Participants"
        doneBtn.setTypeface(FontsUtil.openSansReg)
        titleTV.setTypeface(FontsUtil.openSansReg)
        relativeLayout.setBackgroundColor(ThemeUtil.getThemeColor(activity))
        cancelBtn.typeface = FontsUtil.openSansReg

        cancelBtn.setTextColor(ThemeUtil.getwhiteColor(context))

        searchViewBlank = view.findViewById(R.id.search_view_blank)
        chatsSearch = view.findViewById(R.id.chat_users_search)
        chatsSearch.setTypeface(FontsUtil.getTypeFace(activity, 1))

        // The listener only reports clearing to analytics; the back-key hook does nothing.
        chatsSearch.setListener(object : ClearableEditText.Listener{
            override fun onPreImeBack() {
            }

            override fun didClearText() {
                MixPanelEventSender.sendClearChatsSearch()
            }
        })

        // Returning false leaves the touch unconsumed, so the field still gets focus and cursor
        // handling after the event is logged on ACTION_UP.
        chatsSearch.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                MixPanelEventSender.sendSearchForChatsEvent();
            }
            return@setOnTouchListener false
        }

        chatsSearch.setTextWatcherAdapter(true)

        // Created once per view and handed to the adapter, then cleared and refilled on each
        // non-empty query rather than replaced.
        val newFilterUserList: ArrayList<User> = ArrayList()
        chatsSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable) {
            }
            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                // A non-empty query keeps users whose displayName contains it, ignoring case; "an"
                // keeps "Anna" and "Brian". The adapter is assigned in addMemberDataInRV, so this
                // relies on typing happening after onActivityCreated.
                if (cs.isNotEmpty()) {
                    newFilterUserList.clear()
                    chatsSearch.setEditing(cs.isNotEmpty())
                    for (user in activeUserList) {
                        val displayName = user.displayName
                        if (displayName.contains(cs.toString(), ignoreCase = true)) {
                            newFilterUserList.add(user)
                        }
                    }

                    addCallMemberAdapter.setData(newFilterUserList, context, callMemberCount)
                    addCallMemberAdapter.notifyDataSetChanged()

                    // No match swaps the list for the blank search view.
                    if (newFilterUserList.isEmpty() || newFilterUserList.size == 0) {
                        showEmptyView(true)
                    } else {
                        showEmptyView(false)
                    }

                } else {
                    // Clearing the query shows the full candidate list again.
                    chatsSearch.setEditing(false)
                    showEmptyView(false)
                    addCallMemberAdapter.setData(activeUserList, context, callMemberCount)
                    addCallMemberAdapter.notifyDataSetChanged()
                }
            }
        })

        // Clears the selection before closing so nothing picked is kept on this instance.
        cancelBtn.setOnClickListener{
            userArrayList.clear()
            dismiss()
        }

        doneBtn.setOnClickListener {
            if(fromGroupChat){
                // The three lists are parallel, so index i describes the same user in each;
                // chatIdList repeats the one chatId, so two picked users give [chatId, chatId].
                val chatIdList:ArrayList<String> = ArrayList()
                val userNameList:ArrayList<String?> = ArrayList()
                val userIdList:ArrayList<String> = ArrayList()
                for (user in userArrayList){
                    userIdList.add(user.userId)
                    chatIdList.add(chatId)
                    userNameList.add(user.firstName)
                }

                CallIntent.sendCallOutgoingIntentToCallService(
                    requireActivity(),
                    userIdList,
                    chatIdList,
                    userNameList,
                    isVideoCall
                )
                dismiss()
            }else {
                // Adding to an existing call goes through a confirmation dialog instead of acting
                // at once.
                showConfirmationDialogToAddUser()
            }
        }

        // Done starts disabled because nothing is selected yet.
        applyStyles()
        setDoneBtnText()
        enableDoneButton()

        return view
    }

    /**
     * Exactly one of the blank view and the list is visible after each call.
     */
    private fun showEmptyView(show: Boolean) {
        if (show) {
            searchViewBlank.visibility = View.VISIBLE
            chatUsersListView.visibility = View.GONE
        } else {
            searchViewBlank.visibility = View.GONE
            chatUsersListView.visibility = View.VISIBLE
        }
    }

    private fun setDoneBtnText(){
        if(fromGroupChat)
            doneBtn.text = "call"
        else
            doneBtn.text = "done"
    }

    /**
     * Joins the picked display names with ", " for the prompt, e.g. Ann and Bob give "Ann, Bob".
     */
    private fun showConfirmationDialogToAddUser() {
        var userName = ""
        for(user in userArrayList) {
            userName = if(userName.isEmpty()) {
                user.displayName
            }else{
                "$userName, ${user.displayName}"
            }
        }

        DialogsUtil.buildDialog(
            requireContext(),
            "Are you sure you want to add $userName to this call?",
            "Add participants?",
            object : DialogsUtil.DialogButtons(
                "Add", "Cancel",
                null
            ) {
                override fun onClick(dialog: DialogInterface, dialogAction: Int) {
                    // Action 1 is handled as the confirming button; any other action only closes
                    // the dialog.
                    if (dialogAction == 1) {
                        addUserInCall()
                        dialog.dismiss()
                        // The dialog is closed first, and the sheet is closed 200 ms later on
                        // delayHandler.
                        delayHandler.postDelayed( {
                            dismiss()
                        }, 200)
                    } else {
                        dialog.dismiss()
                    }
                }
            }).show()
    }


    /**
     * Opens or fetches a chat with each picked user through ChatManager and collects user ids,
     * chat ids and names in matching order. It then passes them to the service taken from the view
     * model; if that service is null, nothing is sent.
     */
    internal fun addUserInCall()
    {
        val itids = ArrayList<String>()//List of user ids to be added
        val chatIds = ArrayList<String>()//List of ChatIds to be added
        val userNames = ArrayList<String>()//List of UserNames to be added
        var chat: Chat? = null//New chat temporary variable
        var user: User? = null//New user temporary variable
        val chatManager : ChatManager? = ConvoInstanceFactory.getInstance()?.chatManager

        for(i in 0 until userArrayList.size)
        {
            user = userArrayList[i] //Set the secondary user
            chat = chatManager?.startChatWithUser(user) //Start chat with this person.
            itids.add(user.userId)
            chatIds.add(chat?.chatId!!)
            userNames.add(user.name)
        }

        val mBoundService = viewModel.mService.get()
        mBoundService?.addUsersInCall(itids, chatIds, userNames)
    }

    /**
     * The view model is scoped to the activity, so its attendees and service are shared with the
     * rest of the call screen. It must be set before callMemberCount and addMemberDataInRV read
     * it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.run {
            viewModel = ViewModelProvider(this).get(CallingViewModel::class.java)

        }

        callMemberCount = if(!fromGroupChat)
            viewModel.attendees.value?.size!!
        else
            1

        addMemberDataInRV()
    }

    /**
     * Builds activeUserList for the current mode, sorts it, and creates the adapter and its
     * selection callbacks.
     */
    private fun addMemberDataInRV() {

        showEmptyView(false)

        val convo = ConvoInstanceFactory.getInstance(context)
        val userManager = convo.userManager

        // When adding to a call, candidates come from the sorted user list or else the user cache.
        // Invited, removed and inaccessible users are dropped, and so are users already in the
        // call, matched by userId against an attendee's uniqueId.
        if(!fromGroupChat) {
            activeUserList.addAll(userManager.getSortedUserList(false))
            /*Fall back to the cached users when the sorted list is empty*/
            if (activeUserList.isEmpty()) {
                activeUserList.addAll(userManager.userCacheTable.values)
            }

            activeUserList.removeAll {
                if(it.isInvitedUser
                    || it.isRemovedUser
                    || !it.isAccessible
                    || viewModel.attendees.value!!.any { attendee ->
                        it.userId == attendee.uniqueId
                    }){
                    true
                }
                else{
                    false
                }

            }

            // The signed-in user is never offered.
            activeUserList.removeAll { user -> user.userId == userManager.thisUser.userId }

        }else{
            // In group chat mode, candidates are the chat's participants who have joined and not
            // left, mapped to users and then filtered by the same user flags and self check.
            val chatParticipantsList  = ArrayList<ChatParticipant>()

            //List of active chat participants from this chat.
            val chat = convo.chatManager.getChat(chatId)
            chatParticipantsList.addAll(chat.participants.values)
            chatParticipantsList.removeAll { chatParticipant: ChatParticipant ->
                chatParticipant.hasStatusLeft() || !chatParticipant.hasStatusJoined() }

            activeUserList.clear()
            for (participant in chatParticipantsList) {
                activeUserList.add(userManager.getUserFromId(participant.userId))
            }

            if(activeUserList.isNotEmpty()){
                activeUserList.removeAll{
                    it.userId == userManager.thisUser.userId || it.isInvitedUser
                            || !it.isAccessible || it.isRemovedUser
                }
            }
        }

        // Users with a higher presenceStatus come first; lists of zero or one entry skip the sort.
        if (activeUserList.size > 1){
            activeUserList.sortByDescending {
                it.presenceStatus
            }
        }

        // The adapter is created here, not in onCreateView, because its data needs the view model.
        chatUsersListView.layoutManager = LinearLayoutManager(context)
        addCallMemberAdapter = AddCallMemberAdapter()
        addCallMemberAdapter.setData(activeUserList, context, callMemberCount)
        chatUsersListView.adapter = addCallMemberAdapter

        addCallMemberAdapter.setOnItemClickListener(object : AddCallMemberAdapter.OnItemClickListener {
            override fun onItemClick(itemView: List<User>, position: Int) {
                // The selected user is taken as the last element of the list the adapter passes
                // in.
                userArrayList.add(itemView[itemView.size -1])
                enableDoneButton()
            }

            override fun onItemRemove(itemView: User, position: Int) {
                userArrayList.remove(itemView)
                enableDoneButton()
            }
        })
    }

    /**
     * Done is enabled only while at least one user is picked, and the text colour follows that
     * state.
     */
    private fun enableDoneButton() {
        doneBtn.isEnabled = userArrayList.size > 0
        if (doneBtn.isEnabled)
            doneBtn.setTextColor(resources.getColor(R.color.white))
        else
            doneBtn.setTextColor(resources.getColor(R.color.white_alpha))
    }


    companion object{
        /**
         * Takes no arguments; the mode is set afterwards with isFromGroupChat.
         */
        fun newInstance(): AddCallMemberFragment{
            return AddCallMemberFragment()
        }
    }

    private lateinit var addCallMemberAdapter: AddCallMemberAdapter
    private lateinit var chatsSearch: ClearableEditText
    private lateinit var searchViewBlank: RelativeLayout
    private var isVideoCall: Boolean = false

    /**
     * Used only to delay closing the sheet after confirmation.
     */
    val delayHandler = Handler()
    /**
     * The unfiltered candidates that the search filters, filled once in addMemberDataInRV.
     */
    val activeUserList: ArrayList<User> = ArrayList()

    /**
     * Applies the shared header styles to the title and both header buttons.
     */
    fun applyStyles() {
        StylesConfig.applyHeaderStyle(titleTV)
        StylesConfig.applyHeaderButtonsStyle(cancelBtn)
        StylesConfig.applyHeaderButtonsStyle(doneBtn)
    }

}
