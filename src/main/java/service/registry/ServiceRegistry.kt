/*
 * Finds service instances by class: first the ones registered at runtime, then the ones
 * ServiceFactory creates by index. Factory instances are cached in loadedServices so that later
 * iterators reuse them.
 */
package service.registry

import serviceloader.ServiceFactory

object ServiceRegistry {
    val registeredServices = mutableMapOf<Class<*>, MutableList<Any>>()
    val loadedServices = mutableMapOf<Class<*>, MutableList<Any>>()

    @JvmStatic
    fun <T : Any> register(clazz: Class<T>, instance: T) {
        // Appends to an existing list or starts a new one, so an instance registered twice is
        // yielded twice.
        registeredServices[clazz]?.add(instance) ?: run {
            registeredServices[clazz] = mutableListOf(instance)
        }
    }

    class ServiceIterator<T : Any>(
        private val service: Class<T>
    ) : Iterator<T> {
        /**
         * Fixed when the iterator is built: 2 factory services plus 1 registered gives 3, and
         * registrations made later are not counted.
         */
        private val count = ServiceFactory.count(service) + (registeredServices[service]?.size ?: 0)
        private var index = 0

        override fun hasNext(): Boolean = index < count

        override fun next(): T {
            registeredServices[service]?.getOrNull(index)?.let {
                index++
                @Suppress("UNCHECKED_CAST")
                return it as T
            }
            val loaded = loadedServices.getOrPut(service) { ArrayList(count) }
            // With 1 registered instance, index 1 maps to factory index 0.
            val factoryIndex = index - (registeredServices[service]?.size ?: 0)
            // Reuses a cached instance or creates and caches one. Adding at that slot needs every
            // lower slot filled, which in-order iteration provides, and !! throws if the factory
            // returns null.
            val item = loaded.toTypedArray().getOrNull(factoryIndex) ?: ServiceFactory.create(service, factoryIndex)!!.also {
                loaded.add(factoryIndex, it)
            }
            index++
            @Suppress("UNCHECKED_CAST")
            return item as T
        }
    }

    @JvmStatic
    fun <T : Any> iterator(service: Class<T>): Iterator<T> = ServiceIterator(service)
    @JvmStatic
    fun <T : Any> loadFirst(service: Class<T>): T? {
        // Instances registered directly come first, then those the factory lists; null when none.
        return iterator(service).asSequence().firstOrNull()
    }
}
