/*
 * Marker type for the clock given to scheduler settings.
 */
package clock

interface TimeSource
