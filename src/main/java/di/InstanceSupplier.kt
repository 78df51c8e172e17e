/*
 * Supplies an instance of any type on each get call.
 */
package di

interface InstanceSupplier {
    fun get(): Any
}
