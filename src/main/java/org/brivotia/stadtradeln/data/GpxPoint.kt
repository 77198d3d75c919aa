/*
 * Holds one recorded position as latitude, longitude and a numeric timestamp.
 */
package org.brivotia.stadtradeln.data

data class GpxPoint(val lat: Double, val lon: Double, val time: Long)
