/*
 * Wraps a single mutable string ID as a data-class value.
 */
package com.wh.listen.fullmarks.data

data class SpecialSection(var ID: String)
