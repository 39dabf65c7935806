/*
 * Typed AdException produced by toAdException when a MaxError has code -23.
 */
package app.ads.mediation

class AdErrorNeg23(message: String) : AdException(message)
