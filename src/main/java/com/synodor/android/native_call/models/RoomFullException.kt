package com.synodor.android.native_call.models

/**
 * Declares an empty class with no properties, constructor arguments or supertype.
 */
class RoomFullException
