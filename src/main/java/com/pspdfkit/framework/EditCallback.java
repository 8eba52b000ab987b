/*
 * Single-method callback that receives an UndoEdit through onEdit.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public interface EditCallback {

    void onEdit(@NonNull UndoEdit edit);
}
