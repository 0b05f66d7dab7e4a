/*
 * Keeps the zoom label and coordinate display in step with the map. Zoom events rewrite the label
 * and refresh coordinates. Scroll events refresh coordinates only.
 */
package com.renberel.mapajury

import android.widget.TextView
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent

class ZoomControlsListener(private val zoomLevelText: TextView, private val activity: MainActivity) : MapListener {
    override fun onZoom(event: ZoomEvent?): Boolean {
        // toInt truncates the zoom level, so 12.7 shows as 12.
        zoomLevelText.text = activity.getString(R.string.zoom_level_format, activity.mapView.zoomLevelDouble.toInt())
        // Also update coordinates when zooming
        activity.updateCoordinatesDisplay()
        // Returns false, so the event is not reported as handled.
        return false
    }
    
    override fun onScroll(event: ScrollEvent?): Boolean {
        // Update coordinates display when map is scrolled
        activity.updateCoordinatesDisplay()
        return false
    }
}
