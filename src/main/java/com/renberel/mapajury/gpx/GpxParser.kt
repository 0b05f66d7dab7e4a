/*
 * Reads a GPX stream in one forward pass of an XmlPullParser and returns its tracks, routes and
 * waypoints as GpxData. parse checks the root tag, then scans start tags and hands wpt, rte and
 * trk to readers. Each reader consumes its whole subtree through readChildren, so nested trkpt or
 * rtept tags never reach the outer loop. readChildren remembers the current element's depth and
 * returns at that element's own end tag. skip uses readChildren recursively to discard unknown
 * subtrees. readPoint needs lat and lon attributes and keeps only ele, time and name.
 */
package com.renberel.mapajury.gpx

import android.util.Xml
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the tracks (trk/trkseg/trkpt), routes (rte/rtept) and waypoints (wpt) of a GPX 1.0 or 1.1
 * file. A file whose root element is not gpx, or that is not well-formed XML, throws.
 */
object GpxParser {

    data class GpxPoint(
        val latitude: Double,
        val longitude: Double,
        val elevation: Double? = null,
        val time: String? = null,
        val name: String? = null
    )

    data class GpxTrack(val name: String?, val segments: List<List<GpxPoint>>)

    data class GpxRoute(val name: String?, val points: List<GpxPoint>)

    data class GpxData(
        val tracks: List<GpxTrack>,
        val routes: List<GpxRoute>,
        val waypoints: List<GpxPoint>
    )

    fun parse(inputStream: InputStream): GpxData {
        val parser = Xml.newPullParser()
        /**
         * With namespace processing off, tag names are compared as written. Unprefixed GPX 1.1
         * tags still match, but a prefixed tag such as gpx:trk would not.
         */
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        /**
         * A null encoding leaves the parser to detect the encoding from the XML declaration or the
         * bytes.
         */
        parser.setInput(inputStream, null)
        /**
         * nextTag skips the declaration and whitespace to the first start tag. It throws on other
         * content, so plain text fails here, before the root check.
         */
        parser.nextTag()
        if (parser.name != "gpx") throw IllegalArgumentException("Nie jest to plik GPX: <${parser.name}>")

        val tracks = mutableListOf<GpxTrack>()
        val routes = mutableListOf<GpxRoute>()
        val waypoints = mutableListOf<GpxPoint>()
        /**
         * Every start tag is seen here at any depth, except those inside wpt, rte or trk, which
         * their readers have already consumed.
         */
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "wpt" -> waypoints.add(readPoint(parser))
                "rte" -> {
                    // name stays null without a name child; if there are several, the last one
                    // wins.
                    var name: String? = null
                    val points = mutableListOf<GpxPoint>()
                    readChildren(parser) { tag ->
                        when (tag) {
                            "name" -> name = parser.nextText()
                            "rtept" -> points.add(readPoint(parser))
                            else -> skip(parser)
                        }
                    }
                    // A route is kept even when it has no points.
                    routes.add(GpxRoute(name, points))
                }
                "trk" -> {
                    var name: String? = null
                    val segments = mutableListOf<List<GpxPoint>>()
                    readChildren(parser) { tag ->
                        when (tag) {
                            "name" -> name = parser.nextText()
                            "trkseg" -> {
                                val points = mutableListOf<GpxPoint>()
                                // Children other than trkpt, such as extensions, are skipped. An
                                // empty trkseg still adds an empty segment.
                                readChildren(parser) { if (it == "trkpt") points.add(readPoint(parser)) else skip(parser) }
                                segments.add(points)
                            }
                            else -> skip(parser)
                        }
                    }
                    tracks.add(GpxTrack(name, segments))
                }
            }
        }
        return GpxData(tracks, routes, waypoints)
    }

    /** Calls [onChild] at each child start tag of the current element; each call must consume that child. */
    private fun readChildren(parser: XmlPullParser, onChild: (String) -> Unit) {
        // This is the depth of the current start tag. Its matching end tag reports the same depth,
        // while its children report depth + 1.
        val depth = parser.depth
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.END_TAG && parser.depth == depth) return
            // onChild must read through the child's end tag. Otherwise the loop would go on to
            // report the child's own children as if they were children of this element.
            if (parser.eventType == XmlPullParser.START_TAG) onChild(parser.name)
        }
        // Reached only if END_DOCUMENT comes before the element's end tag, that is, on truncated
        // input.
        throw IllegalArgumentException("Niekompletny plik GPX: brak </${parser.name ?: ""}>")
    }

    private fun readPoint(parser: XmlPullParser): GpxPoint {
        // A missing or non-numeric lat or lon throws, and that aborts the whole parse.
        val lat = parser.getAttributeValue(null, "lat").toDouble()
        val lon = parser.getAttributeValue(null, "lon").toDouble()
        var ele: Double? = null
        var time: String? = null
        var name: String? = null
        readChildren(parser) { tag ->
            when (tag) {
                "ele" -> ele = parser.nextText().trim().toDoubleOrNull()
                "time" -> time = parser.nextText().trim()
                "name" -> name = parser.nextText().trim()
                else -> skip(parser)
            }
        }
        return GpxPoint(lat, lon, ele, time, name)
    }

    /**
     * Each child is skipped recursively, so the recursion goes as deep as the skipped subtree is
     * nested.
     */
    private fun skip(parser: XmlPullParser): Unit = readChildren(parser) { skip(parser) }
}
