/*
 * Models one node of a schema-like workflow form that Gson builds from JSON, with nested
 * properties, repeating list entries, UI hints and actions. The flattening methods walk the tree
 * and set each leaf's key, path, required flag and default value, and they run validation,
 * producing a flat list of leaf fields. After registerEventsAndListeners, each element receives
 * EventBus events about other fields' selections, files, server data and async errors; it updates
 * its own state and posts NotifyRecyclerView so the view refreshes. getPropertiesKeyValueMap turns
 * the entered string values back into typed output. Equality uses only key, so flattening must
 * assign keys before elements are compared or hashed.
 */
package com.synodor.android.workflow.models

import android.text.format.DateFormat
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.listeners.FileUploadManagerCallback
import com.synodor.android.model.file.File
import com.synodor.android.workflow.WorkflowExpressionEvaluator
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Schema fields are read-only after parsing, except default. Runtime state lives in the body
 * fields. Numeric limits such as minItems are kept as text and converted only when they are used.
 */
data class FormElement(
    @SerializedName("title") @Expose val title: String = "",
    @SerializedName("type") @Expose val type: String = "",
    @SerializedName("description") @Expose val description: String = "",
    @SerializedName("default") @Expose var default: Any? = null,
    @SerializedName("exclusiveMaximum") @Expose val exclusiveMaximum: String = "",
    @SerializedName("exclusiveMinimum") @Expose val exclusiveMinimum: String = "",
    @SerializedName("format") @Expose val format: String = "",
    @SerializedName("maxContains") @Expose val maxContains: String = "",
    @SerializedName("maxItems") @Expose val maxItems: String = "",
    @SerializedName("maxLength") @Expose val maxLength: String? = null,
    @SerializedName("maxProperties") @Expose val maxProperties: String = "",
    @SerializedName("maximum") @Expose val maximum: String = "",
    @SerializedName("maximumVDep") @Expose val maximumVDep: DateDependentValue? = null,
    @SerializedName("minContains") @Expose val minContains: String = "",
    @SerializedName("minItems") @Expose val minItems: String = "",
    @SerializedName("minLength") @Expose val minLength: String = "",
    @SerializedName("minProperties") @Expose val minProperties: String = "",
    @SerializedName("minimum") @Expose val minimum: String = "",
    @SerializedName("minimumVDep") @Expose val minimumVDep: DateDependentValue? = null,
    @SerializedName("dependentValue") @Expose val dependentValue: String = "",
    @SerializedName("fetchData") @Expose val fetchData: String = "",
    @SerializedName("fetchParams") @Expose val fetchParams: List<String> = listOf(),
    @SerializedName("options") @Expose val options: List<Option> = listOf(),
    @SerializedName("pattern") @Expose val pattern: String = "",
    @SerializedName("ui") @Expose val ui: Ui = Ui(),
    @SerializedName("uniqueItems") @Expose val uniqueItems: String = "",
    @SerializedName("properties") @Expose val properties: HashMap<String, FormElement> = hashMapOf(),
    @SerializedName("actions") @Expose val actions: ArrayList<FormAction> = arrayListOf(),
    @SerializedName("required") @Expose val required: List<String>? = arrayListOf(),
    @SerializedName("list") @Expose val list: ArrayList<HashMap<String, FormElement>> = arrayListOf(),
    @SerializedName("dependentFields") @Expose val dependentFields: List<String> = arrayListOf(),
    @SerializedName("expression") @Expose val expression: String = ""
) {

    // Set from the parent's required list during flattening. The marker keeps Gson from reading or
    // writing this field.
    @Transient
    var isRequired = false

    // Once a flattening pass sets this, it stays set on later passes, because each pass ORs the
    // new result with the old one.
    @Transient
    var isValidationError = false

    // Built from the parsed expression and dependentFields. getAllPropertiesMap replaces it with a
    // fresh instance for each non-hidden leaf.
    var workflowExpressionEvaluator = WorkflowExpressionEvaluator(expression, dependentFields)

    // Empty until a parent's flattening copies the map key in. equals, hashCode and every event
    // filter compare on this.
    var key: String = ""

    // Holds the attached files. Entries are matched by originalName, not by identity.
    @Transient
    var files: ArrayList<File?> = arrayListOf()

    // Every input is stored as text. Dates are stored as epoch millis, and
    // getValueFromLeaveFormElement converts the text to the output type.
    @Transient
    var value: String = ""

    // The parent's path plus "/" plus the key. With a parent path "/a" and key "b", the result is
    // "/a/b".
    @Transient
    var absolutePath: String = ""

    // Holds an error message delivered by AsyncFormElementError. It is cleared when a dependency
    // refetches or when this field's value changes.
    @Transient
    var asyncError: String = ""

    // Rendering hints for a field or action. widget chooses the behaviour branches below, and
    // displayFormat is the date pattern used both to parse and to print dates.
    data class Ui(
        @SerializedName("order") @Expose val order: Int = 1,
        @SerializedName("placeholder") @Expose val placeholder: String = "",
        @SerializedName("displayFormat") @Expose var displayFormat:String? = null,
        @SerializedName("rows") @Expose val rows: Int = 1,
        @SerializedName("readOnly") @Expose val readOnly: Boolean = false,
        @SerializedName("widget") @Expose val widget: String = "",
        @SerializedName("source") @Expose val source: String = "",
        @SerializedName("customValueAllowed") @Expose val customValueAllowed: Boolean = false
    ) {
        /**
         * The widget strings that the ui.widget comparisons in this class test against.
         */
        companion object {
            const val TYPE_TEXT_INPUT = "text"
            const val TYPE_PLACEHOLDER = "placeholder"
            const val TYPE_TEXT_AREA = "textarea"
            const val TYPE_TEXT_NUMBER = "number"
            const val TYPE_DATE_PICKER = "datepicker"
            const val TYPE_DROP_DOWN = "dropdown"
            const val TYPE_CHECKBOX = "checkbox"
            const val TYPE_FILE_UPLOAD = "fileupload"
            const val TYPE_LOCATION = "location"
            const val TYPE_CHECKLIST = "checklist"
            const val TYPE_HIDDEN = "hidden"
            const val TYPE_DIVIDER = "divider"
        }
    }

    // One choice for a dropdown: key paired with its value.
    data class Option(
        @SerializedName("key") @Expose val key: String = "",
        @SerializedName("value") @Expose val value: String = ""
    )

    // Links a date limit to another field named in refData. refValue and titleForDependentKey are
    // filled in at runtime by onValueSelected.
    data class DateDependentValue(
        @SerializedName("refData") @Expose val refData: String = ""
    ) {
        @Transient
        var refValue: String? = null

        @Transient
        var titleForDependentKey: String? = null
    }

    // A form button. Its ui carries the styling.
    data class FormAction(
        @SerializedName("title") @Expose val title: String = "",
        @SerializedName("value") @Expose val value: String = "",
        @SerializedName("ui") @Expose val ui: Ui = Ui()
    ) {

        @Transient
        var isAnyError: Boolean = false

        /**
         * Values for an action's style.
         */
        companion object {
            const val TYPE_NEUTRAL = "neutral"
            const val TYPE_POSITIVE = "positive"
            const val TYPE_NEGATIVE = "negative"
        }
    }

    // Values for where a file can come from. GALLERY_CAMERA allows both sources.
    class FileSource {

        companion object {
            const val CAMERA = "camera"
            const val GALLERY = "gallery"
            const val GALLERY_CAMERA = "camera|gallery"
        }
    }


    // Finds the first attached file with the same originalName. A null argument matches an entry
    // that is null or has a null name.
    fun getAttachedFile(file: File?): File? {
        return files.find { it?.originalName == file?.originalName }
    }

    // Swaps in the new file at the old one's position. For [A,B,C] with foundFile B and a new B',
    // the index is 1, B is removed, and B' is inserted at 1, giving [A,B',C]. foundFile is
    // expected to be an entry of files.
    fun replaceFile(foundFile: File?, file: File?) {
        foundFile?.let {
            val currentIndex = files.indexOf(foundFile)
            files.removeAll { itFile -> itFile?.originalName == file?.originalName }
            files.add(currentIndex, file)
        }
    }

    // Flattens the properties into the leaf fields, recursing into child objects. Each child leaf
    // is prepared before it is added. Hidden widgets are prepared but left out of the result.
    fun getAllPropertiesMap(): MutableList<FormElement> {
        val itemsList = arrayListOf<FormElement>()

        properties.forEach { (key, itValue) ->
            if (itValue.type == "object") {
                itemsList.addAll(itValue.getAllPropertiesMap())
            } else if (itValue.ui.widget == Ui.TYPE_HIDDEN) {
                // Any?.toString() gives the text "null" when there is no default.
                itValue.value = itValue.default.toString()
                itValue.key = key
            } else {
                // The required list belongs to this parent, so a child learns it is required only
                // here.
                itValue.isRequired = required?.contains(key) == true
                itValue.key = key
                itValue.workflowExpressionEvaluator = WorkflowExpressionEvaluator(
                    itValue.expression,
                    itValue.dependentFields
                )
                itValue.absolutePath = "$absolutePath/$key"

                // This runs before the string default copy. If parsing succeeds, value holds the
                // millis and the string rule below is skipped. If parsing fails, value stays empty
                // and the raw default text is copied instead.
                if (itValue.ui.widget == Ui.TYPE_DATE_PICKER && itValue.value.isEmpty()) {
                    itValue.updateValueFromDefault()
                }

                if (itValue.ui.widget == Ui.TYPE_FILE_UPLOAD) {
                    itValue.parseDefaultValueForFileUpload()
                }

                // This test does not check for null, so a null default is copied as "null".
                if (itValue.ui.widget == Ui.TYPE_DROP_DOWN && itValue.value.isEmpty() && itValue.default.toString().isNotEmpty()) {
                    itValue.value = itValue.default.toString()
                }

                // A value the user has already entered is never overwritten by the default.
                if ((itValue.type == "string" || itValue.type == "number") && itValue.default != null && itValue.default.toString()
                        .isNotEmpty() && itValue.value.isEmpty()
                ) {
                    itValue.value = itValue.default.toString()
                }

                if (itValue.type == "boolean" && itValue.default != null && itValue.default.toString()
                        .isNotEmpty() && itValue.value.isEmpty()
                ) {
                    itValue.value = itValue.default.toString()
                }

                // Run after the defaults are applied, so that a default counts as a filled value.
                itValue.isValidationError = itValue.isRequiredValueNotAvailable() || itValue.isValidationError
                itemsList.add(itValue)
            }
        }

        return itemsList
    }

    // Expects default to hold a JSON array of File. When parsing yields null, for example from the
    // text "null", the existing files stay as they are.
    private fun parseDefaultValueForFileUpload() {
        try {
            // The TypeToken keeps the generic element type for Gson.
            val parsedFiles: ArrayList<File>? = Gson().fromJson<java.util.ArrayList<File>>(
                default.toString(),
                object : TypeToken<ArrayList<File>>(){}.type
            )

            parsedFiles?.let {
                files.clear()
                files.addAll(it)
            }
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
    }

    fun getAllItems(): MutableList<FormElement> {
        val itemsList = arrayListOf<FormElement>()
        // Flattens every entry of the repeating list. It applies the same key, path, date and
        // validation steps as getAllPropertiesMap, but without the evaluator, file and string
        // default handling. The result of map is not used.
        list.forEach { items ->
            items.map { (key, itValue) ->
                if (itValue.type == "object") {
                    itemsList.addAll(itValue.getAllPropertiesMap())
                } else if (itValue.ui.widget == Ui.TYPE_HIDDEN) {
                    // Here a hidden entry gets only its value; key and path are not set.
                    itValue.value = itValue.default.toString()
                } else {
                    itValue.isRequired = required?.contains(key) == true
                    itValue.key = key
                    itValue.absolutePath = "$absolutePath/$key"

                    if (itValue.ui.widget == Ui.TYPE_DATE_PICKER && itValue.value.isEmpty()) {
                        itValue.updateValueFromDefault()
                    }

                    itValue.isValidationError = itValue.isRequiredValueNotAvailable() || itValue.isValidationError
                    itemsList.add(itValue)
                }
            }
        }

        return itemsList
    }

    // Builds the output map keyed by each child's key. Child objects become nested maps.
    fun getPropertiesKeyValueMap(): HashMap<String, Any?> {
        val keyValueMap = hashMapOf<String, Any?>()

        properties.forEach { (_, value) ->
            value.getValueFromLeaveFormElement(keyValueMap)
        }

        return keyValueMap
    }

    // Writes this element's typed value into keyValueMap under key. Types other than those listed
    // here add nothing.
    private fun getValueFromLeaveFormElement(keyValueMap: HashMap<String, Any?>) {
        when (type) {
            "object" -> keyValueMap[key] = getPropertiesKeyValueMap()

            "string" -> {
                if (ui.widget == Ui.TYPE_DATE_PICKER) {
                    // The stored millis are written out as display text, not as a number.
                    keyValueMap[key] = getFormattedDate()
                } else if(ui.widget != Ui.TYPE_DIVIDER) {
                    keyValueMap[key] = value
                }
            }

            "array" -> {

                val listOfALLElement = arrayListOf<Any?>()

                // Each checklist entry becomes its own single-entry map in the output list.
                if (ui.widget == Ui.TYPE_CHECKLIST) {
                    list.forEach { items ->
                        items.forEach { (_, element) ->

                            if (element.ui.widget == Ui.TYPE_CHECKBOX && element.value.isEmpty()) {
                                // This returns only from the inner lambda, so an unchecked
                                // checkbox is skipped and the loop goes on to the next entry.
                                return@forEach
                            }

                            val itemMap = hashMapOf<String, Any?>()
                            element.getValueFromLeaveFormElement(itemMap)
                            listOfALLElement.add(itemMap)
                        }
                    }
                } else if (ui.widget == Ui.TYPE_FILE_UPLOAD) {
                    files.forEach {
                        // Each file is added as a JSON string, not as a nested object.
                        listOfALLElement.add(Gson().toJson(it))
                    }
                }

                // Any other array widget is written as an empty list.
                keyValueMap[key] = listOfALLElement
            }

            "boolean" -> {
                // String.toBoolean is true only for "true", ignoring case, so "yes" gives false.
                if (value.isEmpty()) {
                    keyValueMap[key] = false
                } else {
                    keyValueMap[key] = value.toBoolean()
                }
            }

            "number" -> {
                // An empty value is sent as null. Otherwise value must be valid decimal text, and
                // BigDecimal throws NumberFormatException on non-numeric input.
                keyValueMap[key] = if (value.isBlank()) null else BigDecimal(value)
            }
        }
    }

    // For a datepicker with a non-blank value, formats the stored millis. In UTC, "0" gives
    // "01/01/1970".
    fun getFormattedDate():String {
        if (ui.widget == Ui.TYPE_DATE_PICKER && value.isNotBlank()) {
            val date = Date(value.toLong())
            if (ui.displayFormat.isNullOrBlank()){
                // Writes the fallback pattern back into ui, so later parsing and formatting reuse
                // it.
                ui.displayFormat = "dd/MM/yyyy"
            }
           // Android's DateFormat uses the device time zone.
           return DateFormat.format(ui.displayFormat, date.time).toString()
        }

      return ""
    }

    // Parses default with displayFormat, or "dd/MM/yyyy" when it is missing, and stores the
    // result as epoch millis. In UTC,
    // "02/01/1970" becomes "86400000". On a ParseException, value keeps its previous content.
    private fun updateValueFromDefault() {
        try {
            val pattern = if (ui.displayFormat.isNullOrBlank()) "dd/MM/yyyy" else ui.displayFormat
            val parsedFormat = SimpleDateFormat(pattern, Locale.getDefault())
            val date = parsedFormat.parse(default.toString())
            value = date?.time.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    // Four independent checks on the selection of another field. More than one can apply to the
    // same event.
    @Subscribe
    fun onValueSelected(valueSelected: ValueSelected) {

        // A substring test on dependentValue, so the key "country" matches the value
        // "country,region". The old value and error are cleared before the refetch is requested.
        if (dependentValue.contains(valueSelected.formElement.key)) {
            value = ""
            asyncError = ""
            EventBus.getDefault().post(
                FetchDataFromServer(
                    valueSelected.formElement.key,
                    fetchData,
                    fetchParams,
                    valueSelected.value
                )
            )
        }

        // Only a datepicker that depends on another datepicker takes part. The maximum is checked
        // first, so at most one limit is updated for each event.
        if (valueSelected.formElement.ui.widget == Ui.TYPE_DATE_PICKER && ui.widget == Ui.TYPE_DATE_PICKER) {
            if (maximumVDep != null && maximumVDep.refData.contains(valueSelected.formElement.key, true)) {
                maximumVDep.refValue = valueSelected.value
                maximumVDep.titleForDependentKey = valueSelected.formElement.title
                EventBus.getDefault().post(NotifyRecyclerView(true))
            } else if (minimumVDep != null && minimumVDep.refData.contains(valueSelected.formElement.key, true)) {
                minimumVDep.refValue = valueSelected.value
                minimumVDep.titleForDependentKey = valueSelected.formElement.title
                EventBus.getDefault().post(NotifyRecyclerView(true))
            }
        }

        // The value itself is not changed here; only a stale async error is dropped.
        if (key == valueSelected.formElement.key) {
            if (value != valueSelected.value) {
                asyncError = ""
            }
        }

        // The computed value replaces this field's value. The NotifyRecyclerView carries this
        // element so only it needs redrawing.
        if (dependentFields.contains(valueSelected.formElement.key) && expression.isNotEmpty()) {
            value = workflowExpressionEvaluator.evaluate(valueSelected)
            EventBus.getDefault().post(NotifyRecyclerView(updateRecyclerView = false, formElement = this))
        }
    }

    // Each event adds another entry, even when a file with the same name is already attached.
    @Subscribe
    fun onFileSelected(fileSelected: FileSelected) {
        if (fileSelected.formElement.key == key) {
            files.add(fileSelected.value)
        }
    }

    // Removes every entry whose originalName matches the removed file.
    @Subscribe
    fun onFileRemoved(fileRemoved: FileRemoved) {
        if (fileRemoved.formElement.key == key) {
            files.removeAll { it?.originalName == fileRemoved.value.originalName }
        }
    }

    // Overwrites value with the server data addressed to this key.
    @Subscribe
    fun onDataReceivedFromServer(receivedDataFromServer: ReceivedDataFromServer) {
        if (receivedDataFromServer.formElementKey == key) {
            value = receivedDataFromServer.parameterValue
        }
    }


    // Stores an async error addressed to this key.
    @Subscribe
    fun asyncError(asyncFormElementError: AsyncFormElementError) {
        if (asyncFormElementError.formElementKey == key) {
            asyncError = asyncFormElementError.value
        }
    }

    // Equality depends on key alone, so elements with equal keys are interchangeable in indexOf
    // and in hash collections.
    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is FormElement && this.key == other.key
    }

    // Must run before events are posted, or the @Subscribe methods never fire. It recurses into
    // the properties but not into the list entries.
    fun registerEventsAndListeners() {
        // EventBus throws if an object registers twice, hence this guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        properties.forEach {
            it.value.registerEventsAndListeners()
        }
        // Nothing is registered here when the factory or its upload manager is null.
        ConvoInstanceFactory.getInstance()?.fileUploadManager?.registerListener(fileUploadManagerCallback)
    }

    // The mirror of registerEventsAndListeners; it removes the same subscriptions and callback.
    fun unregisterEventsAndListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        properties.forEach {
            it.value.unregisterEventsAndListeners()
        }
        ConvoInstanceFactory.getInstance()?.fileUploadManager?.unregisterListener(fileUploadManagerCallback)
    }

    // Decides whether a required field is still missing or invalid. For non-file arrays it first
    // recomputes isValidationError from the item counts.
    fun isRequiredValueNotAvailable(): Boolean {
        // A file-upload array is judged on value like other fields, not on its files.
        if (type == "array" && ui.widget != Ui.TYPE_FILE_UPLOAD) {

            arrayElementValidation()

            if (isRequired && isValidationError) {
                return true
            }
        } else if (isRequired && isValueNotAvailableOrValidationError()) {
            return true
        }

        return false
    }

    // True for empty or whitespace-only text, or when an error is already flagged.
    private fun isValueNotAvailableOrValidationError(): Boolean {
        return value.isEmpty() || value.isBlank() || isValidationError
    }

    // Counts the filled array entries and checks the count against minItems/maxItems.
    private fun arrayElementValidation() {
        val allElements = arrayListOf<Map.Entry<String, FormElement>>()
        list.forEach {
            allElements.addAll(it.entries)
        }

        // An entry counts as filled when it has non-blank text and no error flag.
        val filledSize = allElements.filter {
            value -> !value.value.isValueNotAvailableOrValidationError()
        }.size

        // An empty limit means no bound. With minItems "2" and one filled entry, the minimum test
        // fails.
        val validMinCount = minItems.isEmpty() || filledSize >= minItems.toInt()
        val validMaxCount = maxItems.isEmpty() || filledSize <= maxItems.toInt()

        // A failed count is an error only when the field is required.
        isValidationError = if (validMinCount && validMaxCount) {
            false
        } else isRequired
    }


    // Receives upload state changes for files. A file is matched to this element's files by
    // originalName, and the old entry is swapped for the updated one.
    @Transient
    var fileUploadManagerCallback: FileUploadManagerCallback = object : FileUploadManagerCallback {
        // Redraws only this element when a matching file starts uploading.
        override fun onUploadStart(file: File?) {
            getAttachedFile(file)?.let {
                if (file?.originalName == it.originalName) {
                    replaceFile(it, file)
                    EventBus.getDefault().post(NotifyRecyclerView(updateRecyclerView = false, formElement = this@FormElement))
                }
            }
        }

        override fun onProgressUpdate(file: File?) {
        }

        // When no file matches, replaceFile does nothing, but a full refresh is still posted. The
        // fail and abort callbacks follow the same path.
        override fun onFileUploaded(file: File?) {

            getAttachedFile(file).apply {
                replaceFile(this, file)
                EventBus.getDefault().post(NotifyRecyclerView(true))
            }
        }

        override fun onFileUploadFail(file: File?) {
            getAttachedFile(file).apply {
                replaceFile(this, file)
                EventBus.getDefault().post(NotifyRecyclerView(true))
            }
        }

        override fun onFileUploadAborted(file: File?) {
            getAttachedFile(file).apply {
                replaceFile(this, file)
                EventBus.getDefault().post(NotifyRecyclerView(true))
            }
        }
    }
}
