/*
 * A fragment with no view that shows a sharing menu for one annotation and then carries out the
 * share the user picks. obtain reuses the fragment registered under a fixed tag, or adds a new
 * one, and hands it the current PdfFragment and annotation. showMenu builds a SharingMenu with
 * intents chosen by annotation type; the menu then calls performShare with the selected target.
 * onResume and onPause attach and detach the menu and any running sharing controller, and
 * dismissMenu closes the menu and cancels the controller.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.FileUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.actionmenu.ActionMenu;
import com.pspdfkit.ui.actionmenu.SharingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AnnotationSharingMenuFragment extends Fragment implements SharingMenu.SharingMenuListener {
    /**
     * Set by obtain and read by both showMenu and performShare, so both act on the latest
     * annotation passed in.
     */
    private Annotation annotation;
    /**
     * Set by showMenu and cleared by dismissMenu; lifecycle callbacks forward the activity to it.
     */
    private ActionMenu actionMenu;
    private PdfFragment pdfFragment;
    /**
     * Set by performShare for the file, sound and stamp cases only; it is kept after
     * cancelSharing.
     */
    private DocumentSharingController sharingController;

    /**
     * Always overwrites the PdfFragment and annotation, even on a reused fragment. commitNow
     * applies the add before returning, so the caller can call showMenu straight away.
     */
    public static AnnotationSharingMenuFragment obtain(PdfFragment pdfFragment, Annotation annotation) {
        AnnotationSharingMenuFragment fragment = (AnnotationSharingMenuFragment) pdfFragment.getFragmentManager().findFragmentByTag("com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG");
        if (fragment == null) {
            fragment = new AnnotationSharingMenuFragment();
        }
        fragment.pdfFragment = pdfFragment;
        fragment.annotation = annotation;
        FragmentManager fragmentManager = pdfFragment.requireFragmentManager();
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(fragment, "com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG");
            fragmentTransaction.commitNow();
        }
        return fragment;
    }

    /**
     * Retaining the instance keeps the annotation, menu and controller across activity recreation.
     * onResume then reattaches them to the new activity.
     */
    public AnnotationSharingMenuFragment() {
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both the menu and the controller need a live activity, so nothing is attached while
        // getActivity is null.
        if (getActivity() != null) {
            ActionMenu actionMenu = this.actionMenu;
            if (actionMenu != null) {
                actionMenu.onAttach(getActivity());
            }
            DocumentSharingController documentSharingController = this.sharingController;
            if (documentSharingController != null) {
                documentSharingController.onAttach(getActivity());
            }
        }
    }

    @Override
    public final void onPause() {
        // Detaching while paused stops the menu and controller from holding the paused activity;
        // onResume attaches them again.
        super.onPause();
        ActionMenu actionMenu = this.actionMenu;
        if (actionMenu != null) {
            actionMenu.onDetach();
        }
        DocumentSharingController documentSharingController = this.sharingController;
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After this, showMenu returns false until obtain supplies a PdfFragment again.
        this.pdfFragment = null;
    }

    /**
     * Returns false if the activity, PdfFragment or annotation is missing. It also returns false
     * when the annotation has nothing to share: a file annotation with no embedded file, note or
     * free text with empty contents, or a stamp with no bitmap. Otherwise it returns the result of
     * showing the menu. Any other annotation type falls through the switch, so the menu is shown
     * with no share intents set.
     */
    public final boolean showMenu() {
        if (getActivity() != null && this.pdfFragment != null && this.annotation != null) {
            SharingMenu sharingMenu = new SharingMenu(getActivity(), this);
            switch (this.annotation.getType()) {
                case FILE:
                    EmbeddedFile file = ((FileAnnotation) this.annotation).getFile();
                    if (file == null) {
                        return false;
                    }
                    sharingMenu.setTitle(file.getFileName());
                    sharingMenu.setSharedFileName(file.getFileName());
                    // The first VIEW intent is limited to this app's own package, so the app
                    // itself can be offered as a viewer. An open VIEW intent and a SEND intent for
                    // the same file name follow it.
                    List<Intent> shareIntents = new ArrayList();
                    Intent shareIntent = DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.VIEW, file.getFileName());
                    if (shareIntent != null) {
                        shareIntent.setPackage(getContext().getPackageName());
                        shareIntents.add(shareIntent);
                    }
                    shareIntents.add(DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.VIEW, file.getFileName()));
                    shareIntents.add(DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.SEND, file.getFileName()));
                    sharingMenu.setShareIntents(shareIntents);
                    break;
                case NOTE:
                case FREETEXT:
                    String contents = this.annotation.getContents();
                    if (TextUtils.isEmpty(contents)) {
                        return false;
                    }
                    // Text annotations share their contents as one plain-text intent; no file name
                    // is set.
                    sharingMenu.setShareIntents(Collections.singletonList(DocumentSharingIntentHelper.getShareTextIntent(contents)));
                    break;
                case SOUND:
                    // The extension is added before sanitizing, so the whole name, extension
                    // included, goes through FileUtils.sanitizeFileName.
                    String soundFileName = FileUtils.sanitizeFileName(AnnotationUtils.getAnnotationDisplayText(getContext(), this.annotation) + ".wav");
                    sharingMenu.setSharedFileName(soundFileName);
                    sharingMenu.setShareIntents(Arrays.asList(new Intent[]{DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.VIEW, soundFileName), DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.SEND, soundFileName)}));
                    break;
                case STAMP:
                    StampAnnotation stampAnnotation = (StampAnnotation) this.annotation;
                    // Checked here because performShare needs the same bitmap to share. Without it
                    // the menu would offer a share that does nothing.
                    if (stampAnnotation.getBitmap() == null) {
                        return false;
                    }
                    String stampFileName = FileUtils.sanitizeFileName(AnnotationUtils.getAnnotationDisplayText(getContext(), stampAnnotation) + ".jpg");
                    sharingMenu.setSharedFileName(stampFileName);
                    sharingMenu.setShareIntents(Arrays.asList(new Intent[]{DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.VIEW, stampFileName), DocumentSharingIntentHelper.getShareIntent(getContext(), ShareAction.SEND, stampFileName)}));
                    break;
            }
            // Kept so onResume, onPause and dismissMenu can reach the menu that is showing.
            this.actionMenu = sharingMenu;
            return sharingMenu.show();
        }
        return false;
    }

    @Override
    public final void performShare(ShareTarget shareTarget) {
        if (getActivity() != null && this.annotation != null) {
            switch (this.annotation.getType()) {
                case FILE:
                    EmbeddedFile file = ((FileAnnotation) this.annotation).getFile();
                    if (file == null) {
                        return;
                    }
                    this.sharingController = new DefaultEmbeddedFileSharingController(getActivity(), shareTarget);
                    DocumentSharingManager.shareEmbeddedFile(file, this.sharingController);
                    return;
                case NOTE:
                case FREETEXT:
                    String contents = this.annotation.getContents();
                    if (!TextUtils.isEmpty(contents)) {
                        Intent shareTextIntent = DocumentSharingIntentHelper.getShareTextIntent(contents);
                        // Limits the text intent to the package the user picked in the menu.
                        shareTextIntent.setPackage(shareTarget.getPackageName());
                        startActivity(shareTextIntent);
                        return;
                    }
                    return;
                case SOUND:
                    this.sharingController = new DefaultEmbeddedFileSharingController(getActivity(), shareTarget);
                    DocumentSharingManager.shareSoundAnnotation((SoundAnnotation) this.annotation, this.sharingController);
                    return;
                case STAMP:
                    Bitmap bitmap = ((StampAnnotation) this.annotation).getBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    this.sharingController = new DefaultEmbeddedFileSharingController(getActivity(), shareTarget);
                    DocumentSharingManager.shareBitmap(bitmap, this.sharingController);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only the menu reference is cleared. The controller is cancelled but kept, so later onResume
     * and onPause calls still reach it.
     */
    public final void dismissMenu() {
        ActionMenu actionMenu = this.actionMenu;
        if (actionMenu != null) {
            actionMenu.dismiss();
            this.actionMenu = null;
        }
        DocumentSharingController documentSharingController = this.sharingController;
        if (documentSharingController != null) {
            documentSharingController.cancelSharing();
        }
    }
}
