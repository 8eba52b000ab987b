/*
 * Provides helpers for the call screens. It has runtime checks for a condition and for the main
 * thread, and debug logging of thread and device details. It builds a short label from up to three
 * attendees and reads the first attendee's small profile image URL. It also makes two yes/no
 * decisions: whether a call may connect at once, and whether an intent's action fits the call's
 * ended or ongoing state. The methods keep no state of their own; each reads only its arguments
 * and the application and factory singletons.
 */
package com.synodor.android.native_call.utils

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.util.Log

import com.synodor.android.ConvoApplication
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.model.share.user.User
import com.synodor.android.native_call.models.CallAttendee
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallGuestShareBase

object ConvoCallUtils {
    /**
     * Throws through an explicit throw, so it fires whether or not JVM assertions are enabled,
     * unlike Kotlin's assert.
     */
    fun assertIsTrue(condition: Boolean) {
        if(!condition)
            throw AssertionError("Expected condition to be true")
    }

    fun getThreadInfo() = "@[name=${Thread.currentThread().name}, id=${Thread.currentThread().id}]"

    fun logDeviceInfo(tag: String) {
        Log.d(tag, "Android SDK: " + Build.VERSION.SDK_INT
                + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND
                + ", Device: " + Build.DEVICE
                + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE
                + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL
                + ", Product: " + Build.PRODUCT)
    }

    /**
     * check throws IllegalStateException with this message on any thread other than the one owning
     * the main Looper.
     */
    fun checkIsOnMainThread() {
        check(Thread.currentThread() == Looper.getMainLooper().thread) { "Not on main thread!" }
    }

