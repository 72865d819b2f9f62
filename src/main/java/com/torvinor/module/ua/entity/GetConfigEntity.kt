/*
 * Carries one protocol flag, which defaults to false; the private setter blocks writes from
 * outside the class.
 */
package com.torvinor.module.ua.entity

class GetConfigEntity {
    var protocol = false
        private set
}
