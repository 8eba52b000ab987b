/*
 * Text view that replaces the system text-selection toolbar with its own four items: copy, select
 * all, comment and a more-options item. Each constructor registers the view as its own selection
 * action-mode callback, so the framework calls onCreateActionMode and then onPrepareActionMode,
 * which stores the mode and rebuilds the menu. Clicks reach onActionItemClicked. Comment turns the
 * selected range into a SnippetData for the CommentSnippetListener, the dots item hands the
 * current Conversation to the MoreOptionsListener, and copy and select all fall through with
 * false. removeOptions closes whichever mode was last prepared.
 */
package com.synodor.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.AppCompatTextView

import com.synodor.android.R
import com.synodor.android.model.comments.Conversation
import com.synodor.android.model.comments.snippet.SnippetData
import com.synodor.android.model.comments.snippet.SnippetText
import com.synodor.android.ui.interfaces.CommentSnippetListener
import com.synodor.android.ui.interfaces.MoreOptionsListener
import com.synodor.android.util.Log
import com.onegravity.rteditor.fonts.RTTypeface
import com.onegravity.rteditor.spans.TypefaceSpan

import kotlin.math.max
import kotlin.math.min

/**
 *
 * Custom View class for showing custom options on text selection:
 * copy, select all, comment and more options
 *
 */
class TextViewCommentSnippet : AppCompatTextView, ActionMode.Callback {

    var listener: CommentSnippetListener? = null
    var moreOptionsListener : MoreOptionsListener? = null
    /**
     * Last mode seen in onPrepareActionMode; removeOptions finishes it, and it is not cleared when
     * the mode ends.
     */
    var mode: ActionMode? = null
    /**
     * Passed unchanged to both listeners; while it is null the more-options item only closes the
     * menu.
     */
    var conversation: Conversation? = null

    /** Constructors */
    constructor(context: Context): super(context) {
        // Registering here makes every selection started on this view use the menu built below
        // instead of the default one.
        setCustomSelectionActionModeCallback(this)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        setCustomSelectionActionModeCallback(this)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        setCustomSelectionActionModeCallback(this)
    }

    /** ActionMode Callback Methods */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.textview_menu, menu)

        val menuItem = menu?.findItem(R.id.menu_dot)

        val context: Context = context
        val semiBold = Typeface.createFromAsset(context.assets, "fonts/OpenSans-Bold.ttf")
        val spansSize = 1.2f
        val palette = TypefaceSpan(RTTypeface("OpenSans-Bold", semiBold))
        val title: CharSequence? = menuItem?.title
        val builder = SpannableStringBuilder(title)

        builder.setSpan(RelativeSizeSpan(spansSize), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(palette, 0, builder.length, 0)

        // Both inflated custom items are dropped here; onPrepareActionMode adds them back in a
        // fixed order.
        menu?.removeItem(R.id.menu_dot)

        menu?.removeItem(R.id.comment)

        // Focus matters later: onActionItemClicked reads the selection range only while the view
        // is focused.
        requestFocus()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Kept so that removeOptions can close the menu from outside the callback.
        this.mode = mode

        menu?.removeItem(android.R.id.cut)
        menu?.removeItem(android.R.id.shareText)
        menu?.removeItem(android.R.id.copy)
        menu?.removeItem(android.R.id.selectAll)
        menu?.removeItem(R.id.comment)
        menu?.removeItem(R.id.menu_dot)
        menu?.removeItem(android.R.id.textAssist)

        // Removing an item shifts the following ones, so the index only advances when nothing was removed
        var i = 0
        while (i < menu!!.size()) {
            val item = menu.getItem(i)
            if(item.title == "Hi Translate" || item.title == "Add" || item.title == "Dictionary" || item.title == "Message" || item.title == "Messages" || item.title == "Contacts") {
                menu.removeItem(item.itemId)
            } else {
                i++
            }
        }

        // Clearing empties the menu whatever the steps above left, so the four items added next
        // are the only ones shown.
        menu.clear()

        // Order values rise 0, 1, 2, 3 (Menu.NONE is 0 and Menu.FIRST is 1), giving copy, select
        // all, comment, then the dots item.
        menu.add(Menu.NONE, android.R.id.copy, Menu.NONE, context.getString(R.string.copy_text))
        menu.add(Menu.NONE, android.R.id.selectAll, Menu.FIRST, context.getString(R.string.select_all_text))
        menu.add(Menu.NONE, R.id.comment, Menu.FIRST + 1, context.getString(R.string.comment))
        menu.add(Menu.NONE, R.id.menu_dot, Menu.FIRST + 2, context.getString(R.string.menu_dots))

        requestFocus()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        Log.d("des", "des")
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        if (item?.itemId == R.id.comment) {
            var start = 0
            // Without focus the whole text is taken as the range.
            var end = text.length
            if (isFocused) {
                val selStart = selectionStart
                val selEnd = selectionEnd
                // Selection ends may arrive reversed or as -1. A drag from 10 back to 4 yields
                // start 4 and end 10, and no selection (-1, -1) makes both 0.
                start = max(0, min(selStart, selEnd))
                end = max(0, max(selStart, selEnd))
            }

            val charSequence: CharSequence = text.subSequence(start, end)
            // A blank or whitespace-only range closes the menu and reports the click as unhandled,
            // so no snippet is sent.
            if (charSequence.trim().isEmpty()) {
                mode?.finish()
                return false
            }

            val snippetData = SnippetData()
            snippetData.type = "welrelor.components.snippet.NotesSnippet"
            val snippetText = SnippetText()
            snippetText.text = charSequence.toString()
            // The same start and end go into both index pairs, counted in characters of the view's
            // text.
            snippetText.beginIndex = start
            snippetText.endIndex = end
            snippetText.textStartIndex = start
            snippetText.textEndIndex = end
            snippetText.source = "comment"
            snippetData.data = snippetText

            listener?.onTextSelectedForNoteSnippet(snippetData, conversation)

            // The menu closes only after the listener has received the snippet.
            mode?.finish()

            return true
        }

        if (item?.itemId == R.id.menu_dot) {
            // Both must be present; otherwise the tap just closes the menu.
            if(conversation != null && moreOptionsListener != null) {
                moreOptionsListener?.moreOptionsClicked(conversation!!)
            }

            mode?.finish()

            return true
        }

        // Copy, select all and any other id return false, leaving the framework to run its default
        // handling.
        return false
    }

    fun removeOptions() {
        mode?.finish()
    }
}
