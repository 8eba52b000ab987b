package com.pspdfkit.forms;

import android.util.SparseArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.jni.NativeFormField;
import com.pspdfkit.framework.jni.NativeFormManager;
import com.pspdfkit.framework.jni.NativeTabOrder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches the form fields and form elements of a document.
 */
final class FormCache {

    /** Back reference to the document. */
    private final InternalPdfDocument document;

    /** Native object of the document's form manager. */
    private final NativeFormManager formManager;

    /**
     * The number of form providers (I.e. the number of PDFs making up the document).
     */
    private final int providerCount;

    /**
     * List of maps from the fully qualified name to the form field object which identify all the form fields in the document, one map per provider.
     */
    private List<Map<String, FormField>> fieldMaps;

    /**
     * List of all form fields in the document.
     */
    private List<FormField> fields;

    /**
     * List of maps of the widget annotation objectId, I.e., the object number, to the form element object which identify all form elements in the document, one sparse array per provider.
     */
    private List<SparseArray<FormElement>> elementMaps;

    /**
     * List of all form elements in the document.
     */
    private List<FormElement> elements;

    /**
     * For each provider, a list of form elements in the native tab order established by the form manager, or an empty list if none.
     */
    private List<List<FormElement>> tabOrders;

    /**
     * Creates a form cache for the specified document.
     *
     * @param document The document.
     * @param formManager The underlying form manager.
     */
    FormCache(InternalPdfDocument document, NativeFormManager formManager) {
        this.document = document;
        this.formManager = formManager;
        // The provider count is fixed at construction. Every per-provider list below gets exactly
        // this many slots.
        this.providerCount = document.getDocumentSources().size();

        fieldMaps = new ArrayList<>(providerCount);
        fields = new ArrayList<>();
        elementMaps = new ArrayList<>(providerCount);
        elements = new ArrayList<>();
        tabOrders = new ArrayList<>(providerCount);

        // Initialize caches.
        for (int i = 0; i < providerCount; i++) {
            // One slot per provider, so later get(providerIndex) and set(providerIndex) calls work
            // for every index below providerCount. Tab orders start as immutable empty lists and
            // are only ever replaced, never added to.
            fieldMaps.add(new HashMap<>());
            elementMaps.add(new SparseArray<>());
            tabOrders.add(Collections.<FormElement>emptyList());
        }

        // Create all form fields and form elements in the document.
        createFormFields();
        // Order matters. Element creation reads the field maps filled by createFormFields, and tab
        // orders read the element maps filled here.
        createAllFormElements();

        // Build the tab order containers.
        buildAllTabOrders();
    }

    /**
     * Factory function for new form fields.
     *
     * @param document The document that owns the field.
     * @param providerIndex The provider index of the new form field.
     * @param nativeFormField The internal field object.
     */
    private static FormField createFormField(InternalPdfDocument document, int providerIndex, NativeFormField nativeFormField) {
        // Create the form field of the appropriate type.
        FormField newField;
        // Only signature fields receive the document. Any type not listed becomes a plain
        // FormField.
        switch (nativeFormField.getType()) {
            case TEXT:
                newField = new TextFormField(providerIndex, nativeFormField);
                break;
            case PUSHBUTTON:
                newField = new PushButtonFormField(providerIndex, nativeFormField);
                break;
            case RADIOBUTTON:
                newField = new RadioButtonFormField(providerIndex, nativeFormField);
                break;
            case CHECKBOX:
                newField = new CheckBoxFormField(providerIndex, nativeFormField);
                break;
            case LISTBOX:
                newField = new ListBoxFormField(providerIndex, nativeFormField);
                break;
            case COMBOBOX:
                newField = new ComboBoxFormField(providerIndex, nativeFormField);
                break;
            case SIGNATURE:
                newField = new SignatureFormField(document, providerIndex, nativeFormField);
                break;
            default:
                newField = new FormField(providerIndex, nativeFormField);
        }
        return newField;
    }

