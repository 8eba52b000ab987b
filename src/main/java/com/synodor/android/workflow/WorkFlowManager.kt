/*
 * Builds workflow requests from the current login data (account id, user id and session token),
 * sends them through ServerCommunicator and passes the results on. Fetching the process list
 * refills formsList in place and then calls ConvoMain.context.updateSettingsData. Form fetch and
 * submit report through one stored OnFetchFormListener, while dependent-value lookups report
 * through a separate stored FetchFormDataListener. Each call overwrites its stored listener, so a
 * reply to an earlier call reaches whichever listener was set last. Every request method returns
 * without sending anything, and without calling any listener, when no login data is present.
 */
package com.synodor.android.workflow

import android.content.Context
import com.synodor.android.ConvoMain
import com.synodor.android.model.base.ConvoObject
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.receivers.ServerResponseReceiver
import com.synodor.android.util.Log
import com.synodor.android.util.ServerCommunicator
import com.synodor.android.util.TimeUtils
import com.synodor.android.workflow.models.FormProcess
import com.synodor.android.workflow.models.FormSubmitRequest
import com.synodor.android.workflow.models.StartingFormRequest
import com.synodor.android.workflow.models.WorkFlowFormListResponse
import com.synodor.android.workflow.models.WorkFlowFormResponse
import com.synodor.android.workflow.models.WorkFlowRequest

class WorkFlowManager(val context: Context) {
    /**
     * Private and never set to null here; getFormList returns this same object and processFormList
     * refills it, so anyone holding it sees the new contents.
     */
    private var formsList: MutableList<FormProcess>? = mutableListOf()
    /**
     * Shared by fetchForm and submitForm and read only when a reply arrives, so a callback goes to
     * the listener stored at that moment, not necessarily the caller's.
     */
    private var onFetchFormListener: WorkFlowManager.OnFetchFormListener? = null
    private var onFetchFormDataListener: WorkFlowManager.FetchFormDataListener? = null


    /**
     * Returns the live list, not a copy; it stays empty until a successful reply to
     * fetchWorkFlowList.
     */
    public fun getFormList(): MutableList<FormProcess>? {
        return formsList
    }

    /**
     * A failure is only logged and no listener is told, so a caller learns about a new list only
     * through the settings refresh in processFormList.
     */
    fun fetchWorkFlowList(context: Context?) {
        val workFlowRequest = WorkFlowRequest()

        if(LoginInformation.getCurrentLoginData() == null) {
            return
        }
        workFlowRequest.accountID = LoginInformation.getCurrentLoginData().accountId
        workFlowRequest.userID = LoginInformation.getCurrentLoginData().user.userId
        workFlowRequest.authToken = LoginInformation.getCurrentLoginData().xmppSessionToken

        ServerCommunicator.fetchWorkFlowTagList(workFlowRequest, object : ServerResponseReceiver.Receiver<WorkFlowFormListResponse> {
            override fun onReceiveResultFailure(errorResponse: String?, errorResponseJson: String?, requestObject: ConvoObject?, errorCode: Int) {
                Log.d("", "TagRequest - onReceiveResultFailure - errorResponse: $errorResponse requestObject: $requestObject")
            }

            override fun onReceiveResultSuccess(responseObject: WorkFlowFormListResponse, requestObject: ConvoObject?) {
                processFormList(responseObject)
            }

            override fun onReceiveResultProgress(currentProgress: Int, totalProgress: Int) {

            }

        }, context)
    }

    interface OnFetchFormListener {
        fun onFetchFormSuccess(flowFormResponse: WorkFlowFormResponse)
        fun onFetchFormFailure()
    }

    /**
     * The listener is stored before the login check, so it replaces the previous one even when no
     * request is sent.
     */
    fun fetchForm(process: FormProcess, context: Context?, fetchFormListener: OnFetchFormListener) {
        val startingFormRequest = StartingFormRequest()

        onFetchFormListener = fetchFormListener
        if (LoginInformation.getCurrentLoginData() == null) {
            return
        }

        startingFormRequest.accountID = LoginInformation.getCurrentLoginData().accountId
        startingFormRequest.userID = LoginInformation.getCurrentLoginData().user.userId
        startingFormRequest.authToken = LoginInformation.getCurrentLoginData().xmppSessionToken
        startingFormRequest.processId = process.processId
        // The only parameter sent is timeZone, taken from TimeUtils.GMTZoneFormat for the current
        // time.
        var params = hashMapOf<String, String>()
        var timeZone = TimeUtils.GMTZoneFormat(System.currentTimeMillis())
        params.put("timeZone", timeZone)
        startingFormRequest.params = params
        // processInstanceId is copied only when the process has one; otherwise the request keeps
        // its default.
        if(process.processInstanceId != null) {
            startingFormRequest.processInstanceId = process.processInstanceId
        }

        ServerCommunicator.fetchWorkStartingForm(startingFormRequest, object : ServerResponseReceiver.Receiver<WorkFlowFormResponse> {
            override fun onReceiveResultFailure(errorResponse: String?, errorResponseJson: String?, requestObject: ConvoObject?, errorCode: Int) {
                Log.d("", "TagRequest - onReceiveResultFailure - errorResponse: $errorResponse requestObject: $requestObject")
                onFetchFormListener?.onFetchFormFailure()
            }

            override fun onReceiveResultSuccess(responseObject: WorkFlowFormResponse, requestObject: ConvoObject?) {
                onFetchFormListener?.onFetchFormSuccess(responseObject)
            }

            override fun onReceiveResultProgress(currentProgress: Int, totalProgress: Int) {

            }

        }, context)
    }

