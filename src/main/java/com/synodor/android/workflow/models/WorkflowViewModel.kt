/*
 * Holds the state of one workflow form screen and runs its server round trips through the shared
 * workflow manager. Fetching a starting form, submitting it, and fetching dependent field values
 * each pass a listener. That listener either updates the LiveData for the form, note id and
 * spinner, or posts EventBus messages for single fields. After a form is set, its listeners are
 * registered after a delay. When the workflow ends or moves to the share screen, they are
 * unregistered and the state is cleared before the back-press runnable runs. Field fetch requests
 * arrive over EventBus, so they reach this object only after registerEventBus.
 */
package com.synodor.android.workflow.models

import android.app.Application
import android.content.Context
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.util.DialogsUtil
import com.synodor.android.workflow.FetchFormDataListener
import com.synodor.android.workflow.OnFetchFormListener
import com.google.gson.Gson
import java.io.BufferedReader
import java.net.URLEncoder
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WorkflowViewModel(application: Application) : AndroidViewModel(application)  {
    /**
     * Null until a form is fetched or loaded from assets, and set back to null once the workflow
     * ends.
     */
    var formElement: MutableLiveData<FormElement?> = MutableLiveData(null)
    var showProgressSpinner: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Starts as a random UUID string so an id exists before any response. It is then replaced by
     * the server's noteId, or set to null when the workflow ends.
     */
    var noteId: MutableLiveData<String?> =
        MutableLiveData(UUID.randomUUID().toString())
    var workFlowFormResponse: WorkFlowFormResponse? = null
    /**
     * Run after a submission ends the workflow (status 200 or the share form), letting the owner
     * leave the screen. If it is null, nothing happens.
     */
    var onBackPressRunnable: Runnable? = null

    private val formSubmissionListener: OnFetchFormListener = object : OnFetchFormListener {
        override fun onFetchFormSuccess(responseObject: WorkFlowFormResponse) {
            showProgressSpinner.value = false
            // Status codes arrive as strings. A 201 with any key other than "convo-share-form"
            // shows the next form in place.
            if(responseObject.status == "201"  && responseObject.processForm?.formJson?.key != "convo-share-form"){
                workFlowFormResponse = responseObject
                formElement.value = responseObject.processForm?.formJson
                noteId.value = responseObject.processForm?.noteId
                // Handler() binds to the current thread's looper. The runnable reads formElement
                // only when it fires 500 ms later, so it registers whatever form is set at that
                // moment.
                val handler = Handler()
                handler.postDelayed(object: Runnable{
                    override fun run() {
                        formElement.value?.registerEventsAndListeners()
                    }
                },500)
                showProgressSpinner.value = false
            }else if(responseObject.status == "201" && responseObject.processForm?.formJson?.key == "convo-share-form"){
                // The share form is handed to the share screen instead of being shown here. Local
                // state is then cleared exactly as on completion.
                ConvoMain.openWorkFormShareScreen(responseObject)
                formElement.value?.unregisterEventsAndListeners()

                formElement.value = null
                noteId.value = null
                workFlowFormResponse = null
                onBackPressRunnable?.run()
            }
            else if(responseObject.status == "200"){
                // Listeners are unregistered while the old form is still reachable, before the
                // reference is dropped.
                formElement.value?.unregisterEventsAndListeners()
                formElement.value = null
                noteId.value = null
                workFlowFormResponse = null
                onBackPressRunnable?.run()
            }else if (responseObject.status == "204"){
                // Errors are applied to the current form, which stays on screen.
                processErrors(responseObject)
            }

        }

        override fun onFetchFormFailure() {
            showProgressSpinner.value = false
        }
    }

    private val formFetchListener: OnFetchFormListener = object : OnFetchFormListener {
        override fun onFetchFormSuccess(responseObject: WorkFlowFormResponse) {
            // Unlike submission, the fetch path applies the response without checking its status.
            workFlowFormResponse = responseObject
            noteId.value = responseObject.processForm?.noteId
            formElement.value = responseObject.processForm?.formJson
            val handler = Handler()
            handler.postDelayed(object: Runnable{
                override fun run() {
                    formElement.value?.registerEventsAndListeners()
                }
            },500)

            showProgressSpinner.value = false
        }

        override fun onFetchFormFailure() {
            showProgressSpinner.value = false
        }
    }

    private val fetchElementValueListener: FetchFormDataListener = object : FetchFormDataListener{
        override fun onFetchFormDataSuccess(responseObject: WorkFlowFormResponse) {
            showProgressSpinner.value = false
            if(responseObject.status.equals("200")) {
                // Each returned property becomes its own ReceivedDataFromServer event, followed by
                // a single NotifyRecyclerView.
                for ((key, value1) in responseObject.properties) {
                    EventBus.getDefault().post(ReceivedDataFromServer(key, value1))
                }
                EventBus.getDefault().post(NotifyRecyclerView(true))
            }else if (responseObject.status == "204"){
                processErrors(responseObject)
            }
        }

        override fun onFetchFormDataFailure() {
            showProgressSpinner.value = false
            // The refresh is posted on failure too, so subscribers redraw even when no values
            // arrived.
            EventBus.getDefault().post(NotifyRecyclerView(true))
        }

    }

    /**
     * Called by EventBus only while this object is registered.
     */
    @Subscribe
    fun fetchDataForFormElement(fetchDataFromServer: FetchDataFromServer) {
        showProgressSpinner.value = true
        var params = ""
        val form = formElement.value
        if (form != null) {
            // Builds a query from only the properties named in fetchParams. Example: fetchParams
            // [a, c] with a=1, b=2, c="x y" gives "a=1&c=x+y", because URLEncoder turns a space
            // into "+".
            for ((key, value) in form.getAllPropertiesMap().map { it.key to it.value }) {
                if (fetchDataFromServer.fetchParams.contains(key)){
                    if (!params.isBlank()) {
                        if (params.length > 0) {
                            params = "$params&"
                        }
                    }
                    params = "$params$key=${URLEncoder.encode("$value", "UTF-8")}"
                }

            }
        }
        ConvoInstanceFactory.getInstance()?.workFlowManager?.fetchDependentValues(
            fetchDataFromServer.endpoint,
            params,
            workFlowFormResponse?.processForm?.processId.toString(),
            workFlowFormResponse?.processForm?.processInstanceId,
            getApplication<Application>(),
            fetchElementValueListener
        )
    }

    fun submitForm(context: Context?, formAction: FormElement.FormAction) {
        // Nothing is sent, and the spinner is not shown, unless both a form and a startForm exist.
        formElement.value?.getPropertiesKeyValueMap()?.let {
            val startForm = workFlowFormResponse?.processForm?.startForm ?: return
            showProgressSpinner.value = true
            // This overwrites any form property that is itself named "action".
            it["action"] = formAction.value
            // Throws if context is null.
            ConvoInstanceFactory.getInstance()?.workFlowManager?.submitForm(
                startForm,
                workFlowFormResponse?.processForm?.formId,
                workFlowFormResponse?.processForm?.processInstanceId,
                it,
                workFlowFormResponse?.processForm?.processId.toString(),
                context!!,
                formSubmissionListener
            )
        }
    }

    fun fetchStartingForm(formObject: FormProcess?, context: Context) {
        // Throws if formObject is null.
        ConvoInstanceFactory.getInstance()?.workFlowManager?.fetchForm(
            formObject!!, context, formFetchListener)


        showProgressSpinner.value = true
    }


    /**
     * Shows a dialog only for a non-blank errorMessage. It then posts one AsyncFormElementError
     * per property and refreshes the list only when properties is not empty.
     */
    private fun processErrors(workFlowFormResponse: WorkFlowFormResponse) {


        val errorMessage = workFlowFormResponse.errorMessage
        if(!errorMessage.isNullOrBlank()){
            val dialog =  DialogsUtil
                .getMaterialDialogBuilder(ConvoMain.context)
                .positiveText(R.string.ok)

            dialog.content(errorMessage).build().show()
        }
        for ((key, value1) in workFlowFormResponse.properties) {
            EventBus.getDefault().post(AsyncFormElementError(key, value1))
        }

        if(workFlowFormResponse.properties.isNotEmpty()) {
            EventBus.getDefault().post(NotifyRecyclerView(true))
        }
    }

    fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun initFormFromAssets() {
        var json = ""
        // Loads a bundled schema from assets instead of the server. No processForm is set, so
        // submitForm returns early for this form.
        getApplication<Application>().assets.open("leaveapplicationschema.json").use { inputStream ->
            BufferedReader(inputStream.reader()).use { reader ->
                json = reader.readText()
            }
        }

        val gson = Gson()
        formElement.value = gson.fromJson(json, FormElement::class.java)
        formElement.value?.getAllPropertiesMap()
        val handler = Handler()
        // Registration waits 1000 ms here, compared with 500 ms after a server fetch.
        handler.postDelayed(object: Runnable{
            override fun run() {
                formElement.value?.registerEventsAndListeners()
            }
        }, 1000)

    }
}
