/*
 * Shows the form for one workflow process and submits it through the shared view model.
 * onActivityCreated gets the view model, asks it for the starting form of the process passed to
 * setProcessObject, and observes the form element and the spinner flag. Each new form element
 * rebuilds two lists: form fields in a vertical list, and action buttons centred in a flexbox
 * layout that does not scroll. Validation failures and permission results post NotifyRecyclerView
 * events, which this fragment receives to refresh rows. Back navigation clears the view model's
 * form state and unregisters both the fragment and the view model from the event bus.
 */
package com.synodor.android.workflow

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.R
import com.synodor.android.native_call.utils.NoScrollFlexboxLayoutManager
import com.synodor.android.ui.ConvoBaseFragment
import com.synodor.android.util.SoftKeyboard
import com.synodor.android.util.StylesConfig
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.FormProcess
import com.synodor.android.workflow.models.NotifyRecyclerView
import com.synodor.android.workflow.models.RequestPermission
import com.synodor.android.workflow.models.WorkflowViewModel
import com.synodor.android.workflow.viewholders.FormActionButtonClickListener
import com.google.android.flexbox.JustifyContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Full-screen form screen for one workflow process. It shares the activity-scoped
 * WorkflowViewModel and listens on EventBus from onStart until onStop or back navigation.
 */
class WorkFlowFormFragment : ConvoBaseFragment() {

    private lateinit var formRecyclerView: RecyclerView
    private lateinit var formActionRecyclerView: RecyclerView
    private lateinit var workflowViewModel: WorkflowViewModel
    /**
     * Set by setProcessObject, which must be called before the view is created so that the
     * placeholder title and fetchStartingForm receive it; otherwise both get null.
     */
    private var formObject: FormProcess? = null
    private lateinit var backBtn: ImageButton
    private lateinit var progressSpinner: ProgressBar
    private lateinit var titleBar: RelativeLayout
    private lateinit var titleTV: TextView

    /**
     * Passed to each FormActionAdapter. A "neutral" widget acts like the back button; any other
     * action submits, but only while no spinner is showing.
     */
    private val mFormActionListener = object : FormActionButtonClickListener {
        override fun formActionClickListener(formAction: FormElement.FormAction) {
            if (formAction.ui.widget == "neutral") {
                onBackPressed()

            } else if (!workflowViewModel.showProgressSpinner.value!!) {
                // Because of the short-circuit "or", the validation check runs only when there are
                // no required-field errors; either error posts a full refresh so fields can show
                // it, and nothing is submitted.
                if ((formActionRecyclerView.adapter as FormActionAdapter).checkForRequiredFieldsErrorsInform() ||
                    (formActionRecyclerView.adapter as FormActionAdapter).checkForAnyValidationError()) {
                    EventBus.getDefault().post(NotifyRecyclerView(true))
                    return
                }
                workflowViewModel.submitForm(context, formAction)
            }
        }
    }

    /**
     * Null values, such as the one set in onBackPressed, are ignored, as are updates that arrive
     * after the fragment is detached.
     */
    private val formElementObserver = Observer<FormElement?> { formElement ->
        if (formElement != null && isAdded) {
            // Reads the title from the view model's current value and replaces each "%2520" with a
            // space.
            titleTV.text = (workflowViewModel.formElement.value?.title)?.replace("%2520", " ")
            // Passing true to swapAdapter removes and recycles the views of the old adapter;
            // noteId is force-unwrapped, so it must be set before a form element arrives.
            formRecyclerView.swapAdapter(FormAdapter(requireContext(), formElement, requireActivity().supportFragmentManager, workflowViewModel.noteId.value!!), true)
            // Runs after the swap, so views just recycled for the limited types are trimmed from
            // the pool as well.
            limitFormAdapterItemsRecycling()
            formActionRecyclerView.swapAdapter(FormActionAdapter(context, workflowViewModel, mFormActionListener), true)
            SoftKeyboard.hideKeyboard()
        }
    }

