package com.soldadex.app.util

/** A position in GCJ-02 coordinates, as LocationHelper returns it. */
data class LocationData(val lat: Double, val lng: Double)
