package com.synodor.android.model.group;

/**
 * Request for one group's details (getGroupDetails).
 */
public class GroupDetailRequest extends GroupRequestBase {
}