    /**
     * Creates all form fields in the document and stores the corresponding objects in the cache.
     */
    private void createFormFields() {
        // Retrieve the fields from the form manager.
        ArrayList<ArrayList<NativeFormField>> fieldList = formManager.getFormFields();

        // A null result leaves every cache empty. Later steps then find empty maps and do nothing.
        if (fieldList == null) {
            return;
        }

        // Traverse the array of fields, in provider index order.
        for (int providerIndex = 0; providerIndex < fieldList.size(); providerIndex++) {

            // The outer list is indexed by provider. It must not have more entries than
            // providerCount, or fieldMaps.get throws.
            ArrayList<NativeFormField> fields = fieldList.get(providerIndex);
            Map<String, FormField> fieldMap = fieldMaps.get(providerIndex);

            // This array contains all fields for the specified provider.
            for (NativeFormField nativeFormField : fields) {
                // Create a new form field.
                FormField formField = createFormField(document, providerIndex, nativeFormField);
                // Add the field to the lookup maps.
                fieldMap.put(formField.getFullyQualifiedName(), formField);
                // Add the new field to the overall form fields array.
                this.fields.add(formField);
            }
        }
    }

    /**
     * Creates all form elements in the document and stores the corresponding objects in the cache.
     */
    private void createAllFormElements() {
        // Process all providers in sequence and updates field + elements accordingly.
        for (int providerIndex = 0; providerIndex < providerCount; providerIndex++) {

            // Create elements for all fields for the provider.
            Map<String, FormField> fieldMap = fieldMaps.get(providerIndex);
            // Copies the values because createFormElements removes fields from this same map.
            // Iterating the live view would fail.
            List<FormField> fields = (fieldMap != null) ? new ArrayList<FormField>(fieldMap.values()) : Collections.<FormField>emptyList();
            createFormElements(fields, providerIndex);
        }
    }

