/*
 * Shows a full-screen map of a group's member locations, with a searchable member list and a
 * bottom-sheet card for one chosen member. Location data arrives as MapViewData from a
 * WebSocketAPI. It is either already present when the view is built or pushed later through
 * onUpdatedResponse, and both paths run through initMarkerHelper, which builds or refreshes the
 * markers and refills the list sorted by status. groupMemberList, the adapter and selectedUser are
 * shared by the search, list-tap and update paths, so a tapped member is shown in the card, framed
 * by the camera and kept current as updates arrive. setGroupId and setWebsocketAPI must be called
 * before the view is created, because view setup reads both. Group-manager and network permission
 * callbacks close the screen through a dialog once member locations may no longer be shown.
 */
package com.synodor.android.ptcl_group_member_loc

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.managers.GroupManager
import com.synodor.android.model.group.GroupDetailUpdateRequest
import com.synodor.android.model.group.PotentialMember
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.model.share.group.Group
import com.synodor.android.model.share.group.GroupDetail
import com.synodor.android.model.share.user.User
import com.synodor.android.ptcl_group_member_loc.listeners.UserLocationUpdateListener
import com.synodor.android.ptcl_group_member_loc.model.LocationInfo
import com.synodor.android.ptcl_group_member_loc.model.MapViewData
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI
import com.synodor.android.ui.ConvoBaseFragment
import com.synodor.android.ui.chat.ChatWindowFragment
import com.synodor.android.ui.widget.ClearableEditText
import com.synodor.android.util.DialogsUtil
import com.synodor.android.util.FontsUtil
import com.synodor.android.util.FrescoLoader
import com.synodor.android.util.ImageUtil
import com.synodor.android.util.SoftKeyboard
import com.synodor.android.util.StylesConfig
import com.synodor.android.util.UserUtils
import com.synodor.xmpp.listeners.GroupManagerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

