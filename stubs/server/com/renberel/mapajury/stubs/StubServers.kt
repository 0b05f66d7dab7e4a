// Stand-in for the servers the app calls (caves.example, caves-data.example, www.geodata.example,
// updates.example, the tile servers and Nominatim): one HTTPS server on 127.0.0.1:443 that answers
// by Host and path from the files under stubs/server/data. The hosts file and certificate come from
// stubs/server/prepare.sh; surefire's argLine points the JVM at them.
package com.renberel.mapajury.stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServers {
    /** The data folder; the system property stub.updates.dir may point updates.example elsewhere. */
    val dataDir = File(System.getProperty("user.dir"), "stubs/server/data")
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private val gson = Gson()
    /** Paths asked of each host, in order, e.g. "www.geodata.example /CAVES.php". */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Starts the server once per JVM (test classes may load this class in several class loaders). */
    @Synchronized
    fun start() {
        if (System.getProperty("stub.server.started") != null) return
        val target = File(System.getProperty("user.dir"), "target")
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(File(target, "stub-keystore.p12")).use { keyStore.load(it, "stubpass".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, "stubpass".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 50)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            if (exchange.requestURI.path == System.getProperty("stub.cut")) cut(exchange)
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, e.toString().toByteArray())
            } finally {
                exchange.close()
            }
        }
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
        server.start()
        System.setProperty("stub.server.started", "true")
    }

    /**
     * An interrupted transfer: half of the file named by the system property stub.cut, then an
     * exception out of the handler, which makes the server drop the connection mid-body.
     */
    private fun cut(exchange: HttpExchange) {
        val body = File(dataDir, exchange.requestURI.path).readBytes()
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.write(body, 0, body.size / 2)
        exchange.responseBody.flush()
        throw IOException("transfer cut")
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String = "application/octet-stream") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    private fun json(exchange: HttpExchange, status: Int, value: Any) =
        send(exchange, status, gson.toJson(value).toByteArray(), "application/json")

    private fun sendFile(exchange: HttpExchange, file: File) =
        if (file.isFile) send(exchange, 200, file.readBytes()) else json(exchange, 404, mapOf("error" to "not found"))

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        requests.add("$host $path")
        when {
            host == "caves.example" || host == "caves-data.example" -> caves(exchange, path.removePrefix("/Jaskinie/"))
            host == "www.geodata.example" -> geodata(exchange, path)
            host == "updates.example" -> updates(exchange, path.removePrefix("/data/"))
            host == "nominatim.openstreetmap.org" -> nominatim(exchange)
            else -> tile(exchange, path)
        }
    }

    /** Offline cave files: the manifests are built from the folder itself. */
    private fun caves(exchange: HttpExchange, relative: String) {
        val root = File(dataDir, "Jaskinie")
        val files = root.walkTopDown().filter { it.isFile }.map { it.relativeTo(root).invariantSeparatorsPath }.sorted().toList()
        when (relative) {
            "manifest.txt" -> send(exchange, 200, files.joinToString("\n").toByteArray(), "text/plain")
            "manifest.json" -> json(exchange, 200, mapOf("files" to files.map { p ->
                val f = File(root, p)
                val sha = MessageDigest.getInstance("SHA-256").digest(f.readBytes()).joinToString("") { "%02x".format(it) }
                mapOf("path" to p, "etag" to sha.take(16), "sha256" to sha, "size" to f.length(),
                    "updatedAt" to Instant.ofEpochMilli(f.lastModified()).toString())
            }))
            else -> if (relative in files) sendFile(exchange, File(root, relative)) else json(exchange, 404, mapOf("error" to "not found"))
        }
    }

    /** The GeoJSON server: login against account.json sets a session cookie that CAVES.php asks for. */
    private fun geodata(exchange: HttpExchange, path: String) {
        val dir = File(dataDir, "geodata")
        when (path) {
            "/login.php" -> {
                val body = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
                val account = JsonParser.parseString(File(dataDir, "account.json").readText()).asJsonObject
                if (body.get("email")?.asString == account.get("email").asString &&
                    body.get("password")?.asString == account.get("password").asString) {
                    val session = UUID.randomUUID().toString()
                    sessions.add(session)
                    exchange.responseHeaders.add("Set-Cookie", "SESSION=$session; Path=/; HttpOnly")
                    json(exchange, 200, mapOf("ok" to true))
                } else {
                    json(exchange, 401, mapOf("error" to "Nieprawidłowy e-mail lub hasło"))
                }
            }
            "/logout.php" -> {
                cookie(exchange)?.let { sessions.remove(it) }
                json(exchange, 200, mapOf("ok" to true))
            }
            "/CAVES.php" -> if (cookie(exchange) in sessions) sendFile(exchange, File(dir, "CAVES.geojson"))
                else json(exchange, 403, mapOf("error" to "Wymagane logowanie"))
            else -> sendFile(exchange, File(dir, path.removePrefix("/data/")))
        }
    }

    private fun cookie(exchange: HttpExchange): String? = exchange.requestHeaders.getFirst("Cookie")
        ?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("SESSION=") }?.removePrefix("SESSION=")

    /**
     * App updates in the Gradle output-metadata.json shape, computed from the newest APK of the
     * folder, named mapajury-<versionName>-<versionCode>.apk.
     */
    private fun updates(exchange: HttpExchange, relative: String) {
        val dir = System.getProperty("stub.updates.dir")?.let { File(it) } ?: File(dataDir, "updates")
        if (relative != "output-metadata.json") return sendFile(exchange, File(dir, relative))
        val apk = dir.listFiles { f -> f.name.matches(Regex("mapajury-.+-\\d+\\.apk")) }
            ?.maxByOrNull { it.name.substringAfterLast('-').removeSuffix(".apk").toLong() }
            ?: return json(exchange, 404, mapOf("error" to "no apk"))
        val (name, code) = apk.name.removePrefix("mapajury-").removeSuffix(".apk").let { it.substringBeforeLast('-') to it.substringAfterLast('-').toLong() }
        json(exchange, 200, mapOf(
            "version" to 3, "artifactType" to mapOf("type" to "APK", "kind" to "Directory"),
            "applicationId" to "com.renberel.mapajury", "variantName" to "release",
            "elements" to listOf(mapOf("type" to "SINGLE", "versionCode" to code, "versionName" to name, "outputFile" to apk.name))
        ))
    }

    /** Nominatim search over gazetteer.json: places whose name holds every word of the query. */
    private fun nominatim(exchange: HttpExchange) {
        val q = query(exchange)
        // Unlike Nominatim, which geocodes the free-form query, this stub keeps only gazetteer
        // entries whose name contains every query word. Words come from lowercasing and splitting
        // on anything but letters and digits, and the word polska is dropped; a query with no
        // words returns an empty list.
        val words = q["q"].orEmpty().lowercase().split(Regex("[^\\p{L}\\d]+")).filter { it.isNotEmpty() && it != "polska" }
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val places = JsonParser.parseString(File(dataDir, "gazetteer.json").readText()).asJsonArray.map { it.asJsonObject }
        val found = if (words.isEmpty()) emptyList() else places.filter { p ->
            val name = p.get("name").asString.lowercase()
            words.all { name.contains(it) }
        }.take(limit).map { mapOf("lat" to it.get("lat").asString, "lon" to it.get("lon").asString, "display_name" to it.get("name").asString) }
        // Each hit holds only lat, lon and display_name, whereas Nominatim results also carry
        // fields such as place_id and boundingbox.
        json(exchange, 200, found)
    }

    /** Map tiles of every tile server: the placeholder image for any z/x/y or WMS request. */
    private fun tile(exchange: HttpExchange, path: String) {
        // Any z/x/y tile path, or any query containing BBOX=, gets the same tile.png whatever its
        // coordinates, unlike a real tile or WMS server.
        val isTile = Regex(".*/\\d+/\\d+/\\d+\\.(png|jpg)").matches(path) || exchange.requestURI.rawQuery.orEmpty().contains("BBOX=")
        if (isTile) send(exchange, 200, File(dataDir, "tile.png").readBytes(), "image/png")
        else json(exchange, 404, mapOf("error" to "not found"))
    }
}
