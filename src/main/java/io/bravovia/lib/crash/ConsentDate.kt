/*
 * Pairs a date value with a skippingStep; CodeCoverage holds a list of them.
 */
package io.bravovia.lib.crash

data class ConsentDate(
    val date: Long,
    val skippingStep: Int
)
