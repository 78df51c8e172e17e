/*
 * Event priority levels; ordinal order is DEFAULT, VERY_LOW, HIGHEST.
 */
package transport

enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }
