package com.synodor.android.util;

import android.app.Activity;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;

public class RTEditorHelper {

    public static RTManager initRTEditor(Activity activity, RTEditText editor) {
        // Each call builds a fresh API object and manager.
        RTApi api = new RTApi(activity, new RTProxyImpl(activity), new RTMediaFactoryImpl(activity, true));
        // The null state bundle means nothing is restored. The manager registers itself with the
        // library's event bus, so the caller keeps it and calls its onDestroy when the editor goes.
        RTManager manager = new RTManager(api, null);
        manager.registerEditor(editor, true);
        return manager;
    }
}
