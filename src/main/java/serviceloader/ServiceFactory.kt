package serviceloader

import java.util.concurrent.ConcurrentHashMap

/**
 * Creates the implementations of a service interface. They are listed, one class name a line and
 * first choice first, in META-INF/services/<interface name> on the class path.
 */
object ServiceFactory {

    private val implementations = ConcurrentHashMap<Class<*>, List<Class<*>>>()

    @JvmStatic
    fun count(service: Class<*>): Int = implementationsOf(service).size

    @JvmStatic
    fun <T> create(service: Class<T>, index: Int): T? {
        val type = implementationsOf(service).getOrNull(index) ?: return null
        return service.cast(type.getDeclaredConstructor().newInstance())
    }

    private fun implementationsOf(service: Class<*>): List<Class<*>> = implementations.getOrPut(service) {
        val loader = service.classLoader ?: ServiceFactory::class.java.classLoader
        loader.getResources("META-INF/services/" + service.name).toList()
            .flatMap { url -> url.openStream().bufferedReader().use { it.readLines() } }
            .map { it.substringBefore('#').trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .map { Class.forName(it, false, loader) }
    }
}
