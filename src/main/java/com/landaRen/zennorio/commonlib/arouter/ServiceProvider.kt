package com.landaren.zennorio.commonlib.arouter

/**
 * Marks an interface that services are looked up by (route path or ServiceRegistry).
 */
interface ServiceProvider