    /**
     * Creates new form elements for an array of form field and stores the corresponding objects in the cache.
     * Fields for which no element could be found are removed from the cache.
     *
     * @param fields The form fields to process.
     * @param providerIndex The provider index to process.
     *
     * @throws IllegalArgumentException If any of the fields in the array specifies a provider index different from the specified one.
     */
    private void createFormElements(final List<FormField> fields, final int providerIndex) {

        // With no fields there are no pages to scan.
        if (fields.isEmpty()) {
            return;
        }

        // Set if one or more fields don't provide page information for their widget annotations, in which case all pages of the provider are searched.
        boolean useAll = false;

        // First page of the provider, in document page indexes.
        final int offset = document.getFirstPageIndexForProvider(providerIndex);

        // Obtain all unique page indexes in each field and merge them into a set, in document page indexes.
        final Set<Integer> pageIndexesSet = new HashSet<>();

        // Examine each field once.
        for (FormField field : fields) {

            // Validate the provider index, just to be sure.
            if (field.getProviderIndex() != providerIndex) {
                // Elements are stored in this provider's maps, so every field must belong to it.
                throw new IllegalArgumentException("Inconsistent provider index when creating form elements");
            }

            // Discover pages in the page range.
            for (final Integer objectId : field.getAnnotationObjectNumbers()) {
                // The native page is relative to the provider. Adding the offset gives the
                // document page. For example, local page 2 of a provider starting at page 10
                // becomes page 12.
                final Integer pageIndex = field.getInternal().getNativeFormField().getPageForAnnotation(objectId);
                if (pageIndex != null) {
                    pageIndexesSet.add(pageIndex + offset);
                } else {
                    // Record error, fall back to search by type on all pages.
                    useAll = true;
                    // Ends only this field's loop. Other fields are still validated, but once the
                    // flag is set the collected pages are ignored.
                    break;
                }
            }
        }

        // Create the observable list of pages to search.
        final Observable<Integer> pageIndexSequence;
        if (useAll) {
            // Simply search all objects in all pages and filter by type.
            int pageCount = document.getLastPageIndexForProvider(providerIndex) - offset + 1;
            // Covers every page of the provider. For pages 10 to 14, count is 14 - 10 + 1 = 5, so
            // the range emits 10 to 14.
            pageIndexSequence = Observable.range(offset, pageCount);
        } else {
            // Search only the pages collected from the fields.
            pageIndexSequence = Observable.fromIterable(pageIndexesSet);
        }

        // Collect all widget annotations on the pages to search.
        List<Annotation> rawAnnotations = pageIndexSequence
                .flatMap((Function<Integer, ObservableSource<Annotation>>)pageIndex -> getAnnotationsObservable(pageIndex))
                .filter((Predicate<Annotation>)FormCache::isWidget)
                .toList().blockingGet();

        // Blocks until every listed page has been loaded. The set fetches each page once even when
        // several fields share it.
        SparseArray<WidgetAnnotation> allWidgetAnnotations = new SparseArray<>();
        for (Annotation annotation : rawAnnotations) {
            // Keyed by object number. The cast relies on the WIDGET filter above.
            allWidgetAnnotations.put(annotation.getObjectNumber(), (WidgetAnnotation) annotation);
        }

        // Now create all necessary form elements for the provider.
        SparseArray<FormElement> elementMap = elementMaps.get(providerIndex);

        // Iterate over all fields for the provider and assign / create the elements.
        for (FormField field : fields) {

            // Obtain the list of object ids for the field.
            List<Integer> objectIds = field.getAnnotationObjectNumbers();
            List<FormElement> fieldElements = new ArrayList<>(objectIds.size());

            for (final Integer objectId : objectIds) {

                // Retrieve the widget with the specified object id.
                WidgetAnnotation widget = allWidgetAnnotations.get(objectId);

                // Widgets not found on the searched pages are skipped. The field keeps only the
                // elements that were found.
                if (widget != null) {

                    // Reuse the cached element, or create a new one if there is none yet.
                    FormElement element = elementMap.get(objectId);
                    // Reusing the cached element keeps repeated calls, for example through
                    // getOrCreateFormField, from adding duplicates to the element list.
                    if (element == null) {
                        // Each cast relies on createFormField having built the matching subclass
                        // for this type, so both switches must list the same types.
                        switch (field.getType()) {
                            case TEXT:
                                element = new TextFormElement((TextFormField)field, widget);
                                break;
                            case PUSHBUTTON:
                                element = new PushButtonFormElement((PushButtonFormField)field, widget);
                                break;
                            case RADIOBUTTON:
                                element = new RadioButtonFormElement((RadioButtonFormField)field, widget);
                                break;
                            case CHECKBOX:
                                element = new CheckBoxFormElement((CheckBoxFormField)field, widget);
                                break;
                            case LISTBOX:
                                element = new ListBoxFormElement((ListBoxFormField)field, widget);
                                break;
                            case COMBOBOX:
                                element = new ComboBoxFormElement((ComboBoxFormField)field, widget);
                                break;
                            case SIGNATURE:
                                element = new SignatureFormElement((SignatureFormField)field, widget);
                                break;
                            default:
                                element = new UnknownFormElement(field, widget);
                        }

                        // Associate the new element with the widget and add to the map.
                        elementMap.put(widget.getObjectNumber(), element);
                        // The map key equals objectId, because the widget was looked up by it.
                        elements.add(element);
                    }

                    // Add the element to the field's elements.
                    fieldElements.add(element);
                }
            }

            // Update the field or remove it if no elements could be found.
            if (fieldElements.isEmpty()) {
                // A field with no widgets leaves both the list and the map. The list removal is a
                // linear search.
                this.fields.remove(field);
                fieldMaps.get(providerIndex).remove(field.getFullyQualifiedName());
                continue;
            }

            // Replaces the field's element list with the elements found in this pass.
            field.setFormElements(fieldElements);
        }
    }

