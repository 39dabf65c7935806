/*
 * Typed AdException produced by toAdException when a MaxError has code -5201.
 */
package app.ads.mediation

class AdErrorNeg5201(message: String) : AdException(message)
