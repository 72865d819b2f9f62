package com.landaren.hotfix.runtime.patch;

/** The argument list that a patchable method without parameters hands to {@link RuntimeDirector}. */
public final class EmptyArgs {
    public static final Object[] EMPTY = new Object[0];

    private EmptyArgs() {
    }
}
