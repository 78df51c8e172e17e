/*
 * Empty classes grouped by API level: 30, 29 and legacy.
 */
package compat

class Api30Impl

class Api29Impl

class LegacyImpl
