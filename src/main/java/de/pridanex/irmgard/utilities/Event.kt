/*
 * Keeps named listeners in a map, where the first handler added under a name wins and later adds
 * are ignored, and unnamed listeners in a list. The list keeps duplicates and its entries cannot
 * be removed. listeners() returns a new list, with named handlers first and unnamed ones after.
 */
package de.pridanex.irmgard.utilities

class Event<T> {
    private val anonymousListeners: MutableList<T> = mutableListOf()
    private val namedListeners: MutableMap<String, T> = mutableMapOf()

    fun addListener(unnamedEventHandlerMethod: T) {
        anonymousListeners.add(unnamedEventHandlerMethod)
    }

    fun addListener(methodName: String, namedEventHandlerMethod: T) {
        if (!namedListeners.containsKey(methodName)) {
            namedListeners[methodName] = namedEventHandlerMethod
        }
    }

    fun removeListener(methodName: String) {
        if (namedListeners.containsKey(methodName)) {
            namedListeners.remove(methodName)
        }
    }

    fun listeners(): List<T> {
        val l: MutableList<T> = mutableListOf()
        l.addAll(namedListeners.values)
        l.addAll(anonymousListeners)
        return l
    }
}
