/*
 * Scheduler settings: a clock and a map of per-key configs, plus flags.
 */
package scheduling

import clock.TimeSource

enum class ScheduleFlag { DEVICE_IDLE }

class SchedulerSettings(val clock: TimeSource, val configs: Map<Any?, Any?>)
