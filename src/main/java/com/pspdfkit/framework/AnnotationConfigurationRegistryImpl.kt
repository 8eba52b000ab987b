/*
 * Keeps the annotation configurations that the annotation tools read, with one set kept per
 * annotation type and one per tool and variant pair, both filled with defaults at construction.
 * Tool lookups try the tool and variant entry first and then fall back to the configuration of the
 * tool's annotation type. Typed lookups can also fall back to a defaults provider held by the base
 * registry, which is wrapped in a matching configuration adapter. Setting a provider removes the
 * configuration it replaces, and putting a configuration clears the provider, so for any type or
 * default tool variant, whichever of the two was set last wins.
 */
package com.pspdfkit.framework

import android.content.Context
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAggregationStrategyConfiguration
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.configuration.EraserToolConfiguration
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.defaults.AnnotationAggregationStrategyDefaultsProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsAlphaProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFontProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOutlineColorProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOverlayTextProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsPreviewProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsRepeatOverlayTextProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsStampProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider
import com.pspdfkit.framework.utilities.AnnotationUtils.getToolColorForVariant
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant.defaultVariant

/**
 * Configurations live in two maps: one keyed by annotation type, one by tool and variant. Defaults
 * providers from the base registry are only a fallback when no configuration applies, except that a
 * provider set for a tool comes before its annotation type's configuration.
 */
class AnnotationConfigurationRegistryImpl(private val context: Context) : AnnotationDefaultsRegistry(context), AnnotationConfigurationRegistry {

    /**
     * Holds at most one configuration per annotation type and never a null value. A missing entry
     * is what lets the typed lookups fall back to a defaults provider.
     */
    private val annotationConfigurations = HashMap<AnnotationType, AnnotationConfiguration>()
    /**
     * Keyed by the Kotlin pair of tool and variant. Only the default-variant entry of a tool is
     * ever removed by a provider change, so preset variants such as the ink pen keep their
     * entries.
     */
    private val toolConfigurations = HashMap<Pair<AnnotationTool, AnnotationToolVariant>, AnnotationConfiguration>()