    /**
     * Unlike fetchForm, this stores the listener only after the login check passes. Results come
     * back through the same OnFetchFormListener that fetchForm uses.
     */
    fun submitForm(startForm: Boolean, formId: String?, processInstanceId: String?, processParam: HashMap<String, Any?>?, processId: String, context: Context?, fetchFormListener: OnFetchFormListener) {
        val formSubmitRequest = FormSubmitRequest()

        if (LoginInformation.getCurrentLoginData() == null) {
            return
        }
        onFetchFormListener = fetchFormListener
        formSubmitRequest.accountID = LoginInformation.getCurrentLoginData().accountId
        formSubmitRequest.userID = LoginInformation.getCurrentLoginData().user.userId
        formSubmitRequest.authToken = LoginInformation.getCurrentLoginData().xmppSessionToken
        formSubmitRequest.processId = processId
        if(processInstanceId != null) {
            formSubmitRequest.processInstanceId = processInstanceId.toString()
        }
        formSubmitRequest.params = processParam!!
        formSubmitRequest.formId = formId.toString()
        formSubmitRequest.startForm = startForm

        // Unlike fetchForm, this does not log a failure and only reports it to the listener.
        ServerCommunicator.submitWorkStartingForm(formSubmitRequest, object : ServerResponseReceiver.Receiver<WorkFlowFormResponse> {
            override fun onReceiveResultFailure(errorResponse: String?, errorResponseJson: String?, requestObject: ConvoObject?, errorCode: Int) {
                onFetchFormListener?.onFetchFormFailure()
            }

            override fun onReceiveResultSuccess(responseObject: WorkFlowFormResponse, requestObject: ConvoObject?) {
                onFetchFormListener?.onFetchFormSuccess(responseObject)
            }

            override fun onReceiveResultProgress(currentProgress: Int, totalProgress: Int) {

            }

        }, context)
    }

    /**
     * Replaces the contents instead of the list object, so references returned by getFormList stay
     * current. The settings refresh runs after the list is filled.
     */
    private fun processFormList(flowFormListResponse: WorkFlowFormListResponse) {
        if(formsList != null) {
            formsList!!.clear()
        }
        if (formsList != null)
            formsList!!.addAll( flowFormListResponse.processList)

        ConvoMain.context.updateSettingsData()
    }

    fun destroy() {

    }

    interface FetchFormDataListener {
        fun onFetchFormDataSuccess(flowFormResponse: WorkFlowFormResponse)
        fun onFetchFormDataFailure()
    }

    /**
     * Appends processId, processInstanceId, accountId, userId and authToken to the caller's query
     * string, each as &name=value, and sends the result to endPoint. For example, "field=x" with
     * processId "p1", no instance id, account "a", user "u" and token "t" becomes
     * "field=x&processId=p1&accountId=a&userId=u&authToken=t".
     */
    fun fetchDependentValues(endPoint: String, queryParamsString: String, processId: String, processInstanceId: String?, context: Context?, fetchFormDataListener1: FetchFormDataListener) {
        var queryParamsString = queryParamsString
        onFetchFormDataListener = fetchFormDataListener1
        // The ids are added before the login check, but nothing is sent if login data is missing.
        // Blank ids are left out.
        if (processId.length > 0 && !processId.isBlank()) {
            queryParamsString = "$queryParamsString&processId=$processId"
        }
        if (processInstanceId != null && processInstanceId.length > 0 && !processInstanceId.isBlank()) {
            queryParamsString = "$queryParamsString&processInstanceId=$processInstanceId"
        }
        if (LoginInformation.getCurrentLoginData() == null) {
            return
        }
        if (LoginInformation.getCurrentLoginData().accountId != null && LoginInformation.getCurrentLoginData().accountId.length > 0 && !LoginInformation.getCurrentLoginData().accountId.isBlank()) {
            queryParamsString = queryParamsString + "&accountId=" + LoginInformation.getCurrentLoginData().accountId
        }
        if (LoginInformation.getCurrentLoginData().user.userId != null && LoginInformation.getCurrentLoginData().user.userId.length > 0 && !LoginInformation.getCurrentLoginData().user.userId.isBlank()) {
            queryParamsString = queryParamsString + "&userId=" + LoginInformation.getCurrentLoginData().user.userId
        }
        // The token is appended without the blank check used for the ids.
        queryParamsString = queryParamsString + "&authToken=" + LoginInformation.getCurrentLoginData().xmppSessionToken

        ServerCommunicator.fetchDependentValues(endPoint, queryParamsString, object : ServerResponseReceiver.Receiver<WorkFlowFormResponse> {
            override fun onReceiveResultFailure(errorResponse: String?, errorResponseJson: String?, requestObject: ConvoObject?, errorCode: Int) {
                onFetchFormDataListener?.onFetchFormDataFailure()
            }

            override fun onReceiveResultSuccess(responseObject: WorkFlowFormResponse, requestObject: ConvoObject?) {
                onFetchFormDataListener?.onFetchFormDataSuccess(responseObject)
            }

            override fun onReceiveResultProgress(currentProgress: Int, totalProgress: Int) {

            }

        }, context)
    }
}