    private ObservableSource<Annotation> getAnnotationsObservable(Integer integer) throws Exception {
        // Takes a document page index, not a provider-relative one.
        return Observable.fromIterable(document.getInternalAnnotationProvider().getAnnotations(integer));
    }

    private static boolean isWidget(Annotation annotation) throws Exception {
        return annotation.getType() == AnnotationType.WIDGET;
    }

    /**
     * Obtains the field object with the specified provider index and fully qualified name, if any.
     *
     * @param providerIndex The provider index of the form field.
     * @param fullyQualifiedName The fully qualified name of the form field.
     *
     * @return The form field with the specified provider index and fully qualified name, or {@code null}.
     */
    FormField getFormField(int providerIndex, String fullyQualifiedName) {
        Map<String, FormField> fieldMap = fieldMaps.get(providerIndex);
        // Every slot holds a map, so the null branch is not reached for valid indexes. An index
        // outside 0 to providerCount - 1 throws.
        return fieldMap != null ? fieldMap.get(fullyQualifiedName) : null;
    }

    /**
     * Obtains an array containing all the form field objects in the cache.
     *
     * @return An array containing all the form field objects in the cache.
     */
    List<FormField> getFormFields() {
        // Returns the live list, so callers see later additions and removals.
        return fields;
    }

    /**
     * Obtains an array containing all the form element objects in the cache.
     *
     * @return An array containing all the form element objects in the cache.
     */
    List<FormElement> getFormElements() {
        return elements;
    }

    /**
     * Obtains a concrete instance of a form element from a widget annotation, if any.
     *
     * @param widget The widget annotation associated with the element.
     *
     * @return An element corresponding to the specified widget annotation, or {@code null}.
     */
    FormElement getFormElement(WidgetAnnotation widget) {
        // Converts the widget's document page to its provider before the lookup.
        return getFormElement(document.getProviderIndexForPage(widget.getPageIndex()), widget.getObjectNumber());
    }

    /**
     * Obtains a concrete instance of a form element from a provider index and an object number, if any.
     *
     * @param providerIndex The index of the provider where the element is located.
     * @param objectId The object id of the widget annotation associated with the element.
     *
     * @return An element corresponding to the specified provider index and object id, or {@code null}.
     */
    FormElement getFormElement(int providerIndex, int objectId) {
        // No bounds check: an invalid provider index throws. An unknown object id yields null.
        return elementMaps.get(providerIndex).get(objectId);
    }

    /**
     * Obtains an array containing all the form field elements in the cache in tab order for the entire document.
     *
     * @return An array containing all the form field elements in the cache in tab order.
     */
    List<FormElement> getTabOrderedElements() {

        // Tab ordering is managed for each provider.
        List<FormElement> orderedFormElements = new ArrayList<>();

        // Traverse all providers in sequence.
        for (List<FormElement> providerOrder : tabOrders) {
            // Providers are joined in index order. Providers without a native tab order add
            // nothing.
            orderedFormElements.addAll(providerOrder);
        }

        return orderedFormElements;
    }

    /**
     * Obtains the form field for the specified native field with the specified provider index, creating it if it doesn't
     * exist yet, and creates its form elements.
     *
     * @param providerIndex The provider index of the form field.
     * @param formField The native form field.
     *
     * @return The form field corresponding to the native form field.
     */
    FormField getOrCreateFormField(int providerIndex, NativeFormField formField) {

        // Find the form field by fully qualified name, create if it doesn't exist, then update the field mappings.
        FormField field = fieldMaps.get(providerIndex).get(formField.getFQN());
        // An existing field is reused. Its elements are still collected again below, and cached
        // elements are reused.
        if (field == null) {

            // Create a new form field.
            field = createFormField(document, providerIndex, formField);

            // Add new field to the maps.
            fieldMaps.get(providerIndex).put(field.getFullyQualifiedName(), field);

            // Add field to the app field list.
            fields.add(field);
        }

        // Create the corresponding elements and add to the maps.
        createFormElements(Collections.singletonList(field), providerIndex);

        // If no widget was found, the field has already been removed from the cache but is still
        // returned.
        return field;
    }

