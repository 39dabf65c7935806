/*
 * Immutable mute flag created only through the nested Builder, which defaults to unmuted and
 * offers a chainable setMuted before build.
 */
package app.ads.mediation

class MuteConfig private constructor(val isMuted: Boolean) {
    data class Builder(var isMuted: Boolean = false) {
        fun setMuted(muted: Boolean) = apply {
            isMuted = muted
        }

        fun build(): MuteConfig {
            return MuteConfig(isMuted)
        }
    }
}
