/*
 * Provides a value, possibly null, on each get call.
 */
package inject

interface ValueProvider {
    fun get(): Any?
}
