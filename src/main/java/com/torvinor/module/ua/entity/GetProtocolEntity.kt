/*
 * Pairs a modified flag, read-only from outside, with a ProtocolEntity created at construction.
 */
package com.torvinor.module.ua.entity

class GetProtocolEntity {
    var modified = false
        private set
    val protocol: ProtocolEntity =  ProtocolEntity()
}
