/*
 * Orders users by first name, ignoring case by uppercasing both names in the default locale.
 */
package com.synodor.android.ptcl_group_member_loc

import com.synodor.android.model.share.user.User
import java.util.Locale

class UserFirstNameComparator<T> : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        val leftStr = (lhs as User).firstName?.uppercase(Locale.getDefault())
        val rightStr = (rhs as User).firstName?.uppercase(Locale.getDefault())
        // compareValues puts a null first name before any non-null one, and two nulls compare
        // equal.
        return compareValues(leftStr, rightStr)
    }
}
