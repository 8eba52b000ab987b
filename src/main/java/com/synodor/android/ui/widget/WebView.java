/*
 * Extends the platform web view so that a text selection in the loaded page brings up a custom
 * action menu whose items call script functions in the page, and so that a long-pressed link opens
 * an Open/Copy sheet. Every constructor runs init, which registers a JavaScriptInterface object
 * through which the page sends data back: selected text for the clipboard, snippet JSON for the
 * listeners, and the selection's position for selectionRect. Both startActionMode overrides swap
 * in callbacks routed to this view's own menu handlers. The tag on actionMode records whether a
 * destroyed mode should also clear the page selection and focus.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class WebView extends android.webkit.WebView {
    public class JavaScriptInterface{
        @JavascriptInterface
        public void textSelectedForNoteSnippet(String text) {
            // The argument is JSON text that Gson maps onto SnippetData; every listener in the set
            // receives the same parsed object, with null as the second argument.
            SnippetData snippetData = JSONParserUtils.getSpecialGsonParser().fromJson(text, SnippetData.class);
            for (CommentSnippetListener commentSnippetListener : listeners){
                commentSnippetListener.onTextSelectedForNoteSnippet(snippetData, null);
            }
        }

        @JavascriptInterface
        public void selectionLoaded(String selection){
            // The Copy menu item only calls loadSelectionText in the page; the clipboard is
            // written here, under the label "selection", when a string arrives.
            ClipboardUtils.toClipboard(getContext(), "selection", selection);
        }

        @JavascriptInterface
        public void selectionLocationLoaded(int top, int left, int bottom, int right) {
            // Page coordinates are scaled by device density into view pixels, and the bottom edge
            // is moved 15 units down before scaling. Example: density 2, top 10, left 20, bottom
            // 30, right 40 gives left 40, top 20, right 80, bottom 90.
            float density = DeviceUtils.getDeviceDensity(getContext());
            selectionRect.set(
                    (int) (left * density),
                    (int) (top * density),
                    (int) (right * density) ,
                    (int) ((bottom+15) * density)
            );
            // The field is copied into a final local so that the posted Runnable uses the mode
            // that existed when the location arrived, even if actionMode is replaced or set to
            // null afterwards.
            final ActionMode finalActionMode = actionMode;
            // invalidateContentRect exists only from API 23 (M); posting it to the UI thread makes
            // the floating toolbar call onGetContentRect in MyCallback_M again and move to the new
            // selectionRect.
            if (!DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.M)) {
                if (finalActionMode != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            finalActionMode.invalidateContentRect();
                        }
                    });
                }
            }
        }
    }

    /**
     * The action mode currently shown for a selection, or null; onDestroyActionMode sets it back
     * to null when a mode ends without a tag while the view is unfocused.
     */
    private ActionMode actionMode = null;
    private static final String MENU_ITEM_COPY = "Copy";
    private static final String MENU_ITEM_COMMENT = "Comment";

    private ActionMode.Callback mActionModeCallback;
    /**
     * Selection bounds in view pixels, filled by selectionLocationLoaded and reported to the
     * floating toolbar by MyCallback_M; init replaces this null with an empty Rect.
     */
    private Rect selectionRect = null;
    /**
     * When false, onCreateActionMode returns false and no selection menu appears.
     */
    private boolean isTextSelectionMenuEnabled = true;

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {

        // For a long-press on a link, the hit test's extra holds its URL; for other hits it may be
        // null or empty, and then only the default context menu handling runs.
        String linK_URL = getHitTestResult().getExtra();

        if (!TextUtils.isEmpty(linK_URL)
                && (UrlUtils.isWelrelorLink(linK_URL) || HtmlParserUtil.isValidUrl(linK_URL))) {
            final String extra = linK_URL;
            final ConvoOptionsDialog sheetDialog = new ConvoOptionsDialog(getContext());
            // Index 0 of the sheet is Open and index 1 is Copy, in the order of the item array.
            sheetDialog.setItems(new String[]{"Open", "Copy"}, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    switch(which) {
                        case 0:
                            // A link accepted only by isWelrelorLink still shows the sheet, but Open
                            // does nothing for it.
                            if (HtmlParserUtil.isValidUrl(extra)) {
                                UrlUtils.handleLink(getContext(), extra);
                            }
                            break;
                        case 1:
                            ClipboardUtils.toClipboard(getContext(), "link", extra);
                            DialogsUtil.showToast(getContext(), "Copied to clipboard");
                            break;
                    }
                }
            });
            sheetDialog.show();
        }

        // The superclass call runs whether or not the link sheet was shown.
        super.onCreateContextMenu(menu);
    }

    public WebView(Context context) {
        super(context);
        init();

        try{
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);

            Object editorObject = editor.get(this);
            Field selectLeft = editorObject.getClass().getDeclaredField("mSelectHandleLeft");
            Field selectRight = editorObject.getClass().getDeclaredField("mSelectHandleRight");
            Field selectCenter = editorObject.getClass().getDeclaredField("mSelectHandleCenter");

            selectLeft.setAccessible(true);
            selectRight.setAccessible(true);
            selectCenter.setAccessible(true);

            selectLeft.set(editorObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
            selectRight.set(editorObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
            selectCenter.set(editorObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));
        } catch (Exception e){

        }
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry; getListeners returns the live
     * set, so changes made through it change who is notified.
     */
    private Set<CommentSnippetListener> listeners = null;
    public Set<CommentSnippetListener> getListeners(){
        return listeners;
    }
    private void init(){
        listeners = new HashSet<>();
        // Registers the bridge under the name page script must use to reach it; because each
        // constructor goes through init, each instance has its own bridge, listener set and
        // selectionRect.
        WebView.this.addJavascriptInterface(new JavaScriptInterface(), "CustomWebViewJavascriptInterface");

        selectionRect = new Rect();

        // A click on the view closes any open selection menu and clears the page selection.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelectionOptions();
            }
        });
    }

    /**
     * When false, onCreateActionMode removes the Comment item from the selection menu.
     */
    private boolean showComment = true;

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    /**
     * Typed variant, used for floating modes: when the view is attached, the caller's callback and
     * type are ignored and a floating mode driven by MyCallback_M is started, tagged so that its
     * first destroy keeps the selection. If anything throws, the caller's callback and type are
     * used instead.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {

        try{

            ViewParent parent = getParent();
            // With no parent the view is not attached, and returning null means no action mode
            // starts.
            if (parent == null) {
                return null;
            }
            // Asks the page for the selection's position before the mode starts, so the toolbar
            // can be placed from selectionRect once selectionLocationLoaded runs.
            loadUrl("javascript:(loadSelectionLocation())");
            actionMode = super.startActionMode(mActionModeCallback = new MyCallback_M(), ActionMode.TYPE_FLOATING);
            actionMode.setTag("SelectSelectedText");
            return actionMode;
        } catch (Exception e){
            actionMode = super.startActionMode(callback, type);
            return actionMode;
        }
    }

    /**
     * Does nothing while no mode is stored; otherwise the page selection is cleared first and the
     * mode is then finished, which leads to onDestroyActionMode.
     */
    public void dismissSelectionOptions(){
        if(actionMode != null){
            loadUrl("javascript:(clearSelection())");
            actionMode.finish();
        }
    }

    /**
     * Untyped variant: on success the AppTheme2 theme stays set until a mode is fully destroyed,
     * this method fails, or the view is detached, each of which puts AppTheme back.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        try {
            ViewParent parent = getParent();
            if(parent == null){
                return  null;
            }

            UIUtils.setTheme(UIUtils.Theme.AppTheme2);
            // Routes the mode's callbacks to this view's own handlers, so both startActionMode
            // variants share one menu and item logic; onPrepareActionMode returns false to report
            // that the menu was not changed.
            mActionModeCallback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return WebView.this.onCreateActionMode(mode, menu);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return WebView.this.onActionItemClicked(mode, item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    WebView.this.onDestroyActionMode(mode);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            };

            // Below Android M the action mode is started through the parent;
            // from M on a floating action mode is used.
            if(DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.M)) {
                actionMode = parent.startActionModeForChild(this, mActionModeCallback);
            } else {
                actionMode = super.startActionMode(mActionModeCallback, ActionMode.TYPE_FLOATING);
            }

            return actionMode;

        } catch (Exception e){
            // The theme set above is undone before falling back to the caller's callback.
            UIUtils.setTheme(UIUtils.Theme.AppTheme);
            actionMode = super.startActionMode(callback);
            return actionMode;
        }

    }

    /**
     * Inflates the selection menu and adjusts it for the platform level and for showComment;
     * returning false when the menu is disabled makes the platform cancel the mode.
     */
    private boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (!this.isTextSelectionMenuEnabled) {
            return false;
        }
        mode.getMenuInflater().inflate(R.menu.webview_selection_menu, menu);
        if(!DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.M)){
            // These items move into the overflow of the floating toolbar.
            menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        if(!showComment) {
            // This is set before the removal so that index 1 still refers to the inflated order.
            menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.removeItem(R.id.comment);
        }
        return true;
    }

    private void onDestroyActionMode(ActionMode mode) {

        // A mode ends for good only when it has no tag and the view has no focus: then the page
        // selection, the stored mode, focus and the AppTheme2 theme are all cleared. Otherwise
        // only the stored mode's tag is dropped, so a later destroy under those conditions does
        // clear. Copy and Comment set the tag to null before finishing, while Select All sets a
        // tag and keeps the mode open.
        if(mode.getTag() == null && !this.isFocused()) {
            loadUrl("javascript:(clearSelection())");
            actionMode = null;
            clearFocus();
            UIUtils.setTheme(UIUtils.Theme.AppTheme);
        } else {
            if (actionMode != null) {
                actionMode.setTag(null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Restores the default theme that startActionMode may have switched to AppTheme2, covering
        // the case where the view leaves the window while a selection mode is open.
        UIUtils.setTheme(UIUtils.Theme.AppTheme);
    }

    public boolean isTextSelectionMenuEnabled() {
        return this.isTextSelectionMenuEnabled;
    }

    public void setTextSelectionMenuEnabled(boolean value) {
        this.isTextSelectionMenuEnabled = value;
    }

    /**
     * Each item only calls a function in the page, and the results come back through the
     * JavaScriptInterface methods; items not handled here return false.
     */
    private boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.copy:
                // The null tag makes onDestroyActionMode clear the selection when the view is
                // unfocused; the clipboard is written later by selectionLoaded.
                loadUrl("javascript:(loadSelectionText())");
                mode.setTag(null);
                mode.finish();
                result = true;
                break;
            case R.id.select_all:
                loadUrl("javascript:(selectAllText())");
                // The mode stays open with a tag set, so a destroy that follows keeps the
                // whole-page selection and only drops the tag.
                mode.setTag("SelectAll");
                result = true;
                break;
            case R.id.comment:
                // The snippet JSON reaches the listeners through textSelectedForNoteSnippet.
                loadUrl("javascript:(loadSnippetDataForSelection())");
                mode.setTag(null);
                mode.finish();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Callback2 adds onGetContentRect, which the floating toolbar uses to decide where to appear;
     * here it reports selectionRect, so the toolbar follows the position the page sent.
     */
    class MyCallback_M extends ActionMode.Callback2 implements ActionMode.Callback {
        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            if(selectionRect != null){
                outRect.set(selectionRect);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return WebView.this.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return WebView.this.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            WebView.this.onDestroyActionMode(mode);
        }
    }

    /**
     * The set ignores duplicates, and listeners are notified in the set's iteration order, which
     * is not the order in which they were added.
     */
    public void addListener(CommentSnippetListener commentSnippetListener){
        listeners.add(commentSnippetListener);
    }
}
