package com.pspdfkit.framework.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Lists the fonts and shows a check mark next to the row whose font equals selectedFont; a tap
 * reports the font to the listener and moves the mark.
 */
internal class FontListAdapter(
    context: Context,
    private val recyclerView: RecyclerView,
    private val fonts: List<Font>,
    private var selectedFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FontViewHolder instances.
        val viewHolder = holder as FontViewHolder
        val currentFont = fonts[position]

        viewHolder.title.run {
            typeface = currentFont.defaultTypeface
            text = currentFont.name
        }

        // The check mark should only be visible when the currently selected item is being bound.
        if (currentFont == selectedFont) {
            viewHolder.checkmark.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned
            // whether or not a row is selected.
            viewHolder.checkmark.visibility = View.INVISIBLE
        }

        // A new click listener is made on each bind, so it always carries the font for the row's
        // current position.
        viewHolder.itemView.setOnClickListener(FontClickListener(currentFont, viewHolder))
        viewHolder.itemView.tag = currentFont
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontViewHolder(root)
    }

    override fun getItemCount(): Int {
        return fonts.size
    }

    internal class FontViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val title: TextView = root.findViewById(R.id.pspdf__font_view)
        val checkmark: View = root.findViewById(R.id.pspdf__font_checkmark)
    }

    /**
     * When a font is selected, we need to move the check mark, and notify the listener about the selection.
     */
    private inner class FontClickListener(private val font: Font, private val viewHolder: FontViewHolder) : View.OnClickListener {

        override fun onClick(view: View) {
            listener.onFontSelected(font)

            // Try getting the previously selected ViewHolder. If it's still visible we need to change it immediately.
            val previouslySelected = fonts.indexOf(selectedFont)
            (recyclerView.findViewHolderForAdapterPosition(previouslySelected) as? FontViewHolder)?.run {
                checkmark.visibility = View.INVISIBLE
            } ?: run {
                // Otherwise we ask the framework to rebind the view when it becomes visible.
                notifyItemChanged(previouslySelected)
            }

            // selectedFont changes only after the old mark is cleared, because the indexOf above
            // must find the old selection.
            selectedFont = font
            viewHolder.checkmark.visibility = View.VISIBLE
        }

    }

}
