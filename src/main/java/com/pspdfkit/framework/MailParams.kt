package com.pspdfkit.framework

/**
 * Any field may be null; the private constructor sets all five to null.
 */
internal class MailParams(
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val message: String?
) {

    // Default constructor with null values for all fields.
    private constructor() : this(null, null, null, null, null)
}
