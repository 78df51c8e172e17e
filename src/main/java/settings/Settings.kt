/*
 * Parsed settings values, and the per-version transform that is handed the parser for its current
 * time.
 */
package settings

import analytics.SettingsParser
import org.json.JSONObject

/** What the settings JSON gave; cacheDuration is in seconds. */
class Settings(val settingsVersion: Int, val cacheDuration: Int, val expiresAtMillis: Long)

interface SettingsTransform {
    fun parse(parser: SettingsParser, json: JSONObject): Settings
}
