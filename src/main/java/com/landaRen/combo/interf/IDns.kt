/*
 * Resolver contract that maps a host name and an isMob flag to a list of addresses.
 */
package com.landaren.combo.interf

import java.net.InetAddress

interface IDns {
    fun lookup(host: String, isMob: Boolean): List<InetAddress>
}