class GroupMemberFullMapView : ConvoBaseFragment(), MemberLocationPermissionUpdate, GroupManagerListener,
    UserLocationUpdateListener {

    /**
     * Receives the fragment's lifecycle calls (onCreate, onResume, onPause, onDestroy,
     * onLowMemory), which a Google Maps MapView needs forwarded to work.
     */
    private var googleMapView: MapView? = null
    /**
     * Read by showMapWithAllMakers, fillUserData and initMarkerHelper, and assigned by none of
     * them. It must be set before those run, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Stays null until initMarkerHelper sees a response with users while the socket's response
     * count is still 0. Before that, updateMarkersData does nothing and fillUserData finds no
     * marker.
     */
    private var mapMarkersHelper: MapMarkersHelper? = null
    private lateinit var loadingIndicatorMap: ProgressBar
    /**
     * Set through setGroupId. It is used to look up the group title, to open group settings and to
     * check location access in groupsDidUpdate.
     */
    private var mGroupId: String? = null
    private lateinit var userDetailCard: ConstraintLayout
    private lateinit var closeView: TextView
    private lateinit var groupUserDp: SimpleDraweeView
    private lateinit var memberNameTv: TextView
    private lateinit var memberDesignationTv: TextView
    private lateinit var assignmentGroupNameTv: TextView
    private lateinit var memberEmailTv: TextView
    private lateinit var callView: ImageView
    private lateinit var chatView: ImageView
    private lateinit var mapSearchUser: View
    private lateinit var cancelIconForSearch: ImageView
    private lateinit var groupSettingBtn: ImageView
    private lateinit var groupMembersListView: RecyclerView
    private lateinit var emptyView: TextView
    internal lateinit var mapGroupUsersSearch: ClearableEditText
    private lateinit var backBtn: ImageView
    private lateinit var mapGroupTitleTv: TextView
    /**
     * Registered with this fragment as listener in setWebsocketAPI. It is set to null when the
     * connection closes, so every ?. call on it after that does nothing.
     */
    var webSocketAPI: WebSocketAPI? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflate uses attachToRoot false, so the container only supplies layout params and
        // the fragment manager attaches the view.
        val rootView = inflater.inflate(R.layout.group_member_location_full_map_view, container, false)
        googleMapView = rootView.findViewById<View>(R.id.map_group_member) as MapView
        // The MapView must get onCreate with the saved state before getMapAsync is called in
        // initializeMap.
        googleMapView?.onCreate(savedInstanceState)
        initializeMap()

        // Tells the socket that the full map screen is showing; onDestroy clears this again. If
        // setWebsocketAPI has not been called yet, nothing happens.
        webSocketAPI?.setFullMapView(true)
        mapSearchUser = rootView.findViewById(R.id.map_search_user)
        cancelIconForSearch = rootView.findViewById(R.id.cancel_icon_for_search)
        groupSettingBtn = rootView.findViewById(R.id.group_setting_btn)
        groupMembersListView = rootView.findViewById(R.id.group_members_listview)
        emptyView = rootView.findViewById(R.id.empty_view)
        mapGroupUsersSearch = rootView.findViewById(R.id.map_group_users_search)
        backBtn = rootView.findViewById(R.id.back_btn)
        mapGroupTitleTv = rootView.findViewById(R.id.map_group_title_tv)
        loadingIndicatorMap = rootView.findViewById(R.id.loading_indicator)
        // The layout manager must be set before an adapter is attached in addDataInRecyclerView,
        // or the RecyclerView lays out nothing.
        linearLayoutManager = LinearLayoutManager(context)
        groupMembersListView.layoutManager = linearLayoutManager

        // Clearing the text makes the TextWatcher run applySearch with an empty query, which
        // restores the full list. The selection is then dropped, the camera frames every member,
        // and the markers are rebuilt from the last data without a selected user.
        cancelIconForSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mapGroupUsersSearch.setText("")
                userDetailCard.visibility = View.GONE
                selectedUser = null
                setRecyclerViewDefaultHeight()
                showMapWithAllMakers()
                // Goes through initMarkerHelper, so this also advances the socket's response
                // count. It is skipped when no data has arrived yet.
                webSocketAPI?.mapViewData?.let { initMarkerHelper(it) }
            }
        })

        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@GroupMemberFullMapView.onBackPressed()
            }
        })

        groupSettingBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // mGroupId is passed as is, so it is null if setGroupId was never called.
                ConvoMain.groupSettingsBtnPressed(mGroupId)
            }
        })
        // The search view is wired before initializeUserDetailCard, but its focus listener only
        // touches card views when it fires, by which time both are set up.
        initializeSearchView()
        initializeUserDetailCard(rootView)

        // Unregistered in onDestroyView (and on back navigation).
        ConvoInstanceFactory.getInstance(context).groupManager.registerListener(this)

        // Data that arrived before this view existed is drawn at once. Otherwise the spinner shows
        // until onUpdatedResponse delivers the first response, and initMarkerHelper hides it.
        webSocketAPI?.mapViewData?.let { initMarkerHelper(it) }
        if (webSocketAPI?.mapViewData == null) {
            loadingIndicatorMap.visibility = View.VISIBLE
        }

        StylesConfig.applyHeaderStyle(mapGroupTitleTv)
        return rootView
    }

    private fun setRecyclerViewDefaultHeight() {
        // Caps the list at three rows. With an item height of 120, five members give 360 and two
        // members give 240; an empty list gives 0, which hides it.
        var height = 0
        if (groupMemberList.size >= 3) {
            height = groupMemberAdapterMap.getListItemHeight() * 3
        } else {
            height = groupMemberAdapterMap.getListItemHeight() * groupMemberList.size
        }
        groupMembersListView.layoutParams.height = height
    }

    private fun showMapWithAllMakers() {
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // hasCoordinates guards the camera move.
        val builder = LatLngBounds.Builder()
        var hasCoordinates = false
        for (i in groupMemberList) {
            // Members with a null or empty locationStr are left out of the bounds, and their
            // markers are not framed.
            if (i.locationStr != null && i.locationStr.isNotEmpty()) {
                val locationInfo = Gson().fromJson(i.locationStr, LocationInfo::class.java)
                // The code treats coordinates[0] as latitude and coordinates[1] as longitude, in
                // the order LatLng takes them. A parsed location without a coordinates array
                // throws here.
                builder.include(LatLng(locationInfo.coordinates!![0], locationInfo.coordinates!![1]))
                hasCoordinates = true
            }
        }
        if (hasCoordinates) {
            // 220 is the padding in pixels kept between the framed points and the map edge. The
            // same update is applied at once and then animated.
            var cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 220);
            googleMap.moveCamera(cu)
            googleMap.animateCamera(cu)
        }
    }

    private fun initializeMap() {
        // Calls onResume on the MapView at once, so the map starts drawing even before the
        // fragment's own onResume runs.
        googleMapView?.onResume()
        try {
            // An initialisation failure is only printed, and setup continues with getMapAsync.
            MapsInitializer.initialize(activity?.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // MapReadyCallback receives this fragment and is called once the GoogleMap is ready.
        googleMapView?.getMapAsync(MapReadyCallback(this))
    }

    private fun initializeUserDetailCard(rootView: View) {
        userDetailCard = rootView.findViewById(R.id.user_detail_card)
        // The card stays hidden until openUserDetail shows it. That is also where
        // bottomSheetBehavior is first assigned, so closeView can only be tapped after that
        // assignment.
        userDetailCard.visibility = View.GONE
        groupUserDp = rootView.findViewById(R.id.group_user_dp)
        memberNameTv = rootView.findViewById(R.id.member_name_tv)
        memberDesignationTv = rootView.findViewById(R.id.member_designation_tv)
        assignmentGroupNameTv = rootView.findViewById(R.id.assignment_group_name_tv)
        memberEmailTv = rootView.findViewById(R.id.member_email_tv)
        closeView = rootView.findViewById(R.id.close_view)
        callView = rootView.findViewById(R.id.call_view)
        chatView = rootView.findViewById(R.id.chat_view)

        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Toggles the sheet: a collapsed sheet expands, and any other state (expanded,
                // dragging, settling) collapses.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })
        chatView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps on the user's own card are ignored; showUserDetailCard dims these buttons
                // to 0.5 alpha for that case.
                if (selectedUser?.userIdMap != LoginInformation.getCurrentLoginData().user.userId) {
                    openSelectedUserChat()
                }
            }
        })
        callView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (selectedUser?.userIdMap != LoginInformation.getCurrentLoginData().user.userId) {
                    openSelectedUserCall()
                }
            }
        })

        StylesConfig.applySemiBoldExtraLargeFont(memberNameTv)
        StylesConfig.applyRegularLargestFont(memberDesignationTv)
        StylesConfig.applyRegularLargestFont(assignmentGroupNameTv)
        StylesConfig.applyRegularFont(memberEmailTv)

    }

    private fun openSelectedUserChat() {
        // Returns quietly when nothing is selected or no chat manager exists; the call path shows
        // a dialog in the same case instead.
        if (selectedUser == null || ConvoInstanceFactory.getInstance() == null || ConvoInstanceFactory.getInstance().chatManager == null) {
            return
        }
        val connectAccount = ConvoInstanceFactory.getInstance(context)?.userManager?.getUserFromId(
            selectedUser?.userIdMap
        )
        // Starts or fetches a chat with the contact record from the user manager, not with the
        // map's User object. The chat id it returns is handed to a new ChatWindowFragment, which
        // is shown in the current tab.
        val chat = ConvoInstanceFactory.getInstance().chatManager.startChatWithUser(connectAccount)
        val chatWindow = ChatWindowFragment()
        chatWindow.setChatorUserId(
            chat.chatId,
            false
        )
        ConvoMain.addAndShowFragmentInCurrentTab(chatWindow)
    }

    private fun openSelectedUserCall() {
        val instance = ConvoInstanceFactory.getInstance(context)
        val chatManager = instance.chatManager
        // Missing selection, missing chat manager or a dropped connection all show the
        // not-connected dialog and stop here.
        if (selectedUser == null || chatManager == null || !chatManager.isConnected) {
            DialogsUtil.notConnectedDialog(context)
            return
        }

        val contact = ConvoInstanceFactory.getInstance(context)?.userManager?.getUserFromId(selectedUser?.userIdMap)

        if (LoginInformation.getCurrentLoginData() != null) {
            val network_settings = LoginInformation.getCurrentLoginData().network_settings

            // Calls start only when the network settings enable audio/video calling. Otherwise, or
            // when there is no login data, control falls through to the feature dialog.
            if (network_settings.is_video_audio_calling_enabled()) {
                ConvoMain.startCallActivity(contact, chatManager.startChatWithUser(contact), false)
                // The button is disabled for 10000 ms after a call starts, so repeated taps in
                // that window cannot start a second call.
                callView.setEnabled(false)
                // Handler() with no argument binds to the current thread's looper, here the main
                // thread of this click.
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        callView.setEnabled(true)
                    }
                }, 10000)
                return
            }
        }
        DialogsUtil.showVideoFeatureDialouge(context, false)
    }


    private fun initializeSearchView() {
        mapSearchUser.visibility = View.VISIBLE
        mapGroupUsersSearch.setTypeface(FontsUtil.getTypeFace(activity, 1))
        mapGroupUsersSearch.setListener(SearchListener())
        // The touch listener is the SearchTouchListener object, and SearchListener is created
        // fresh for each set-up.
        mapGroupUsersSearch.setOnTouchListener(SearchTouchListener)
        mapGroupUsersSearch.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focus shows the list: empty when there are no members, filtered when text is
                // already typed, or at the default three-row height.
                if (hasFocus) {
                    groupMembersListView.visibility = View.VISIBLE
                    mapGroupUsersSearch.setEditing(false)

                    if (groupMemberList.size == 0) {
                        groupMembersListView.layoutParams.height = 0
                    } else {
                        if (mapGroupUsersSearch.text?.length!! > 0) {
                            applySearch(mapGroupUsersSearch.text!!)
                        } else {
                            setRecyclerViewDefaultHeight()
                        }
                    }
                } else {
                    // Losing focus hides the list and refills it from the latest socket data,
                    // sorted by status, so a stale filter does not stay in the adapter.
                    groupMembersListView.visibility = View.GONE
                    if (webSocketAPI != null && webSocketAPI?.mapViewData != null) {
                        addDataInRecyclerView(sortUsersList(webSocketAPI!!.mapViewData))
                    }
                }
            }
        }

        // Runs before addTextChangedListener; the watcher added below is what drives filtering on
        // every keystroke.
        mapGroupUsersSearch.setTextWatcherAdapter(true)
        mapGroupUsersSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable?) {}

            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(cs: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
                // setText calls in this class (clearing the search, showing a tapped member's
                // name) also reach here, so they filter the list as well.
                applySearch(cs!!)
            }
        })
    }

    /**
     * Filters groupMemberList by display name and never changes it; only the adapter's data is
     * replaced.
     */
    private fun applySearch(cs: CharSequence) {
        val filteredUsers = ArrayList<User>()
        if (cs.isNotEmpty()) {
            filteredUsers.clear()
            val textLength = cs.length
            cancelIconForSearch.visibility = View.VISIBLE
            mapGroupUsersSearch.setEditing(false)
            for (i in groupMemberList) {
                // The match is a case-insensitive substring test. The query "an" matches both
                // "Dana" and "ANNA".
                if (i.getDisplayName().contains(cs.toString(), true)) {
                    filteredUsers.add(i)
                }
            }
            groupMemberAdapterMap.setData(filteredUsers, context)
            groupMemberAdapterMap.notifyDataSetChanged()
            if (filteredUsers.isEmpty() || filteredUsers.size == 0) {
                showEmptyView(true)
            } else {
                var height = 0
                // One or two matches give a list exactly that many rows tall; three or more use
                // the three-row cap.
                if (filteredUsers.size < 3) {
                    height = filteredUsers.size * groupMemberAdapterMap.getListItemHeight()
                    groupMembersListView.layoutParams.height = height
                } else {
                    setRecyclerViewDefaultHeight()
                }
                showEmptyView(false)
            }
        } else {
            mapGroupUsersSearch.setEditing(false)
            cancelIconForSearch.visibility = View.GONE
            showEmptyView(false)
            groupMemberAdapterMap.setData(groupMemberList, context)
            groupMemberAdapterMap.notifyDataSetChanged()
            setRecyclerViewDefaultHeight()
        }
    }

    private fun showEmptyView(show: Boolean) {
        if (show) {
            emptyView.visibility = View.VISIBLE
            // The list's height is set to 0 while the empty message shows; a later
            // setRecyclerViewDefaultHeight or filter brings the height back.
            groupMembersListView.layoutParams.height = 0
        } else {
            emptyView.visibility = View.GONE
        }
    }

    private fun addDataInRecyclerView(usersList: List<User>) {
        showEmptyView(false)
        val groupMemberList = ArrayList<User>()
        val groupDetails: Group?
        val instance = ConvoInstanceFactory.getInstance()

        if (instance != null) {
            // When the group is known, the header shows its title; an unknown group id leaves the
            // title as it was.
            groupDetails = instance.groupManager.getGroupFromId(mGroupId)
            if (groupDetails != null) mapGroupTitleTv.text = groupDetails.title
            for (i in usersList) {
                groupMemberList.add(i)
            }
        }

        // The field is cleared and refilled in place rather than replaced, so code holding this
        // list sees the new members.
        this.groupMemberList.clear()
        this.groupMemberList.addAll(usersList)

        groupMemberAdapterMap.setData(this.groupMemberList, context)

        // The adapter and click listener are set again on each refresh. Setting the same adapter
        // again makes the RecyclerView rebind its rows.
        groupMembersListView.adapter = groupMemberAdapterMap

        groupMemberAdapterMap.setOnItemClickListener(object : GroupMemberAdapterMap.OnItemClickListener {
            override fun onItemClick(itemView: List<User>?, position: Int) {
                // The click hands over the list the adapter currently shows, so the position
                // indexes the filtered list when a search is active.
                showUserDetailCard(itemView!![position])
            }

            override fun onItemRemove(itemView: User?, position: Int) {
            }
        })
        if (this.groupMemberList.size != 0) {
            setRecyclerViewDefaultHeight()
        } else {
            groupMembersListView.layoutParams.height = 0
        }

        // Reapplies the current search text, so a refresh from the socket keeps the user's filter
        // and its row heights.
        if (mapGroupUsersSearch.text != null) {
            applySearch(mapGroupUsersSearch.text!!)
        }
    }

    /**
     * Only members with a stored location can be selected. Others get a toast, the card is hidden
     * and any selection is cleared.
     */
    internal fun showUserDetailCard(user: User) {
        var showUser = false
        if (user.locationStr != null && user.locationStr.isNotEmpty()) {
            if (user.locationStr != null && user.locationStr.isNotEmpty()) {
                SoftKeyboard.hideKeyBoard(activity, null)
                // Setting the name runs the TextWatcher, which filters the list to that name.
                // clearFocus then runs the focus listener, which hides the list.
                mapGroupUsersSearch.setText(user.getDisplayName()!!)
                mapGroupUsersSearch.clearFocus()
                selectedUser = user
                fillUserData(selectedUser!!)
                // The card opens 500 ms after the keyboard hide and focus change have been
                // requested, rather than in the same pass.
                var handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        openUserDetail()
                    }
                }, 500)
                // Markers are rebuilt from the last socket data while the new selection is set;
                // this also advances the response count.
                webSocketAPI?.mapViewData?.let { initMarkerHelper(it) }
                showUser = true
            }
        }
        if (!showUser) {
            showToasterForNoLocation()
            userDetailCard.visibility = View.GONE
            selectedUser = null
        }

        // Own-card buttons are dimmed but stay enabled; the click handlers are what ignore them.
        if (selectedUser?.userIdMap == LoginInformation.getCurrentLoginData().user.userId) {
            callView.alpha = 0.5f
            chatView.alpha = 0.5f
        } else {
            callView.alpha = 1f
            chatView.alpha = 1f
        }
    }

    private fun fillUserData(user: User) {
        // Changes the passed User in place: userId is copied from userIdMap, and both profile
        // image fields get the custom constant, before the image is loaded.
        user.userId = user.userIdMap
        user.profileImageType = UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM
        user.profileImageVersion = UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM

        // A contact from the user manager, when found, takes over from the map's User for the
        // photo and the contact line.
        val contact = ConvoInstanceFactory.getInstance(context)?.userManager?.getUserFromId(user.userIdMap)

        FrescoLoader.setHierarchy(
            groupUserDp,
            null, 1,
            ScalingUtils.ScaleType.FIT_CENTER,
            context
        )

        if (contact != null) {
            FrescoLoader.setImages(
                groupUserDp,
                contact.profileImageUrl,
                ImageUtil.getDrawableWithNameInitials(context, contact)
            )
        } else {
            FrescoLoader.setImages(
                groupUserDp,
                user.profileImageUrl,
                ImageUtil.getDrawableWithNameInitials(context, user)
            )
        }

        memberNameTv.text = user.getDisplayName()

        if (user.designation != null) {
            memberDesignationTv.text = user.designation
        } else {
            memberDesignationTv.text = "N/A"
        }

        if (contact != null) {
            var handler = false
            // Sign-up identity 3 with a phone number shows the phone, but only when the contact
            // allows it or the current login is an admin.
            if (contact.getSign_up_identity() == 3 && !TextUtils.isEmpty(contact.getPhone_no())) {
                if (contact.isShow_phone || LoginInformation.getCurrentLoginData().isAdmin) {
                    memberEmailTv.setText(contact.getPhone_no())
                    memberEmailTv.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.mobile_gray_20x20,
                        0,
                        0,
                        0
                    )
                    handler = true
                }
            }
            // Example: identity 3, phone present but hidden, email present and shown, not admin.
            // The phone branch is skipped, showDetails becomes true, and the email appears with
            // the at icon.
            if (!handler) {
                var showDetails = false
                if (contact.getSign_up_identity() == 3 && !TextUtils.isEmpty(contact.getPhone_no()) && !contact.isShow_phone) {
                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        if (contact.isShow_email || LoginInformation.getCurrentLoginData().isAdmin) {
                            showDetails = true
                        }
                    }
                }
                if (!showDetails && !TextUtils.isEmpty(contact.getEmail())) {
                    if (contact.isShow_email || LoginInformation.getCurrentLoginData().isAdmin) {
                        showDetails = true
                    }
                }
                if (showDetails) {
                    memberEmailTv.text = contact.getEmail()
                    memberEmailTv.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.at_mention,
                        0,
                        0,
                        0
                    )
                } else if (contact.getSign_up_identity() == 3 && !contact.isShow_phone) {
                    memberEmailTv.text = "Hidden"
                    memberEmailTv.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.mobile_gray_20x20,
                        0,
                        0,
                        0
                    )
                }else if (!contact.isShow_email) {
                    memberEmailTv.text = "Hidden"
                    memberEmailTv.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.at_mention,
                        0,
                        0,
                        0
                    )
                }
            }
        } else {
            // Without a contact, the map's User supplies the line: its email when present, or else
            // its phone with the phone icon. If it has neither, the text from an earlier member
            // stays.
            if (user.getEmail() != null && user.getEmail().length > 0) {
                memberEmailTv.text = user.getEmail()
            }
            if (user.getEmail().isNullOrEmpty() && user.getPhone_no() != null && user.getPhone_no()
                    .length > 0
            ) {
                memberEmailTv.text = user.getPhone_no()
                memberEmailTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mobile_gray_20x20, 0, 0, 0)
            }
        }

        if (mapMarkersHelper?.mapUserMarkers != null) {
            var mapUserMarker: MapUserMarker? = null
            for (i in mapMarkersHelper?.mapUserMarkers!!) {
                // Looks up the marker by id. userId was just set from userIdMap, so both tests
                // compare the same value.
                if (i.user.userIdMap == user.userId || i.user.getUserIdMap() == user.getUserIdMap()) {
                    mapUserMarker = i
                    break
                }
            }
            if (mapUserMarker != null) {
                setUserStatusText(mapUserMarker.user)
                if (mapUserMarker.user.getLocationStr() != null) {
                    val locInfo = Gson().fromJson(mapUserMarker.user.getLocationStr(), LocationInfo::class.java)
                    // Zooms to level 15 on the member's last known position; a member with no
                    // marker found leaves the camera and status text unchanged.
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(locInfo.coordinates!![0], locInfo.coordinates!![1]),
                            15f
                        )
                    )
                }
            }
        }
    }

    private fun setUserStatusText(user: User) {
        // isActiveUser is tested before isOnTheMove, so a user for whom both are true shows as
        // Active.
        if (user.isActiveUser()) {
            assignmentGroupNameTv.text = "Active"
            assignmentGroupNameTv.setTextColor(resources.getColor(R.color.location_active))
        } else if (user.isOnTheMove) {
            assignmentGroupNameTv.text = "On the Move"
            assignmentGroupNameTv.setTextColor(resources.getColor(R.color.location_on_the_move))
        } else {
            assignmentGroupNameTv.text = "Inactive"
            assignmentGroupNameTv.setTextColor(resources.getColor(R.color.location_inactive))
        }
    }

    private fun showToasterForNoLocation() {
        val toast = Toast.makeText(context, "No location to show", Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    private fun openUserDetail() {
        userDetailCard.visibility = View.VISIBLE
        // The behaviour is taken from the card each time it opens, and a new callback replaces any
        // earlier one.
        bottomSheetBehavior = BottomSheetBehavior.from(userDetailCard)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.setBottomSheetCallback(UserDetailBottomSheetCallback())
    }

    override fun onResume() {
        super.onResume()
        // With ADJUST_NOTHING, the keyboard opened for search does not resize or push up the map
        // layout; onDestroy restores ADJUST_RESIZE for the host activity.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        googleMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        googleMapView?.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        googleMapView?.onDestroy()
        // Resetting the response count to 0 means the next screen attached to this socket builds a
        // new MapMarkersHelper on its first non-empty response, instead of updating this one.
        webSocketAPI?.removeListener(this)
        webSocketAPI?.setFullMapView(false)
        webSocketAPI?.setResponseCount(0)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        googleMapView?.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ConvoInstanceFactory.getInstance()?.notificationCenterManager?.unregisterLocationSharing(this)
        ConvoInstanceFactory.getInstance(context)?.groupManager?.unregisterListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Location-sharing registration happens once the view exists and is undone in
        // onDestroyView and onBackPressed.
        if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().notificationCenterManager != null) {
            ConvoInstanceFactory.getInstance().notificationCenterManager.registerLocationSharing(this)
        }
    }

    /**
     * Listener cleanup happens here, on back navigation, and again in onDestroyView.
     */
    override fun onBackPressed() {
        // Assumes ConvoInstanceFactory.getInstance() is non-null; the !! throws
        // NullPointerException otherwise.
        super.onBackPressed()
        if (ConvoInstanceFactory.getInstance()!!.notificationCenterManager != null) {
            ConvoInstanceFactory.getInstance()!!.notificationCenterManager.unregisterLocationSharing(this)
        }
        ConvoInstanceFactory.getInstance(context).groupManager.unregisterListener(this)
        // Allows the bottom bar again as this screen is left.
        setIsBottomBarAllowed(true)
    }

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Shared by the search, refresh and click paths. userList is the data the adapter is showing
     * now, which may be filtered.
     */
    val groupMemberAdapterMap = GroupMemberAdapterMap()
    /**
     * Holds the unfiltered members of the last refresh, in status order; search filters from this
     * list.
     */
    val groupMemberList = ArrayList<User>()

    /**
     * Replaced in initMarkerHelper by the matching object from each new response, so the card's
     * status reflects the latest data.
     */
    var selectedUser: User? = null

    fun setGroupId(groupId: String) {
        this.mGroupId = groupId
    }

    override fun onDefaultPermissionUpdateForNetwork(default_access: Int) {
        // Only the value 0 closes the screen; any other access value is ignored.
        if (default_access == 0) {
            showLocationNoMoreAcessableDialog()
        }
    }

    /**
     * Once created, the dialog is never set back to null, so the check below lets at most one
     * access-denied dialog be built for this screen.
     */
    var dialog: MapAccessDeniedPopUp? = null
    private fun showLocationNoMoreAcessableDialog() {

        if (dialog != null) {
            return
        }

        dialog = context?.let { MapAccessDeniedPopUp(it) }
        context?.let {
            dialog!!.createMapAccessDeniedPopUp(it, object : MapAccessDeniedPopUp.OnClickListener {
                override fun onClickPositive() {
                    dialog!!.dismiss()
                    // Dismissing and going back runs the same listener cleanup as the back button.
                    onBackPressed()
                }
            })
        }

        if (!dialog!!.isDialOgShowing()) {
            dialog!!.showDialog()
        }
    }

    override fun didReady(groupManager: GroupManager?) {

    }

    override fun groupsDidUpdate(
        sender: GroupManager?,
        newGroups: MutableList<Group>?,
        deletedGroups: MutableList<Group>?,
        updatedGroups: MutableList<Group>?,
        accountRevisionNumber: String?
    ) {
        val instance = ConvoInstanceFactory.getInstance(context)
        if (instance != null) {
            val connectedGroup = instance.groupManager.getGroupFromId(mGroupId)
            // Details are requested before the access check. The check reads groupDetail from the
            // cached group lists, which may still hold older details until the request returns.
            instance.groupManager.getGroupDetails(mGroupId)
            if (connectedGroup == null) return

            // Private and secret groups are looked up in privateGroups, public ones in
            // getPublicGroups(true). A group of any other access type is not checked.
            if (connectedGroup?.isAccessPrivate!! || connectedGroup!!.isAccessSecret) {

                val privateGroupList = instance.groupManager.privateGroups
                for (group in privateGroupList) {
                    if (group.id == mGroupId) {

                        instance.groupManager.getGroupDetails(mGroupId)

                        if (group.groupDetail != null) {
                            // A group whose details say member locations are hidden triggers the
                            // access-denied dialog; missing details are skipped.
                            if (!group.groupDetail.showMemberLocation) {
                                showLocationNoMoreAcessableDialog()
                            }
                        }
                    }
                }
            } else if (connectedGroup!!.isAccessPublic()) {
                val publicGroups = instance.groupManager.getPublicGroups(true)
                for (group in publicGroups) {
                    if (group.id == mGroupId) {
                        instance.groupManager.getGroupDetails(mGroupId)
                        if (group.groupDetail != null) {
                            if (!group.groupDetail.showMemberLocation) {
                                showLocationNoMoreAcessableDialog()
                            }
                        }
                    }
                }
            }
        }

    }


    override fun duplicateGroupsInfoLoaded(
        sender: GroupManager?,
        duplicateGroups: MutableList<GroupDetail>?,
        success: Boolean
    ) {

    }

    override fun groupsBecameInaccessible(groupManager: GroupManager?, groupsInaccessible: MutableList<Group>?) {

    }

    override fun groupsRefreshed(hadLocalData: Boolean) {

    }

    override fun groupDetailsLoaded(sender: GroupManager?, groupDetail: GroupDetail?) {

    }

    override fun groupsHiddenFromFeedChanged(groupManager: GroupManager?, groupsInaccessible: MutableList<Group>?) {

    }

    override fun groupCreateSuccess(sender: GroupManager?, newGroup: Group?) {

    }

    override fun groupCreateFailure(sender: GroupManager?, errorCode: Int) {

    }

    override fun onDeleteGroupResult(sender: GroupManager?, groupId: String?, success: Boolean) {

    }

    override fun onGroupSettingsToggle(sender: GroupManager?, groupDetail: GroupDetail?) {

    }

    override fun onLeaveGroupResult(sender: GroupManager?, groupId: String?, userId: String?, success: Boolean) {

    }

    override fun onInviteToGroupResult(sender: GroupManager?, groupId: String?, success: Boolean) {

    }

    override fun onGroupDetailsUpdateResult(
        sender: GroupManager?,
        groupId: String?,
        success: Boolean,
        request: GroupDetailUpdateRequest?
    ) {

    }

    override fun onJoinGroupResult(sender: GroupManager?, groupId: String?, success: Boolean, message: String?) {

    }

    override fun onGetJoinRequestsResult(
        sender: GroupManager?,
        groupId: String?,
        requestsMap: MutableMap<String, PotentialMember>?,
        success: Boolean
    ) {

    }

    override fun onJoinRequestsStatusUpdateResult(sender: GroupManager?, groupId: String?, success: Boolean) {

    }

    override fun onFailure(message: String) {

    }

    override fun gruopsSyncedInDatabase(
        sender: GroupManager?,
        newCombined: MutableList<Group>?,
        deletedCombined: MutableList<Group>?,
        actualUpdatedGroups: MutableList<Group>?,
        accountRevisionNumber: String?
    ) {

    }

    override fun onUpdatedResponse(mapViewData: MapViewData) {
        // Every pushed update from the socket goes through the same path as data that was present
        // at view creation.
        initMarkerHelper(mapViewData)
    }


    override fun onConnectionClose() {
        // Dropping the reference stops this fragment from driving the socket; later ?. calls on it
        // do nothing.
        webSocketAPI = null
    }

    override fun onConnectionDisconnect() {
    }

    override fun onConnectionError(error: java.lang.Exception?) {
    }

    private fun initMarkerHelper(mapViewData: MapViewData) {
        loadingIndicatorMap.visibility = View.GONE
        // mapViewData.users must be non-null here and in sortUsersList; the !! throws otherwise.
        if (mapViewData.users?.size!! > 0) {
            // Example: the first response with users, at count 0, builds MapMarkersHelper with the
            // current selection. The count then becomes 1, so later responses update the existing
            // markers instead.
            if (webSocketAPI != null && webSocketAPI?.responseCount == 0) {
                mapMarkersHelper = MapMarkersHelper(
                    requireContext(),
                    googleMapView!!,
                    mapViewData.users as ArrayList<User>,
                    webSocketAPI!!,
                    selectedUser
                )
            } else {
                updateMarkersData(mapViewData)
            }
        } else {
            updateMarkersData(mapViewData)
        }
        webSocketAPI!!.setResponseCount(webSocketAPI!!.responseCount + 1)

        // The list is rebuilt only while it is hidden or empty, so incoming updates do not replace
        // what the user sees while searching.
        if (groupMembersListView.visibility != View.VISIBLE || groupMemberAdapterMap.userList.isEmpty()) {
            addDataInRecyclerView(sortUsersList(mapViewData))
        }
        if (mapViewData.users?.size!! > 0) {
            mapViewData.users?.let { users ->
                for (i in users.indices) {
                    // Swaps in the fresh object for the selected member and stops at the first id
                    // match.
                    if (selectedUser != null && users[i].getUserIdMap() == selectedUser?.userIdMap) {
                        selectedUser = users[i]
                        setUserStatusText(selectedUser!!)
                        // The camera follows a member who is on the move, but only while the card
                        // is visible, and it keeps the user's current zoom instead of resetting to
                        // 15.
                        if (selectedUser?.isOnTheMove!!) {
                            if (selectedUser!!.locationStr != null) {
                                if (userDetailCard.visibility == View.VISIBLE) {
                                    if (selectedUser != null) {
                                        val locInfo = Gson().fromJson(selectedUser!!.locationStr, LocationInfo::class.java)
                                        val latLng = LatLng(locInfo.coordinates!![0], locInfo.coordinates!![1])
                                        googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(
                                                latLng,
                                                googleMap.cameraPosition.zoom
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Sorts in ascending order of User.getStatusType (on the move, active, then the rest). sortedWith is stable, so members with
     * equal priority keep their incoming order.
     */
    internal inner class UserComparator : Comparator<User> {
        override fun compare(a: User, b: User): Int {
            val aSort = a.statusType
            val bSort = b.statusType
            // Example: statusType 2 compared with 1 returns 1, so the first user is placed after
            // the second.
            return if (aSort > bSort) 1 else if (aSort < bSort) -1 else 0
        }
    }

    private fun sortUsersList(mapViewData: MapViewData): List<User> {
        // sortedWith returns a new list; the response's own users list keeps its order.
        return mapViewData.users!!.sortedWith(UserComparator()) as List<User>
    }

    private fun updateMarkersData(mapViewData: MapViewData) {
        // Before the first helper exists, updates only refresh the list and selection, not the
        // markers.
        if (mapMarkersHelper != null) {
            mapMarkersHelper?.updateMarkersData(mapViewData)
        }
    }

    fun setWebsocketAPI(webSocketAPI: WebSocketAPI) {
        this.webSocketAPI = webSocketAPI
        // Registers this fragment for socket callbacks; onDestroy removes it.
        this.webSocketAPI?.registerListener(this)
    }

    companion object {
        /**
         * Returns a bare fragment; setGroupId and setWebsocketAPI still have to be called before
         * it is shown.
         */
        fun newInstance(): GroupMemberFullMapView {
            return GroupMemberFullMapView()
        }
    }
}
