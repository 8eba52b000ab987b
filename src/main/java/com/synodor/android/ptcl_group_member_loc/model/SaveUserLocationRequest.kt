/*
 * Request data carrying a location string, user and account ids and a failure reason, where only
 * locationStr may be null.
 */
package com.synodor.android.ptcl_group_member_loc.model

import com.synodor.android.model.base.ConvoObject

class SaveUserLocationRequest : ConvoObject() {
    var locationStr: String? = null
    var failureReason: String = ""
    var userId: String = ""
    var accountId: String = ""
}
