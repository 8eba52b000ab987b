/*
 * A distinct subclass of ItemResponse that declares no members of its own.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.resource.ItemResponse;

public class PostRemoveUserResponse extends ItemResponse {
}
