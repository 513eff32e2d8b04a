/*
 * Picks random items by drawing an index from a pool and removing it from the pool, so no index
 * repeats.
 */
package de.pridanex.irmgard.utilities

import kotlin.random.Random

/**
 * Pick [count] distinct random items from this list.
 */
fun <T> List<T>.getPickRandomItems(count: Int): List<T> {
    if (isEmpty()) {
        return listOf()
    }
    val original = (0 until size).toMutableList()
    val pick = mutableListOf<T>()
    // If count is 0 or less, the loop does not run. If count is greater than size,
    // Random.nextInt(0) throws.
    for (i in 1..count) {
        val rand = Random.nextInt(original.size)
        pick.add(this[original[rand]])
        original.removeAt(rand)
    }
    return pick
}
