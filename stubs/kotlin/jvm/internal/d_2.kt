// Stub: stands in for the shrunk name under which the app ships kotlin-stdlib's class reference.
package kotlin.jvm.internal

typealias d_2 = ClassReference
