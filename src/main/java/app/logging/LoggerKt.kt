/*
 * loggerFor passes the name straight to m5.b_2.j and returns its result.
 */
package app.logging

fun loggerFor(name : String) : m5.a_2 = m5.b_2.j(name)
