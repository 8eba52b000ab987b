/*
 * Immutable record that links a form element to a file value.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.file.File

data class FileRemoved(val formElement: FormElement, val value: File)
