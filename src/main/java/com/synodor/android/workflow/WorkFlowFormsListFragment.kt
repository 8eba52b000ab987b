/*
 * Shows the workflow manager's forms in a searchable list with a title bar and back button.
 * onViewCreated binds the views, fills formsArray and attaches an adapter. It then wires the
 * filter bar so that each query change rebuilds the adapter over either the matching forms or the
 * full list. Tapping a row opens that form's workflow, and back finishes the screen.
 */
package com.synodor.android.workflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.ui.ConvoBaseFragment
import com.synodor.android.ui.widget.FilterBar
import com.synodor.android.util.StylesConfig
import com.synodor.android.workflow.models.FormProcess

class WorkFlowFormsListFragment : ConvoBaseFragment(), WorkFlowFormsListAdapter.OnItemClickListener {

    var recyclerView: RecyclerView? = null
    private var workflowFormsListAdapter: WorkFlowFormsListAdapter? = null
    var titleTV: TextView? = null
    var titleBar: RelativeLayout? = null
    private var backBtn: ImageButton? = null
    private var filterBar: FilterBar? = null
    /**
     * Full, unfiltered list, assigned only when the manager returns a non-null list; the filter
     * reads it on every query.
     */
    lateinit var formsArray: List<FormProcess>
    /**
     * Reused buffer of matches, cleared and refilled in place on each query; the adapter built for
     * a non-empty query holds this same list.
     */
    private val tempFormsArray: MutableList<FormProcess> = arrayListOf()
    var noDataTV: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.workflow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.formsRV)
        titleTV = view.findViewById(R.id.title_tv)
        titleBar = view.findViewById(R.id.title_bar)
        filterBar = view.findViewById(R.id.search_bar)
        backBtn = view.findViewById(R.id.back_btn)
        noDataTV = view.findViewById(R.id.noDataTV)

        // Null when there is no factory instance, no workflow manager or no list; then no adapter
        // is set.
        val formList = ConvoInstanceFactory.getInstance()?.workFlowManager?.getFormList()
        if (formList != null) {
            formsArray = formList
            // No adapter is made while the fragment has no context, so the RecyclerView gets null.
            workflowFormsListAdapter = if (context != null) WorkFlowFormsListAdapter(
                context = context!!,
                formsArray = formsArray,
                onItemClickListener = this
            ) else null
            recyclerView?.adapter = workflowFormsListAdapter
        }

        titleTV?.text = "Workflows"

        filterBar?.setQueryChangeListener(object : FilterBar.QueryChangeListener {
            override fun onQueryChanged(s: String) {
                tempFormsArray.clear()
                if (s.isNotEmpty()) {
                    // Keep only forms whose display name contains the query, ignoring case
                    for (form in formsArray) {
                        // For example, the query "LEA" matches "Annual leave" because both sides
                        // are lowercased. A form with a null display name never matches, since the
                        // chain yields null rather than true.
                        if (form?.displayName?.toLowerCase()
                                ?.contains(s.toLowerCase()) == true
                        ) {
                            tempFormsArray.add(form)
                        }
                    }

                    // A new adapter replaces the old one instead of notifying it, so the list
                    // rebinds from scratch for each query.
                    workflowFormsListAdapter = if (context != null) WorkFlowFormsListAdapter(
                        context = context!!,
                        formsArray = tempFormsArray,
                        onItemClickListener = this@WorkFlowFormsListFragment
                    ) else null
                    recyclerView?.adapter = workflowFormsListAdapter

                    // Zero matches swap the list for the no-data text, and any match shows the
                    // list again.
                    if (tempFormsArray.size > 0) {
                        noDataTV?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.formsRV)?.visibility =
                            View.VISIBLE
                    } else {
                        noDataTV?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.formsRV)?.visibility =
                            View.GONE
                    }
                } else {
                    // An empty query restores the full list and always clears the no-data state.
                    workflowFormsListAdapter = if (context != null) WorkFlowFormsListAdapter(
                        context = context!!,
                        formsArray = formsArray,
                        onItemClickListener = this@WorkFlowFormsListFragment
                    ) else null
                    recyclerView?.adapter = workflowFormsListAdapter

                    noDataTV?.visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.formsRV)?.visibility =
                        View.VISIBLE
                }
            }
        })

        backBtn?.setOnClickListener { finish() }

        applyStyles()
    }

    private fun applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar)
        StylesConfig.applyHeaderStyle(titleTV!!)
    }

    /**
     * The adapter calls this with the tapped form, which is opened with false as the second
     * argument.
     */
    override fun onItemClick(formProcess: FormProcess) {
        ConvoMain.openWorkFlowFragment(formProcess, false)
    }

}
