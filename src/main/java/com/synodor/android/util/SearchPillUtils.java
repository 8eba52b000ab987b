/*
 * Translates a search query item's type into the pill type shown for it in the search box. From,
 * To, Text, File, Link and Date map to the pill of the same name, and every other type falls back
 * to PillType.None.
 */
package com.synodor.android.util;

import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.ui.widget.PillBox;

public class SearchPillUtils {

    public static PillBox.PillType getPillTypeForObjectType(SearchQueryItem.Type type) {
        PillBox.PillType actionType = PillBox.PillType.None;
        // Switching on a null type throws NullPointerException, so callers must pass a non-null
        // type.
        switch (type) {
            //Filter types
            case From:
                actionType = PillBox.PillType.From;
                break;
            case To:
                actionType = PillBox.PillType.To;
                break;
            case Text:
                actionType = PillBox.PillType.Text;
                break;
            case File:
                actionType = PillBox.PillType.File;
                break;
            case Link:
                actionType = PillBox.PillType.Link;
                break;
            case Date:
                actionType = PillBox.PillType.Date;
                break;

            default:
                //Nothing to change
                break;
        }

        return actionType;
    }
}
