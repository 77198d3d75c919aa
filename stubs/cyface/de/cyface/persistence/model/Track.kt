// Stands in for the de.cyface data-capturing library, which is not available: the locations captured
// between a start or resume and the next pause or stop.
package de.cyface.persistence.model

class Track {
    val geoLocations: MutableList<GeoLocation> = mutableListOf()
}
