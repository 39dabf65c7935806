/*
 * Typed AdException produced by toAdException when a MaxError has code -1009.
 */
package app.ads.mediation

class AdErrorNeg1009(message: String) : AdException(message)
