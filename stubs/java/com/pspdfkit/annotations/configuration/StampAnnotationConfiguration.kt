// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.StampAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.framework.PresetConfigurationBuilder

interface StampAnnotationConfiguration : AnnotationConfiguration {
    val stampsForPicker: List<StampPickerItem>

    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
    }
}
