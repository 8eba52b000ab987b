/*
 * Response type for deleting a note; it adds nothing to ItemResponse and uses only the fields it
 * inherits.
 */
package com.synodor.android.model.resource.note;

import com.synodor.android.model.resource.ItemResponse;

public class NoteDeleteResponse extends ItemResponse {

}
