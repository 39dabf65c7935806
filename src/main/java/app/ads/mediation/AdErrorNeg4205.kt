/*
 * Typed AdException produced by toAdException when a MaxError has code -4205.
 */
package app.ads.mediation

class AdErrorNeg4205(message: String) : AdException(message)
