/*
 * Checks whether the default locale's country code is KR.
 */
package app.common

import java.util.Locale

fun isKorea(): Boolean = Locale.getDefault().country == "KR"
