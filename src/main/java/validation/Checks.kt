/*
 * requireNonNull returns its value or throws NullPointerException without a message.
 */
package validation

object Checks {
    fun <T> requireNonNull(value: T?): T = value ?: throw NullPointerException()
}
