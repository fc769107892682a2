// Stand-in for the app's backend server and MQTT broker, for running and testing the app on this
// machine. It answers the HTTP API of data/remote/ApiService.kt under /api/ from in-memory state,
// serves uploads at /media/<name>, and embeds a moquette broker (WebSocket at /mqtt) that checks
// the user id / mqtt_token pair and carries the chat messages and notices the API publishes.
// Usage: java -jar stubs/target/stubs.jar [--port 18080] [--mqtt-port 19002]  (loopback only)
package com.soldadex.stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.IAuthorizatorPolicy
import io.moquette.broker.subscriptions.Topic
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.util.Properties
import java.util.concurrent.Executors
import kotlin.system.exitProcess

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()!!

class Fail(val code: Int, msg: String) : Exception(msg)

fun fail(msg: String, code: Int = 400): Nothing = throw Fail(code, msg)

class Upload(val field: String, val name: String, val bytes: ByteArray)

class Req(val p: Map<String, String>, val files: List<Upload>, val ids: List<Long>, val uid: Long, val token: String) {
    fun s(k: String) = p[k]?.trim() ?: ""
    fun l(k: String, def: Long = 0) = p[k]?.trim()?.toLongOrNull() ?: def
    fun i(k: String, def: Int = 0) = p[k]?.trim()?.toIntOrNull() ?: def
    fun d(k: String) = p[k]?.trim()?.toDoubleOrNull()
    fun b(k: String) = p[k]?.trim() == "true"
    val id get() = ids[0]
}

class Route(val method: String, val regex: Regex, val open: Boolean, val handler: Req.() -> Any?)

/** The broker: WebSocket transport only, on loopback, state in memory. */
object Broker {
    private val server = Server()

    fun start(port: Int, dataDir: File, auth: (String, String) -> Boolean) {
        val props = Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", "disabled")
            setProperty("websocket_port", port.toString())
            setProperty("websocket_path", "/mqtt")
            setProperty("persistence_enabled", "false")
            setProperty("data_path", dataDir.absolutePath)
            setProperty("allow_anonymous", "false")
            setProperty("netty.mqtt.message_size", "262144")
        }
        server.startServer(MemoryConfig(props), emptyList(), null,
            IAuthenticator { _, user, pw -> user != null && pw != null && auth(user, String(pw)) },
            object : IAuthorizatorPolicy {
                // Clients only read their own per-user topics; all publishing is done by the stand-in.
                override fun canWrite(topic: Topic, user: String?, client: String?) = false
                override fun canRead(topic: Topic, user: String?, client: String?) =
                    user != null && topic.toString().let { it.startsWith("group/") && it.endsWith("/user/$user") }
            })
    }

    fun publish(topic: String, payload: String) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
            .retained(false).payload(Unpooled.copiedBuffer(payload.toByteArray())).build(), "stubs")
    }

    fun kick(uid: Long) = server.disconnectClient("android_$uid")
}

fun main(args: Array<String>) = try {
    start(args)
} catch (e: Exception) {
    System.err.println("STUB FAILED: ${e.message}")
    exitProcess(1)
}

private fun start(args: Array<String>) {
    fun arg(name: String, def: Int) = args.indexOf(name).let { if (it >= 0 && it + 1 < args.size) args[it + 1].toInt() else def }
    val tmp = Files.createTempDirectory("soldadex-stubs").toFile()
    Runtime.getRuntime().addShutdownHook(Thread { tmp.deleteRecursively() })
    val media = File(tmp, "media").apply { mkdirs() }
    val api = Api(media)
    Broker.start(arg("--mqtt-port", 19002), File(tmp, "mqtt")) { user, pw -> api.mqttAuth(user, pw) }
    val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), arg("--port", 18080)), 64)
    http.createContext("/") { ex -> try { serve(api, media, ex) } finally { ex.close() } }
    http.executor = Executors.newFixedThreadPool(8)
    http.start()
    println("STUB READY")
    System.out.flush()
}

private fun serve(api: Api, media: File, ex: HttpExchange) {
    val path = ex.requestURI.rawPath
    if (ex.requestMethod == "GET" && path.startsWith("/media/")) {
        val f = File(media, path.removePrefix("/media/"))
        if (!f.name.matches(Regex("[A-Za-z0-9.]+")) || !f.isFile) return reply(ex, 404, "not found".toByteArray(), "text/plain")
        return reply(ex, 200, f.readBytes(), URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream")
    }
    if (!path.startsWith("/api/")) return reply(ex, 404, "not found".toByteArray(), "text/plain")
    val out: Map<String, Any?> = try {
        val params = query(ex.requestURI.rawQuery)
        val files = mutableListOf<Upload>()
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) params += query(String(body, Charsets.UTF_8))
        if (type.startsWith("multipart/")) multipart(body, type, params, files)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim() ?: ""
        api.call(ex.requestMethod, path.removePrefix("/api/"), token, params, files)
    } catch (e: Exception) {
        envelope(500, "服务器错误：${e.message}", null)
    }
    reply(ex, 200, gson.toJson(out).toByteArray(), "application/json; charset=utf-8")
}

fun envelope(code: Int, message: String, data: Any?) = mapOf("code" to code, "message" to message, "data" to data)

private fun reply(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
    ex.responseHeaders.set("Content-Type", type)
    ex.sendResponseHeaders(status, bytes.size.toLong())
    ex.responseBody.write(bytes)
}

private fun query(raw: String?): MutableMap<String, String> = (raw ?: "").split('&').filter { it.isNotEmpty() }
    .associate { kv -> kv.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(kv.substringAfter('=', ""), "UTF-8") }
    .toMutableMap()

/** Splits a multipart body: text parts go to params, file parts to files (bytes kept exact via ISO-8859-1). */
private fun multipart(body: ByteArray, type: String, params: MutableMap<String, String>, files: MutableList<Upload>) {
    val boundary = type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
    for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
        val sep = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
        val head = part.substring(0, sep)
        val bytes = part.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        if (fileName != null) files += Upload(name, fileName, bytes) else params[name] = String(bytes, Charsets.UTF_8)
    }
}
