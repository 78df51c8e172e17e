/*
 * Turns a settings JSON object into Settings that expire at the parser's current time plus the
 * cache duration; SettingsParser reads cache_duration, while DefaultSettingsParser always uses the
 * default.
 */
package analytics

import org.json.JSONObject
import settings.Settings
import settings.SettingsTransform

const val DEFAULT_CACHE_DURATION_SECONDS = 3600

/** Reads settings version 3; also gives the current time for the settings' expiry. */
class SettingsParser(val kind: Int) : SettingsTransform {
    fun currentTimeMillis() = System.currentTimeMillis()

    override fun parse(parser: SettingsParser, json: JSONObject): Settings {
        // A missing cache_duration means 3600 s; 7200 gives an expiry 7,200,000 ms after now.
        val cacheDuration = json.optInt("cache_duration", DEFAULT_CACHE_DURATION_SECONDS)
        // getInt throws JSONException when settings_version is absent.
        return Settings(json.getInt("settings_version"), cacheDuration, parser.currentTimeMillis() + cacheDuration * 1000L)
    }
}

/** Default values, for any settings version other than 3. */
class DefaultSettingsParser(val kind: Int) : SettingsTransform {
    override fun parse(parser: SettingsParser, json: JSONObject) = Settings(
        json.getInt("settings_version"),
        DEFAULT_CACHE_DURATION_SECONDS,
        parser.currentTimeMillis() + DEFAULT_CACHE_DURATION_SECONDS * 1000L
    )
}
