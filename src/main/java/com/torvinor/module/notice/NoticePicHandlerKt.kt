/*
 * Returns a LinkedHashMap's first key; an empty map makes next() throw.
 */
@file:JvmName("NoticePicHandlerKt")

package com.torvinor.module.notice

val <K, V> LinkedHashMap<K, V>.head: K
    get() = entries.iterator().next().key
