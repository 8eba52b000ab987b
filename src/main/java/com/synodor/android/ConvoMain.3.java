package com.synodor.android;
import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.LeftDrawerListItem;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.native_call.fragments.AddCallMemberFragment;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.HashTagParent;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.MapUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.model.Chat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import java.util.ArrayList;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate,PermissionUtilsMap.PermissionResultCallback,ActivityCompat.OnRequestPermissionsResultCallback,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {
    /**
     * Toasts and permission requests below go through this static reference, not this, so they
     * depend on it being set.
     */
    public static ConvoMain context = null;
    boolean isPermissionGranted;
    double latitude;
	double longitude;
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private int[]pdfImageData;
    private GalleryFragment.PositionRectProvider pdfPostionProvider;
    private Conversation pdfSnippetConversation;
    private int    pdfSelectedNumber;
    private FeedItemFile pdfFile;
    private FeedItem  pdfFeedItem;
    private String pdfResourceId;
    private NewPostFragment currentNewPostfragment;
    private boolean isChildScrolling;
    LeftNavDrawerListAdapter leftNavDrawerListAdapter;
    private  ExpandableListView leftDrawerLV;
    View tabbarView;
    public boolean resumed;
    /**
     * These are static, so they are shared by every instance of the activity.
     */
    private static boolean   IsGroupCall = false;
    private static Chat callChat;
    private static boolean   isVideoOnForCall = false;


    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * The static call fields are set on every call, even when only permissions are requested, so
     * they always hold the last requested call. The sheet opens only when camera and audio are
     * both granted; otherwise only the missing permissions are asked for.
     */
    public void openGroupChatBottomSheet(Chat chat, boolean isVideoOnForCall){
        IsGroupCall =true;
        ConvoMain.callChat = chat;
        ConvoMain.isVideoOnForCall = isVideoOnForCall;
        if(ConvoMain.isApplicationInValidState()) {
            if(PermissionUtils.hasCameraPermission(context)&&PermissionUtils.hasAudioPermission(context)){
                AddCallMemberFragment addCallMemberFragment = AddCallMemberFragment.Companion.newInstance();
                addCallMemberFragment.isFromGroupChat(true,chat.getChatId(),isVideoOnForCall);
                addCallMemberFragment.show(getSupportFragmentManager(), "AddCallMemberFragment");
            }
            else if(!PermissionUtils.hasCameraPermission(context)&&!PermissionUtils.hasAudioPermission(context)){
                // All three requests share code 14, so the result cannot tell which set was asked
                // for from the code alone.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        14);
            }
            else if (PermissionUtils.hasCameraPermission(context)&&!PermissionUtils.hasAudioPermission(context))
            {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    14);
            }
            else if (PermissionUtils.hasAudioPermission(context)&&!PermissionUtils.hasCameraPermission(context)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA},
                        14);
            }
        }
    }



    @Override
    public void setIsScrolling(boolean isScrolling) {
        isChildScrolling = isScrolling;
    }

    @Override
    public boolean getIsScrolling() {
        return isChildScrolling;
    }


    //permission call back
    @Override
    public void PermissionGranted(int request_code)
    {
        // The settings dialog's result arrives later, so the fix read just below may still be null
        // or old.
        isPermissionGranted = true;
        if (!LocationHelper.isLocationEnabled(getActivity())) {
            showSettingDialog();
        }
        getLocation();
        startLocationService();
        // The address is filled in only when a fix and an open new-post screen both exist;
        // otherwise nothing is updated.
        if (mLastLocation != null && currentNewPostfragment != null)
        {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            String address = MapUtil.getAddress(getActivity(), latitude, longitude);
            // The coordinates are passed as decimal strings, for example 12.5 becomes "12.5".
            currentNewPostfragment.updateAddress(address, String.valueOf(latitude), String.valueOf(longitude), true);
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code,ArrayList<String> granted_permission) {
        if(currentNewPostfragment!=null){
            currentNewPostfragment.permissiondenied();
        }
    }

    @Override
    public void PermissionDenied(int request_code) {
        // Clearing the flag makes getLocation do nothing until permission is granted again.
        isPermissionGranted = false; 
        if(currentNewPostfragment!=null){
            currentNewPostfragment.permissiondenied();
        }
    }

    //Get user latest current location
    public void getLocation() {
        // This does nothing without permission. A SecurityException is only printed, which leaves
        // the fix and the shared copy unchanged.
        if (isPermissionGranted){
            try{
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // The fix is shared even when it is null, so the factory's copy always follows the
                // last read.
                ConvoInstanceFactory.getInstance().setmLastLocation(mLastLocation);
            }catch(SecurityException e){
                e.printStackTrace();
            }
        }
    }

    public Location getLastLocation(){
        return mLastLocation;
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Returns true only on SUCCESS. A resolvable error shows the Play services dialog (request
        // code 1000); any other error shows a toast and finishes the activity.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode))
            {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        1000).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }


    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // connect() is asynchronous; the settings check below is queued on the client, and
        // onConnected reads the location as well.
        mGoogleApiClient.connect();
        LocationRequest locationRequest = new LocationRequest();
        // The interval is 10 000 ms (10 s), and the fastest interval is 5000 ms (5 s).
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> mPendingLocationRequest = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build());

        mPendingLocationRequest.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // All location settings are satisfied, so the location can be read.
                if (result.getStatus().getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    getLocation();
                }
            }
        });
    }

    public void showSettingDialog() {

        // ask the user to turn on location when the settings are not satisfied
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is 30 * 1000 = 30 000 ms, and the fastest interval is 5 * 1000 = 5000 ms.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts. The result comes back to onActivityResult with
                // request code 2000, and a failed send is only printed.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult()
                        status.startResolutionForResult(ConvoMain.this, 2000);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last location can only be read on a connected client, so it is read again each time
        // it connects.
        getLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects after every suspension.
        mGoogleApiClient.connect();
    }

    //indicator call back
    @Override
    public void OnIndicatorClick(boolean is_open, int position) {
        // is_open means the group is now expanded, so a click toggles it.
        if (is_open){
            leftDrawerLV.collapseGroup(position);
        }
        else {
            leftDrawerLV.expandGroup(position);
        }
    }



    @Override
    public void onSuccessHashTag(HashTagParent hashTagParent)
    {
        // Null data leaves both the settings panel and the drawer as they were.
        if(hashTagParent != null && hashTagParent.getData() !=null)
        {
            // Both get the same tag list, so the panel and the drawer show the same tags.
            SettingsPanelData.setLabelData(hashTagParent.getData().getStandardizeTags());
            leftNavDrawerListAdapter.setSHashTagData(hashTagParent.getData().getStandardizeTags());
        }
    }

    @Override
    public void onClickText(LeftDrawerListItem leftDrawerListItem, String subject, String action) {
               applyHashTagFilter(leftDrawerListItem.gethashTag(), leftDrawerListItem.getTitle(), subject, action, false);
    }

    @Override
    public void onEmailOptionSuccess(String emailId, String action) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance().getFeedManager();
        // The detail is looked up once, but only the read and unread branches use it. It is null
        // when nothing is cached, and then only the toast is shown.
        DetailResponse detailResponse = feedManager.getItemDetail(emailId);
        if(Methods.DELETE_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Email deleted successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.SPAM_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Marked as spammed successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_READ_EMAIL_METHOD.equals(action)){
            if(detailResponse!=null&&detailResponse.getBaseFeedItem()!=null){
                // The cached item is changed and processed again so the feed shows the new state.
                detailResponse.getBaseFeedItem().setState("read");
                feedManager.processDetailResponse(detailResponse,emailId);
            }
            Toast.makeText(context,"Marked as read successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(action)){
            // Unread shows its toast before updating, while read shows it after; the user sees the
            // same thing either way.
            Toast.makeText(context,"Marked as unread successfully",Toast.LENGTH_SHORT).show();
            if(detailResponse!=null&&detailResponse.getBaseFeedItem()!=null){
                detailResponse.getBaseFeedItem().setState("unread");
                feedManager.processDetailResponse(detailResponse,emailId);
            }
        }else if(Methods.RESEND_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Resend successfully",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEmailOptionFail(String action) {
        // Resend and any other action show no message on failure.
        if(Methods.DELETE_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to delete this email",Toast.LENGTH_SHORT).show();
        }else if(Methods.SPAM_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as spam",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_READ_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as read",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as unread",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every argument is stored in the pdf fields before the storage check, so the request is kept
     * when the method only asks for permission (request code 9) and opens nothing.
     */
    public void openPdfGallery(FeedItem feedItem, String resourceId, FeedItemFile file, int[] imageRect, GalleryFragment.PositionRectProvider positionRectProvider, int pageNo, Conversation conversation, boolean fromTag, boolean isFromNotificationExtra){
        pdfFeedItem = feedItem;
        pdfResourceId = resourceId;
        pdfImageData = imageRect;
        pdfPostionProvider = positionRectProvider;
        pdfSelectedNumber = pageNo;
        pdfSnippetConversation = conversation;
        // An empty id on a ConvoFile is replaced by its file id before the file is stored or
        // copied, so the copy and the gallery get the filled-in id.
        if(file!=null&&file.getId()!=null&&file.getId().isEmpty()&&file instanceof ConvoFile){
            file.setId(((ConvoFile)file).getFileId());
        }
        pdfFile = file;

        if(PermissionUtils.hasStoragePermission(this))
        {
            ConvoFile newFile = file != null ? new ConvoFile(file) : null;
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
            String conversationUid = null;
            String fileId = "";

            // The detail is loaded and read again here, so the earlier lookup is replaced by the
            // result after loading.
            feedManager.loadDetailItem(feedItem, true, true, true);
            detailResponse = feedManager.getItemDetail(resourceId);

            String resource_type_tile;

            // With no cached detail and a notification launch, the gallery gets the fixed resource
            // type instead of one read from the detail.
            if(null == detailResponse && isFromNotificationExtra){
                resource_type_tile = "25";
            }else {
                resource_type_tile = detailResponse.getResourceType();
            }




            if (conversation != null && file != null){
                conversationUid = file.getConversationUid();
            }

            GalleryFragment galleryFragment = new GalleryFragment();
            if (file != null) {
                galleryFragment.setFileName(file.getName());
                galleryFragment.setOrignalFileName(file.getOriginalName());
                fileId = file.getId();
            }
            if (conversation != null) {
                if (conversation.getResourceLink() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                                    galleryFragment.isFromTextSnippet(true, conversation);
                                    galleryFragment.setSelectedPdfPageNumber(pageNo);
                                    fileId = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId();
                                }
                            }
                        }
                    }
                }
            }


            // This check runs after the text-snippet check, so for an image snippet the file id
            // from the image snippet is the one passed on.
            if (conversation != null) {
                if (conversation.getResourceLink() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                                    galleryFragment.isFromImageSnippet(true, conversation);
                                    galleryFragment.setSelectedPdfPageNumber(pageNo);
                                    fileId = String.valueOf(((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId());
                                }
                            }
                        }
                    }
                }
            }

            galleryFragment.setUrl("");
            // The page number is set on every path, not only for snippets, so a plain file opens
            // at the given page.
            galleryFragment.setSelectedPdfPageNumber(pageNo);
            galleryFragment.setGalleryData(resourceId, fileId, isFromNotificationExtra, false, FileUtils.thumbnailType.FEED, imageRect, false, newFile, conversationUid, fromTag, resource_type_tile, false, true, positionRectProvider, feedItem,false,-1);
            addAndShowFragmentInTab(galleryFragment);
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        }
    }


    public void openGalleryFragmentPdf(Conversation conversation, FeedItem feedItem, String resourceId, FeedItemFile file) {
        FeedItemFile newFile = file != null ? new FeedItemFile(file) : null;
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        feedManager.getItemDetail(resourceId);

        if (file == null) {
            String fileIdForFeedItem = "";
            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                fileIdForFeedItem = String.valueOf(((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId());
            } else if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                fileIdForFeedItem = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId();
            }

            // fall back to the file uid from the resource hierarchy
            if(fileIdForFeedItem == null || fileIdForFeedItem.isEmpty()){
                // This fallback takes the uid of hierarchy entry 1 and writes it back into a text
                // snippet, so later reads of that snippet see the same id.
                fileIdForFeedItem = ((Hierarchy) conversation.getResourceLink().getHierarchy().get(1)).getUid();
                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                    ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).setFileId(fileIdForFeedItem);
                }
            }

            // The first file whose id matches, ignoring case, wins; files with a null id are
            // skipped, and with no match the file stays null.
            for(FeedItemFile feedItemFile : feedItem.getData().getFiles()){
                if(feedItemFile.getId() != null){
                    if(feedItemFile.getId().equalsIgnoreCase(fileIdForFeedItem)) {
                        file = feedItemFile;
                        newFile = new FeedItemFile(feedItemFile);
                        break;
                    }
                }
            }

        }

        // This fallback only sets the copy passed on; the file itself stays null.
        if (file == null && conversation != null) {
            if (conversation.getResourceLink() != null) {
                if (conversation.getResourceLink().getCollaborationInfo() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile() != null) {
                            ConvoFile convoFile = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
                            if (convoFile != null) {
                                newFile = new FeedItemFile(convoFile);
                            }
                        }
                    }
                }
            }
        }


        // This defaults to an empty rect when there is no feed item.
        int imageData[] = new int[0];
        if (feedItem != null){
            imageData = feedItem.getDisplayProperties().getImageData();
        }

        // The page defaults to 0 when the conversation has no text or image snippet.
        int pageNo = 0;
        if (conversation != null) {
            if (conversation.getResourceLink() != null) {
                if (conversation.getResourceLink().getCollaborationInfo() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                                pageNo = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getPageNo();
                            } else if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                                pageNo = ((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getPageNo();
                            }
                        }
                    }
                }
            }
        }


        GalleryFragment.PositionRectProvider postionProvider;
        // This is an effectively final copy so the anonymous provider can capture it; both rect
        // methods return it whatever file name is asked for.
        int finalImageData1[] = imageData;
        postionProvider = new GalleryFragment.PositionRectProvider() {
            @Override
            public int[] getClosingRect() {
                return finalImageData1;
            }

            @Override
            public int[] moveToFile(String fileName) {
                return finalImageData1;
            }

            @Override
            public FeedItem getClickedFeedItem() {
                return feedItem;
            }
        };
        openPdfGallery(feedItem, resourceId, newFile, finalImageData1, postionProvider, pageNo, conversation, false,false);

    }

    /**
     * This overload ignores the conversation and only navigates back.
     */
    public void openGalleryFragmentPdf(Conversation conversation) {
        navigateBack();
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void hideBottomBar(int visibility){
        tabbarView.setVisibility(visibility);
    }

    public void handleNotificationIntent(){
        handleNotificationIntent(getIntent(), false);
    }

    public void showOnboardingOverlay(){
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance().getAppSessionManager();
        if(!LoginData.isDashboardOverLayshown(getActivity())){
            LoginData loginData = appSessionManager.getLoginData();
            // The overlay shows only with a matching custom theme flag, on the news feed tab, with
            // a web view as the last fragment.
            if(loginData.isCustom_theme_enabled() == ThemeUtil.customThemeEnabled && getCurrentTab().equals(Tab.NewsFeed) && (getLastFragment().getClass().equals(ConvoWebViewFragment.class))){
                blockUiInteractions(true);
                // The shown flag is saved only when the overlay is shown, so a later call tries
                // again if the conditions were not met.
                LoginData.DashboardOverLayshown(true, getActivity());
            }
        }
    }

    public boolean isShareAction(Intent intent){
        // A null intent falls back to the activity's own intent.
        if(intent == null)
            intent = getIntent();
        // True for a send or send-multiple action, compared ignoring case; false when there is no
        // intent or no action.
        if(intent != null && intent.getAction() != null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND) || intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE))){
            return true;
        }
        return false;
    }
}
