// Stand-in for the store server the app calls (the real one can't be had): answers the services on its own
// in-memory state, loaded from seed.json and fresh for each start. Wire format as in network/LoadData:
// POST /?service=<Namespace.Class.Action> with multipart parts, reply {"ret":200,"msg":"","data":{...}}.
package com.selsaza.bluebox.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Reader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

/** An error reply: [ret] other than 200 and the [message] the app shows. */
class ServiceError(val ret: Int, message: String) : RuntimeException(message)

/** A successful reply: [data] (a map or JSON object) and an optional [msg] (some screens toast it). */
class Reply(val data: Any = JsonObject(), val msg: String = "")

/** Who holds a token: the dealer (store), and the staff member when a staff account logged in. */
class Session(val dealersId: String, val staffId: String?)

/** The last SMS code sent to a phone, with the purpose ("login", "findPass", "join", "verify") it was asked for. */
class SmsCode(val code: String, val type: String)

/** One request as a service sees it. */
class ServiceCall(val parts: List<Part>, val session: Session?, val clientIp: String) {
    /** The text of part [name]; "" when it was not sent. */
    fun text(name: String): String = parts.firstOrNull { it.name == name }?.text.orEmpty()
}

class Service(val needsLogin: Boolean, val handler: (ServiceCall) -> Reply)

class StoreServer {
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val random = SecureRandom()
    private val services = HashMap<String, Service>()
    private var server: HttpServer? = null

    /** The seed's tables ("dealers", "staff", ...): arrays of JSON rows that the services change in place. */
    internal var db: JsonObject = loadSeed()
        private set
    /** Session token → who logged in. */
    internal val sessions = HashMap<String, Session>()
    /** Phone → the last code sent to it, until it is used. */
    internal val codes = HashMap<String, SmsCode>()

    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Files kept by Common.Common.FileUp, by their stored path ("img/up_1.png"); served under /img/. */
    internal val uploads = HashMap<String, ByteArray>()

    /** Other files served as they are, by their path ("apk/bluebox-1.3.0.0.apk"): app packages to download. */
    internal val files = HashMap<String, ByteArray>()

    init {
        // One function a part of the app; each lives in its own file beside this one.
        sessionServices()
        commonServices()
        goodsServices()
        orderServices()
        storeServices()
        moneyServices()
        rebateServices()
        employeeServices()
    }

    /** Starts listening on 127.0.0.1 and a free port, which it returns. */
    fun start(): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        port = http.address.port
        log("listening on $baseUrl")
        return port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Back to the seed's state: the tables reloaded, no sessions, no codes. */
    @Synchronized
    fun reset() {
        db = loadSeed()
        sessions.clear()
        codes.clear()
        uploads.clear()
    }

    /** The code last sent to [tel] and not used yet (as the user would read it from the SMS), or null. */
    @Synchronized
    fun lastCode(tel: String): String? = codes[tel]?.code

    /** Adds service [name]; unless [needsLogin] is false, calls without a valid `token` part get ret 401. */
    internal fun service(name: String, needsLogin: Boolean = true, handler: (ServiceCall) -> Reply) {
        services[name] = Service(needsLogin, handler)
    }

    /** Answers one call of [service]: the reply envelope with ret, msg and data. */
    @Synchronized
    internal fun answer(service: String, parts: List<Part>, clientIp: String): Map<String, Any?> {
        val token = parts.firstOrNull { it.name == "token" }?.text
        val call = ServiceCall(parts, token?.let { sessions[it] }, clientIp)
        val envelope = try {
            val target = services[service] ?: throw ServiceError(404, "unknown service $service")
            if (target.needsLogin && call.session == null) throw ServiceError(401, "请先登录")
            val reply = target.handler(call)
            mapOf("ret" to 200, "msg" to reply.msg, "data" to reply.data)
        } catch (e: ServiceError) {
            mapOf("ret" to e.ret, "msg" to e.message, "data" to JsonObject())
        } catch (e: RuntimeException) {
            e.printStackTrace()
            mapOf("ret" to 500, "msg" to "服务器错误: $e", "data" to JsonObject())
        }
        log("$service -> ${envelope["ret"]} ${envelope["msg"]}")
        return envelope
    }

    /** The rows of table [name]; none when no seed has it yet. */
    internal fun table(name: String): List<JsonObject> = db.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    /** Adds [row] to table [name] (made when missing) and returns it. */
    internal fun insert(name: String, row: JsonObject): JsonObject {
        if (!db.has(name)) db.add(name, JsonArray())
        db.getAsJsonArray(name).add(row)
        return row
    }

    /** The rows of table [name] that belong to the session's store. */
    internal fun ofStore(name: String, call: ServiceCall): List<JsonObject> = table(name).filter { it.str("dealers_id") == call.session!!.dealersId }

    /** The number after the largest [field] of table [name], or after [start] while the table has none. */
    internal fun nextId(name: String, field: String, start: Int = 0): Int = (table(name).maxOfOrNull { it.str(field).toIntOrNull() ?: 0 } ?: start) + 1

