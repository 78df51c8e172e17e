// Stub: stands in for WorkManager's database.
package androidx.work.impl

/**
 * Empty here; WorkManager's database extends Room's RoomDatabase with DAO accessors.
 */
abstract class WorkDatabase
