package app.reflect

import app.reflect.j0_2
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import qh.k_2
import rh.b_2

// Runtime modules cached per class loader; the modules are only weakly referenced.
private val moduleCache: ConcurrentMap<j0_2, WeakReference<k_2>> = ConcurrentHashMap()

fun clearModuleCache() {
    moduleCache.clear()
}

/**
 * Returns the runtime module for the class loader of this class, creating and caching it when needed.
 */
fun Class<*>.getOrCreateModule(): k_2 {
    val classLoader = b_2.f(this)
    val moduleCacheInput = j0_2(classLoader)
    val moduleCacheValue = moduleCache[moduleCacheInput]
    if (moduleCacheValue != null) {
        val module = moduleCacheValue.get()
        if (module != null) {
            return module
        } else {
            // The two-argument remove drops only this cleared reference, never an entry another
            // thread just stored.
            moduleCache.remove(moduleCacheInput, moduleCacheValue)
        }
    }
    // The module is created outside the map; if another thread has stored one meanwhile, that one is used.
    val newModule = k_2.c.a(classLoader)
    try {
        while (true) {
            val moduleDescriptor = moduleCache.putIfAbsent(moduleCacheInput, WeakReference(newModule))
            if (moduleDescriptor == null) {
                return newModule
            }

            val module = moduleDescriptor.get()
            if (module != null) {
                return module
            }

            // The stored module was collected. Drop the stale reference and retry putIfAbsent with
            // the new module.
            moduleCache.remove(moduleCacheInput, moduleDescriptor)
        }
    } finally {
        moduleCacheInput.a(null)
    }
}
