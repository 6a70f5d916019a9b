/*
 * Declares an empty final class that holds only warning suppressions.
 */
package com.bridelix.app;

@SuppressWarnings({"deprecation","nullness:initialization.field.uninitialized"})
public final class BrideLixApplication_ComponentTreeDeps {
}
