package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.Single;

/**
 * Base interface of all form element editors.
 *
 * @param <T> Type of the form element that this editor manages.
 */
public interface FormElementEditor<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {
    /**
     * @return Form element that this editor manages.
     */
    @NonNull
    T getFormElement();

    /**
     * @return Android View that is displaying this editor.
     */
    @NonNull
    View getView();

    /**
     * Show any UI information connected to the editor.
     */
    void showEditingUi();

    /**
     * Hide any UI information connected to the editor.
     */
    void hideEditingUi();

    /**
     * Called once editing of the form element is finished.
     */
    void onEditingFinished();

    /**
     * @return Single that emits whether the form element managed by this editor is editable by the user.
     */
    Single<Boolean> observeEditable();
}