    // Turns off view recycling for these form item view types
    private fun limitFormAdapterItemsRecycling() {
        // A limit of zero means a holder of that view type is never reused; every bind of that
        // type gets a freshly created view.
        formRecyclerView.recycledViewPool.setMaxRecycledViews(2, 0)
        formRecyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
        formRecyclerView.recycledViewPool.setMaxRecycledViews(3, 0)
        formRecyclerView.recycledViewPool.setMaxRecycledViews(1, 0)
        formRecyclerView.recycledViewPool.setMaxRecycledViews(4, 0)
        formRecyclerView.recycledViewPool.setMaxRecycledViews(6, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Applies the theme with force set to true, so its attributes override existing ones
        // before the layout is inflated.
        context?.theme?.applyStyle(R.style.AppThemeSelection, true)
        return inflater.inflate(R.layout.work_flow_form_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleBar = view.findViewById(R.id.title_bar)
        titleTV = view.findViewById(R.id.title_tv)
        formRecyclerView = view.findViewById(R.id.form_recycler_view)
        formActionRecyclerView = view.findViewById(R.id.action_recyclerView)
        backBtn = view.findViewById(R.id.back_btn)
        progressSpinner = view.findViewById(R.id.progress_spinner)

        formRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Flexbox lets the action buttons wrap and centre instead of sitting in a scrolling row.
        val layoutManager = NoScrollFlexboxLayoutManager(requireContext()).apply {
            disableScrolling()
            justifyContent = JustifyContent.CENTER
        }
        formActionRecyclerView.layoutManager = layoutManager
        // This process name is shown until the form element arrives and replaces the
        // title.
        titleTV.text = formObject?.displayName?.replace("%2520", " ")
        applyStyles()
        addClickListeners()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            // The view model is scoped to the activity, so its state outlives this fragment, and
            // fetchStartingForm runs again whenever this method runs.
            workflowViewModel = ViewModelProvider(it).get(WorkflowViewModel::class.java)
            workflowViewModel.fetchStartingForm(formObject, requireContext())
        }
        workflowViewModel.registerEventBus()
        workflowViewModel.formElement.observe(viewLifecycleOwner, formElementObserver)
        // VISIBLE while the flag is true; GONE removes the spinner from the layout otherwise.
        workflowViewModel.showProgressSpinner.observe(viewLifecycleOwner) { showSpinner ->
            if (showSpinner!!) {
                progressSpinner.visibility = View.VISIBLE;
            } else {
                progressSpinner.visibility = View.GONE;
            }
        }

        // Lets the view model trigger the same cleanup and back navigation as the back button.
        workflowViewModel.onBackPressRunnable = object : Runnable {
            override fun run() {
                onBackPressed()
            }
        }
    }

    private fun addClickListeners() {
        backBtn.setOnClickListener{ onBackPressed() }
    }

    private fun applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar)
        StylesConfig.applyHeaderStyle(titleTV)
    }

    override fun isBottomBarAllowed(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun setProcessObject(tagValue: FormProcess) {
        formObject = tagValue
    }

    override fun onBackPressed() {
        // Listeners on the current element are released before it is nulled, and observers are
        // removed first so the null value is not delivered to formElementObserver.
        workflowViewModel.formElement.value?.unregisterEventsAndListeners()
        workflowViewModel.formElement.removeObservers(viewLifecycleOwner)
        workflowViewModel.formElement.value = null
        workflowViewModel.workFlowFormResponse = null
        workflowViewModel.unregisterEventBus()
        // Guarded because onStop unregisters too, and either may run first.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds the action buttons so they lay out again for the new configuration.
        if (formActionRecyclerView.adapter != null) (formActionRecyclerView.adapter as FormActionAdapter).notifyDataSetChanged()
    }

    @Subscribe
    fun notifyRecyclerView(notifyRecyclerView: NotifyRecyclerView) {
        // true refreshes both lists after 300 ms; the no-argument Handler uses the looper of the
        // delivering thread, which under the default delivery mode is the posting thread.
        if (notifyRecyclerView.updateRecyclerView) {
            Handler().postDelayed(Runnable {
                formRecyclerView.adapter?.notifyDataSetChanged()
                formActionRecyclerView.adapter?.notifyDataSetChanged()
            }, 300)
        } else {
            notifyRecyclerView.formElement?.let {
                // Only the row for the carried element is rebound; -1 means the current adapter
                // does not hold it, so nothing changes.
                val index = (formRecyclerView.adapter as FormAdapter).findIndexOfFormElement(it)
                if (index != -1) {
                    (formRecyclerView.adapter as FormAdapter).notifyItemChanged(index)
                }
            }
        }
    }

    @Subscribe
    fun requestPermissions(requestPermission: RequestPermission) {
        // Forwards a request from a form item to the fragment's own requestPermissions, keeping
        // the event's request code.
        requestPermissions(requestPermission.permission.toTypedArray(), requestPermission.requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Posts a full refresh whatever the request code or grant results, so items can redraw for
        // the current permission state.
        EventBus.getDefault().post(NotifyRecyclerView(true))
    }

}