    /**
     * Builds tab order containers for all providers.
     */
    private void buildAllTabOrders() {

        // Process all providers in sequence and updates tab order links accordingly.
        for (int providerIndex = 0; providerIndex < providerCount; providerIndex++) {
            // Runs after all elements exist, because tab orders only link cached elements.
            buildTabOrder(providerIndex);
        }
    }

    /**
     * Builds the tab order container for the specified provider.
     *
     * @param providerIndex The provider index to rebuild the tab order for.
     */
    void buildTabOrder(int providerIndex) {

        // Retrieve the tab order for the provider from the form manager.
        NativeTabOrder nativeTabOrder = formManager.getTabOrderForProvider(providerIndex);

        // Keep the current tab order if the native one is missing or empty.
        if (nativeTabOrder.getWidgetIDs() != null && !nativeTabOrder.getWidgetIDs().isEmpty()) {

            // The non-null check applies only to the widget ID list. A null tab order object would
            // throw here.
            SparseArray<FormElement> elementMap = elementMaps.get(providerIndex);
            List<FormElement> formElements = new ArrayList<>(nativeTabOrder.getWidgetIDs().size());
            FormElement lastElement = null;
            for (Integer objectId : nativeTabOrder.getWidgetIDs()) {

                // Find the corresponding element in the cache.
                FormElement formElement = elementMap.get(objectId);

                // IDs with no cached element are skipped, so the chain links the remaining
                // elements directly. The first element's previous is set to null here. Linking to
                // the neighbouring provider may set it again.
                if (formElement != null) {
                    // Add element to the tab order and update references.
                    formElement.setPreviousElement(lastElement);
                    if (lastElement != null) {
                        lastElement.setNextElement(formElement);
                    }
                    formElements.add(formElement);
                    lastElement = formElement;
                }
            }

            // Replace the tab order for the provider.
            tabOrders.set(providerIndex, formElements);

            // Connect preceding group.
            linkAdjacentProviders(providerIndex - 1, providerIndex);

            // Connect subsequent group.
            linkAdjacentProviders(providerIndex, providerIndex + 1);
        }
    }

    /**
     * Force-links tab order elements for two adjacent providers whose tab order may be empty.
     *
     * @param providerFrom The first provider index.
     * @param providerTo The second provider index.
     */
    private void linkAdjacentProviders(int providerFrom, int providerTo) {

        // The first provider has no predecessor and the last has no successor.
        if (providerFrom < 0 || providerTo >= providerCount) {
            return;
        }

        // Traverse the first set of elements until a non-empty set is found.
        List<FormElement> elementsFrom = tabOrders.get(providerFrom);
        // Skips empty providers backwards so tabbing crosses providers with no elements. For
        // example, with provider 1 empty, linking 1 to 2 joins the last element of 0 to the first
        // element of 2.
        while (providerFrom > 0 && elementsFrom.isEmpty()) {
            elementsFrom = tabOrders.get(--providerFrom);
        }
        // If every provider up to this point is empty, there is nothing to link from.
        if (elementsFrom.isEmpty()) {
            return;
        }

        // Traverse the second set of elements until a non-empty set is found.
        List<FormElement> elementsTo = tabOrders.get(providerTo);
        // Skips empty providers forwards in the same way.
        while (providerTo < providerCount - 1 && elementsTo.isEmpty()) {
            elementsTo = tabOrders.get(++providerTo);
        }
        if (elementsTo.isEmpty()) {
            return;
        }

        // Link last element of the first set to the first element of the second set.
        FormElement fromLastElement = elementsFrom.get(elementsFrom.size() - 1);
        FormElement toFirstElement = elementsTo.get(0);
        fromLastElement.setNextElement(toFirstElement);
        toFirstElement.setPreviousElement(fromLastElement);
    }
}
