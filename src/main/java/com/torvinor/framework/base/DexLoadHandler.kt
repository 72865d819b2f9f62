/*
 * Appends an extra dex file to an existing class loader at runtime. It reaches through reflection
 * into the loader's internal pathList and replaces its dexElements array with a copy that has one
 * more element. The class is a lazily created singleton reached through instance, and load only
 * returns true.
 */
package com.torvinor.framework.base

import android.content.Context
import dalvik.system.DexClassLoader
import dalvik.system.DexFile
import java.io.File

class DexLoadHandler private constructor() {
    companion object {
        val instance = LoadHolder.holder
    }

    object LoadHolder {
        val holder = DexLoadHandler()
    }

    fun load(context: Context): Boolean {
        return true
    }

    /**
     * Any missing field or constructor throws from reflection, and a null along the lookup fails
     * at the Array cast, so true is returned only when the swap completed.
     */
    fun patchClassLoader(cl: ClassLoader, dexFile: File, optDexFile: File): Boolean {
        // get pathList
        val pathListField = DexClassLoader::class.java.superclass?.getDeclaredField("pathList")
        pathListField?.isAccessible = true
        val pathList = pathListField?.get(cl)
        val dexElementsField = pathList?.javaClass?.getDeclaredField("dexElements")
        dexElementsField?.isAccessible = true
        val oldDexElements = dexElementsField?.get(pathList) as Array<*>
        // created the new dexElements.
        val newDexElements = java.lang.reflect.Array.newInstance(
            oldDexElements.javaClass.componentType, oldDexElements.size + 1
        )
        // create element.
        val dexElementConstructor =
            oldDexElements.javaClass.componentType?.getConstructor(DexFile::class.java, File::class.java)
        val newDexElement = arrayOf(
            dexElementConstructor?.newInstance(
                DexFile.loadDex(dexFile.canonicalPath, optDexFile.absolutePath, 0), dexFile
            )
        )
        System.arraycopy(oldDexElements, 0, newDexElements, 0, oldDexElements.size)
        System.arraycopy(newDexElement, 0, newDexElements, oldDexElements.size, 1)
        // replace.
        dexElementsField?.set(pathList, newDexElements)
        return true
    }
}
