/*
 * Adapts a stamp defaults provider to the stamp configuration interface, forwarding the list of
 * stamp picker items from the provider on every access.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsStampProvider
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class StampConfiguration(private val provider: AnnotationDefaultsStampProvider) :
    BaseAnnotationConfiguration(provider),
    StampAnnotationConfiguration {
    override val stampsForPicker: List<StampPickerItem>
        get() = provider.stampsForPicker
}
