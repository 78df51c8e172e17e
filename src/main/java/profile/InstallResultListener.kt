/*
 * Receives install results as a code with optional data, and logs diagnostics.
 */
package profile

interface InstallResultListener {
    fun onInstallResult(code: Int, data: Any?)
    fun logDiagnostic()
}
