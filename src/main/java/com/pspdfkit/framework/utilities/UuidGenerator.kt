package com.pspdfkit.framework.utilities

import java.util.UUID

/**
 * An ID generator that generates UUID strings.
 */
class UuidGenerator : IdGenerator {

    override fun generate(): String {
        // A random UUID string in the 36-character hyphenated form, new on every call.
        return UUID.randomUUID().toString()
    }

}
