// Stand-in for the PDF SDK's com.pspdfkit.annotations.appearance.AppearanceStreamGenerator.
package com.pspdfkit.annotations.appearance;

public interface AppearanceStreamGenerator {
}
