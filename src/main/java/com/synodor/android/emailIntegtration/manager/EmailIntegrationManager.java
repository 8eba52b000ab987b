/*
 * Wraps ServerCommunicator calls for email integration features and routes each asynchronous
 * result to the listener supplied at construction. Callers either build an instance with the
 * listener a screen needs, or share one static instance through getInstance, which keeps the
 * context and listener from its first call. Option and resend successes go first to the single
 * onEmailActionListener and then to every listener in the callbacks set, which registerListener
 * and unregisterListener maintain. The contacts request also records the returned time to live and
 * the save time in EmailPreferences. Each request passes the stored context on to
 * ServerCommunicator.
 */
package com.synodor.android.emailIntegtration.manager;

import android.content.Context;

import com.synodor.android.emailIntegtration.EmailPreferences;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEIDetailResponseListener;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnGetContactsListener;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.model.EmailIntegrationBaseModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationRequestObj;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;
import com.synodor.android.emailIntegtration.model.ParentGetContactsModel;
import com.synodor.android.emailIntegtration.model.ResendEmailRequestModel;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import java.util.HashSet;
import java.util.Set;

public class EmailIntegrationManager {

    /**
     * Context handed to every ServerCommunicator call and, for contacts, to EmailPreferences.
     */
    Context context;
    /**
     * Shared instance, filled on the first getInstance call and returned unchanged afterwards.
     */
    public static EmailIntegrationManager instance;
    /**
     * Primary receiver of option and resend results. Only the private constructor sets it, so only
     * a shared instance first built by getInstance(Context, OnEmailActionListener) has one.
     */
    OnEmailActionListener onEmailActionListener;
    /**
     * Set only by the OnReceiveEmailIntegrations constructor. getEmailIntegrations calls it
     * without a null check, so only instances built that way should call that method.
     */
    OnReceiveEmailIntegrations onReceiveEmailIntegrations;
    /**
     * Null-checked before each call, so instances built without it drop detail results without
     * notice.
     */
    OnEIDetailResponseListener onEIDetailResponseListener;
    /**
     * Used by sendGetContactsRequest without a null check, so instances that call it need the
     * three-argument constructor with a non-null listener.
     */
    OnGetContactsListener onGetContactsListener;

    /**
     * Only getInstance reaches this constructor.
     */
    private EmailIntegrationManager(Context context, OnEmailActionListener listener) {
        this.context = context;
        this.onEmailActionListener = listener;
        // Replaces the set the field initializer already made. Registration happens only after
        // construction, so nothing is lost.
        this.callbacks = new HashSet<OnEmailActionListener>();

    }

    /**
     * Builds an instance with no listeners. getInstance(Context) also uses it, so option results
     * from that shared instance reach only registered callbacks.
     */
    public EmailIntegrationManager(Context context) {
        this.context = context;
    }
    /**
     * For screens that fetch the integration list through getEmailIntegrations.
     */
    public EmailIntegrationManager(Context context, OnReceiveEmailIntegrations callback){
        this.context = context;
        this.onReceiveEmailIntegrations = callback;
    }
    /**
     * For screens that request integration detail and contact suggestions. The detail listener may
     * be null, but the contacts listener must not be.
     */
    public EmailIntegrationManager(Context context, OnEIDetailResponseListener detailResponseListener,
                                   OnGetContactsListener getContactsListener){
        this.context=context;
        this.onEIDetailResponseListener = detailResponseListener;
        this.onGetContactsListener = getContactsListener;
    }

    /**
     * Reply handler stored so others can fetch it through getOnClickReplyEmail; this class itself
     * never invokes it.
     */
    private OnClickReplyEmail onClickReplyEmail;
    /**
     * Starts as a fresh model whose integration list is empty, so readers get an object before any
     * setIntegrationResponseModel call.
     */
    private IntegrationResponseModel integrationResponseModel = new IntegrationResponseModel();
    /**
     * Secondary success listeners. Because this is a HashSet, registering the same listener twice
     * keeps one entry, so each listener is notified once per success.
     */
    private Set<OnEmailActionListener> callbacks = new HashSet<OnEmailActionListener>();

