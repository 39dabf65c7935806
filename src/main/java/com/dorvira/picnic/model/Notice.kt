/*
 * Carries a single notice count as an immutable value.
 */
package com.dorvira.picnic.model

data class Notice(val count:Int)
