/*
 * Fetches standardized hashtag data and subscription state from the server, and searches the
 * locally held hashtag tree. Each request method builds a ServerResponseReceiver callback, hands
 * it to a ServerCommunicator call along with the stored context, and reports the result only
 * through one listener field. The constructor used decides which listener fields are filled, so a
 * caller must build the manager with the listener that the method it calls will report to. The
 * search and the comma-joining helper need no server round trip, and the database read returns its
 * result on the calling thread.
 */
package com.synodor.android.standarddizedHashTag;

import android.content.Context;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.ptcl_noc.listeners.SubOrUnSubResponseListener;
import com.synodor.android.ptcl_noc.models.STDSubOrUnsubRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.standarddizedHashTag.listners.OnReadManageSubscriptionListener;
import com.synodor.android.standarddizedHashTag.listners.OnReadSubscriptionListener;
import com.synodor.android.standarddizedHashTag.listners.OnUpdateManageSubListener;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.AddSubscriptionDataModel;
import com.synodor.android.standarddizedHashTag.model.HashTagParent;
import com.synodor.android.standarddizedHashTag.model.HashTagRequest;
import com.synodor.android.standarddizedHashTag.model.ReadSubscriptionModel;
import com.synodor.android.standarddizedHashTag.model.SearchHashTagObject;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.synodor.android.standarddizedHashTag.model.UpdateManageSubRequestModel;
import com.synodor.android.util.ServerCommunicator;

import java.util.ArrayList;
import java.util.List;

public class SHashTagManager {


    /**
     * Passed to every ServerCommunicator call and used to reach the subscription DAO, so it must
     * stay valid while requests are in flight.
     */
    private Context     context;
    private SubOrUnSubResponseListener subOrUnSubResponseListener;
    private OnReadSubscriptionListener onReadSubscriptionListener;
    private OnReadManageSubscriptionListener onReadManageSubscriptionListener;
    private OnUpdateManageSubListener onUpdateManageSubListener;


    /**
     * Sets no listener, so only the static search and getTagsString use no listener field when the
     * manager is built this way.
     */
    public SHashTagManager(Context context) {
        this.context = context;
    }

    /**
     * Fills the listeners used by subscribe, unsubscribe, the subscription reads and the
     * manage-settings read, but not the one for UpdateManageSubSettings.
     */
    public SHashTagManager(Context context, SubOrUnSubResponseListener subOrUnSubResponseListener,
                           OnReadSubscriptionListener onReadSubscriptionListener, OnReadManageSubscriptionListener onReadManageSubscriptionListener) {
        this.context = context;
        this.subOrUnSubResponseListener = subOrUnSubResponseListener;
        this.onReadSubscriptionListener = onReadSubscriptionListener;
        this.onReadManageSubscriptionListener = onReadManageSubscriptionListener;

    }

    /**
     * Fills the listeners used by the manage-settings read and update and by subscribe and
     * unsubscribe, but not the one for ReadSubscription or ReadSubscriptionFromDB.
     */
    public SHashTagManager(Context context, OnReadManageSubscriptionListener onReadManageSubscriptionListener,
                           OnUpdateManageSubListener onUpdateManageSubListener, SubOrUnSubResponseListener subOrUnSubResponseListener) {
        this.context = context;
        this.onReadManageSubscriptionListener = onReadManageSubscriptionListener;
        this.onUpdateManageSubListener = onUpdateManageSubListener;
        this.subOrUnSubResponseListener = subOrUnSubResponseListener;

    }


    /**
     * Only the constructor taking a StandardizedHashTagListner sets this, and getSHashTagData
     * reports through it in both outcomes.
     */
    private StandardizedHashTagListner hashtagListeners = null;

    public SHashTagManager(Context context, StandardizedHashTagListner standardizedHashTagListner) {
        this.context = context;
        this.hashtagListeners = standardizedHashTagListner;
    }