    public void setOnClickReplyEmail(OnClickReplyEmail onClickReplyEmail) {
        this.onClickReplyEmail = onClickReplyEmail;
    }

    public OnClickReplyEmail getOnClickReplyEmail() {
        return onClickReplyEmail;
    }

    // Get instance of Singleton EmailIntegrationManager //
    public static EmailIntegrationManager getInstance(Context context, OnEmailActionListener listener) {
        // Creates the shared instance lazily. Once it exists, later context and listener arguments
        // are ignored, so the first caller's listener stays the primary one.
        if (instance == null) {
            instance = new EmailIntegrationManager(context, listener);
        }
        return instance;
    }

    // Get instance of Singleton EmailIntegrationManager //
    public static EmailIntegrationManager getInstance(Context context) {
        // If the overload taking a listener ran first, its instance and listener are returned here
        // too, and the reverse also holds.
        if (instance == null) {
            instance = new EmailIntegrationManager(context);
        }
        return instance;
    }

    public IntegrationResponseModel getIntegrationResponseModel() {
        return integrationResponseModel;
    }

    public void setIntegrationResponseModel(IntegrationResponseModel integrationResponseModel) {
        this.integrationResponseModel = integrationResponseModel;
    }

    /**
     * Asks the server for integration detail. The model goes to onEIDetailResponseListener on
     * success; on failure only the short error message is passed, not the detail text or response
     * code.
     */
    public void sendEmailIntegrationDetailRequest(EmailIntegrationRequestObj requestObj){

        ServerCommunicator.sendEmailIntegrationDetailRequest(requestObj, new ServerResponseReceiver.Receiver<EmailIntegrationBaseModel>() {
            @Override
            public void onReceiveResultSuccess(EmailIntegrationBaseModel result, ConvoObject request) {
                if(onEIDetailResponseListener != null){
                    onEIDetailResponseListener.OnEmailIntegrationDetailSuccess(result);
                }
            }

            @Override
            public void onReceiveResultProgress(int progressId, int downPercent) {

            }

            @Override
            public void onReceiveResultFailure(String errorMzg, String errrordetailMsg, ConvoObject request, int respCode) {
                if(onEIDetailResponseListener != null){
                    onEIDetailResponseListener.OnEmailIntegraionDetailFailed(errorMzg);
                }
            }
        }, context);
    }

