/*
 * Abstract parent of every AdError class here, so a single catch clause covers them all.
 */
package app.ads.mediation

abstract class AdException(message: String) : Exception(message)