    /**
     * Builds a label after dropping the current user, then joins the names by count: one name
     * alone, two as "A & B", three as "A, B & C". An empty input, or any count above three, gives
     * "". Each name is picked the same way: the attendee's mName when shareBase is null or a guest
     * and mName is not blank; otherwise the guest's name, or "" when shareBase is null; otherwise
     * the name from the User.
     */
    fun getAttendeeName(attendeeArrayList: ArrayList<CallAttendee>): String? {

        if (attendeeArrayList.isEmpty()) {
            return ""
        }

        val localAttendedList: ArrayList<CallAttendee> = arrayListOf()

        // Leave out the current user
        for (attendee in attendeeArrayList) {
            // The current user's id is looked up through safe calls for each attendee. If the
            // factory instance, manager or user is absent, the compared value is null, so only
            // attendees whose uniqueId is also null are dropped.
            if (attendee.uniqueId != ConvoInstanceFactory.getInstance()?.userManager?.thisUser?.userId)
                localAttendedList.add(attendee)
        }

        // Reached when every attendee was the current user, such as a list holding only yourself.
        if (localAttendedList.isEmpty()) {
            return ""
        }

        // The "&amp;" to "&" replacement runs on the joined result, so escaped ampersands inside
        // names are shown plainly. For example, "Tom &amp; Jerry" becomes "Tom & Jerry".
        return when (localAttendedList.size) {
            1 -> {
                // With a single attendee, the User branch uses displayName, while the two- and
                // three-attendee cases below use firstName.
                if ((localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName
                } else if (localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty()
                } else {
                    (localAttendedList[0].shareBase as User?)?.displayName
                }
            }
            // Example: a guest with mName "Ann" and a User with firstName "Bob" give "Ann & Bob".
            2 -> {
                val first = if ((localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName + " & "
                }else if (localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty() + " & "
                } else {
                    (localAttendedList[0].shareBase as User?)?.firstName + " & "
                }

                val second = if ((localAttendedList[1].shareBase == null|| localAttendedList[1].shareBase is CallGuestShareBase) && localAttendedList[1].mName.isNotBlank()) {
                    localAttendedList[1].mName
                }else if (localAttendedList[1].shareBase == null || localAttendedList[1].shareBase is CallGuestShareBase) {
                    (localAttendedList[1].shareBase)?.name.orEmpty()
                } else {
                    (localAttendedList[1].shareBase as User?)?.firstName
                }

                first + second
            }
            // The parts join in the order first, end, mid. So attendees Ann, Bob and Cy give "Ann,
            // " + "Bob & " + "Cy" = "Ann, Bob & Cy".
            3 -> {
                if (localAttendedList.isEmpty()) {
                    return ""
                }

                val first = if ((localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName + ", "
                }
                else if (localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty() + ", "
                }
                else {
                    (localAttendedList[0].shareBase as User?)?.firstName + ", "
                }

                val end= if ((localAttendedList[1].shareBase == null || localAttendedList[1].shareBase is CallGuestShareBase) && localAttendedList[1].mName.isNotBlank()) {
                    "${localAttendedList[1].mName} & "
                }
                else if (localAttendedList[1].shareBase == null || localAttendedList[1].shareBase is CallGuestShareBase) {
                    localAttendedList[1].shareBase?.name.orEmpty() + " & "
                }
                else {
                    (localAttendedList[1].shareBase as User?)?.firstName + " & "
                }

                val mid= if ((localAttendedList[2].shareBase == null || localAttendedList[2].shareBase is CallGuestShareBase) && localAttendedList[2].mName.isNotBlank()) {
                    localAttendedList[2].mName
                }
                else if (localAttendedList[2].shareBase == null || localAttendedList[2].shareBase is CallGuestShareBase) {
                    localAttendedList[2].shareBase?.name.orEmpty()
                }
                else {
                    (localAttendedList[2].shareBase as User?)?.firstName
                }

                first + end + mid
            }
            else -> {
                ""
            }
        }?.replace("&amp;", "&")
    }


    /**
     * Uses the same name rules and formats as the ArrayList overload, but does not drop the
     * current user, so every entry in the list counts toward the one-to-three limit.
     */
    fun getAttendeeName(localAttendedList: List<CallAttendeeWithoutLiveData>): String? {

        return if (localAttendedList.isEmpty()) {
            ""
        } else when (localAttendedList.size) {
            1 -> {
                if ((localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName
                } else if (localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty()
                } else {
                    (localAttendedList[0].shareBase as User?)?.displayName
                }
            }
            2 -> {
                val first = if ((localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName + " & "
                }else if (localAttendedList[0].shareBase == null || localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty() + " & "
                } else {
                    (localAttendedList[0].shareBase as User?)?.firstName + " & "
                }

                val second = if ((localAttendedList[1].shareBase == null|| localAttendedList[1].shareBase is CallGuestShareBase) && localAttendedList[1].mName.isNotBlank()) {
                    localAttendedList[1].mName
                }else if (localAttendedList[1].shareBase == null || localAttendedList[1].shareBase is CallGuestShareBase) {
                    (localAttendedList[1].shareBase)?.name.orEmpty()
                } else {
                    (localAttendedList[1].shareBase as User?)?.firstName
                }

                first + second
            }
            3 -> {
                val first = if ((localAttendedList[0].shareBase == null|| localAttendedList[0].shareBase is CallGuestShareBase) && localAttendedList[0].mName.isNotBlank()) {
                    localAttendedList[0].mName + ", "
                }else if (localAttendedList[0].shareBase == null|| localAttendedList[0].shareBase is CallGuestShareBase) {
                    (localAttendedList[0].shareBase)?.name.orEmpty() + ", "
                } else {
                    (localAttendedList[0].shareBase as User?)?.firstName + ", "
                }

                val end= if ((localAttendedList[1].shareBase == null || localAttendedList[1].shareBase is CallGuestShareBase) && localAttendedList[1].mName.isNotBlank()) {
                    "${localAttendedList[1].mName} & "
                }else if (localAttendedList[1].shareBase == null|| localAttendedList[1].shareBase is CallGuestShareBase) {
                    localAttendedList[1].shareBase?.name.orEmpty() + " & "
                }
                else {
                    (localAttendedList[1].shareBase as User?)?.firstName + " & "
                }

                val mid= if ((localAttendedList[2].shareBase == null || localAttendedList[2].shareBase is CallGuestShareBase) && localAttendedList[2].mName.isNotBlank()) {
                    localAttendedList[2].mName
                }
                else if (localAttendedList[2].shareBase == null || localAttendedList[2].shareBase is CallGuestShareBase) {
                    localAttendedList[2].shareBase?.name.orEmpty()
                }
                else {
                    (localAttendedList[2].shareBase as User?)?.firstName
                }

                first + end + mid
            }
            else -> {
                ""
            }
        }?.replace("&amp;", "&")
    }

    /**
     * The list must not be null: the !! makes a null argument throw NullPointerException. Entries
     * are used as given, with no "&amp;" replacement. An empty list, or one with more than three
     * entries, gives "".
     */
    fun getAttendeeNameString(localAttendedList: ArrayList<String>?): String {
        return if (localAttendedList!!.isEmpty()) {
            return ""
        } else when (localAttendedList.size) {
            1 -> {
                localAttendedList[0]
            }
            2 -> {
                "${localAttendedList[0]} & ${localAttendedList[1]}"
            }
            // This format puts a space before the comma, so ["A","B","C"] gives "A , B & C",
            // unlike the "A, B & C" that getAttendeeName produces.
            3 -> {
                "${localAttendedList[0]} , ${localAttendedList[1]} & ${localAttendedList[2]}"
            }
            else -> {
                ""
            }
        }
    }



    /**
     * Reads only the first attendee and casts its shareBase to User, so the caller must ensure
     * that entry is a User; a guest or null shareBase makes the cast throw. An empty list gives
     * "".
     */
    fun getDpUrl(localAttendedList: List<CallAttendeeWithoutLiveData>): String {
            return if (localAttendedList.isEmpty()) {
                ""
            } else {
                val share = (localAttendedList[0]?.shareBase)
                (share as User).smallProfileImageUrl
            }
    }

    /**
     * Returns false only when all three hold: API 30 or above, the device is not locked, and the
     * app is not visible. Example: on API 29 with the app in the background, neither API-30 branch
     * runs, so the result stays true.
     */
    fun shouldInstantConnectKurentoCall(context: Context): Boolean {
        var insantConnect = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val keyguardManager = context.getSystemService(KeyguardManager::class.java)

            // On API 30 and above, a locked device short-circuits to true before app visibility is
            // checked.
            if (keyguardManager.isDeviceLocked)
                return true
        }


        if (ConvoApplication.getInstance().isAppVisible) insantConnect = true
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) insantConnect = false //Not allow instant connect on version 30 and above, if app is
        // in background

        return insantConnect
    }

    /**
     * Returns false for a null intent or null action. Once the call has ended, only the four
     * actions CALL_ADD_USER, CALL_INCOMING, CALL_OUTGOING and CALL_FOLLOWUP_INCOMING pass. While
     * it has not ended, only the eight status actions from CALL_ACCEPTED through
     * CALL_END_AND_ACCEPTED pass. For example, CALL_ENDED is accepted only while callAlreadyEnded
     * is false.
     */
    fun shouldProcess(intent: Intent?, callAlreadyEnded: Boolean): Boolean {
        return (callAlreadyEnded && intent != null && intent.action != null && (intent.action == "CALL_ADD_USER" || intent.action == "CALL_INCOMING"
                || intent.action == "CALL_OUTGOING" || intent.action == "CALL_FOLLOWUP_INCOMING")
                ) || (!callAlreadyEnded && intent != null && intent.action != null && (intent.action == "CALL_ACCEPTED" ||
                intent.action == "CALL_RINGING" || intent.action == "CALL_MISSED" || intent.action == "CALL_REJECTED" ||
                intent.action == "CALL_ENDED" || intent.action == "CALL_LEFT" || intent.action == "CALL_BUSY" ||
                intent.action == "CALL_END_AND_ACCEPTED"))
    }
}