    /**
     * Sends an email action named by method. On success, the primary listener gets the method
     * stored in the echoed request, while registered callbacks get the method argument. Those two
     * values can differ if the request's own method was set differently.
     */
    public void sendEmailSelectedOptionRequest(EmailOptionsRequestModel requestObj, final String method) {

        ServerCommunicator.sendSelectedOptionEmailRequest(requestObj, method, new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
            @Override
            public void onReceiveResultSuccess(ConvoResponseBase result, ConvoObject request) {

                // Success is reported only when the request handed back is an
                // EmailOptionsRequestModel; any other type skips both the primary and the
                // registered notifications.
                if (request instanceof EmailOptionsRequestModel ) {
                    EmailOptionsRequestModel eRequesrModel = (EmailOptionsRequestModel) request;
                    if (onEmailActionListener != null) {
                        onEmailActionListener.onEmailOptionSuccess(eRequesrModel.getData().getResource_id(), eRequesrModel.getMethod());
                    }

                    // Notify to all the registered objects
                    for (OnEmailActionListener listener : callbacks) {
                        listener.onEmailOptionSuccess(eRequesrModel.getData().getResource_id(), method);
                    }
                }
            }

            @Override
            public void onReceiveResultProgress(int progressId, int downPercent) {
            }

            @Override
            public void onReceiveResultFailure(String errorMzg, String errrordetailMsg, ConvoObject request, int respCode) {

                // Failure passes just the method to the primary listener; registered callbacks are
                // not told.
                if (onEmailActionListener != null) {
                    onEmailActionListener.onEmailOptionFail(method);
                }

            }
        }, context);
    }

    /**
     * Resend follows the same success path as option requests. It casts the echoed request to
     * ResendEmailRequestModel, so the receiver must hand back a request of that type or a
     * ClassCastException follows. A failed resend reaches no listener.
     */
    public void resendEmailRequest(ResendEmailRequestModel requestObj, final String method) {
        ServerCommunicator.resendEmailRequest(requestObj, method, new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
            @Override
            public void onReceiveResultSuccess(ConvoResponseBase result, ConvoObject request) {
                if (onEmailActionListener != null) {
                    onEmailActionListener.onEmailOptionSuccess(((ResendEmailRequestModel) request).getData().getResource_id(), method);
                }

                // Notify to all the registered objects //
                for (OnEmailActionListener listener : callbacks) {
                    listener.onEmailOptionSuccess(((ResendEmailRequestModel) request).getData().getResource_id(), method);
                }
            }

            @Override
            public void onReceiveResultProgress(int progressId, int downPercent) {

            }

            @Override
            public void onReceiveResultFailure(String errorMzg, String errrordetailMsg, ConvoObject request, int respCode) {

            }
        }, context);
    }

    /**
     * Looks up contacts matching query. A reply missing data or its contact list is ignored, and
     * so are failures.
     */
    public void sendGetContactsRequest(final String query){


        ServerCommunicator.sendEmailGetContactsRequest(query, new ServerResponseReceiver.Receiver<ParentGetContactsModel>() {
            @Override
            public void onReceiveResultSuccess(ParentGetContactsModel result, ConvoObject request) {
                if(result != null && result.getData() != null && result.getData().getContacts() != null){
                    onGetContactsListener.onGetContactsSuccess(result.getData().getContacts());
                    // Long.parseLong throws NumberFormatException on a null or non-numeric
                    // time_to_live, and does so after the listener has already received the
                    // contacts.
                    EmailPreferences.setTLT(context, Long.parseLong(result.getData().getTime_to_live()));
                    // Stores the save moment in epoch milliseconds next to the time to live.
                    EmailPreferences.setTimeLastSaved(context, System.currentTimeMillis());
                }
            }
            @Override
            public void onReceiveResultProgress(int progressId, int downPercent) {
            }

            @Override
            public void onReceiveResultFailure(String errorMzg, String errrordetailMsg, ConvoObject request, int respCode) {

            }
        },context);
    }
    /**
     * Fetches the integration list; both success and failure go to onReceiveEmailIntegrations,
     * which must be non-null here.
     */
    public void getEmailIntegrations(){

        ServerCommunicator.getEmailIntegrations(new ServerResponseReceiver.Receiver<IntegrationResponseModel>() {
            @Override
            public void onReceiveResultSuccess(IntegrationResponseModel result, ConvoObject request) {
                onReceiveEmailIntegrations.onGetIntegrationSuccess(result);
            }

            @Override
            public void onReceiveResultProgress(int progressId, int downPercent) {

            }

            @Override
            public void onReceiveResultFailure(String errorMzg, String errrordetailMsg, ConvoObject request, int respCode) {
                onReceiveEmailIntegrations.onGetIntegrationsFailed();
            }
        },context);
    }

    /**
     * Adds a secondary listener for option and resend successes; returns false if that listener
     * was already registered.
     */
    public boolean registerListener(OnEmailActionListener listener) {
        return callbacks.add(listener);
    }

    /**
     * Returns false if the listener was not registered. Listeners left registered on the shared
     * instance keep receiving results.
     */
    public boolean unregisterListener(OnEmailActionListener listener) {
        return callbacks.remove(listener);
    }
}
