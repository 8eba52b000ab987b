// Stand-in for the PDF SDK's com.pspdfkit.configuration.policy.ApplicationPolicy: decides which user actions are allowed.
package com.pspdfkit.configuration.policy;

public abstract class ApplicationPolicy {
    public enum PolicyEvent { TEXT_COPY_PASTE }

    public abstract boolean hasPermissionForEvent(PolicyEvent event);
}
