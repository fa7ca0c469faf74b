// Stand-in for the app's update download server: serves the new version's APK that the update check
// (ConfigEndpoints, stubs/data/config/update.json) points at. The APK is built on the first request:
// stubs/data/update/AndroidManifest.xml, filled with update.json's package and version, is packed by aapt
// and signed by jarsigner with a key that keytool makes then, so it is never signed like the app itself.
package com.calsavik.stubs

import org.json.JSONObject
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

object UpdateEndpoints {
    private const val PASSWORD = "stubpass"
    private var apk: ByteArray? = null

    fun register() {
        StubServer.route("/update/apk") { StubResponse(200, apk(), "application/vnd.android.package-archive") }
    }

    @Synchronized
    private fun apk(): ByteArray = apk ?: build().also { apk = it }

    private fun build(): ByteArray {
        val latest = JSONObject(StubServer.data("config/update.json"))
        val dir = Files.createTempDirectory("stub-update").toFile()
        try {
            val manifest = File(dir, "AndroidManifest.xml")
            manifest.writeText(StubServer.data("update/AndroidManifest.xml")
                .replace("\${package}", latest.getString("package"))
                .replace("\${versionCode}", latest.getInt("versionCode").toString())
                .replace("\${versionName}", latest.getString("version_name")))
            val jdk = File(System.getProperty("java.home"), "bin")
            run(dir, "aapt", "package", "-f", "-M", manifest.path,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "unsigned.apk")
            run(dir, File(jdk, "keytool").path, "-genkeypair", "-keystore", "update.p12", "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Update stand-in, O=stubs")
            run(dir, File(jdk, "jarsigner").path, "-keystore", "update.p12", "-storepass", PASSWORD,
                "-signedjar", "update.apk", "unsigned.apk", "update")
            return File(dir, "update.apk").readBytes()
        } finally {
            dir.deleteRecursively()
        }
    }

    private fun run(dir: File, vararg command: String) {
        val process = ProcessBuilder(*command).directory(dir).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "${command[0]} failed: $output" }
    }
}
