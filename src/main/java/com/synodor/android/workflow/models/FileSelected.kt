/*
 * Immutable record pairing a form element with a file, compared by both fields.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.file.File

data class FileSelected(val formElement: FormElement, val value: File)
