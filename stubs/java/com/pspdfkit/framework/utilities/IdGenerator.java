// Stand-in for the PDF SDK's internal IdGenerator.
package com.pspdfkit.framework.utilities;

public interface IdGenerator {
    String generate();
}