    /**
     * The request is sent with a fresh, empty HashTagRequest, and the parsed HashTagParent goes
     * straight to the hashtag listener without any filtering.
     */
    public void getSHashTagData() {
        HashTagRequest hashTagRequest = new HashTagRequest();
        ServerResponseReceiver.Receiver<HashTagParent> hashTagParentReceiver = new ServerResponseReceiver.Receiver<HashTagParent>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(HashTagParent hashTagParent, ConvoObject convoObject) {
                hashtagListeners.onSuccessHashTag(hashTagParent);
            }

            @Override
            public void onReceiveResultFailure(String reason, String message, ConvoObject convoObject, int code) {
                hashtagListeners.onFailedHashTag();
            }
        };

        ServerCommunicator.getStandardizedHashTag(hashTagRequest, hashTagParentReceiver, context);
    }

    /**
     * Matches hashtagText as a case-insensitive substring against tag names at three depths (top
     * level, children, grandchildren) in that order, keeping the first result for each tag code.
     * For example, the query "nor" with a top-level "North" tagged A and a child "Northside" also
     * tagged A gives one result, for "North", because the top level is searched first.
     */
    public static List<SearchHashTagObject> searchHashTags(String hashtagText) {
        ArrayList<SearchHashTagObject> hashTagObjectArrayList = new ArrayList<>();
        List<StandardizeTag> allHashTags = new ArrayList<>();
        // Copies the label data into a new list, so the loops below walk that copy rather than the
        // list SettingsPanelData returns.
        allHashTags.addAll(SettingsPanelData.getLabelData());
        // Text that starts with "#" gives an empty result before any tag is compared.
        if (hashtagText != null && hashtagText.startsWith("#")) {
            hashTagObjectArrayList.clear();
            return hashTagObjectArrayList;
        }

        for (StandardizeTag standardizeTag : allHashTags) {
            if (standardizeTag != null && hashtagText != null && standardizeTag.getName().toLowerCase().contains(hashtagText.toLowerCase())) {
                SearchHashTagObject hashTagObject = new SearchHashTagObject();
                hashTagObject.setName(standardizeTag.getName());
                // Every result, at any depth, is given stag 1.
                hashTagObject.setStag(1);
                hashTagObject.setTagName(standardizeTag.getTag());
                // Skips a tag whose code is already in the results, compared without regard to
                // case, so a code found at a shallower depth or earlier in the list wins.
                Boolean addToTableResult = optimizeSHashTagsArray(hashTagObjectArrayList, standardizeTag.getTag());
                if (addToTableResult) {
                    hashTagObjectArrayList.add(hashTagObject);
                }
            }
        }

        //search hash tag in child tags
        for (StandardizeTag standardizeTag : allHashTags) {
            for (StandardizeTag childTag : standardizeTag.getChildTags()) {
                if (childTag.getName().toLowerCase()
                        .contains(hashtagText.toLowerCase())) {
                    SearchHashTagObject hashTagObject = new SearchHashTagObject();
                    hashTagObject.setName(childTag.getName());
                    hashTagObject.setStag(1);
                    hashTagObject.setTagName(childTag.getTag());

                    Boolean addToTableResult = optimizeSHashTagsArray(hashTagObjectArrayList, childTag.getTag());
                    if (addToTableResult) {
                        hashTagObjectArrayList.add(hashTagObject);
                    }
                }
            }
        }

        // The third pass looks two levels down, the deepest level searched; tags below
        // grandchildren are never matched.
        for (StandardizeTag standardizeTag : allHashTags) {
            for (StandardizeTag childTag : standardizeTag.getChildTags()) {
                for (StandardizeTag childTagSub : childTag.getChildTags()) {
                    if (childTagSub.getName().toLowerCase()
                            .contains(hashtagText.toLowerCase())) {
                        SearchHashTagObject hashTagObject = new SearchHashTagObject();
                        hashTagObject.setName(childTagSub.getName());
                        hashTagObject.setStag(1);
                        hashTagObject.setTagName(childTagSub.getTag());

                        Boolean addToTableResult = optimizeSHashTagsArray(hashTagObjectArrayList, childTagSub.getTag());
                        if (addToTableResult) {
                            hashTagObjectArrayList.add(hashTagObject);
                        }
                    }
                }
            }
        }


        return hashTagObjectArrayList;
    }

    /**
     * Returns false when any existing result's tag code equals newTagToInsert, ignoring case, and true
     * otherwise, including for an empty list. It is a linear scan, so a whole search costs results
     * times candidates comparisons.
     */
    private static boolean optimizeSHashTagsArray(ArrayList<SearchHashTagObject> hashTagObjectArrayList, String newTagToInsert) {

        // Stays true unless a match is found, so an empty result list always allows the insert.
        boolean CanTagBeInsertedInArray = true;

        for (SearchHashTagObject item : hashTagObjectArrayList) {
            if (item.getTagName().equalsIgnoreCase(newTagToInsert)) {
                CanTagBeInsertedInArray = false;
                break;
            }
        }

        return CanTagBeInsertedInArray;
    }

    /**
     * On success the listener gets "subscribe", the server's message, the tag id from the original
     * request, and a Tagsearch holding the new subscription id and the subscribed value.
     */
    public void onSubRequest(final STDSubOrUnsubRequest stdSubOrUnsubRequest) {

        ServerResponseReceiver.Receiver serverReceiver = new ServerResponseReceiver.Receiver() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
            }

            @Override
            public void onReceiveResultSuccess(Object object, ConvoObject ConvoBaseObject) {
                Tagsearch tagSearchObj = new Tagsearch();

                // Both callback arguments must be STDSubOrUnsubRequest objects; otherwise the
                // success callback does nothing and the listener is not called at all.
                if (ConvoBaseObject instanceof STDSubOrUnsubRequest && object instanceof STDSubOrUnsubRequest) {
                    STDSubOrUnsubRequest stdSubOrUnSubResponse = (STDSubOrUnsubRequest) object;

                    // The id is copied only when the response carries data with an id, so the
                    // Tagsearch can go out with no tag id set.
                    if(stdSubOrUnSubResponse.getData() != null && stdSubOrUnSubResponse.getData().getId() != null){
                        tagSearchObj.setTag_id(stdSubOrUnSubResponse.getData().getId());
                    }

                    // The value comes from the second callback argument cast to the request type,
                    // not from the response body.
                    tagSearchObj.setValue(((STDSubOrUnsubRequest) ConvoBaseObject).getData().getValue());
                    // Appending "" turns a null message into the text "null" rather than passing
                    // null on.
                    subOrUnSubResponseListener.onSubOrUnSubSuccess("subscribe", stdSubOrUnSubResponse.getMessage() + "", stdSubOrUnsubRequest.getTag_id(), tagSearchObj);
                }
            }

            @Override
            public void onReceiveResultFailure(String error, String description, ConvoObject data, int errorcode) {
                subOrUnSubResponseListener.onSubOrUnSubFailure();
            }
        };

        ServerCommunicator.sendSubscribeRequest(stdSubOrUnsubRequest, serverReceiver, context);
    }




    /**
     * On success the listener gets "unsubscribe", the server's message and the request's tag id,
     * with no Tagsearch.
     */
    public void onUnSubRequest(final STDSubOrUnsubRequest stdSubOrUnsubRequest) {

        ServerResponseReceiver.Receiver<ConvoResponseBase> serverReceiver = new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
            }

            @Override
            public void onReceiveResultSuccess(ConvoResponseBase object, ConvoObject ConvoBaseObject) {
                // The listener is called only when the second argument is an STDSubOrUnsubRequest;
                // any other type produces no callback.
                if (ConvoBaseObject instanceof STDSubOrUnsubRequest) {
                    subOrUnSubResponseListener.onSubOrUnSubSuccess("unsubscribe", object.getMessage(), stdSubOrUnsubRequest.getTag_id(),null);
                }
            }

            @Override
            public void onReceiveResultFailure(String error, String description, ConvoObject data, int errorcode) {
                subOrUnSubResponseListener.onSubOrUnSubFailure();
            }
        };

        ServerCommunicator.sendUnSubscribeRequest(stdSubOrUnsubRequest, serverReceiver, context);
    }




    /**
     * Asks the server whether the request's tags are subscribed and forwards the isSubscribed
     * flag.
     */
    public void ReadSubscription(final STDSubOrUnsubRequest stdSubOrUnsubRequest) {
        ServerResponseReceiver.Receiver<ReadSubscriptionModel> serverReceiver = new ServerResponseReceiver.Receiver<ReadSubscriptionModel>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
            }

            @Override
            public void onReceiveResultSuccess(ReadSubscriptionModel readSubscriptionModel, ConvoObject convoBaseObject) {
                // When the model or its data is null, neither the success nor the failure callback
                // runs, so the caller gets no answer.
                if (readSubscriptionModel != null) {
                    if (readSubscriptionModel.getReadSubscriptionData() != null) {
                        onReadSubscriptionListener.onReadSubscriptionSuccess(readSubscriptionModel.getReadSubscriptionData().isSubscribed());
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String errorCode, String reason, ConvoObject convoBaseObject, int httpStatusCode) {
                onReadSubscriptionListener.onReadSubscriptionFailed();
            }
        };

        ServerCommunicator.sendReadSubscriptionRequest(stdSubOrUnsubRequest, serverReceiver, context);
    }


    /**
     * Reads the subscribed state from the local subscription DAO instead of the server, passing an
     * empty first argument and the request's values joined with commas.
     */
    public void ReadSubscriptionFromDB(STDSubOrUnsubRequest stdSubOrUnsubRequest) {

        // Any exception in this block, including one raised because the request has no data, is
        // reported as a read failure instead of being thrown.
        try {
            boolean isSubscribed= ConvoInstanceFactory.getInstance(context).getSubscriptionDAO().read("",getTagsString(stdSubOrUnsubRequest.getData().getValue()));
            onReadSubscriptionListener.onReadSubscriptionSuccess(isSubscribed);
        } catch (Exception e) {
            onReadSubscriptionListener.onReadSubscriptionFailed();
        }


    }


    /**
     * Loads the manage-subscription settings and passes the response's data to the
     * manage-subscription listener.
     */
    public  void ReadManageSubscriptionSettings() {
        ServerResponseReceiver.Receiver<AddSubscriptionDataModel> serverReceiver = new ServerResponseReceiver.Receiver<AddSubscriptionDataModel>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
            }

            @Override
            public void onReceiveResultSuccess(AddSubscriptionDataModel object, ConvoObject convoBaseObject) {
                onReadManageSubscriptionListener.onReadManageSubSuccess(object.getData());
            }

            @Override
            public void onReceiveResultFailure(String errorCode, String reason, ConvoObject convoBaseObject, int httpStatusCode) {
                onReadManageSubscriptionListener.onReadManageSubFailed();
            }
        };

        ServerCommunicator.sendReadManageSubscriptionRequest(serverReceiver, context);
    }



    /**
     * On success the listener gets the Tagsearch from the request that was sent, because the raw
     * receiver does not read the server's response object.
     */
    public void UpdateManageSubSettings(final UpdateManageSubRequestModel requestModel) {
        ServerResponseReceiver.Receiver serverReceiver = new ServerResponseReceiver.Receiver() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
            }

            @Override
            public void onReceiveResultSuccess(Object object, ConvoObject convoObjectBase) {
                onUpdateManageSubListener.onUpdateManageSubSuccess(requestModel.getData().getTagsearch());
            }

            @Override
            public void onReceiveResultFailure(String errorCode, String reason, ConvoObject convoBaseObject, int httpStatusCode) {
                onUpdateManageSubListener.onupdateManageSubFailed();
            }
        };

        ServerCommunicator.sendUpdateManageSubRequest(requestModel, serverReceiver, context);
    }




    /**
     * Joins the strings with commas and no spaces, so ["a","b","c"] gives "a,b,c" and an empty
     * list gives "". An empty string is the marker for "nothing joined yet", so a leading empty
     * element is absorbed: ["", "b"] gives "b", while ["a", "", "c"] gives "a,,c".
     */
    public String getTagsString(ArrayList<String> tagList)
    {
        String s = "";
        for (String cid : tagList)
        {
            if (s.equals(""))
            { s = cid; }
            else
            { s = s + "," + cid; }
        }
        return  s;
    }




}
