package com.landaren.hotfix.runtime.patch;

/**
 * Hook of the hot-patch runtime. Each patchable method asks the field it holds (null while no patch
 * is loaded) whether a patch redirects it, and if so hands its call over.
 */
public interface RuntimeDirector {
    boolean isRedirect(String methodId, int index);

    boolean isRedirect(int index);

    Object invocationDispatch(String methodId, int index, Object target, Object... args);

    Object invocationDispatch(int index, Object target, Object[] args);
}
