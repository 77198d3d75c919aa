// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a request for location updates (the app only names the type).
package com.mapbox.mapboxsdk.location.engine

/**
 * Empty here, while MapLibre's request carries interval, priority and displacement settings.
 */
class LocationEngineRequest
