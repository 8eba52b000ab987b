/*
 * Binds one text-style FormElement to a RecyclerView row holding a title, a Material outlined text
 * field and its edit text, and writes what the user types back into that element. bind stores the
 * element in itemView.tag, and every helper and the focus listener read it back from there, so
 * bind must run before any of them act. Edits go from the text watcher or from focus loss through
 * validate, which shows the first failing rule as an uppercase error, and then to
 * saveUserInputInForm, which updates the element and posts a ValueSelected event on the default
 * EventBus. Each bind ends by setting the read-only lock, validating the shown value and possibly
 * opening the keyboard once for short forms.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.util.SoftKeyboard
import com.synodor.android.workflow.FormAdapter
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * Inflates the row into parentViewGroup without attaching it; applyKeyboardRule later casts
 * parentViewGroup to RecyclerView and, for short lists, its adapter to FormAdapter, so the holder
 * belongs in such a list.
 */
class TextInputLayoutViewHolder(
    val mContext: Context,
    private val parentViewGroup: ViewGroup
) :
    RecyclerView.ViewHolder(LayoutInflater.from(mContext)
        .inflate(R.layout.easyflow_textinput, parentViewGroup, false)),
    FormElementViewHolder {

    private val outlinedTextField: TextInputLayout = itemView.findViewById(R.id.outlinedTextField)
    private val textInputEditText: TextInputEditText = itemView.findViewById(R.id.textInputEditText)
    private val titleTv: TextView = itemView.findViewById(R.id.title_tv)

    /**
     * Armed once a non-empty value is saved, and stays true while this holder shows the same element.
     */
    private var shouldShowRequiredError: Boolean = false

    /**
     * Holds the watcher added by the latest bind, so the next bind can detach it; otherwise a
     * recycled row would keep stacked watchers, each still writing into the element it was created
     * for.
     */
    private var textWatcher: TextWatcher? = null

    override fun bind(formElement: FormElement) {


        // Identity check: binding a different element instance resets the flag, while rebinding
        // the same instance keeps it.
        if (itemView.tag !== formElement) shouldShowRequiredError = false
        itemView.tag = formElement

        //Set title
        if (formElement.isRequired) {
            // Required fields show the title followed by the required_asterisk string, formatted
            // with a black colour argument and parsed as HTML, concatenated as styled text.
            titleTv.text = TextUtils.concat(
                formElement.title,
                Html.fromHtml(mContext.getString(R.string.required_asterisk, "#000000"))
            )
        } else {
            titleTv.text = formElement.title
        }


        outlinedTextField.error = null
        outlinedTextField.hint = formElement.ui.placeholder
        outlinedTextField.isHintEnabled = false


        // An empty value takes a non-empty default; for number type the default goes through
        // BigDecimal, so "007" becomes "7", and a default that is not a decimal number makes the
        // constructor throw.
        if (formElement.value.isBlank() && formElement.default != null && formElement.default.toString()
                .isNotEmpty()
        ) {
            if (formElement.type == "number") {
                formElement.value = BigDecimal(formElement.default.toString()).toString()
            } else {
                formElement.value = formElement.default.toString()

            }
        }
        // Normalises any number value on every bind, e.g. "0012" is stored and shown as "12",
        // before the text is set.
        if (formElement.value.isNotEmpty() && formElement.type == "number") {
            formElement.value = BigDecimal(formElement.value).toString()
        }

        // Detaching first keeps setText from firing the old watcher, which would validate and save
        // into the previously bound element and post an event.
        textWatcher?.let { textInputEditText.removeTextChangedListener(it) }
        textInputEditText.setText(formElement.value)
        // Relies on the tag set above, since the mode helpers read the element from it.
        simpleTextOrTextAreaMode()

        val watcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every change to an editable field, so each keystroke validates and then
            // posts a ValueSelected event; this watcher captures the element of this bind.
            override fun afterTextChanged(s: Editable?) {
                if (!formElement.ui.readOnly) {
                    validate()
                    saveUserInputInForm()
                }
            }
        }
        textWatcher = watcher
        textInputEditText.addTextChangedListener(watcher)

        // Gaining focus clears the shown error and the element's asyncError, so a server message
        // disappears when the user returns; losing focus validates and saves again.
        textInputEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val formElement1 = (itemView.tag as? FormElement)
                formElement1?.let {

                    if (hasFocus) {
                        outlinedTextField.error = null
                        (itemView.tag as? FormElement)?.asyncError = ""
                    } else {
                        if (!it.ui.readOnly) {
                            validate()
                            saveUserInputInForm()
                        }
                    }
                }
            }
        }

        // Order matters: readOnlyUi must enable or disable the field first, then validate shows
        // errors for a non-empty value or an armed flag.
        readOnlyUi()
        validate()
        applyKeyboardRule()
    }

    /**
     * Clears asyncError so the next validate shows local rules instead of a stale message, then
     * copies the field text into the element; the tag must hold a FormElement.
     */
    private fun saveUserInputInForm() {

        val formElement = (itemView.tag as? FormElement)

        formElement?.let {
            it.asyncError = ""
        }

        formElement?.value = textInputEditText.text.toString()
        // Arming here means that clearing the field later makes validate show the required error.
        if (formElement!!.value!!.isNotEmpty()) {
            shouldShowRequiredError = true
        }
        //Post event
        EventBus.getDefault().post(ValueSelected(formElement, formElement.value!!))
    }

    /**
     * Read-only fields get a lock end icon, are disabled and have any error removed; editable ones
     * lose the icon and are enabled again.
     */
    private fun readOnlyUi() {
        val formElement = (itemView.tag as? FormElement)
        if (formElement?.ui?.readOnly!!) {
            outlinedTextField.endIconDrawable =
                ContextCompat.getDrawable(mContext, R.drawable.ic_lock_grey)
            outlinedTextField.isEnabled = false
            outlinedTextField.error = null
        } else {
            outlinedTextField.endIconDrawable = null
            outlinedTextField.isEnabled = true
        }
    }

    /**
     * A textarea widget gets multi-line text input with at least ui.rows lines when rows is set;
     * anything else is single-line with a Done action and a keyboard chosen by selectKeyboard.
     */
    private fun simpleTextOrTextAreaMode() {
        val formElement = (itemView.tag as? FormElement)

        if (isTextArea()) {
            textInputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            textInputEditText.isSingleLine = false
            formElement?.ui?.rows?.let {
                textInputEditText.minLines = it
            }

        } else {
            // selectKeyboard runs after the plain text input type is set, so its choice overrides
            // it and unknown formats stay plain text.
            textInputEditText.isSingleLine = true
            textInputEditText.inputType = InputType.TYPE_CLASS_TEXT
            textInputEditText.imeOptions = EditorInfo.IME_ACTION_DONE
            selectKeyboard()
        }

        // Set in both modes: the Done action hides the keyboard and is consumed, any other action
        // is left to the default handling.
        textInputEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SoftKeyboard.hideKeyboard()
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * True only when ui.widget equals "textarea"; a null or blank widget gives false.
     */
    private fun isTextArea(): Boolean {
        val formElement = (itemView.tag as? FormElement)

        return if (!formElement?.ui?.widget.isNullOrBlank()) {
            formElement?.ui?.widget == "textarea"

        } else {
            false
        }
    }

    /**
     * Type "number" wins over format; date_time, date and time all map to the datetime class,
     * email and password add text variations, and other formats leave the input type unchanged.
     */
    private fun selectKeyboard() {
        val formElement = (itemView.tag as? FormElement)

        if (formElement?.type == "number") {
            textInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            if (formElement != null && !formElement.format.isNullOrEmpty()) {
                when (formElement.format) {
                    "number" -> {
                        textInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                    "date_time" -> {
                        textInputEditText.inputType = InputType.TYPE_CLASS_DATETIME
                    }
                    "date" -> {
                        textInputEditText.inputType = InputType.TYPE_CLASS_DATETIME
                    }
                    "time" -> {
                        textInputEditText.inputType = InputType.TYPE_CLASS_DATETIME
                    }
                    "email" -> {
                        textInputEditText.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }
                    "password" -> {
                        textInputEditText.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
            }
        }

    }


    /**
     * Checks run only when the flag is armed or the field has non-blank text, in a fixed order;
     * the first failure sets an uppercase error, marks isValidationError and returns. An async
     * error is shown first but leaves isValidationError as it was.
     */
    override fun validate() {
        val formElement = (itemView.tag as? FormElement)

        if (shouldShowRequiredError || !outlinedTextField.editText?.text.isNullOrBlank()) {
            if (formElement?.asyncError?.isNotBlank()!!) {
                //Async error message
                outlinedTextField?.error = formElement?.asyncError!!.uppercase()
                return
            }

            // Needs the flag, so a required field the user never filled stays quiet and only one
            // cleared after a saved value shows this error.
            if (shouldShowRequiredError && outlinedTextField.editText?.text.isNullOrBlank() && formElement!!.isRequired) {
                outlinedTextField.error =
                    mContext.getString(R.string.error_required_field, formElement.title)
                        .uppercase()
                formElement.isValidationError = true
                return

            }

            // Compares the character count with maxLength parsed as a double, e.g. maxLength "5"
            // rejects "abcdef" with 6 characters.
            if (!formElement!!.maxLength.isNullOrBlank() &&
                outlinedTextField.editText?.text.toString()!!.length >
                formElement.maxLength!!.toDouble()
            ) {
                outlinedTextField.error = mContext.getString(R.string.error_max_length_exceeded)
                    .uppercase()
                formElement.isValidationError = true
                return
            }

            if (!formElement.minLength.isNullOrBlank() &&
                outlinedTextField.editText?.text.toString()!!.length <
                formElement.minLength!!.toDouble()
            ) {
                outlinedTextField.error =
                    mContext.getString(
                        R.string.error_min_length_not_cover,
                        formElement.title,
                        formElement.minLength.toString()
                    )
                        .uppercase()
                formElement.isValidationError = true
                return
            }

            // The pattern is compiled on each call and matches() needs the whole text to match,
            // e.g. "[0-9]+" rejects "12a".
            if (!formElement.pattern.isNullOrBlank()) {
                val pattern = Pattern.compile(formElement.pattern!!)
                if (!pattern.matcher(outlinedTextField.editText?.text.toString()!!).matches()) {
                    outlinedTextField.error =
                        mContext.getString(R.string.error_pattern_not_matches)
                            .uppercase()
                    formElement.isValidationError = true
                    return
                }
            }

            // Range checks apply only when format is "number", not type; with maximum "10", "10"
            // passes and "10.5" fails.
            if (isNumberFormat() && !formElement.maximum.isNullOrBlank()
            ) {
                val inputMaximum = outlinedTextField.editText?.text.toString()
                if (inputMaximum.isNotEmpty() && inputMaximum.toDouble() > formElement.maximum.toDouble()) {
                    outlinedTextField.error =
                        mContext.getString(
                            R.string.error_maximum_val,
                            formElement.maximum.toString()
                        ).uppercase()
                    formElement.isValidationError = true
                    return
                }
            }

            if (isNumberFormat() && !formElement.minimum.isNullOrBlank()
            ) {
                val inputMinimum = outlinedTextField.editText?.text.toString()
                if (inputMinimum.isNotEmpty() && inputMinimum.toDouble() < formElement.minimum.toDouble()) {
                    outlinedTextField.error =
                        mContext.getString(
                            R.string.error_minimum_val,
                            formElement.title,
                            formElement.minimum
                        ).uppercase()
                    formElement.isValidationError = true
                    return
                }
            }

            // Exclusive bounds reject equality too: with exclusiveMaximum "10" the input "10"
            // fails, and with exclusiveMinimum "0" the input "0" fails.
            if (isNumberFormat() && !formElement.exclusiveMaximum.isNullOrBlank()
            ) {
                val inputMaximum = outlinedTextField.editText?.text.toString()
                if (inputMaximum.isNotEmpty() && inputMaximum.toDouble() >= formElement.exclusiveMaximum.toDouble()) {
                    outlinedTextField.error =
                        mContext.getString(
                            R.string.error_exc_maximum_val,
                            formElement.title,
                            formElement.exclusiveMaximum
                        ).uppercase()
                    formElement.isValidationError = true
                    return
                }
            }

            if (isNumberFormat() && !formElement.exclusiveMinimum.isNullOrBlank()) {
                val inputMinimum = outlinedTextField.editText?.text.toString()
                if (inputMinimum.isNotEmpty() && inputMinimum.toDouble() <= formElement.exclusiveMinimum.toDouble()) {
                    outlinedTextField.error =
                        mContext.getString(
                            R.string.error_exc_minimum_val,
                            formElement.exclusiveMinimum
                        ).uppercase()
                    formElement.isValidationError = true
                    return
                }
            }


            // Every rule passed, so the error and the element's validation flag are cleared.
            outlinedTextField.error = null
            formElement.isValidationError = false

        } else {
            // An empty, unarmed field shows no error; isValidationError is left untouched here.
            outlinedTextField.error = null
        }

    }


    /**
     * Looks only at format, so a number-type element with no "number" format skips the range
     * checks.
     */
    private fun isNumberFormat(): Boolean {
        val formElement = (itemView.tag as? FormElement)

        return if (formElement?.format.isNullOrEmpty()) {
            false
        } else {
            formElement?.format == "number"
        }

    }

    /**
     * In lists of at most three items, the first holder bound opens the keyboard on its field with
     * a delay argument of 500 and sets the adapter's flag, so later binds of that adapter skip it.
     */
    private fun applyKeyboardRule() {
        val adapter = (parentViewGroup as RecyclerView).adapter
        if (adapter != null && adapter.itemCount <= 3 &&
            !((parentViewGroup as RecyclerView).adapter as FormAdapter).isKeyboardRuleApplied
        ) {
            ((parentViewGroup as RecyclerView).adapter as FormAdapter)
                .isKeyboardRuleApplied = true

            SoftKeyboard.showKeyBoardWithTouchEvent(mContext, textInputEditText, 500)
        }
    }
}
