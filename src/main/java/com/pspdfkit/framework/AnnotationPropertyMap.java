/*
 * Holds an annotation's properties as objects keyed by integer and tracks which keys changed, so
 * that only edits made through the setters are sent to the native annotation. All setters go
 * through setValue, which records the key, sets the dirty flag and calls the optional listener.
 * loadFromAnnotation fills the map from native bytes while loadingProperties is raised, so loaded
 * values count as unchanged. applyToAnnotation serializes the old and new state, passes both to
 * the data source and then empties the change set.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.collection.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.utilities.SimpleSet;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

public final class AnnotationPropertyMap implements Cloneable {

  /**
   * An unset property has no entry at all, because setValue removes the key instead of storing
   * null.
   */
  private final SparseArrayCompat<Object> properties;
  private final SimpleSet<Integer> changedKeys;
  private boolean dirty;
  private PropertyChangeListener listener;

  private boolean loadingProperties;

  public AnnotationPropertyMap() {
    properties = new SparseArrayCompat<>();
    changedKeys = new SimpleSet<>();
    dirty = false;
  }

  /**
   * Copies the other map's entries, but the change set starts empty, dirty is false and no
   * listener is attached, so pending edits are not inherited.
   */
  public AnnotationPropertyMap(AnnotationPropertyMap propertyMap) {
    properties = propertyMap.properties.clone();
    changedKeys = new SimpleSet<>();
    dirty = false;
  }

  public final void setListener(PropertyChangeListener listener) {
    this.listener = listener;
  }

  public final synchronized boolean hasProperty(int index) {
    return properties.get(index) != null;
  }

  /**
   * Drops the key from both the values and the change set without setting dirty or calling the
   * listener, so a removal alone is never written by applyToAnnotation.
   */
  public final synchronized void removeProperty(int index) {
    properties.remove(index);
    changedKeys.remove(Integer.valueOf(index));
  }

  /**
   * Copy the contents of the given property map into this map, ignoring changed properties.
   *
   * @param propertyMap the new property map
   * @see #copyFromAndMarkChanged(AnnotationPropertyMap)
   */
  public final synchronized void copyFrom(AnnotationPropertyMap propertyMap) {
    // Must run before the clear, while the old values can still be read; the change set is left
    // untouched.
    notifyChanges(this, propertyMap);
    properties.clear();
    for (int i = 0, size = propertyMap.properties.size(); i < size; i++) {
      final int key = propertyMap.properties.keyAt(i);
      properties.put(key, propertyMap.properties.get(key));
    }
  }

  /**
   * Copy the contents of the property map into this map, and mark as dirty.
   *
   * @see #copyFrom(AnnotationPropertyMap)
   */
  public final synchronized void copyFromAndMarkChanged(AnnotationPropertyMap properties) {
    notifyChanges(this, properties);
    this.properties.clear();
    for (int i = 0, size = properties.properties.size(); i < size; i++) {
      final int key = properties.properties.keyAt(i);
      this.properties.put(key, properties.properties.get(key));
      // dirty is set inside the loop, so copying from an empty map clears every entry but leaves
      // the change set and the dirty flag as they were.
      changedKeys.add(key);
      dirty = true;
    }
  }

  public final synchronized void markChanged() {
    // Mark property 3001 as changed to make sure the annotation gets saved:
    changedKeys.add(3001);
    dirty = true;
  }

  /**
   * Reports each key of updated whose value differs by reference from the one in old; keys found
   * only in old raise no callback. For example, old {1: A, 2: B} and updated {1: A, 3: C} give one
   * call, (3, null, C).
   */
  private void notifyChanges(AnnotationPropertyMap old, AnnotationPropertyMap updated) {
    if (listener == null || loadingProperties) return;
    for (int i = 0, size = updated.properties.size(); i < size; i++) {
      final int key = updated.properties.keyAt(i);
      final Object oldObject = old.properties.get(key);
      final Object newObject = updated.properties.get(key);
      if (oldObject != newObject) {
        listener.onPropertyChanged(key, oldObject, newObject);
      }
    }
  }

  final SimpleSet<Integer> getChangedKeys() {
    return changedKeys;
  }

  public final void setInteger(int index, Integer value) {
    setValue(index, value);
  }

  public final void setString(int index, String value) {
    setValue(index, value);
  }

  public final void setRectF(int index, RectF value) {
    setValue(index, value);
  }

  public final void setDate(int index, java.util.Date value) {
    setValue(index, value == null ? null : new ImmutableDate(value));
  }

  public final void setBoolean(int index, Boolean value) {
    setValue(index, value);
  }

  public final void put(int index, Object value) {
    setObject(index, value);
  }

  public final void setObject(int index, Object value) {
    setValue(index, value);
  }

  /**
   * A null value removes the key, and null for a key that is already absent returns at once
   * without marking anything. Outside loading, the key is always recorded as changed, but the
   * listener fires only for a different reference, so setting the same instance again marks a
   * change without a callback.
   */
  private synchronized void setValue(int index, Object object) {
    final Object old = properties.get(index);
    if (old == null && object == null) return;
    if (object == null) {
      properties.remove(index);
    } else {
      properties.put(index, object);
    }
    if (!loadingProperties) {
      changedKeys.add(index);
      dirty = true;
      if (listener != null && old != object) {
        listener.onPropertyChanged(index, old, object);
      }
    }
  }

  /**
   * Returns null for an absent key and throws IllegalArgumentException on a type mismatch, for
   * example getString on a key that holds an Integer.
   */
  public final synchronized <T> T getValue(int index, Class<T> clazz) {
    Object o = properties.get(index);
    if (o == null) {
      return null;
    }
    if (clazz.isInstance(o)) {
      return clazz.cast(o);
    } else {
      throw new IllegalArgumentException("Property with key " + index + " is not a " + clazz.getName());
    }
  }

  /**
   * An absent key yields defaultValue; a stored value of the wrong type still throws.
   */
  public final synchronized <T> T getValueOrDefault(int index, Class<T> clazz, T defaultValue) {
    Object o = properties.get(index);
    if (o == null) {
      return defaultValue;
    }
    if (clazz.isInstance(o)) {
      return clazz.cast(o);
    } else {
      throw new IllegalArgumentException("Property with key " + index + " is not a " + clazz.getName());
    }
  }

  public final String getString(int index) {
    return getValue(index, String.class);
  }

  public final Integer getInteger(int index) {
    return getValue(index, Integer.class);
  }

  public final Integer getIntegerOrDefault(int index, int defaultValue) {
    return getValueOrDefault(index, Integer.class, defaultValue);
  }

  public final Float getFloatOrDefault(int index, float defaultValue) {
    return getValueOrDefault(index, Float.class, defaultValue);
  }

  public final Date getDate(int index) {
    return getValue(index, Date.class);
  }

  public final Boolean getBoolean(int index) {
    return getValueOrDefault(index, Boolean.class, false);
  }

  public final synchronized void clearChangedKeys() {
    changedKeys.clear();
    dirty = false;
  }

  /**
   * Looks at the change set only; isDirty can still be true after applyToAnnotation has emptied
   * it.
   */
  public final synchronized boolean hasChanges() {
    return !changedKeys.isEmpty();
  }

  public final synchronized boolean isDirty() {
    return dirty;
  }

  /**
   * @return Whether the annotation required a native update.
   */
  public final boolean applyToAnnotation(AnnotationDataSource dataSource, NativeAnnotation annotation) {
    // Locks the data source before this map; any other code that takes both locks has to use the
    // same order to avoid deadlock.
    synchronized (dataSource) {
      synchronized (this) {
        if (changedKeys.isEmpty()) {
          return false;
        }
        // Reached only when there is something to write, so a map with no changes never needs the
        // editing license.
        if (!Modules.getLicenseFeatures().canEditAnnotations()) {
          throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
        }

        // Both buffers are built from this map, the prior state and the current state, and are
        // passed to the data source with the new one first and the old one second.
        final BufferBuilder oldBb = new BufferBuilder((byte) 0);
        oldBb.finish(PropertyMapSerializer.of(this).serializeOld(oldBb));

        final BufferBuilder newBb = new BufferBuilder((byte) 0);
        newBb.finish(PropertyMapSerializer.of(this).serializeNew(newBb));

        // Save changes to the document datasource.
        final RectF bb = dataSource.updateAnnotationProperties(annotation,
            newBb.toByteArray(), oldBb.toByteArray());

        // The returned rectangle is stored under key 9 without going through setValue, like the
        // date written next, so neither is recorded as a change or reported to the listener.
        if (bb != null) {
          properties.put(9, bb);
        }

        // Update modification date.
        properties.put(8, new Date());

        // Reset changed keys.
        changedKeys.clear();
        return true;
      }
    }
  }

  /**
   * A null byte array becomes a PSPDFKitException that names the annotation. loadingProperties is
   * reset in finally, so a failure while fetching or parsing does not leave change tracking
   * switched off.
   */
  public final synchronized void loadFromAnnotation(NativeAnnotationManager annotationManager, NativeAnnotation annotation) {
    loadingProperties = true;
    try {
      final byte[] properties = annotationManager.getProperties(annotation);
      if (properties == null) {
        throw new PSPDFKitException(String.format("Couldn't fetch properties for annotation %s: %s",
            annotation, annotation.getAnnotationId()));
      }
      AnnotationPropertyWriter.of(NativeAnnotationProperties.fromByteBuffer(ByteBuffer.wrap(properties)))
          .writeTo(this);
    } finally {
      loadingProperties = false;
    }
  }

  @Override
  public final int hashCode() {
    // Walks the entries in the array's key order, folding each key and value hash with factor 37;
    // one entry with key 2 and a value whose hash is 5 gives (0*37+2)*37+5 = 79.
    int hashCode = 0;
    for (int i = 0; i < properties.size(); i++) {
      hashCode = hashCode * 37 + properties.keyAt(i);
      hashCode = hashCode * 37 + (properties.valueAt(i) == null ? 0 : properties.valueAt(i).hashCode());
    }
    return hashCode;
  }

  @Override
  public final boolean equals(Object obj) {
    return equalsExcluding(obj, null);
  }

  /**
   * Sizes are compared over all keys, including excluded ones. Each key not in exceptKeys is then
   * checked by reference first and by equals second. A key missing from the other map reads as
   * null there and fails the check. A null exceptKeys compares every key.
   */
  public final boolean equalsExcluding(Object obj, Set<Integer> exceptKeys) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnnotationPropertyMap)) {
      return false;
    }
    final AnnotationPropertyMap other = (AnnotationPropertyMap) obj;
    if (properties.size() != other.properties.size()) {
      return false;
    }
    for (int i = 0; i < properties.size(); i++) {
      final int key = properties.keyAt(i);
      if (exceptKeys != null && exceptKeys.contains(key)) {
        continue;
      }
      if (properties.get(key) == other.properties.get(key)) {
        continue;
      }
      if (properties.get(key) == null && other.properties.get(key) != null) {
        return false;
      }
      if (!properties.get(key).equals(other.properties.get(key))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final String toString() {
    return "AnnotationPropertyMap{" + properties.toString() + "}";
  }

  public interface PropertyChangeListener {
    void onPropertyChanged(int key, Object oldObject, Object newObject);
  }
}