    /** The store of the session: the boss's, or the store a staff member belongs to. */
    internal fun dealerOf(call: ServiceCall): JsonObject = table("dealers").first { it.str("dealers_id") == call.session!!.dealersId }

    /** One page of [rows] as list replies hold it (BasePageEntity): the `page` part (from 1), pagecount, recordcount, list. */
    internal fun page(call: ServiceCall, rows: List<Any>, size: Int = 10): Map<String, Any> {
        val page = call.text("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        return mapOf("page" to page, "pagecount" to (rows.size + size - 1) / size, "recordcount" to rows.size,
            "list" to rows.drop((page - 1) * size).take(size))
    }

    internal fun newToken(): String = (1..16).joinToString("") { "%02x".format(random.nextInt(256)) }

    internal fun newCode(): String = "%06d".format(random.nextInt(1_000_000))

    internal fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    internal fun log(line: String) = println("[StoreServer] $line")

    /**
     * A row as replies show it: without `password`, image paths ("img/...") turned into URLs on this server,
     * and for each `x_oimg` (the stored paths, which the app sends back on edits) an `x` with their URLs.
     */
    internal fun forReply(row: JsonObject): JsonObject {
        val reply = JsonObject()
        for ((key, value) in row.entrySet()) {
            if (key == "password") continue
            if (key.endsWith("_oimg")) {
                reply.add(key, value)
                reply.add(key.removeSuffix("_oimg"), imageUrls(value))
            } else {
                reply.add(key, imageUrls(value))
            }
        }
        return reply
    }

    private fun imageUrls(value: JsonElement): JsonElement = when {
        value.isJsonArray -> JsonArray().also { urls -> value.asJsonArray.forEach { urls.add(imageUrls(it)) } }
        value.isJsonObject -> forReply(value.asJsonObject)
        value.isJsonPrimitive && value.asString.startsWith("img/") -> JsonPrimitive(baseUrl + value.asString)
        else -> value
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            exchange.requestMethod == "GET" && path.startsWith("/img/") ->
                send(exchange, "image/png", synchronized(this) { uploads[path.removePrefix("/")] } ?: placeholderPng)
            exchange.requestMethod == "GET" && synchronized(this) { files.containsKey(path.removePrefix("/")) } ->
                send(exchange, "application/octet-stream", synchronized(this) { files.getValue(path.removePrefix("/")) })
            exchange.requestMethod == "POST" -> {
                val service = query(exchange.requestURI.rawQuery)["service"].orEmpty()
                val body = exchange.requestBody.readBytes()
                val parts = Multipart.parse(exchange.requestHeaders.getFirst("Content-Type"), body)
                val envelope = answer(service, parts, exchange.remoteAddress.address.hostAddress)
                send(exchange, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray())
            }
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun send(exchange: HttpExchange, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { pair ->
            val (key, value) = (pair.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /** The tables of all seed files, one a part of the app; a table in several files gets the rows of each. */
    private fun loadSeed(): JsonObject {
        val db = JsonObject()
        for (name in SEEDS) {
            val seed = readSeed(name)
            for ((table, rows) in seed.entrySet()) {
                if (db.has(table)) db.getAsJsonArray(table).addAll(rows.asJsonArray) else db.add(table, rows)
            }
        }
        return db
    }

    private fun readSeed(name: String): JsonObject {
        val reader: Reader = StoreServer::class.java.getResourceAsStream("/$name")?.reader()
            ?: listOf("stubs/server/$name", "../stubs/server/$name").map(::File).firstOrNull { it.exists() }?.reader()
            ?: error("$name is neither on the class path nor in stubs/server")
        return reader.use { gson.fromJson(it, JsonObject::class.java) }
    }

    private companion object {
        val SEEDS = listOf("seed.json", "seed-goods.json", "seed-orders.json", "seed-money.json", "seed-rebate.json", "seed-employees.json")

        /** The one image every URL under /img/ shows: a plain grey square. */
        val placeholderPng: ByteArray by lazy {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val graphics = image.createGraphics()
            graphics.color = Color(0xCC, 0xCC, 0xCC)
            graphics.fillRect(0, 0, 64, 64)
            graphics.dispose()
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

/** A row made of [pairs]: JSON values as they are, numbers and booleans as such, anything else as its text. */
internal fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((key, value) in pairs) when (value) {
        null -> add(key, null)
        is JsonElement -> add(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        else -> addProperty(key, value.toString())
    }
}

/** The sum of [field] over [rows] (an empty field counts 0). */
internal fun sum(rows: List<JsonObject>, field: String): BigDecimal =
    rows.fold(BigDecimal("0.00")) { total, row -> total + BigDecimal(row.str(field).ifEmpty { "0" }) }

/** An amount as replies write it, with two decimals. */
internal fun money(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

internal fun money(value: Double): String = String.format(Locale.ROOT, "%.2f", value)

/** The text of [key] in this row; "" when absent or null. */
internal fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
