/*
 * Decides whether a version newer than the built-in one is published. checkForUpdate reads a
 * cached "name:time" string from preferences. Only when that entry is invalid or older than the
 * expiry does it fetch the store page with Jsoup, take the first element whose text fits the
 * version pattern, and cache it. A failed or empty fetch falls back to the cached entry, and an
 * invalid result is replaced by the built-in version, so fetch errors end as "no update". Nothing
 * runs until the returned Single is subscribed.
 */
package app.update

import android.content.SharedPreferences
import app.resources.AppFlavor
import app.util.PreferencesUtils
import com.dorvira.picnic.App
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.regex.Pattern
import org.jsoup.Jsoup

object UpdateChecker {
    /**
     * Used with matches(), so an element's whole own text must fit the pattern, not just a prefix.
     */
    private val VERSION_PATTERN = Pattern.compile("^[0-9]+.[0-9]+.[0-9]+.[0-9]+")

    private class VersionInfo(versionName: String, private val savedTime: Long) {

        private val name: String = versionName
        // Each part goes through toInt, so a non-number or empty part makes the constructor throw;
        // create and parse catch that and return empty().
        private val versions: List<Int> = versionName.split(".").map { it.toInt() }

        companion object Factory {
            fun empty(): VersionInfo {
                // Four -1 parts and a negative time make isInvalid true, so isExpired is true as
                // well.
                return VersionInfo("-1.-1.-1.-1", -1)
            }

            fun defaultInfo(): VersionInfo {
                // With Long.MAX_VALUE as the time, currentTimeMillis minus it is negative, so this
                // info never expires.
                return VersionInfo("3.6.0.1".substringBefore('-'), Long.MAX_VALUE)
            }

            fun create(versionName: String, savedTime: Long): VersionInfo {
                return try {
                    VersionInfo(versionName, savedTime)
                } catch (e: Exception) {
                    empty()
                }

            }

            fun parse(source: String): VersionInfo {
                try {
                    return VersionInfo(source.substringBeforeLast(":"),
                            source.substringAfterLast(":").toLong())
                } catch (e: Exception) {
                    return empty()
                }

            }

            fun serialize(info: VersionInfo): String {
                return info.getVersionName() + ":" + info.getSavedTime()
            }
        }

        fun getSavedTime(): Long {
            return savedTime
        }

        val versionParts: List<Int>
            get() = versions

        fun getVersionName(): String {
            return name
        }

        fun isInvalid(): Boolean {
            return versions.size != 4 || versions.contains(-1) || savedTime < 0
        }

        // Example: with expiration 3600000, an entry saved 3600001 ms ago is expired. Invalid
        // entries always count as expired.
        fun isExpired(expiration: Long): Boolean {
            return isInvalid() || System.currentTimeMillis() - savedTime > expiration
        }

        // Equality uses the name text and the time, not the parsed parts.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VersionInfo) return false

            if (name != other.name) return false
            if (savedTime != other.savedTime) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + savedTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "VersionInfo(versionName=$name, savedTime=$savedTime)"
        }
    }

    class VersionResult(private val installedVersion: List<Int>, private val remoteVersion: List<Int>, private val updateNeed: Boolean) {

        fun getInstalledVersion(): List<Int> {
            return installedVersion
        }

        val isUpdateNeed: Boolean
            get() = updateNeed

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VersionResult) return false

            if (installedVersion != other.installedVersion) return false
            if (remoteVersion != other.remoteVersion) return false
            if (updateNeed != other.updateNeed) return false

            return true
        }

        override fun hashCode(): Int {
            var result = installedVersion.hashCode()
            result = 31 * result + remoteVersion.hashCode()
            result = 31 * result + updateNeed.hashCode()
            return result
        }

        override fun toString(): String {
            return "VersionResult(installedVersion=$installedVersion, remoteVersion=$remoteVersion, updateNeed=$updateNeed)"
        }
    }

    /**
     * Opened on first use rather than when the object is created.
     */
    private val versionPrefs: SharedPreferences by lazy {
        PreferencesUtils.getPreferences(App.getAppContext(), "app_version_file")
    }

    private val defaultVersion: VersionInfo = VersionInfo.Factory.defaultInfo()

    /**
     * The store page's address; the system property [STORE_PAGE_PROPERTY] points it at another
     * page server (the stand-in one in tests and runs).
     */
    private fun storePage(defaultUrl: String): String = System.getProperty(STORE_PAGE_PROPERTY) ?: defaultUrl

    const val STORE_PAGE_PROPERTY = "picnic.update.page"

    private fun fetchLatestVersion(): Maybe<VersionInfo> {

        val page = if (AppFlavor.IS_ALTERNATE) {
            Maybe.fromCallable {
                Jsoup.connect(storePage("https://play.google.com/store/apps/details?id=com.example.app.alt&hl=en"))
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
            }
        } else {
            Maybe.fromCallable {
                Jsoup.connect(storePage("https://play.google.com/store/apps/details?id=com.example.app&hl=en"))
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
            }
        }

        // fromCallable defers the blocking get() until subscription. onErrorComplete turns
        // timeouts and parse failures into an empty result, and nothing is cached unless an
        // element matched.
        return page
                .flatMapObservable { Observable.fromIterable(it.select(".hAyfc .htlgb")) }     //read version from play store
                .filter { VERSION_PATTERN.matcher(it.ownText()).matches() }
                .map { VersionInfo.Factory.create(it.ownText(), System.currentTimeMillis()) }
                .firstElement()
                .onErrorComplete()
                .doOnSuccess { saveLatestVersion(it) }      //snap version info to share preference
    }

    private fun saveLatestVersion(info: VersionInfo) {
        versionPrefs.edit().putString("app_version_latest", VersionInfo.Factory.serialize(info)).apply()
    }


    /**
     * The default expiry is one hour in ms. An empty fetch falls back to the stale or invalid
     * cached entry through toSingle, and an invalid one becomes defaultVersion, which is not newer
     * than itself. Example: with no cache and no network, empty() is used, then replaced by the
     * default, so updateNeed is false.
     */
    fun checkForUpdate(expiredTime: Long = 3600000L) = loadSavedVersion()       //read version from share preference
            .flatMap { if (it.isExpired(expiredTime)) fetchLatestVersion().toSingle(it) else Single.just(it) }
            .map { if (it.isInvalid()) defaultVersion else it }
            .map(this::buildUpdateResult)


    private fun buildUpdateResult(remote: VersionInfo): VersionResult {
        // The installed side is always the built-in defaultVersion.
        val version = defaultVersion
        val updateNeed = isNewerVersion(version, remote)
        return VersionResult(version.versionParts, remote.versionParts, updateNeed)
    }

    private fun isNewerVersion(installed: VersionInfo, remote: VersionInfo): Boolean {

        for (i in 0..3) {
            remote.versionParts[i].let {
                if (it > installed.versionParts[i]) {
                    return true
                } else if (it < installed.versionParts[i]) {
                    return false
                }
            }
        }

        return false
    }

    private fun loadSavedVersion() = Single.fromCallable(this::readSavedVersionString)
            .map(this::parseVersionSource)

    private fun parseVersionSource(source: String) = VersionInfo.Factory.parse(source)

    private fun readSavedVersionString(): String {
        // With no saved entry the default is the serialized empty info, "-1.-1.-1.-1:-1". It
        // parses back to an invalid info and so forces a fetch.
        return versionPrefs.getString("app_version_latest", VersionInfo.Factory.serialize(VersionInfo.Factory.empty()))!!
    }
}
