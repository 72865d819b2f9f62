package com.landaren.combo.framework

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.torvinor.framework.utils.ComboLog

/**
 * Creates the modules and dispatchers that the module factory names, by class name, and keeps one
 * instance of each. A module is initialized with the application when it is created.
 */
object ModulesManager {

    private val moduleClassNames = HashMap<String, String>()
    private val dispatcherClassNames = HashMap<String, String>()
    private val modules = LinkedHashMap<String, Any>()
    private val dispatcherInstances = LinkedHashMap<String, IComboDispatcher>()
    private var application: Application? = null

    @Synchronized
    fun init(application: Application, factory: IComboModuleFactory) {
        this.application = application
        moduleClassNames.putAll(factory.loadComboModules())
        moduleClassNames.putAll(factory.loadExternModules())
        dispatcherClassNames.putAll(factory.loadDispatchers())
        dispatcherClassNames.putAll(factory.loadExternDispatchers())
        moduleClassNames.keys.toList().forEach { loadModule(it) }
        dispatcherClassNames.forEach { (path, className) ->
            (instanceOf(className) as? IComboDispatcher)?.let { dispatcherInstances[path] = it }
        }
    }

    /** The module registered under name, created on first use; null if none is built. */
    @Synchronized
    fun loadModule(name: String): Any? {
        modules[name]?.let { return it }
        val className = moduleClassNames[name] ?: return null
        val module = instanceOf(className) ?: return null
        modules[name] = module
        application?.let { (module as? IComboModuleInterfaceRoot)?.init(it) }
        return module
    }

    @Synchronized
    fun comboModules(): List<IComboModuleInterfaceRoot> =
        modules.values.filterIsInstance<IComboModuleInterfaceRoot>()

    @Synchronized
    fun dispatchers(): Map<String, IComboDispatcher> = HashMap(dispatcherInstances)

    /** A Kotlin object's INSTANCE, else a new instance; null when the class is not in the app. */
    private fun instanceOf(className: String): Any? {
        val clazz = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            ComboLog.w("combo class not found: $className")
            return null
        }
        return try {
            clazz.getDeclaredField("INSTANCE").also { it.isAccessible = true }.get(null)
        } catch (e: NoSuchFieldException) {
            clazz.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        }
    }
}
