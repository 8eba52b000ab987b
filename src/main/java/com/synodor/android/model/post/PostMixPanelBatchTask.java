/*
 * Flattens a list of analytics events into one form-style parameter map for a batch request. Each
 * event becomes a numbered task with a fixed track action, its name and one key per property, all
 * under bracketed keys.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.MixPanelEvent;
import com.synodor.android.model.base.ConvoObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostMixPanelBatchTask extends ConvoObject {

    private static final String EVENT_NAME = "event_name";
    private static final String EVENT_PROPERTIES = "event_properties";
    private static final String PARAMS = "params";
    private static final String TASKS = "tasks";
    private static final String ACTION = "action";
    private static final String TASKS_ACTION_NAME = "track";

    public static final String BATCH_ACTION_NAME = "batch";

    private String action;

    /**
     * Shared by reference with the caller; getHashMap locks on this list, so other code changing
     * it must lock on the same object.
     */
    private List<MixPanelEvent> mixPanelEventList;

    public PostMixPanelBatchTask(String action, List<MixPanelEvent> mixPanelEventList) {
        this.action = action;
        this.mixPanelEventList = mixPanelEventList;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "PostMixPanelBatchTask action: " + action;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = super.getHashMap();
        // Falls back to a new map if the parent returns null.
        if(map == null){
            map = new HashMap<String, String>();
        }

        if(action != null && !action.isEmpty()){
            map.put(ACTION, this.action);
        }

        // A null list throws here. Example: for events "open" and "buy" with property plan=pro on
        // the second, the keys are tasks[0][action]=track, tasks[0][params][event_name]=open,
        // tasks[1][action]=track, tasks[1][params][event_name]=buy and
        // tasks[1][params][event_properties][plan]=pro.
        synchronized (mixPanelEventList) {
            int index = 0;
            for (MixPanelEvent mixPanelEvent : mixPanelEventList) {
                map.put(TASKS + "[" + index + "]" + "[" + ACTION + "]", TASKS_ACTION_NAME);
                map.put(TASKS + "[" + index + "]" + "[" + PARAMS + "][" + EVENT_NAME + "]", mixPanelEvent.getName());

                Map<String, String> propMap = mixPanelEvent.getProperties();
                for (Map.Entry<String, String> propertyEntry : propMap.entrySet()) {
                    map.put(TASKS + "[" + index + "]" + "[" + PARAMS + "][" + EVENT_PROPERTIES + "][" + propertyEntry.getKey() + "]", propertyEntry.getValue());
                }
                index++;
            }
        }

        return map;
    }
}