    /**
     * Seeds sixteen annotation types, plus tool entries for the eraser and for the pen,
     * highlighter and arrow presets. Any later provider or put call for the same key removes or
     * replaces these seeds.
     */
    init {
        annotationConfigurations[AnnotationType.INK] = InkAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.LINE] = LineAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.POLYLINE] = LineAnnotationConfiguration.builder(context, AnnotationTool.POLYLINE).build()
        annotationConfigurations[AnnotationType.SQUARE] = ShapeAnnotationConfiguration.builder(context, AnnotationTool.SQUARE).build()
        annotationConfigurations[AnnotationType.CIRCLE] = ShapeAnnotationConfiguration.builder(context, AnnotationTool.CIRCLE).build()
        annotationConfigurations[AnnotationType.POLYGON] = ShapeAnnotationConfiguration.builder(context, AnnotationTool.POLYGON).build()
        annotationConfigurations[AnnotationType.FREETEXT] = FreeTextAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.NOTE] = NoteAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.UNDERLINE] = MarkupAnnotationConfiguration.builder(context, AnnotationTool.UNDERLINE).build()
        annotationConfigurations[AnnotationType.SQUIGGLY] = MarkupAnnotationConfiguration.builder(context, AnnotationTool.SQUIGGLY).build()
        annotationConfigurations[AnnotationType.STRIKEOUT] = MarkupAnnotationConfiguration.builder(context, AnnotationTool.STRIKEOUT).build()
        annotationConfigurations[AnnotationType.HIGHLIGHT] = MarkupAnnotationConfiguration.builder(context, AnnotationTool.HIGHLIGHT).build()
        @Suppress("DEPRECATION") annotationConfigurations[AnnotationType.STAMP] = StampAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.FILE] = FileAnnotationConfiguration.builder().build()
        @Suppress("DEPRECATION") annotationConfigurations[AnnotationType.REDACT] = RedactionAnnotationConfiguration.builder(context).build()
        annotationConfigurations[AnnotationType.SOUND] = SoundAnnotationConfiguration.builder().build()

        toolConfigurations[AnnotationTool.ERASER to AnnotationToolVariant.defaultVariant()] = EraserToolConfiguration.builder().build()
        // The pen preset differs from the plain ink configuration only in its default thickness of
        // 10.
        toolConfigurations[AnnotationTool.INK to AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.PEN)] =
            InkAnnotationConfiguration.builder(context)
                .setDefaultThickness(10.0f)
                .build()

        // The highlighter preset is translucent (alpha 0.35), thicker (30) and takes its color
        // from the variant-specific tool color helper rather than the ink default.
        toolConfigurations[AnnotationTool.INK to AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)] =
            InkAnnotationConfiguration.builder(context)
                .setDefaultAlpha(0.35f)
                .setDefaultColor(
                    getToolColorForVariant(
                        context,
                        AnnotationTool.INK,
                        AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)
                    )
                )
                .setDefaultThickness(30.0f)
                .build()

        // The arrow preset keeps the line tool's other defaults and sets only the line ends:
        // nothing at the start and a closed arrow at the end. The pair passed here is the androidx
        // one, not a Kotlin pair.
        toolConfigurations[AnnotationTool.LINE to AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.ARROW)] =
            LineAnnotationConfiguration.builder(context, AnnotationTool.LINE)
                .setDefaultLineEnds(
                    androidx.core.util.Pair(
                        LineEndType.NONE,
                        LineEndType.CLOSED_ARROW
                    )
                ).build()
    }

    /**
     * Setting a provider for a tool affects only its default variant. Entries for other variants
     * of the same tool remain and still win in the tool lookups.
     */
    override fun setAnnotationDefaultsProvider(
        annotationTool: AnnotationTool,
        provider: AnnotationDefaultsProvider?
    ) {
        super.setAnnotationDefaultsProvider(annotationTool, provider)
        // Drop the default variant's configuration so the provider is used instead.
        toolConfigurations.remove(annotationTool to AnnotationToolVariant.defaultVariant())
    }

    /**
     * Removing the type's configuration is what makes the typed get by type reach the provider.
     * Without it, the seeded configuration would keep hiding the provider.
     */
    override fun setAnnotationDefaultsProvider(
        annotationType: AnnotationType,
        provider: AnnotationDefaultsProvider?
    ) {
        super.setAnnotationDefaultsProvider(annotationType, provider)
        annotationConfigurations.remove(annotationType)
    }

    override fun put(
        annotationType: AnnotationType,
        configuration: AnnotationConfiguration?
    ) {
        // Make sure we do not return any non-configuration elements
        setAnnotationDefaultsProvider(annotationType, null)
        // This must run after the provider is cleared, because clearing also removes the type's
        // entry and would erase a configuration stored earlier. A null configuration leaves the
        // type with no entry, so get(annotationType) returns null.
        if (configuration != null) {
            annotationConfigurations[annotationType] = configuration
        } else {
            annotationConfigurations.remove(annotationType)
        }
    }

    override fun put(
        annotationTool: AnnotationTool,
        configuration: AnnotationConfiguration?
    ) {
        // Goes through the three-argument put, so the tool's provider is cleared as well.
        put(annotationTool, defaultVariant(), configuration)
    }

    override fun put(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant,
        configuration: AnnotationConfiguration?
    ) {
        // Make sure we do not return any non-configuration elements only use default variant
        if (toolVariant == defaultVariant()) {
            setAnnotationDefaultsProvider(annotationTool, null)
        }
        // As with the type put, the store follows the clearing call, because that call removes
        // this same default-variant key. Non-default variants skip the clearing and only replace
        // or remove their own entry.
        if (configuration != null) {
            toolConfigurations[annotationTool to toolVariant] = configuration
        } else {
            toolConfigurations.remove(annotationTool to toolVariant)
        }
    }

    override fun get(annotationType: AnnotationType): AnnotationConfiguration? {
        return annotationConfigurations[annotationType]
    }

    /**
     * Uses the default variant, so a provider-only tool with no type configuration yields null
     * here. Only the typed overloads consult providers.
     */
    override fun get(annotationTool: AnnotationTool): AnnotationConfiguration? {
        return get(annotationTool, defaultVariant())
    }

    override fun get(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant
    ): AnnotationConfiguration? {
        // Give the registry the first priority.
        if (toolConfigurations.containsKey(annotationTool to toolVariant)) {
            // Puts never store null, so a key that is present always maps to a configuration. An
            // entry here hides the type's configuration even when it is of a different class.
            return toolConfigurations[annotationTool to toolVariant]
        }
        // If that fails fall back to the default annotation type variant.
        return get(annotationTool.toAnnotationType())
    }

    override fun <T : AnnotationConfiguration> get(
        annotationType: AnnotationType,
        requiredClass: Class<T>
    ): T? {
        // Providers are consulted only when no configuration is stored for the type. For example,
        // after setAnnotationDefaultsProvider(FREETEXT, p) the entry is gone and p is wrapped, if
        // createConfiguration supports the requested class.
        val configuration = get(annotationType)
        if (configuration == null) {
            val provider = getAnnotationDefaultsProvider(annotationType)
            // With a provider present, its result is returned as is, even when createConfiguration
            // gives null. The stored configuration is not consulted, because there is none.
            if (provider != null) {
                @Suppress("DEPRECATION")
                return createConfiguration(provider, requiredClass)
            }
        }

        // isInstance is false for null, so a missing configuration gives null. A configuration of
        // another class also gives null, for instance asking for ShapeAnnotationConfiguration when
        // the type holds an ink configuration.
        @Suppress("UNCHECKED_CAST")
        return if (requiredClass.isInstance(configuration)) configuration as T else null
    }

    override fun <T : AnnotationConfiguration> get(
        annotationTool: AnnotationTool,
        requiredClass: Class<T>
    ): T? {
        // Delegates with the default variant, the only variant for which the provider fallback
        // below can apply.
        return get(annotationTool, defaultVariant(), requiredClass)
    }

    override fun <T : AnnotationConfiguration> get(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant,
        requiredClass: Class<T>
    ): T? {
        // The result is the tool and variant entry if one exists, otherwise the configuration of
        // the tool's annotation type, which may be null.
        val configuration = get(annotationTool, toolVariant)
        // The provider fallback applies to the default variant only. It is reached when neither a
        // tool entry nor a configuration for the tool's annotation type exists, or when a provider
        // set for the tool itself (not its type's) stands in place of the type's configuration.
        if (toolVariant == defaultVariant() && (configuration == null ||
                !toolConfigurations.containsKey(annotationTool to toolVariant) &&
                getAnnotationDefaultsProvider(annotationTool) !== getAnnotationDefaultsProvider(annotationTool.toAnnotationType()))
        ) {
            // Fall back to the `AnnotationDefaultsProvider` implementations.
            val provider = getAnnotationDefaultsProvider(annotationTool)
            // With no provider the branch is skipped, and the configuration found above, possibly
            // the type's, is returned if it has the required class. For non-default variants this
            // check is the only path.
            if (provider != null) {
                @Suppress("DEPRECATION")
                return createConfiguration(provider, requiredClass)
            }
        }

        // A tool entry of the wrong class gives null here without trying the type configuration.
        // The entry, once found, is the only candidate.
        @Suppress("UNCHECKED_CAST")
        return if (requiredClass.isInstance(configuration)) configuration as T else null
    }

    override fun isAnnotationPropertySupported(
        annotationType: AnnotationType,
        property: AnnotationProperty
    ): Boolean {
        // Asking for the base class accepts any stored configuration. For a provider, though,
        // createConfiguration builds one only from a color provider, so other providers make this
        // return false.
        val configuration = get(annotationType, AnnotationConfiguration::class.java)
        return configuration != null && configuration.supportedProperties.contains(property)
    }

    override fun isAnnotationPropertySupported(
        annotationTool: AnnotationTool,
        property: AnnotationProperty
    ): Boolean {
        // Checks the default variant, so provider fallback applies as in the typed get.
        return isAnnotationPropertySupported(annotationTool, defaultVariant(), property)
    }

    override fun isAnnotationPropertySupported(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant,
        property: AnnotationProperty
    ): Boolean {
        // Unlike the type overload, a variant entry decides support on its own, for example the
        // pen preset's properties rather than those of the ink type.
        val configuration = get(annotationTool, toolVariant, AnnotationConfiguration::class.java)
        return configuration != null && configuration.supportedProperties.contains(property)
    }

    /**
     * Wraps a defaults provider in the adapter configuration for the requested class, trying the
     * branches in order and taking the first match. Each branch needs both an exact class match
     * (equality, not assignability) and a provider implementing the matching interface. Asking for
     * a concrete configuration such as InkAnnotationConfiguration matches no branch, so the
     * callers return null.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    @Deprecated("Remove this once we remove defaults providers API")
    private fun <T : AnnotationConfiguration> createConfiguration(
        provider: AnnotationDefaultsProvider,
        requiredClass: Class<T>
    ): T? {
        // Equality means a subclass of the aggregation configuration interface would not match
        // this branch.
        if (requiredClass == AnnotationAggregationStrategyConfiguration::class.java &&
            AnnotationAggregationStrategyDefaultsProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(
                AnnotationAggregationStrategyDefaultsProvider::class.java,
                provider
            )
            return AggregationStrategyConfiguration(casted) as T
        } else if (requiredClass == AnnotationAlphaConfiguration::class.java &&
            AnnotationDefaultsAlphaProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsAlphaProvider::class.java, provider)
            return AlphaConfiguration(casted) as T
        } else if (requiredClass == AnnotationBorderStyleConfiguration::class.java &&
            AnnotationDefaultsBorderStyleProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsBorderStyleProvider::class.java, provider)
            return BorderStyleConfiguration(casted) as T
        } else if (requiredClass == AnnotationColorConfiguration::class.java &&
            AnnotationDefaultsColorProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsColorProvider::class.java, provider)
            return ColorConfiguration(casted) as T
        } else if (requiredClass == AnnotationFillColorConfiguration::class.java &&
            AnnotationDefaultsFillColorProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsFillColorProvider::class.java, provider)
            return FillColorConfiguration(casted) as T
        } else if (requiredClass == AnnotationFontConfiguration::class.java &&
            AnnotationDefaultsFontProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsFontProvider::class.java, provider)
            return FontConfiguration(casted) as T
        } else if (requiredClass == AnnotationLineEndsConfiguration::class.java &&
            AnnotationDefaultsLineEndTypeProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsLineEndTypeProvider::class.java, provider)
            return LineEndsConfiguration(casted) as T
        } else if (requiredClass == AnnotationNoteIconConfiguration::class.java &&
            AnnotationDefaultsNoteIconProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsNoteIconProvider::class.java, provider)
            return NoteIconConfiguration(casted) as T
        } else if (requiredClass == AnnotationOutlineColorConfiguration::class.java &&
            AnnotationDefaultsOutlineColorProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(
                AnnotationDefaultsOutlineColorProvider::class.java,
                provider
            )
            return OutlineColorConfiguration(casted) as T
        } else if (requiredClass == AnnotationOverlayTextConfiguration::class.java &&
            (
                provider is AnnotationDefaultsOverlayTextProvider ||
                    provider is AnnotationDefaultsRepeatOverlayTextProvider
                )
        ) {
            // This branch accepts either of two provider interfaces, so the provider is passed on
            // uncast and the adapter has to handle both.
            return OverlayTextConfiguration(provider) as T
        } else if (requiredClass == AnnotationPreviewConfiguration::class.java &&
            AnnotationDefaultsPreviewProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsPreviewProvider::class.java, provider)
            return PreviewConfiguration(casted) as T
        } else if (requiredClass == AnnotationTextSizeConfiguration::class.java &&
            AnnotationDefaultsTextSizeProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsTextSizeProvider::class.java, provider)
            return TextSizeConfiguration(casted) as T
        } else if (requiredClass == AnnotationThicknessConfiguration::class.java &&
            AnnotationDefaultsThicknessProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsThicknessProvider::class.java, provider)
            return ThicknessConfiguration(casted) as T
        } else if (requiredClass == StampAnnotationConfiguration::class.java &&
            AnnotationDefaultsStampProvider::class.java.isInstance(provider)
        ) {
            val casted = castOrThrow(AnnotationDefaultsStampProvider::class.java, provider)
            return StampConfiguration(casted) as T
        } else if (requiredClass == AnnotationConfiguration::class.java &&
            AnnotationDefaultsColorProvider::class.java.isInstance(provider)
        ) {
            // A plain configuration is backed by the color provider.
            val casted = castOrThrow(AnnotationDefaultsColorProvider::class.java, provider)
            // Because this branch comes last, a color provider asked for the base class is wrapped
            // only after every more specific branch has failed to match.
            return BaseAnnotationConfiguration(casted) as T
        }

        // Also reached when the provider lacks the interface for the requested class, such as a
        // thickness request against a provider that supplies only colors.
        return null
    }
}
