package com.soldadex.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.ServerSocket
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The backend stand-in (stubs/target/stubs.jar), started once per test JVM on free loopback ports;
 * the app is pointed at it through the soldadex.server and soldadex.mqtt_uri settings. Tests also
 * call its API directly to act as other users.
 */
object Stub {
    val server: String
    private val log = File.createTempFile("stub", ".log").apply { deleteOnExit() }
    private val http = OkHttpClient()

    init {
        val jar = File(System.getProperty("stubs.jar", "../stubs/target/stubs.jar"))
        val ports = List(2) { ServerSocket(0).use { it.localPort } }
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "-jar", jar.path,
            "--port", ports[0].toString(), "--mqtt-port", ports[1].toString(),
        ).redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
        val deadline = System.currentTimeMillis() + 60_000
        while ("STUB READY" !in log.readText()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "the stand-in did not start:\n${log.readText()}" }
            Thread.sleep(100)
        }
        server = "http://127.0.0.1:${ports[0]}"
        System.setProperty("soldadex.server", server)
        System.setProperty("soldadex.mqtt_uri", "ws://127.0.0.1:${ports[1]}/mqtt")
    }

    /** The code the stand-in's SMS gateway "sent" to this phone. */
    fun smsCode(phone: String): String? =
        Regex("^SMS $phone (\\d+)$", RegexOption.MULTILINE).findAll(log.readText()).lastOrNull()?.groupValues?.get(1)

    /** One API call; returns the envelope, failing the test when its code is not 200. */
    fun call(path: String, form: Map<String, Any>? = null, token: String? = null): JsonObject {
        val request = Request.Builder().url("$server/api/$path")
        token?.let { request.header("Authorization", "Bearer $it") }
        if (form != null) {
            request.post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v.toString()) } }.build())
        }
        val body = http.newCall(request.build()).execute().use { it.body!!.string() }
        val json = JsonParser.parseString(body).asJsonObject
        check(json["code"].asInt == 200) { "$path: $body" }
        return json
    }

    /** A new account (another member of the community, for instance); returns its login result. */
    fun register(username: String, password: String = "secret1", nickname: String = username): JsonObject =
        call("register/", mapOf("username" to username, "password" to password, "nickname" to nickname))["data"].asJsonObject
}
