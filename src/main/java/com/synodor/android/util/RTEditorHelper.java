package com.synodor.android.util;

import android.app.Activity;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;

public class RTEditorHelper {

    public static void initRTEditor(Activity activity, RTEditText editor) {
        // Each call builds a fresh API object and manager.
        RTApi api = new RTApi(activity, new RTProxyImpl(activity), new RTMediaFactoryImpl(activity, true));
        // The null state bundle means nothing is restored. The manager is neither stored nor
        // returned, so callers keep no reference to it.
        RTManager manager = new RTManager(api, null);
        manager.registerEditor(editor, true);
    }
}
