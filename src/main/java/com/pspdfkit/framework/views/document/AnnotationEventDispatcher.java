/*
 * Fans annotation events out to registered listeners. Selection, deselection, creation-mode,
 * creation-settings and editing-mode events arrive through the notify methods on the main thread
 * and go to each listener in the matching list. Create, update and remove events come from the
 * current document's AnnotationProvider. The dispatcher registers itself there only while
 * updatedListeners is non-empty, and updateDocumentListener keeps that in step. Provider events
 * raised off the main thread are reposted through a main-looper Handler. clear drops every
 * listener and every pending post.
 */
package com.pspdfkit.framework.views.document;

import android.os.Handler;
import android.os.Looper;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationStateManager;
import com.pspdfkit.framework.utilities.ThreadUtils;
import com.pspdfkit.framework.utilities.ListenerList;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationEventDispatcher
    implements AnnotationProvider.OnAnnotationUpdatedListener, AnnotationStateManager {
  private final ListenerList<AnnotationManager.OnAnnotationSelectedListener> selectedListeners =
      new ListenerList<>();
  private final ListenerList<AnnotationManager.OnAnnotationDeselectedListener> deselectedListeners =
      new ListenerList<>();
  /**
   * Given onListenersChanged so that changes to this list can re-run updateDocumentListener and
   * add or drop the provider registration.
   */
  private final ListenerList<AnnotationProvider.OnAnnotationUpdatedListener> updatedListeners =
      new ListenerList<>(this::onListenersChanged);
  private final ListenerList<AnnotationManager.OnAnnotationCreationModeChangeListener>
      creationModeListeners = new ListenerList<>();
  private final ListenerList<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>
      creationModeSettingsListeners = new ListenerList<>();
  private final ListenerList<AnnotationManager.OnAnnotationEditingModeChangeListener>
      editingModeListeners = new ListenerList<>();

  /**
   * Null until setDocument is called; while it is null, updateDocumentListener does nothing.
   */
  private PdfDocument document;
  /**
   * Bound to the main looper, so posted provider events are delivered on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * The list argument is ignored; only updatedListeners is built with this callback, so a call
   * always concerns update listeners.
   */
  private void onListenersChanged(final ListenerList listenerList) {
    updateDocumentListener();
  }

  @Override
  public final void addOnAnnotationSelectedListener(
      AnnotationManager.OnAnnotationSelectedListener listener) {
    selectedListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationSelectedListener(
      AnnotationManager.OnAnnotationSelectedListener listener) {
    selectedListeners.remove(listener);
  }

  @Override
  public final void addOnAnnotationDeselectedListener(
      AnnotationManager.OnAnnotationDeselectedListener listener) {
    deselectedListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationDeselectedListener(
      AnnotationManager.OnAnnotationDeselectedListener listener) {
    deselectedListeners.remove(listener);
  }

  @Override
  public final void addOnAnnotationUpdatedListener(
      AnnotationProvider.OnAnnotationUpdatedListener listener) {
    updatedListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationUpdatedListener(
      AnnotationProvider.OnAnnotationUpdatedListener listener) {
    updatedListeners.remove(listener);
  }

  @Override
  public final void addOnAnnotationCreationModeChangeListener(
      AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    creationModeListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationCreationModeChangeListener(
      AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    creationModeListeners.remove(listener);
  }

  @Override
  public final void addOnAnnotationCreationModeSettingsChangeListener(
      AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
    creationModeSettingsListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationCreationModeSettingsChangeListener(
      AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
    creationModeSettingsListeners.remove(listener);
  }

  @Override
  public final void addOnAnnotationEditingModeChangeListener(
      AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
    editingModeListeners.add(listener);
  }

  @Override
  public final void removeOnAnnotationEditingModeChangeListener(
      AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
    editingModeListeners.remove(listener);
  }

  /**
   * Unlike provider events, these are not reposted: the caller must already be on the main thread,
   * which ensureMainThread checks before any listener runs.
   */
  @Override
  public final void notifyAnnotationSelected(final Annotation annotation, final boolean fromUser) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
      listener.onAnnotationSelected(annotation, fromUser);
    }
  }

  @Override
  public final void notifyAnnotationDeselected(final Annotation annotation, final boolean fromUser) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationDeselectedListener listener : deselectedListeners) {
      listener.onAnnotationDeselected(annotation, fromUser);
    }
  }

  @Override
  public final void notifyEnterAnnotationCreationMode(final AnnotationCreationController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    // Enter, change and exit all share creationModeListeners, so one listener receives the whole
    // creation-mode lifecycle.
    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        creationModeListeners) {
      listener.onEnterAnnotationCreationMode(controller);
    }
  }

  @Override
  public final void notifyChangeAnnotationCreationMode(final AnnotationCreationController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        creationModeListeners) {
      listener.onChangeAnnotationCreationMode(controller);
    }
  }

  @Override
  public final void notifyExitAnnotationCreationMode(final AnnotationCreationController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        creationModeListeners) {
      listener.onExitAnnotationCreationMode(controller);
    }
  }

  @Override
  public final void notifyAnnotationCreationModeSettingsChange(
      final AnnotationCreationController controller) {
    // Settings changes use their own list, separate from the creation-mode enter, change and exit
    // events.
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener :
        creationModeSettingsListeners) {
      listener.onAnnotationCreationModeSettingsChange(controller);
    }
  }

  @Override
  public final void notifyEnterAnnotationEditingMode(final AnnotationEditingController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    // Enter, exit and change editing-mode events all go to the same editingModeListeners list.
    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        editingModeListeners) {
      listener.onEnterAnnotationEditingMode(controller);
    }
  }

  @Override
  public final void notifyExitAnnotationEditingMode(final AnnotationEditingController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        editingModeListeners) {
      listener.onExitAnnotationEditingMode(controller);
    }
  }

  @Override
  public final void notifyChangeAnnotationEditingMode(final AnnotationEditingController controller) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        editingModeListeners) {
      listener.onChangeAnnotationEditingMode(controller);
    }
  }

  /**
   * Lets selected-listeners veto a selection. They are asked in order, and the first false stops
   * the loop and returns false. For example, with three listeners where the second returns false,
   * the third is never asked. With no listeners the result is true.
   */
  @Override
  public final boolean notifyPrepareAnnotationSelection(
      final AnnotationSelectionController controller,
      final Annotation annotation,
      final boolean calledFromUser) {
    ThreadUtils.ensureMainThread("Annotation listeners touched on non ui thread.");
    for (final AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
      if (!listener.onPrepareAnnotationSelection(controller, annotation, calledFromUser)) {
        return false;
      }
    }

    return true;
  }

  /**
   * The old document is unregistered only when a different document, or null, is set. Setting the
   * same document again just re-runs updateDocumentListener. Setting null removes the old
   * registration, and no new one is made.
   */
  public final void setDocument(final PdfDocument document) {
    if (this.document != null && this.document != document) {
      this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
    }

    this.document = document;
    updateDocumentListener();
  }

  /**
   * Called from setDocument and whenever updatedListeners changes, so the registration always
   * reflects the current document and the current list.
   */
  private void updateDocumentListener() {
    // Don't update anything without document.
    if (document == null) {
      return;
    }

    // With no update listeners, forwarding provider events would reach no one, so the dispatcher
    // unregisters itself.
    if (updatedListeners.isEmpty()) {
      // Remove listener if no-one cares about updates.
      document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
    } else {
      // Add listener if somebody cares about updates.
      document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
    }
  }

  @Override
  public final void onAnnotationCreated(final Annotation annotation) {
    // On the main thread listeners are called at once. Otherwise the event is posted, and the
    // listener list is read when the post runs, so listeners added or removed in between affect
    // delivery.
    if (ThreadUtils.isMainThread()) {
      for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
        listener.onAnnotationCreated(annotation);
      }
    } else {
      handler.post(() -> notifyCreated(annotation));
    }
  }

  /**
   * Body of a posted creation event, run on the main looper.
   */
  private void notifyCreated(final Annotation annotation) {
    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
      listener.onAnnotationCreated(annotation);
    }
  }

  @Override
  public final void onAnnotationUpdated(final Annotation annotation) {
    // Same main-thread-or-post pattern as onAnnotationCreated.
    if (ThreadUtils.isMainThread()) {
      for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
        listener.onAnnotationUpdated(annotation);
      }
    } else {
      handler.post(() -> notifyUpdated(annotation));
    }
  }

  /**
   * Body of a posted update event, run on the main looper.
   */
  private void notifyUpdated(final Annotation annotation) {
    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
      listener.onAnnotationUpdated(annotation);
    }
  }

  @Override
  public final void onAnnotationRemoved(final Annotation annotation) {
    // Same main-thread-or-post pattern as onAnnotationCreated.
    if (ThreadUtils.isMainThread()) {
      for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
        listener.onAnnotationRemoved(annotation);
      }
    } else {
      handler.post(() -> notifyRemoved(annotation));
    }
  }

  /**
   * Body of a posted removal event, run on the main looper.
   */
  private void notifyRemoved(final Annotation annotation) {
    for (final AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
      listener.onAnnotationRemoved(annotation);
    }
  }

  /**
   * Empties all six listener lists. The document field stays set.
   */
  public final void clear() {
    updatedListeners.clear();
    creationModeListeners.clear();
    creationModeSettingsListeners.clear();
    editingModeListeners.clear();
    selectedListeners.clear();
    deselectedListeners.clear();
    // A null token makes Handler remove every pending callback and message, so provider events
    // posted before clear are never delivered.
    handler.removeCallbacksAndMessages(null);
  }
}
