package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/**
 * Handles an Action.
 *
 * @param <T> The type of the Action handled by the handler.
 */
interface ActionHandler<T : Action> {
    fun handle(action: T, sender: ActionSender): Boolean
}
