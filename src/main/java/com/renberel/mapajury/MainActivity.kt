/*
 * Runs a map screen on osmdroid with switchable base maps, GeoJSON object layers read from bundled
 * files, search, waypoints, photo waypoints, recorded and imported tracks, freehand drawing and a
 * line from the own GPS position to the map centre. onCreate configures osmdroid, builds the
 * helper managers and sets up the map. It then restores waypoints, photo waypoints, tracks and
 * drawings from one SharedPreferences file, each list stored as Gson JSON under its own key.
 * In-memory lists such as waypoints and savedTracks are kept in step with the overlays on mapView,
 * so every add or removal touches both and then rewrites the stored JSON. Track recording and the
 * direction line share one daemon Timer, each scheduling one delayed task at a time through the
 * companion functions. Offline files, tile caches, GeoJSON refresh and app updates run in
 * lifecycleScope coroutines that report through progress and completion callbacks into
 * non-cancelable dialogs.
 */
package com.renberel.mapajury

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.renberel.mapajury.auth.AuthManager
import com.renberel.mapajury.data.AppUpdateManager
import com.renberel.mapajury.data.GeoJsonManager
import com.renberel.mapajury.data.GeoJsonUpdateManager
import com.renberel.mapajury.data.GminaUpdateManager
import com.renberel.mapajury.data.OfflineDataManager
import com.renberel.mapajury.databinding.ActivityMainBinding
import com.renberel.mapajury.databinding.CustomInfoWindowBinding
import com.renberel.mapajury.databinding.DialogChangePinBinding
import com.renberel.mapajury.databinding.DialogDownloadProgressBinding
import com.renberel.mapajury.databinding.DialogDrawingSettingsBinding
import com.renberel.mapajury.databinding.DialogGeojsonUpdateBinding
import com.renberel.mapajury.databinding.DialogLayersBinding
import com.renberel.mapajury.databinding.DialogOfflineDataMenuBinding
import com.renberel.mapajury.databinding.DialogPinLoginBinding
import com.renberel.mapajury.databinding.DialogTileDownloadBinding
import com.renberel.mapajury.databinding.DialogWaypointDetailsBinding
import com.renberel.mapajury.gpx.GpxParser
import com.renberel.mapajury.model.GeoJsonFeature
import com.renberel.mapajury.network.NominatimService
import com.renberel.mapajury.tiles.TileDownloadManager
import com.renberel.mapajury.tiles.TileManager
import com.renberel.mapajury.tracking.TrackRecorder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.infowindow.InfoWindow
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * The three request codes must stay distinct, since onActivityResult and
         * onRequestPermissionsResult tell the flows apart only by them.
         */
        private const val REQUEST_LOCATION = 1
        private const val REQUEST_PHOTO = 2
        private const val REQUEST_GPX = 3
        /**
         * Delays in milliseconds before the next timer tick: the direction line is redrawn every 2
         * s, and a track fix is taken every 1 s while recording.
         */
        private const val DIRECTION_UPDATE_MS = 2000L
        private const val TRACK_UPDATE_MS = 1000L
        /**
         * One preferences file holds all four saved lists; each key below stores one JSON array
         * written by the matching save method and read back by the matching load method.
         */
        private const val PREFS_NAME = "map_data"
        private const val KEY_WAYPOINTS = "saved_waypoints"
        private const val KEY_PHOTO_WAYPOINTS = "saved_photo_waypoints"
        private const val KEY_TRACKS = "saved_tracks"
        private const val KEY_DRAWINGS = "saved_drawings"
        /**
         * osmdroid's BoundingBox takes north, east, south and west in that order, so this spans
         * latitudes 49.0 to 54.9 and longitudes 14.1 to 24.2; it is the area of the download-all
         * tile choice.
         */
        private val POLAND = BoundingBox(54.9, 24.2, 49.0, 14.1)
        /**
         * Upper zoom cap for the download-all choice in showTileDownloadChoice, so the tile count
         * over the whole box stays bounded.
         */
        private const val POLAND_MAX_ZOOM = 10

        /** Schedules the next direction line refresh while the line is on. */
        fun startLocationUpdatesScheduleNext(activity: MainActivity) {
            // Timer.schedule with a single delay runs the task once, not repeatedly; nothing is
            // scheduled when the line is off or the activity is destroyed, which is how the chain
            // of ticks ends.
            if (activity.directionLineOn && !activity.isDestroyed) {
                activity.timer.schedule(LocationUpdatesScheduleTask(activity), DIRECTION_UPDATE_MS)
            }
        }

        /** Schedules the next GPS read of the track while recording. */
        fun startTrackUpdateTimerScheduleNext(activity: MainActivity) {
            // Checks isRecording but not isPaused, so ticks keep being scheduled during a pause;
            // updateTrackFromGPS returns early while paused.
            if (activity.trackRecorder.isRecording() && !activity.isDestroyed) {
                activity.timer.schedule(TrackUpdateScheduleTask(activity), TRACK_UPDATE_MS)
            }
        }
    }

    /** An object layer of the layers dialog: its files, the KAT kind it keeps and its icon. */
    private class ObjectLayer(val files: List<String>, val icon: Int, val kind: String? = null)

    /**
     * Keys are checkbox ids of the layers dialog and also the keys of visibleLayers and
     * layerOverlays. The four CAVES.geojson layers read one file and split it by kind, so each
     * feature shows in just one of them; the two polygon layers use icon 0, which
     * searchableFeatures uses to leave them out of search.
     */
    private val objectLayers = mapOf(
        R.id.checkJaskinie to ObjectLayer(listOf("CAVES.geojson"), R.drawable.ic_cave, "jaskinia"),
        R.id.checkKawerny to ObjectLayer(listOf("CAVES.geojson"), R.drawable.ic_cavern, "kawerna"),
        R.id.checkSchroniska to ObjectLayer(listOf("CAVES.geojson"), R.drawable.ic_shelter, "schronisko"),
        R.id.checkEksploracje to ObjectLayer(listOf("CAVES.geojson"), R.drawable.ic_exploration, "eksploracja"),
        R.id.checkSkaly to ObjectLayer(listOf("CLIMB.geojson"), R.drawable.ic_rock),
        R.id.checkJaskinieEU to ObjectLayer(
            listOf("CAVES_SK.geojson", "CAVES_CZ.geojson", "CAVES_HU.geojson", "CAVES_SLO.geojson"), R.drawable.ic_cave
        ),
        R.id.checkGminy to ObjectLayer(listOf("GMINY.geojson"), 0),
        R.id.checkNadlesnictwa to ObjectLayer(listOf("NADLESNICTWA.geojson"), 0)
    )
    /**
     * Lazy because its constructor inflates a view and passes mapView, which is only assigned in
     * onCreate; one instance is shared by all feature markers and rebinds itself in onOpen.
     */
    private val featureInfoWindow by lazy { FeatureInfoWindow() }
    /**
     * Kinds that kindOf looks for in the KAT text; a feature matching none of them counts as
     * jaskinia.
     */
    private val caveKinds = listOf("kawerna", "schronisko", "eksploracja")
    /**
     * Field labels in the same order as the values list in parseLinks, which zips the two lists by
     * position.
     */
    private val linkFields = listOf("PLAN", "PRZEKROJ", "SZKIC", "foto", "TOPO", "skaloplan", "LINK")

    private lateinit var binding: ActivityMainBinding
    lateinit var mapView: MapView
    var geocoder: Geocoder? = null
    /**
     * Built on first use; Retrofit requires the base URL to end with '/' so relative endpoint
     * paths resolve against it.
     */
    val nominatimService: NominatimService by lazy {
        Retrofit.Builder()
            .baseUrl("https://nominatim.openstreetmap.org/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NominatimService::class.java)
    }

    private lateinit var authManager: AuthManager
    private lateinit var geoJsonManager: GeoJsonManager
    private lateinit var tileManager: TileManager
    private lateinit var offlineDataManager: OfflineDataManager
    private lateinit var gminaUpdateManager: GminaUpdateManager
    private lateinit var tileDownloadManager: TileDownloadManager
    private lateinit var appUpdateManager: AppUpdateManager
    private val gson = Gson()
    /**
     * Daemon timer thread shared by the direction line and track ticks; cancelled in onDestroy,
     * after which it accepts no more tasks.
     */
    private val timer = Timer(true)
    val trackRecorder = TrackRecorder()

    /**
     * Keyed by each source's name(); onCreate and the layers dialog look sources up by these names
     * with getValue, which throws if a name is missing.
     */
    private val tileSources: Map<String, ITileSource> = listOf(
        MapaJuryTileSource(arrayOf("https://tiles-server.example/maps/")),
        XYTileSource(TileDownloadManager.SOURCE_NMT, 8, 17, 256, ".jpg", arrayOf("https://tiles-server.example/LIDAR/")),
        OrthophotoTileSource(arrayOf("https://mapy.geoportal.gov.pl/wss/service/PZGIK/ORTO/WMS/StandardResolution?")),
        TileSourceFactory.MAPNIK,
        XYTileSource(TileDownloadManager.SOURCE_CARTO, 1, 19, 256, ".png", arrayOf("https://basemaps.cartocdn.com/light_all/"))
    ).associateBy { it.name() }
    /**
     * Maps radio ids of the base map group to source names; showLayersDialog also searches it by
     * value to check the radio of the current source.
     */
    private val sourceRadios = mapOf(
        R.id.radioMapaJury to TileDownloadManager.SOURCE_MAPAJURY,
        R.id.radioNMT to TileDownloadManager.SOURCE_NMT,
        R.id.radioOrthophoto to TileDownloadManager.SOURCE_ORTHO,
        R.id.radioOSM to TileDownloadManager.SOURCE_OSM,
        R.id.radioCarto to TileDownloadManager.SOURCE_CARTO
    )

    /**
     * Parsed features per GeoJSON file name, filled lazily by features(); entries stay until
     * updateGeoJson clears the whole map.
     */
    private val loadedFeatures = mutableMapOf<String, List<GeoJsonFeature>>()
    /**
     * Checkbox ids of the object layers switched on; refreshObjectLayers builds folders only for
     * these.
     */
    private val visibleLayers = mutableSetOf<Int>()
    /**
     * Folder overlays now on the map, one per visible layer id, kept so the next refresh can
     * detach and remove them.
     */
    private val layerOverlays = mutableMapOf<Int, FolderOverlay>()
    private var searchType = SearchType.PLACES
    private var searchWatcher: LocalSuggestionsWatcher? = null
    private var searchMarker: Marker? = null

    private val waypoints = mutableListOf<WaypointData>()
    val photoWaypoints = mutableListOf<PhotoWaypointData>()
    private val savedTracks = mutableListOf<SavedTrack>()
    private val drawings = mutableListOf<PersistentDrawing>()
    /**
     * Holds every drawn line, loaded or new; it is added to the map once in onCreate, so
     * drawingLine only adds to this folder.
     */
    private val drawingLines = FolderOverlay()
    private var liveTrackLine: Polyline? = null
    /**
     * Photo file and crosshair position of a camera request in flight, set before the camera
     * starts and consumed by onActivityResult.
     */
    private var pendingPhoto: Pair<File, GeoPoint>? = null
    private var drawingMode = false
    private var drawColor = Color.RED
    private var drawWidth = 5f
    /**
     * Read by startLocationUpdatesScheduleNext to decide whether to schedule another tick; only
     * toggleDirectionLine changes it.
     */
    var directionLineOn = false
        private set
    private var directionLine: Polyline? = null
    /**
     * Newest fix delivered to locationListener; lastFix compares it with the provider's last known
     * location.
     */
    private var lastLocation: Location? = null
    private val locationListener = LocationListener { lastLocation = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The osmdroid configuration is loaded before setContentView inflates the MapView; the
        // user agent is the package name and tiles are cached under the app's own files directory.
        Configuration.getInstance().apply {
            load(applicationContext, getSharedPreferences("osmdroid", MODE_PRIVATE))
            userAgentValue = packageName
            osmdroidBasePath = File(filesDir, "osmdroid")
            osmdroidTileCache = File(osmdroidBasePath, "tiles")
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        authManager = AuthManager(this)
        geoJsonManager = GeoJsonManager(this)
        offlineDataManager = OfflineDataManager(this)
        gminaUpdateManager = GminaUpdateManager(this, lifecycleScope, offlineDataManager)
        tileDownloadManager = TileDownloadManager(this)
        appUpdateManager = AppUpdateManager(this)
        tileManager = TileManager(this)
        tileManager.preloadStaticTiles()
        // geocoder stays null when the platform has no geocoder, and getAddressesAsync then
        // returns null.
        if (Geocoder.isPresent()) geocoder = Geocoder(this, Locale("pl", "PL"))

        mapView = binding.mapView
        // Starts on the SOURCE_MAPAJURY source; the lookup throws if tileSources has no entry of
        // that name.
        mapView.setTileSource(tileSources.getValue(TileDownloadManager.SOURCE_MAPAJURY))
        mapView.setMultiTouchControls(true)
        mapView.controller.setZoom(11.0)
        mapView.controller.setCenter(GeoPoint(50.45, 19.55))
        // drawingLines goes in before DrawingOverlay; object layer folders added later by
        // refreshObjectLayers go in at index 0, beneath both.
        mapView.overlays.add(drawingLines)
        mapView.overlays.add(DrawingOverlay())
        val zoomLevelText = TextView(this)
        binding.footer.addView(zoomLevelText, 0)
        val zoomListener = ZoomControlsListener(zoomLevelText, this)
        mapView.addMapListener(zoomListener)
        // Called once by hand with null before any map event has fired.
        zoomListener.onZoom(null)

        binding.locationButton.setOnClickListener { centerOnOwnPosition() }
        binding.layersButton.setOnClickListener { showLayersDialog() }
        binding.confirmSearchButton.setOnClickListener { performSearch() }
        binding.clearSearchButton.setOnClickListener { clearSearch() }
        binding.cancelSearchButton.setOnClickListener {
            clearSearch()
            binding.searchContainer.visibility = View.GONE
        }

        // Restored only after mapView is set, because each load creates markers or polylines on
        // it.
        loadWaypoints()
        loadPhotoWaypoints()
        loadTracks()
        loadDrawings()

        // Only the fine permission is checked here and in hasLocationPermission; the answer
        // arrives in onRequestPermissionsResult.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Registers for GPS updates on every resume; onPause removes the same listener, so updates
        // run only while the screen is in front.
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }

    override fun onDestroy() {
        // Cancelling the timer first discards pending ticks before the map and recorder are
        // cleaned up.
        timer.cancel()
        tileManager.cleanup()
        trackRecorder.cleanup()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries whatever the grant result, since startLocationUpdates checks the permission
        // itself and returns when it is missing.
        if (requestCode == REQUEST_LOCATION) startLocationUpdates()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    private fun info(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    private fun confirm(title: String, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun formatTime(time: Long) = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(time))

    /**
     * Copies the map centre into a new GeoPoint; new waypoints, photo waypoints and the far end of
     * the direction line are placed here.
     */
    private fun crosshairPoint() = GeoPoint(mapView.mapCenter.latitude, mapView.mapCenter.longitude)

    // ---- map readouts and own position ----

    fun updateCoordinatesDisplay() {
        val center = mapView.mapCenter
        binding.coordinatesText.text = getString(R.string.coordinates_format, center.latitude, center.longitude)
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (!hasLocationPermission()) return
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is used, at most once per second and with no distance threshold;
        // devices without it get no updates.
        if (lm.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener)
        }
    }

    /** The newest GPS fix, or null without the permission or a fix. */
    @SuppressLint("MissingPermission")
    private fun lastFix(): Location? {
        if (!hasLocationPermission()) return null
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        val known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // Takes the newer of the stored last known location and the listener's last fix by time.
        // Example: a last known fix at time 1000 and a listener fix at 5000 gives the listener's;
        // with neither, the result is null.
        return listOfNotNull(known, lastLocation).maxByOrNull { it.time }
    }

    private fun centerOnOwnPosition() {
        val fix = lastFix()
        if (fix == null) {
            toast(getString(R.string.gps_not_available))
        } else {
            mapView.controller.setCenter(GeoPoint(fix.latitude, fix.longitude))
        }
    }

    // ---- base maps and object layers ----

    private fun showLayersDialog() {
        val d = DialogLayersBinding.inflate(layoutInflater)
        // The radio of the current source is pre-checked by searching sourceRadios for its name; a
        // source not in that map leaves the group unchecked.
        val current = mapView.tileProvider.tileSource.name()
        sourceRadios.entries.firstOrNull { it.value == current }?.let { d.basemapGroup.check(it.key) }
        // The listener is attached after the pre-check, so that check does not call setTileSource.
        d.basemapGroup.setOnCheckedChangeListener { _, id ->
            sourceRadios[id]?.let { mapView.setTileSource(tileSources.getValue(it)) }
        }
        for (layerId in objectLayers.keys) {
            // Each id in objectLayers must exist in the dialog layout, or findViewById returns
            // null here.
            val box = d.root.findViewById<android.widget.CheckBox>(layerId)
            box.isChecked = layerId in visibleLayers
            // Each toggle rebuilds all object layers at once, not only the changed one.
            box.setOnCheckedChangeListener { _, checked ->
                if (checked) visibleLayers.add(layerId) else visibleLayers.remove(layerId)
                refreshObjectLayers()
            }
        }
        AlertDialog.Builder(this).setTitle(R.string.layer_control_title).setView(d.root)
            .setPositiveButton(R.string.close, null).show()
    }

    /**
     * A file that fails to load caches an empty list, so it is not read again until loadedFeatures
     * is cleared.
     */
    private fun features(fileName: String): List<GeoJsonFeature> = loadedFeatures.getOrPut(fileName) {
        geoJsonManager.loadGeoJsonFromAssets(fileName)?.features ?: emptyList()
    }

    /** The feature's kind from KAT: caverns, shelters and explorations by name, caves otherwise. */
    private fun kindOf(feature: GeoJsonFeature): String {
        val kat = feature.properties.kategoria?.lowercase(Locale.ROOT) ?: ""
        // dropLast(1) turns each kind into a stem, so 'kawerna' becomes 'kawern' and matches both
        // 'kawerna' and 'kawerny' in KAT. A null KAT becomes '' and falls through to jaskinia;
        // kinds are tried in caveKinds order.
        return caveKinds.firstOrNull { kat.contains(it.dropLast(1)) } ?: "jaskinia"
    }

    /**
     * Applies the kind filter only for layers that name a kind, then drops features the current
     * login may not see; because of this, onAuthChanged rebuilds the layers.
     */
    private fun layerFeatures(layer: ObjectLayer) = layer.files.flatMap { features(it) }
        .filter { layer.kind == null || kindOf(it) == layer.kind }
        .filter { authManager.canViewMarker(it.properties.authOnly) }

    private fun refreshObjectLayers() {
        // Every folder is detached and removed before rebuilding, so hiding a layer needs no
        // separate path.
        layerOverlays.values.forEach { it.onDetach(mapView); mapView.overlays.remove(it) }
        layerOverlays.clear()
        for ((layerId, layer) in objectLayers) {
            if (layerId !in visibleLayers) continue
            val folder = FolderOverlay()
            layerFeatures(layer).forEach { feature -> featureOverlays(feature, layer.icon).forEach { folder.add(it) } }
            // Each folder goes in at index 0, under everything else, and later layers in
            // objectLayers are inserted after earlier ones, so they end up beneath them: the GMINY
            // polygons lie under the cave markers.
            mapView.overlays.add(0, folder)
            layerOverlays[layerId] = folder
        }
        mapView.invalidate()
    }

    private fun featureOverlays(feature: GeoJsonFeature, icon: Int): List<Overlay> {
        val props = feature.properties
        val coordinates = feature.geometry.coordinates
        // GeoJSON positions are [longitude, latitude], so index 1 becomes the latitude.
        fun point(pair: com.google.gson.JsonElement) = pair.asJsonArray.let { GeoPoint(it[1].asDouble, it[0].asDouble) }
        return when (feature.geometry.type) {
            "Point" -> listOf(Marker(mapView).apply {
                position = point(coordinates)
                title = props.name
                // Joins only the non-null parts: KAT and gmina give 'a, b', either one alone gives
                // just that value, and neither gives ''.
                snippet = listOfNotNull(props.kategoria, props.gmina).joinToString(", ")
                setIcon(ContextCompat.getDrawable(this@MainActivity, icon))
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                // The feature rides on the marker so FeatureInfoWindow can open its details.
                relatedObject = feature
                setInfoWindow(featureInfoWindow)
            })
            "Polygon", "MultiPolygon" -> {
                // Only the first ring of each polygon, its outer boundary, is drawn; a
                // MultiPolygon gives one Polygon overlay per member.
                val rings = if (feature.geometry.type == "Polygon") listOf(coordinates.asJsonArray[0])
                else coordinates.asJsonArray.map { it.asJsonArray[0] }
                rings.map { ring ->
                    Polygon(mapView).apply {
                        points = ring.asJsonArray.map { point(it) }
                        // The title falls back from gminaUpper to insName to name.
                        title = props.gminaUpper ?: props.insName ?: props.name
                        // An alpha of 40 out of 255 keeps the fill see-through over the base map.
                        fillPaint.color = Color.argb(40, 0, 100, 200)
                        outlinePaint.color = Color.rgb(0, 100, 200)
                        outlinePaint.strokeWidth = 3f
                    }
                }
            }
            else -> emptyList()
        }
    }

    /** The info window of a feature's marker, from custom_info_window. */
    private inner class FeatureInfoWindow(
        private val windowBinding: CustomInfoWindowBinding = CustomInfoWindowBinding.inflate(layoutInflater)
    ) : InfoWindow(windowBinding.root, mapView) {
        override fun onOpen(item: Any?) {
            // osmdroid passes the marker that opened the window; its relatedObject was set to the
            // feature in featureOverlays.
            val marker = item as Marker
            windowBinding.infoWindowTitle.text = marker.title
            windowBinding.infoWindowSnippet.text = marker.snippet
            // The click listener is replaced on every open, so the button always refers to the
            // marker opened last.
            windowBinding.detailsButton.setOnClickListener { showFeatureDetails(marker.relatedObject as GeoJsonFeature) }
        }

        override fun onClose() {}
    }

    private fun fileTypeOf(path: String): FileType {
        // Web links are recognised by scheme before any extension check, so an https link ending
        // in .pdf is still WEB_LINK.
        if (path.startsWith("http://") || path.startsWith("https://")) return FileType.WEB_LINK
        // Takes the extension after the last dot, lowercased; a name with no dot gives '' and
        // OTHER. Example: 'Plan.PDF' gives 'pdf' and FileType.PDF.
        return when (path.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "pdf" -> FileType.PDF
            "jpg", "jpeg", "png", "gif", "bmp", "webp" -> FileType.IMAGE
            "htm", "html" -> FileType.HTML
            "mp4", "avi", "mov", "mkv" -> FileType.VIDEO
            "doc", "docx", "odt", "txt", "rtf" -> FileType.DOCUMENT
            else -> FileType.OTHER
        }
    }

    /** The file and link fields of a feature, several paths in a field split on ';', in key order. */
    private fun parseLinks(feature: GeoJsonFeature): List<ParsedLink> {
        val p = feature.properties
        val values = listOf(p.plan, p.przekroj, p.szkic, p.foto, p.topo, p.skaloplan, p.link)
        // Fields are sorted with CaveFilesKeyComparator before expansion, so buttons follow its
        // order. Example: PLAN 'a/p1.pdf; p2.jpg' gives 'PLAN: p1.pdf' and 'PLAN: p2.jpg', and
        // empty pieces from a stray ';' are dropped.
        return linkFields.zip(values).toMap().entries.sortedWith(CaveFilesKeyComparator()).flatMap { (field, value) ->
            value.orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.map { path ->
                ParsedLink("$field: ${path.substringAfterLast('/')}", path, fileTypeOf(path), field)
            }
        }
    }

    private fun showFeatureDetails(feature: GeoJsonFeature) {
        val p = feature.properties
        // Pairs labels with property values; null or blank values are left out, and the rest
        // become 'Label: value' lines.
        val text = listOf(
            "Opis" to p.opis, "Kategoria" to p.kategoria, "Długość" to p.dlugosc, "Głębokość" to p.glebokosc,
            "Deniwelacja" to p.deniwelacja, "Otwór" to p.otwor, "Wysokość" to p.wysokosc, "Nazwa oboczna" to p.nazwaOboczna,
            "Gmina" to p.gmina, "Powiat" to p.powiat, "Województwo" to p.wojewodztwo, "Rejon" to p.rejon,
            "Aktualność" to p.aktualnosc
        ).filter { !it.second.isNullOrBlank() }.joinToString("\n") { "${it.first}: ${it.second}" }
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 20, 40, 0) }
        content.addView(TextView(this).apply { this.text = text })
        val links = parseLinks(feature)
        // The heading is added only when there is at least one link.
        if (links.isNotEmpty()) content.addView(TextView(this).apply { setText(R.string.available_files_and_links) })
        links.forEach { link ->
            content.addView(Button(this).apply {
                this.text = link.displayText
                setOnClickListener { openLink(link) }
            })
        }
        // Falls back to the generic details title when the feature has no name.
        AlertDialog.Builder(this).setTitle(p.name ?: getString(R.string.details))
            .setView(ScrollView(this).apply { addView(content) })
            .setPositiveButton(R.string.close, null).show()
    }

    private fun openLink(link: ParsedLink) {
        if (link.fileType == FileType.WEB_LINK) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.filePath)))
            } catch (e: ActivityNotFoundException) {
                toast(getString(R.string.no_browser_found))
            }
            return
        }
        // Non-web links are local paths resolved through offlineDataManager; a null result shows
        // the cannot-open error.
        val path = offlineDataManager.getOfflineFilePath(link.filePath) ?: return showCannotOpenFileError()
        // The authority must match the FileProvider the app declares; the content URI lets another
        // app open the file without a file path.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
        val mime = when (link.fileType) {
            FileType.PDF -> "application/pdf"
            FileType.IMAGE -> "image/*"
            FileType.HTML -> "text/html"
            FileType.VIDEO -> "video/*"
            else -> "*/*"
        }
        try {
            // The read grant is needed because the viewer receives only the content URI.
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            showCannotOpenFileError()
        }
    }

    // ---- search ----

    private fun showSearchTypeDialog() {
        // mapOf keeps insertion order, so the tapped index which matches keys.elementAt(which) and
        // the labels line up with their types.
        val hints = mapOf(
            SearchType.ADDRESS to R.string.search_address_hint,
            SearchType.PLACES to R.string.search_places_hint,
            SearchType.COORDINATES to R.string.search_coordinates_hint
        )
        AlertDialog.Builder(this).setTitle(R.string.menu_search)
            .setItems(hints.values.map { getString(it) }.toTypedArray()) { _, which ->
                searchType = hints.keys.elementAt(which)
                binding.searchInput.setHint(hints.getValue(searchType))
                binding.searchContainer.visibility = View.VISIBLE
                // The old watcher is removed first; otherwise each use of the dialog would stack
                // another one on the input.
                searchWatcher?.let { binding.searchInput.removeTextChangedListener(it) }
                // Suggestions are the distinct names of the features searchable at the moment the
                // type is chosen, so they follow the login state at that time.
                searchWatcher = LocalSuggestionsWatcher(searchableFeatures().mapNotNull { it.properties.name }.toSet())
                binding.searchInput.addTextChangedListener(searchWatcher)
            }
            .show()
    }

    /**
     * Only point layers (icon not 0); distinct keeps CAVES.geojson, shared by four layers, from
     * being searched four times. The result ignores which layers are visible.
     */
    private fun searchableFeatures() = objectLayers.values.filter { it.icon != 0 }.flatMap { it.files }.distinct()
        .flatMap { features(it) }.filter { authManager.canViewMarker(it.properties.authOnly) }

    private fun performSearch() {
        val query = binding.searchInput.text.toString().trim()
        // An empty query does nothing; otherwise old results are cleared before the new search.
        if (query.isEmpty()) return
        clearResults()
        when (searchType) {
            SearchType.COORDINATES -> {
                // The parsed pair is used as latitude first, then longitude.
                val coordinates = geoJsonManager.parseCoordinates(query)
                if (coordinates == null) {
                    toast(getString(R.string.search_coordinates_hint))
                } else {
                    showSearchResult(GeoPoint(coordinates.first, coordinates.second), query)
                }
            }
            SearchType.PLACES -> {
                // Only Point features are kept, because the result position is read as a single
                // [lon, lat] pair.
                val found = geoJsonManager.searchFeatures(searchableFeatures(), query)
                    .filter { it.geometry.type == "Point" }
                if (found.isEmpty()) {
                    toast(getString(R.string.no_objects_found))
                } else {
                    showResultList(found.map { f ->
                        val c = f.geometry.coordinates.asJsonArray
                        (f.properties.name ?: "") to GeoPoint(c[1].asDouble, c[0].asDouble)
                    })
                }
            }
            // Address search runs in runAddressSearch inside a coroutine tied to the activity's
            // lifecycle.
            SearchType.ADDRESS -> lifecycleScope.launch { runAddressSearch(query) }
        }
    }

    private fun showResultList(results: List<Pair<String, GeoPoint>>) {
        // Clears again because displayAddressResults reaches here without going through
        // performSearch.
        clearResults()
        results.forEach { (name, point) ->
            binding.searchResults.addView(TextView(this).apply {
                text = name
                setPadding(16, 16, 16, 16)
                setOnClickListener { showSearchResult(point, name) }
            })
        }
        binding.searchResultsContainer.visibility = View.VISIBLE
    }

    private fun showSearchResult(point: GeoPoint, title: String) {
        // Only one search marker exists at a time; the previous one is removed first.
        searchMarker?.let { mapView.overlays.remove(it) }
        searchMarker = Marker(mapView).apply {
            position = point
            this.title = title
            icon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_search_result)
        }
        mapView.overlays.add(searchMarker)
        mapView.controller.setCenter(point)
        binding.searchResultsContainer.visibility = View.GONE
        mapView.invalidate()
    }

    private fun clearResults() {
        binding.searchResults.removeAllViews()
        binding.searchResultsContainer.visibility = View.GONE
    }

    private fun clearSearch() {
        binding.searchInput.setText("")
        clearResults()
        searchMarker?.let { mapView.overlays.remove(it) }
        searchMarker = null
        mapView.invalidate()
    }

    @RequiresApi(33)
    suspend fun getAddressesAsync(query: String, maxResults: Int): List<Address>? {
        // Null when onCreate made no geocoder.
        val g = geocoder ?: return null
        // Suspends until the continuation handed to AddressGeocodeListener is resumed; maxResults
        // goes to both the call and the listener.
        return suspendCancellableCoroutine { continuation ->
            g.getFromLocationName(query, maxResults, AddressGeocodeListener(continuation, maxResults))
        }
    }

    suspend fun geocodeWithGoogle(query: String): List<Address>? = googleAddressesLookup(this, query)

    /** The query itself, then, unless it names the country, the query within Poland. */
    fun createSearchVariants(query: String): List<String> =
        if (query.contains("Polska", ignoreCase = true)) listOf(query) else listOf(query, "$query, Polska")

    /**
     * Both wrappers pass this activity to the shared address result and error handlers.
     */
    fun showAddressResults(addresses: List<Address>, query: String) = handleAddressSearchResults(addresses, this, query)

    fun showAddressSearchError(query: String, e: Exception) = handleAddressSearchError(query, e, this)

    fun displayAddressResults(addresses: List<Address>, query: String) {
        // Each label falls back from the first address line to the feature name to the query
        // itself.
        showResultList(addresses.map { a ->
            getString(R.string.address_item_format, a.getAddressLine(0) ?: a.featureName ?: query) to
                GeoPoint(a.latitude, a.longitude)
        })
    }

    // ---- menu ----

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs again after each invalidateOptionsMenu, so login state, recording state and drawing
        // mode are read fresh each time.
        val loggedIn = authManager.isAuthenticated()
        menu.findItem(R.id.menu_login)?.isVisible = !loggedIn
        menu.findItem(R.id.menu_logout)?.isVisible = loggedIn
        menu.findItem(R.id.menu_change_pin)?.isVisible = loggedIn
        menu.findItem(R.id.action_track_recording)?.setTitle(
            if (trackRecorder.isRecording()) R.string.menu_stop_recording else R.string.menu_record_track
        )
        menu.findItem(R.id.action_draw_toggle)?.setIcon(if (drawingMode) R.drawable.ic_draw_active else R.drawable.ic_draw)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every handled item returns true; unknown ids go to the superclass.
        when (item.itemId) {
            R.id.action_search -> showSearchTypeDialog()
            R.id.action_waypoint -> showWaypointDialog(null)
            R.id.action_waypoints_management -> showWaypointsManagement()
            R.id.action_waypoint_photo -> takePhotoWaypoint()
            R.id.action_photo_waypoints_management -> showPhotoWaypointsManagement()
            R.id.action_track_recording -> toggleTrackRecording()
            R.id.action_tracks_management -> showTracksManagement()
            R.id.action_import_gpx -> pickGpxFile()
            R.id.action_draw_toggle -> toggleDrawingMode()
            R.id.action_drawing_options -> showDrawingSettings()
            R.id.action_toggle_direction_line -> toggleDirectionLine()
            R.id.menu_offline_data -> showOfflineDataMenu()
            R.id.menu_login -> showLoginDialog()
            R.id.menu_logout -> {
                authManager.logout()
                toast(getString(R.string.logout_success))
                onAuthChanged()
            }
            R.id.menu_change_pin -> showChangePinDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // ---- PIN login ----

    private fun onAuthChanged() {
        // Both the menu and the object layers depend on login state, since layerFeatures filters
        // by canViewMarker.
        invalidateOptionsMenu()
        refreshObjectLayers()
    }

    private fun showLoginDialog() {
        val d = DialogPinLoginBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(d.root)
            .setPositiveButton(R.string.login, null).setNegativeButton(R.string.cancel, null).show()
        // This listener replaces the default one after show(), so a wrong PIN leaves the dialog
        // open with the error shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (authManager.login(d.pinInput.text.toString())) {
                dialog.dismiss()
                toast(getString(R.string.login_success))
                onAuthChanged()
            } else {
                d.pinError.setText(R.string.invalid_pin)
                d.pinError.visibility = View.VISIBLE
            }
        }
    }

    private fun showChangePinDialog() {
        val d = DialogChangePinBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setTitle(R.string.change_pin_title).setView(d.root)
            .setPositiveButton(R.string.change_pin, null).setNegativeButton(R.string.cancel, null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val newPin = d.newPinInput.text.toString()
            // Checks run in order and stop at the first failure, so changePin is called only once
            // the new PIN has at least 4 characters and matches its confirmation. Example: '123'
            // fails as too short; '1234' against '1235' fails as a mismatch without trying the old
            // PIN.
            val error = when {
                newPin.length < 4 -> R.string.pin_too_short
                newPin != d.confirmPinInput.text.toString() -> R.string.pin_mismatch
                !authManager.changePin(d.oldPinInput.text.toString(), newPin) -> R.string.pin_change_failed
                else -> null
            }
            if (error == null) {
                dialog.dismiss()
                toast(getString(R.string.pin_changed_success))
                onAuthChanged()
            } else {
                d.changePinError.setText(error)
                d.changePinError.visibility = View.VISIBLE
            }
        }
    }

    // ---- offline data, GeoJSON update, tiles, app update ----

    private fun showOfflineDataMenu() {
        val d = DialogOfflineDataMenuBinding.inflate(layoutInflater)
        // The status text covers three cases: no files, all files downloaded, or a partial
        // download.
        val stats = offlineDataManager.getStatistics()
        d.caveFilesStatusText.text = when {
            stats.totalFiles == 0 -> getString(R.string.cave_files_status_none)
            stats.isFullyDownloaded -> getString(R.string.cave_files_status_full, stats.totalFiles, stats.totalSize)
            else -> getString(R.string.cave_files_status_partial, stats.totalFiles, stats.totalSize)
        }
        val tiles = tileDownloadManager.getTilesCacheStatistics()
        d.tilesStatusText.text = getString(R.string.tiles_status, tiles.count, tiles.sizeMB)
        val geo = GeoJsonUpdateManager(this).getUpdateStatistics()
        d.geojsonStatusText.text = getString(R.string.geojson_status, geo.downloadedFiles, geo.totalFiles, geo.oldestUpdateFormatted)
        // The GeoJSON size comes in KB and is divided by 1024, so it is in MB like tiles.sizeMB
        // before the three are added.
        d.totalStorageText.text = getString(
            R.string.total_storage_text_with_tiles, stats.totalSize + tiles.sizeMB + geo.totalSizeKB / 1024, tiles.sizeMB
        )
        d.appUpdateStatusText.text = getString(
            R.string.app_status_with_last_check, appUpdateManager.getCurrentVersion(), appUpdateManager.getLastCheckTimeFormatted()
        )
        val dialog = AlertDialog.Builder(this).setTitle(R.string.offline_data_menu).setView(d.root)
            .setPositiveButton(R.string.close, null).show()
        // Each menu action dismisses this dialog first, then runs.
        fun action(button: Button, run: () -> Unit) = button.setOnClickListener { dialog.dismiss(); run() }
        action(d.btnDownloadCaveFiles) { downloadAllCaveFiles() }
        // Each gmina action has three steps: pick in the selection dialog, confirm, then run; the
        // flag passed is false for download and true for update and delete.
        action(d.btnDownloadGmina) {
            gminaUpdateManager.showGminaSelectionDialog(false) { g ->
                gminaUpdateManager.confirmGminaDownload(g) { gminaUpdateManager.startGminaDownload(g) }
            }
        }
        action(d.btnUpdateGmina) {
            gminaUpdateManager.showGminaSelectionDialog(true) { g ->
                gminaUpdateManager.confirmGminaUpdate(g) { gminaUpdateManager.startGminaUpdate(g) }
            }
        }
        action(d.btnDeleteGmina) {
            gminaUpdateManager.showGminaSelectionDialog(true) { g ->
                gminaUpdateManager.confirmGminaDelete(g) { gminaUpdateManager.deleteGminaData(g) }
            }
        }
        action(d.btnDeleteAllData) {
            confirm(getString(R.string.delete_all_data_title), getString(R.string.delete_all_data_message)) {
                // The toast reports the boolean result of deleteOfflineData.
                toast(getString(if (offlineDataManager.deleteOfflineData()) R.string.all_data_deleted else R.string.delete_all_failed))
            }
        }
        action(d.btnCaveFilesInfo) {
            val s = offlineDataManager.getStatistics()
            // Gminas are listed in key order through toSortedMap.
            val gminas = s.gminaStats.toSortedMap().entries.joinToString("\n") { (g, st) ->
                getString(R.string.gmina_cave_format, g, st.caves, st.files, st.lastUpdateTimeFormatted)
            }
            info(getString(R.string.cave_files_section), getString(R.string.file_size_format, s.totalFiles, s.totalSize) + "\n" + gminas)
        }
        action(d.btnUpdateGeojson) {
            confirm(getString(R.string.update_geojson_title), getString(R.string.update_geojson_message)) { updateGeoJson() }
        }
        action(d.btnGeojsonInfo) {
            val s = GeoJsonUpdateManager(this).getUpdateStatistics()
            info(getString(R.string.geojson_info), s.fileStats.joinToString("\n") {
                getString(R.string.geojson_stats, it.fileName, it.sizeKB, it.lastUpdateFormatted)
            })
        }
        action(d.btnManageTiles) { showTileDownloadChoice() }
        action(d.btnTilesInfo) {
            val s = tileDownloadManager.getTilesCacheStatistics()
            // Shows the never text when no download time is recorded; the neutral button clears
            // the cache and redraws the map.
            AlertDialog.Builder(this).setTitle(R.string.tiles_info_title)
                .setMessage(getString(R.string.tiles_status, s.count, s.sizeMB) + "\n" +
                    getString(R.string.last_update, if (s.lastDownload > 0) formatTime(s.lastDownload) else getString(R.string.never)))
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.clear) { _, _ -> tileDownloadManager.clearTilesCache(); mapView.invalidate() }
                .show()
        }
        action(d.btnCheckAppUpdate) { checkAppUpdate() }
        action(d.btnAppUpdateInfo) {
            info(getString(R.string.app_update_info_title),
                getString(R.string.current_version, appUpdateManager.getCurrentVersion()) + "\n" +
                    getString(R.string.version_code, appUpdateManager.getCurrentVersionCode()) + "\n" +
                    getString(R.string.last_check, appUpdateManager.getLastCheckTimeFormatted()))
        }
    }

    /** A non-cancelable progress dialog of dialog_download_progress. */
    private fun progressDialog(title: String, d: DialogDownloadProgressBinding): AlertDialog {
        // Progress starts at 0%; setCancelable(false) keeps the dialog up until the completion
        // callback dismisses it.
        d.progressText.text = getString(R.string.progress_percentage, 0)
        return AlertDialog.Builder(this).setTitle(title).setView(d.root).setCancelable(false).show()
    }

    private fun downloadAllCaveFiles() {
        val d = DialogDownloadProgressBinding.inflate(layoutInflater)
        d.statusText.setText(R.string.preparing_download)
        val dialog = progressDialog(getString(R.string.download_files), d)
        lifecycleScope.launch {
            // The callbacks write to the dialog's views directly, and onComplete replaces the
            // progress dialog with a result dialog.
            offlineDataManager.downloadOfflineData(
                onProgress = { progress, message ->
                    d.progressBar.progress = progress
                    d.progressText.text = getString(R.string.progress_percentage, progress)
                    d.statusText.text = message
                },
                onComplete = { success, message ->
                    dialog.dismiss()
                    info(getString(if (success) R.string.download_complete else R.string.download_error),
                        message ?: getString(R.string.offline_data_downloaded))
                }
            )
        }
    }

    private fun updateGeoJson() {
        val d = DialogGeojsonUpdateBinding.inflate(layoutInflater)
        d.updateStatusText.setText(R.string.update_in_progress)
        val dialog = AlertDialog.Builder(this).setTitle(R.string.update_geojson_title).setView(d.root)
            .setCancelable(false).show()
        // On completion, success or not, the feature cache is cleared and the layers are rebuilt,
        // so features() calls the loader again for each visible file.
        lifecycleScope.launch {
            GeoJsonUpdateManager(this@MainActivity).updateGeoJsonFiles(
                onProgress = { progress, fileName ->
                    d.updateProgressBar.progress = progress
                    d.updateProgressText.text = getString(R.string.progress_percent, progress)
                    d.updateFileText.text = fileName
                },
                onComplete = { success, message ->
                    dialog.dismiss()
                    loadedFeatures.clear()
                    refreshObjectLayers()
                    info(getString(if (success) R.string.update_complete else R.string.update_failed),
                        message ?: getString(R.string.update_success))
                }
            )
        }
    }

    private fun showTileDownloadChoice() {
        // Downloads always use the source shown at this moment.
        val source = mapView.tileProvider.tileSource
        AlertDialog.Builder(this).setTitle(R.string.tiles_download_title)
            .setItems(arrayOf(getString(R.string.download_tiles_visible), getString(R.string.download_tiles_all))) { _, which ->
                val all = which == 1
                // Visible area: from the current zoom, truncated, up to two levels deeper but not
                // past the source's limit. Example: zoom 12.7 gives levels 12 to 14.
                val minZoom = if (all) source.minimumZoomLevel else mapView.zoomLevelDouble.toInt()
                // Download-all: from the source's minimum zoom to at most POLAND_MAX_ZOOM, over
                // the POLAND box. Example: the NMT source, defined with zoom 8 to 17, gives 8 to
                // 10.
                val maxZoom = if (all) minOf(POLAND_MAX_ZOOM, source.maximumZoomLevel) else minOf(minZoom + 2, source.maximumZoomLevel)
                val box = if (all) POLAND else mapView.boundingBox
                // The tile count and the size estimate are shown for confirmation before anything
                // is downloaded.
                val count = tileDownloadManager.estimateTileCount(box, minZoom, maxZoom)
                val message = if (all) R.string.download_all_tiles_message else R.string.download_visible_area_message
                confirm(getString(R.string.tiles_download_title),
                    getString(message, count, tileDownloadManager.estimateDownloadSize(count))) {
                    downloadTiles(source, box, minZoom, maxZoom, all)
                }
            }
            .show()
    }

    private fun downloadTiles(source: ITileSource, box: BoundingBox, minZoom: Int, maxZoom: Int, all: Boolean) {
        val d = DialogTileDownloadBinding.inflate(layoutInflater)
        d.tileDownloadInfoText.text = source.name()
        val dialog = AlertDialog.Builder(this).setTitle(R.string.downloading_tiles).setView(d.root)
            .setCancelable(false).show()
        // max is reset on every call, since the total is only known from the callback.
        val onProgress = { current: Int, total: Int, zoom: Int ->
            d.tileDownloadProgressBar.max = total
            d.tileDownloadProgressBar.progress = current
            d.tileDownloadProgressText.text = "$current / $total"
            d.tileDownloadStatusText.text = getString(R.string.current_zoom_level, zoom)
        }
        val onComplete = { success: Boolean, message: String? ->
            dialog.dismiss()
            mapView.invalidate()
            info(getString(if (success) R.string.tiles_download_complete else R.string.tiles_download_failed), message ?: "")
        }
        lifecycleScope.launch {
            // The download-all call takes no box, so box matters only for the visible area.
            if (all) tileDownloadManager.downloadAllAvailableTiles(source, minZoom, maxZoom, onProgress, onComplete)
            else tileDownloadManager.downloadVisibleAreaTiles(source, box, minZoom, maxZoom, onProgress, onComplete)
        }
    }

    private fun checkAppUpdate() {
        lifecycleScope.launch {
            val result = appUpdateManager.checkForUpdate()
            when {
                // Checked in order: an error message wins, then no update or a missing URL both
                // read as up to date; only after that is downloadUrl known to be non-null for the
                // button.
                result.errorMessage != null -> info(getString(R.string.update_check_failed), result.errorMessage)
                !result.isUpdateAvailable || result.downloadUrl == null -> toast(getString(R.string.app_up_to_date))
                else -> AlertDialog.Builder(this@MainActivity).setTitle(R.string.update_available_title)
                    .setMessage(getString(R.string.update_available_message, result.latestVersion, result.currentVersion))
                    .setPositiveButton(R.string.download_update) { _, _ -> downloadAppUpdate(result.downloadUrl) }
                    .setNegativeButton(R.string.skip_update, null)
                    .show()
            }
        }
    }

    private fun downloadAppUpdate(url: String) {
        val d = DialogDownloadProgressBinding.inflate(layoutInflater)
        d.statusText.setText(R.string.downloading_update)
        val dialog = progressDialog(getString(R.string.download_update_title), d)
        lifecycleScope.launch {
            // Installs only when the download succeeded and returned a file; otherwise shows the
            // error, or an empty message.
            appUpdateManager.downloadUpdate(url,
                onProgress = { progress, _, _ ->
                    d.progressBar.progress = progress
                    d.progressText.text = getString(R.string.progress_percentage, progress)
                },
                onComplete = { success, error, file ->
                    dialog.dismiss()
                    if (success && file != null) appUpdateManager.installUpdate(file)
                    else info(getString(R.string.update_download_failed), error ?: "")
                }
            )
        }
    }

    // ---- waypoints ----

    private fun prefs() = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

    /**
     * Adds the marker to the map as a side effect; callers only keep the returned reference, and
     * the GPX import does not even keep that.
     */
    private fun waypointMarker(point: GeoPoint, name: String, description: String?, icon: Int) = Marker(mapView).apply {
        position = point
        title = name
        snippet = description
        this.icon = ContextCompat.getDrawable(this@MainActivity, icon)
        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        mapView.overlays.add(this)
    }

    /** Removes [items] from [list] and their overlays from the map, saves the list and says [done]. */
    private fun <T> removeFromMap(list: MutableList<T>, items: List<T>, overlay: (T) -> Overlay?, save: () -> Unit, done: Int) {
        // Overlays are removed before the items leave the list; a null overlay, such as a track
        // without a polyline, is skipped.
        items.forEach { item -> overlay(item)?.let { mapView.overlays.remove(it) } }
        // The clear-all callers pass a copy made with toList, so items is never the list being
        // emptied.
        list.removeAll(items)
        save()
        mapView.invalidate()
        toast(getString(done))
    }

    private fun addWaypoint(id: String, name: String, point: GeoPoint, timestamp: Long, description: String?) {
        val marker = waypointMarker(point, name, description, R.drawable.ic_location_green_bordered)
        waypoints.add(WaypointData(id, name, point.latitude, point.longitude, timestamp, marker))
    }

    private fun saveWaypoints() {
        // The description is read back from the marker's snippet, which is where edits store it.
        val list = waypoints.map { PersistentWaypointData(it.id, it.name, it.latitude, it.longitude, it.timestamp, it.marker.snippet) }
        prefs().edit().putString(KEY_WAYPOINTS, gson.toJson(list)).apply()
    }

    private fun loadWaypoints() {
        val json = prefs().getString(KEY_WAYPOINTS, null) ?: return
        // Each stored entry goes through addWaypoint, which also puts its marker on the map.
        gson.fromJson<List<PersistentWaypointData>>(json, SavedWaypointsListType().type).forEach {
            addWaypoint(it.id, it.name, GeoPoint(it.latitude, it.longitude), it.timestamp, it.description)
        }
    }

    /** The details dialog: a new waypoint at the crosshair when [existing] is null, else its edit. */
    private fun showWaypointDialog(existing: WaypointData?) {
        val d = DialogWaypointDetailsBinding.inflate(layoutInflater)
        // An edit keeps the stored position; a new waypoint takes the crosshair at the moment the
        // dialog opens, not when it is saved.
        val point = existing?.let { GeoPoint(it.latitude, it.longitude) } ?: crosshairPoint()
        d.textCoordinates.text = getString(R.string.waypoint_coordinates_simple, point.latitude, point.longitude)
        existing?.let {
            d.editWaypointName.setText(it.name)
            d.editWaypointDescription.setText(it.marker.snippet)
        }
        AlertDialog.Builder(this)
            .setTitle(if (existing == null) R.string.add_waypoint else R.string.edit_waypoint_details)
            .setView(d.root)
            .setPositiveButton(if (existing == null) R.string.save_waypoint else R.string.save_changes) { _, _ ->
                val name = d.editWaypointName.text.toString().trim().ifEmpty { "Punkt ${waypoints.size + 1}" }
                // The name above defaults to 'Punkt' plus the count plus one when left empty, so a
                // fourth waypoint becomes 'Punkt 4'.
                val description = d.editWaypointDescription.text.toString().trim()
                if (existing == null) {
                    addWaypoint(UUID.randomUUID().toString(), name, point, System.currentTimeMillis(), description)
                    toast(if (description.isEmpty()) getString(R.string.waypoint_created, name)
                        else getString(R.string.waypoint_created_with_description, name, description))
                } else {
                    // Title and snippet are changed on the marker itself; data class copy keeps
                    // the same marker, so only the name needs replacing in the list.
                    existing.marker.title = name
                    existing.marker.snippet = description
                    waypoints[waypoints.indexOf(existing)] = existing.copy(name = name)
                    toast(getString(R.string.waypoint_details_updated))
                }
                // Saved in both the add and the edit case.
                saveWaypoints()
                mapView.invalidate()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showWaypointsManagement() {
        // The dialog indexes into this sorted copy, so which refers to sorted, not to waypoints.
        val sorted = waypoints.sortedWith(WaypointTimeComparator())
        AlertDialog.Builder(this).setTitle(R.string.menu_waypoints_management)
            .setItems(sorted.map { it.name }.toTypedArray()) { _, which ->
                val w = sorted[which]
                // Options by index: 0 centres on the marker, 1 edits, 2 deletes after
                // confirmation.
                AlertDialog.Builder(this).setTitle(w.name)
                    .setItems(arrayOf(getString(R.string.mark_on_map), getString(R.string.edit_waypoint_details), getString(R.string.delete))) { _, option ->
                        when (option) {
                            0 -> mapView.controller.setCenter(w.marker.position)
                            1 -> showWaypointDialog(w)
                            else -> confirm(getString(R.string.delete), getString(R.string.confirm_delete_waypoint_format, w.name)) {
                                removeFromMap(waypoints, listOf(w), { it.marker }, ::saveWaypoints, R.string.point_deleted)
                            }
                        }
                    }.show()
            }
            .setNeutralButton(R.string.clear_all_waypoints) { _, _ ->
                confirm(getString(R.string.clear_all_waypoints), getString(R.string.confirm_delete_all_waypoints_count, waypoints.size)) {
                    // The whole list is removed through a toList copy.
                    removeFromMap(waypoints, waypoints.toList(), { it.marker }, ::saveWaypoints, R.string.all_waypoints_deleted)
                }
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    // ---- photo waypoints ----

    private fun takePhotoWaypoint() {
        // Photos go to a waypoints folder under the app's external pictures directory, created if
        // missing.
        val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "waypoints").apply { mkdirs() }
        // Named by the capture time in milliseconds.
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        // File and position are stored before the camera starts, so the waypoint goes where the
        // crosshair was even if the map moves meanwhile.
        pendingPhoto = file to crosshairPoint()
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // The camera writes the full image to the given content URI, which the write grant allows.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_PHOTO)
        } catch (e: ActivityNotFoundException) {
            toast(getString(R.string.photo_capture_failed))
        }
    }

    private fun addPhotoWaypoint(p: PersistentPhotoWaypointData) {
        // Used both for loading and for a fresh capture, so both paths put a photo marker on the
        // map.
        val marker = waypointMarker(GeoPoint(p.latitude, p.longitude), p.name, p.description, R.drawable.ic_photo)
        photoWaypoints.add(PhotoWaypointData(p.id, p.name, p.latitude, p.longitude, p.timestamp, marker, p.photoPaths, p.description))
    }

    private fun savePhotoWaypoints() {
        try {
            val list = photoWaypoints.map {
                PersistentPhotoWaypointData(it.id, it.name, it.latitude, it.longitude, it.timestamp, it.photoPaths, it.description)
            }
            prefs().edit().putString(KEY_PHOTO_WAYPOINTS, gson.toJson(list)).apply()
        } catch (e: Exception) {
            toast(getString(R.string.error_saving_photo_waypoints))
        }
    }

    private fun loadPhotoWaypoints() {
        val json = prefs().getString(KEY_PHOTO_WAYPOINTS, null) ?: return
        try {
            // A malformed stored list is caught and reported instead of stopping onCreate; entries
            // added before a failure stay.
            val list = gson.fromJson<List<PersistentPhotoWaypointData>>(json, SavedPhotoWaypointsListType().type)
            list.forEach { addPhotoWaypoint(it) }
            // The count toast appears only when something was loaded.
            if (list.isNotEmpty()) toast(getString(R.string.loaded_photo_waypoints, list.size))
        } catch (e: Exception) {
            toast(getString(R.string.error_loading_photo_waypoints))
        }
    }

    /**
     * Keeps only paths that exist as regular, non-empty files, each path paired with its File.
     */
    fun getValidPhotos(waypoint: PhotoWaypointData): List<Pair<String, File>> =
        waypoint.photoPaths.map { it to File(it) }.filter { it.second.isFile && it.second.length() > 0 }

    /**
     * Hands the files to scanExportedFiles on the given activity, which need not be this one.
     */
    fun mediaScanFilesLegacy(activity: MainActivity, files: List<File>) = activity.scanExportedFiles(files)

    private fun showPhotoWaypointsManagement() {
        // The dialog indexes into this sorted copy, not into photoWaypoints.
        val sorted = photoWaypoints.sortedWith(PhotoWaypointTimeComparator())
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.photo_waypoints_management_title_with_count, sorted.size))
            .setItems(sorted.map { it.name }.toTypedArray()) { _, which ->
                val w = sorted[which]
                AlertDialog.Builder(this).setTitle(w.name)
                    .setItems(arrayOf(getString(R.string.mark_on_map), getString(R.string.photo_waypoint_options_delete))) { _, option ->
                        if (option == 0) {
                            mapView.controller.setCenter(w.marker.position)
                        } else {
                            confirm(getString(R.string.confirm_delete_photo_waypoint_title),
                                getString(R.string.confirm_delete_photo_waypoint_message, w.name)) {
                                removeFromMap(photoWaypoints, listOf(w), { it.marker }, ::savePhotoWaypoints, R.string.photo_waypoint_deleted)
                            }
                        }
                    }.show()
            }
            .setPositiveButton(R.string.export_photos_to_gallery) { _, _ -> exportAllPhotos() }
            .setNeutralButton(R.string.clear_all_photo_waypoints) { _, _ ->
                confirm(getString(R.string.clear_all_photo_waypoints), getString(R.string.confirm_clear_all_photo_waypoints, photoWaypoints.size)) {
                    removeFromMap(photoWaypoints, photoWaypoints.toList(), { it.marker }, ::savePhotoWaypoints, R.string.all_photo_waypoints_deleted)
                }
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    private fun exportAllPhotos() {
        // Nothing is shown unless at least one waypoint has a usable photo.
        if (photoWaypoints.none { getValidPhotos(it).isNotEmpty() }) {
            toast(getString(R.string.no_photos_to_export))
            return
        }
        // A platform AlertDialog, not the appcompat one, is passed on to exportPhotosToGallery;
        // the user cannot cancel it.
        val progress = android.app.AlertDialog.Builder(this).setTitle(R.string.exporting_photos)
            .setMessage(R.string.preparing_export).setCancelable(false).show()
        lifecycleScope.launch { exportPhotosToGallery(progress) }
    }

    // ---- tracks ----

    private fun trackLine(points: List<GeoPoint>, color: Int) = Polyline(mapView).apply {
        // Every line built here goes straight onto the map at width 6; saved tracks, the live
        // track, GPX lines and the direction line all use it.
        setPoints(points)
        outlinePaint.color = color
        outlinePaint.strokeWidth = 6f
        mapView.overlays.add(this)
    }

    private fun geoPoints(points: List<TrackRecorder.TrackPoint>) = points.map { GeoPoint(it.latitude, it.longitude) }

    private fun addSavedTrack(track: SavedTrack) {
        // The polyline is stored on the track so removeFromMap can find and remove it later.
        track.polyline = trackLine(geoPoints(track.points), track.color)
        savedTracks.add(track)
    }

    private fun toggleTrackRecording() {
        if (!trackRecorder.isRecording()) {
            // Starting needs no dialog: recording begins, an empty red live line is added, the
            // menu label switches to stop and the first timer tick is scheduled.
            trackRecorder.startRecording()
            liveTrackLine = trackLine(emptyList(), Color.RED)
            toast(getString(R.string.track_recording_started))
            invalidateOptionsMenu()
            startTrackUpdateTimerScheduleNext(this)
            return
        }
        // The first option's label follows the paused state; which 0 toggles pause and which 1
        // stops.
        val pauseLabel = if (trackRecorder.isPaused()) "Wznów" else "Wstrzymaj"
        AlertDialog.Builder(this).setTitle(R.string.menu_record_track)
            .setItems(arrayOf(pauseLabel, getString(R.string.menu_stop_recording))) { _, which ->
                if (which == 1) {
                    stopTrackRecording()
                } else if (trackRecorder.isPaused()) {
                    trackRecorder.resumeRecording()
                    toast(getString(R.string.track_recording_resumed))
                } else {
                    trackRecorder.pauseRecording()
                    toast(getString(R.string.track_recording_paused))
                }
            }.show()
    }

    fun updateTrackFromGPS() {
        // Returns early when not recording or when paused, so ticks during a pause add nothing.
        if (!trackRecorder.isRecording() || trackRecorder.isPaused()) return
        // Uses the newest fix, which can be the same fix as on the previous tick if no new one
        // arrived.
        lastFix()?.let { trackRecorder.addPoint(it) }
        val track = trackRecorder.getCurrentTrack() ?: return
        // The whole point list is pushed to the live line on each tick.
        liveTrackLine?.setPoints(geoPoints(track.points))
        mapView.invalidate()
    }

    private fun stopTrackRecording() {
        val track = trackRecorder.stopRecording()
        // The live line is removed in every case; a kept track gets its own polyline through
        // addSavedTrack.
        liveTrackLine?.let { mapView.overlays.remove(it) }
        liveTrackLine = null
        invalidateOptionsMenu()
        // A null track or one with no points is reported as empty and not stored.
        if (track == null || track.points.isEmpty()) {
            toast(getString(R.string.track_empty))
            return
        }
        // toList copies the points, so the saved track does not share the recorder's list.
        val saved = SavedTrack(track.id, track.name, track.points.toList(), track.startTime, track.endTime, track.totalDistance)
        addSavedTrack(saved)
        saveTracks()
        mapView.invalidate()
        toast(getString(R.string.track_saved, saved.name))
    }

    private fun saveTracks() {
        // Tracks are written as plain maps rather than as SavedTrack, which holds a polyline;
        // loadTracks reads the same keys back.
        val list = savedTracks.map { t ->
            mapOf(
                "id" to t.id, "name" to t.name, "startTime" to t.startTime, "endTime" to t.endTime,
                "totalDistance" to t.totalDistance, "color" to t.color,
                "points" to t.points.map {
                    mapOf("lat" to it.latitude, "lon" to it.longitude, "alt" to it.altitude, "time" to it.timestamp, "acc" to it.accuracy)
                }
            )
        }
        prefs().edit().putString(KEY_TRACKS, gson.toJson(list)).apply()
    }

    private fun loadTracks() {
        val json = prefs().getString(KEY_TRACKS, null) ?: return
        // Gson reads numbers in a Map of Any as Double, so every number is cast to Double and then
        // narrowed: times to Long and colour to Int. A missing alt, acc or endTime comes back as
        // null through the nullable casts.
        gson.fromJson<List<Map<String, Any>>>(json, SavedTracksListType().type).forEach { m ->
            @Suppress("UNCHECKED_CAST")
            val points = (m["points"] as List<Map<String, Any>>).map {
                TrackRecorder.TrackPoint(
                    it["lat"] as Double, it["lon"] as Double, it["alt"] as Double?,
                    (it["time"] as Double).toLong(), (it["acc"] as Double?)?.toFloat()
                )
            }
            addSavedTrack(SavedTrack(
                m["id"] as String, m["name"] as String, points, (m["startTime"] as Double).toLong(),
                (m["endTime"] as Double?)?.toLong(), m["totalDistance"] as Double, (m["color"] as Double).toInt()
            ))
        }
    }

    private fun trackStats(t: SavedTrack): String {
        // Without an end time the last point's time is used; speed is metres per second times 3.6.
        // Example: 5000 m over 3600 s shows 5.0 km, 1:00:00 and 5.0 km/h.
        val end = t.endTime ?: t.points.last().timestamp
        val seconds = (end - t.startTime) / 1000
        // A zero duration gives a speed of 0 instead of a division by zero.
        val speed = if (seconds > 0) t.totalDistance / seconds * 3.6 else 0.0
        return listOf(
            getString(R.string.track_stats_name, t.name),
            getString(R.string.track_stats_points, t.points.size),
            getString(R.string.track_stats_distance, t.totalDistance / 1000),
            getString(R.string.track_stats_time, seconds / 3600, seconds % 3600 / 60, seconds % 60),
            getString(R.string.track_stats_avg_speed, speed),
            getString(R.string.track_stats_start, formatTime(t.startTime)),
            getString(R.string.track_stats_end, formatTime(end))
        ).joinToString("\n")
    }

    private fun showTracksManagement() {
        val sorted = savedTracks.sortedWith(TrackStartTimeComparator())
        AlertDialog.Builder(this).setTitle(getString(R.string.tracks_management_title_with_count, sorted.size))
            .setItems(sorted.map { it.name }.toTypedArray()) { _, which ->
                val t = sorted[which]
                AlertDialog.Builder(this).setTitle(t.name)
                    .setItems(arrayOf(getString(R.string.mark_on_map), getString(R.string.track_show_stats), getString(R.string.track_delete))) { _, option ->
                        when (option) {
                            // Zooms to all of the track's points, scaled by 1.2 to leave a margin.
                            0 -> mapView.zoomToBoundingBox(
                                BoundingBox.fromGeoPoints(geoPoints(t.points)).increaseByScale(1.2f), false
                            )
                            1 -> info(getString(R.string.track_stats_title), trackStats(t))
                            else -> confirm(getString(R.string.track_delete), getString(R.string.confirm_delete_track_format, t.name)) {
                                removeFromMap(savedTracks, listOf(t), { it.polyline }, ::saveTracks, R.string.track_deleted)
                            }
                        }
                    }.show()
            }
            .setNeutralButton(R.string.clear_all_tracks) { _, _ ->
                confirm(getString(R.string.clear_all_tracks), getString(R.string.confirm_delete_all_tracks_count, savedTracks.size)) {
                    removeFromMap(savedTracks, savedTracks.toList(), { it.polyline }, ::saveTracks, R.string.all_tracks_deleted)
                }
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    // ---- GPX import ----

    private fun pickGpxFile() {
        // Any MIME type is offered, so a non-GPX file is caught only when parsing fails.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_gpx_file)), REQUEST_GPX)
        } catch (e: ActivityNotFoundException) {
            toast(getString(R.string.no_file_picker))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PHOTO -> {
                // The result is ignored without a pending photo; the entry is cleared right away,
                // before the checks, so each capture is handled once.
                val (file, point) = pendingPhoto ?: return
                pendingPhoto = null
                // A cancelled capture, a missing file and a zero-length file all count as failure.
                if (resultCode != RESULT_OK || !file.isFile || file.length() == 0L) {
                    toast(getString(R.string.photo_capture_failed))
                    return
                }
                // Named 'Zdjęcie' plus the count plus one, e.g. 'Zdjęcie 3' when two exist, with
                // no description.
                addPhotoWaypoint(PersistentPhotoWaypointData(
                    UUID.randomUUID().toString(), "Zdjęcie ${photoWaypoints.size + 1}", point.latitude, point.longitude,
                    System.currentTimeMillis(), listOf(file.absolutePath)
                ))
                savePhotoWaypoints()
                mapView.invalidate()
            }
            REQUEST_GPX -> {
                // No data URI or a cancelled pick ends without a message.
                val uri = data?.data ?: return
                if (resultCode != RESULT_OK) return
                // A failed open and a null stream both show the cannot-open error.
                val stream = try {
                    contentResolver.openInputStream(uri)
                } catch (e: Exception) {
                    null
                } ?: return showCannotOpenFileError()
                try {
                    // use closes the stream after parsing, also when parsing throws.
                    val gpx = stream.use { parseGpxStream(it) }
                    showImportedGpx(gpx)
                } catch (e: Exception) {
                    showGpxImportError(e)
                }
            }
        }
    }

    fun displayImportedGpx(gpxData: GpxParser.GpxData) {
        fun geo(p: GpxParser.GpxPoint) = GeoPoint(p.latitude, p.longitude)
        // Track segments come first, then routes, in one list of point lists.
        val lines = gpxData.tracks.flatMap { it.segments } + gpxData.routes.map { it.points }
        val all = mutableListOf<GeoPoint>()
        lines.filter { it.isNotEmpty() }.forEachIndexed { i, points ->
            val geoPoints = points.map { geo(it) }
            // The colour is chosen by position in the filtered list against the total count of
            // track segments: with tracks of 1 and 2 segments and one route, none empty, positions
            // 0 to 2 are magenta and 3 is blue.
            trackLine(geoPoints, if (i < gpxData.tracks.sumOf { it.segments.size }) Color.MAGENTA else Color.BLUE)
            all += geoPoints
        }
        gpxData.waypoints.forEach {
            // GPX waypoints become markers only and are not added to waypoints, so saveWaypoints
            // never stores them; the imported lines are likewise not kept in savedTracks.
            waypointMarker(geo(it), it.name ?: "", null, R.drawable.ic_location_white_bordered)
            all += geo(it)
        }
        // The zoom covers every imported point with a margin; an empty import keeps the current
        // view.
        if (all.isNotEmpty()) mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(all).increaseByScale(1.2f), false)
        mapView.invalidate()
        toast(getString(R.string.gpx_imported, gpxData.tracks.size, gpxData.routes.size, gpxData.waypoints.size))
    }

    // ---- drawing ----

    private fun toggleDrawingMode() {
        drawingMode = !drawingMode
        toast(getString(if (drawingMode) R.string.drawing_mode_on else R.string.drawing_mode_off))
        invalidateOptionsMenu()
    }

    private fun drawingLine(points: List<GeoPoint>, color: Int, width: Float) = Polyline(mapView).apply {
        setPoints(points)
        outlinePaint.color = color
        outlinePaint.strokeWidth = width
        // Adds to drawingLines rather than straight to mapView.overlays.
        drawingLines.add(this)
    }

    private fun saveDrawings() {
        // The whole list is rewritten after every finished stroke.
        prefs().edit().putString(KEY_DRAWINGS, gson.toJson(drawings)).apply()
    }

    private fun loadDrawings() {
        val json = prefs().getString(KEY_DRAWINGS, null) ?: return
        gson.fromJson<List<PersistentDrawing>>(json, SavedDrawingsListType().type).forEach { d ->
            drawings.add(d)
            // Each stored drawing is kept in the list and drawn, so the next saveDrawings writes
            // it again together with new strokes.
            drawingLine(d.points.map { GeoPoint(it.latitude, it.longitude) }, d.color, d.width)
        }
    }

    /** In drawing mode, takes the map's touches and draws a line through them. */
    private inner class DrawingOverlay : Overlay() {
        private var line: Polyline? = null

        override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
            // Outside drawing mode the touch is passed on, so the map pans as usual.
            if (!drawingMode) return false
            // Converts the touch's pixel position to a geo position in the map's current
            // projection.
            val p = mapView.projection.fromPixels(event.x.toInt(), event.y.toInt()) as GeoPoint
            when (event.action) {
                // Down starts a new line with the current colour and width; a change in the
                // settings applies only to the next stroke.
                MotionEvent.ACTION_DOWN -> line = drawingLine(listOf(p), drawColor, drawWidth)
                MotionEvent.ACTION_MOVE -> line?.addPoint(p)
                MotionEvent.ACTION_UP -> line?.let {
                    it.addPoint(p)
                    // The finished line is stored with drawColor and drawWidth as they are on
                    // release.
                    drawings.add(PersistentDrawing(it.actualPoints.map { g -> PersistentGeoPoint(g.latitude, g.longitude) }, drawColor, drawWidth))
                    saveDrawings()
                    line = null
                }
            }
            mapView.invalidate()
            // Consuming every event in drawing mode keeps the map from panning under the stroke.
            return true
        }
    }

    private fun showDrawingSettings() {
        val d = DialogDrawingSettingsBinding.inflate(layoutInflater)
        val colors = mapOf(
            R.id.colorRed to Color.RED, R.id.colorBlue to Color.BLUE, R.id.colorGreen to Color.GREEN,
            R.id.colorYellow to Color.YELLOW, R.id.colorBlack to Color.BLACK
        )
        // Edits go to these local copies; drawColor and drawWidth change only when applied.
        var color = drawColor
        var width = drawWidth
        fun preview() {
            d.previewLine.setBackgroundColor(color)
            // The preview's height in pixels is the width, at least 1.
            d.previewLine.layoutParams = d.previewLine.layoutParams.apply { height = width.toInt().coerceAtLeast(1) }
            d.widthValue.text = getString(R.string.drawing_width_format, width.toInt())
        }
        // The current colour's radio is checked; a colour not in the map leaves none checked.
        colors.entries.firstOrNull { it.value == color }?.let { d.colorGroup.check(it.key) }
        d.widthSeekBar.progress = width.toInt()
        d.colorGroup.setOnCheckedChangeListener { _, id -> colors[id]?.let { color = it; preview() } }
        d.widthSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // A seek bar value of 0 is raised to 1.
                width = progress.coerceAtLeast(1).toFloat()
                preview()
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        preview()
        // Cancelling discards both the colour and the width edits.
        AlertDialog.Builder(this).setTitle(R.string.options_drawing).setView(d.root)
            .setPositiveButton(R.string.apply) { _, _ -> drawColor = color; drawWidth = width }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // ---- direction line ----

    private fun toggleDirectionLine() {
        if (directionLineOn) {
            directionLineOn = false
            // Switching off removes the line and hides the distance; the pending tick finds the
            // flag off and schedules no more.
            directionLine?.let { mapView.overlays.remove(it) }
            directionLine = null
            binding.distanceText.visibility = View.GONE
            mapView.invalidate()
            return
        }
        // Switching on needs a fix at that moment; otherwise nothing changes.
        if (lastFix() == null) {
            toast(getString(R.string.gps_unavailable))
            return
        }
        directionLineOn = true
        // The orange line comes from trackLine, so it is on the map from the start, with no
        // points.
        directionLine = trackLine(emptyList(), Color.rgb(255, 140, 0))
        binding.distanceText.visibility = View.VISIBLE
        // Drawn once right away, then kept fresh by the timer chain.
        updateDirectionLine()
        startLocationUpdatesScheduleNext(this)
    }

    fun updateDirectionLine() {
        if (!directionLineOn) return
        // With no fix, the previous line and distance stay as they were.
        val fix = lastFix() ?: return
        val from = GeoPoint(fix.latitude, fix.longitude)
        val to = crosshairPoint()
        directionLine?.setPoints(listOf(from, to))
        // Straight-line distance in metres from distanceToAsDouble, shown in km: 2500 m shows as
        // 2.5.
        binding.distanceText.text = getString(R.string.distance_format, from.distanceToAsDouble(to) / 1000)
        mapView.invalidate()
    }
}
