/*
 * Turns recorded points into GPX text and stores it through FileLocalRepository, keyed by track
 * id. invoke first asks the repository for a cached file and returns it as is; in that case the
 * segments passed in are not used. Otherwise buildGpx writes the XML and cacheFile stores it.
 */
package org.brivotia.stadtradeln.domain.usecases

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.brivotia.stadtradeln.data.GpxPoint
import org.brivotia.stadtradeln.domain.repository.FileLocalRepository

/**
 * Makes the GPX 1.1 file of a track, one track segment per list of points, in the cache. A file
 * already cached for the track is handed out again instead.
 */
class GenerateGpxFileUseCase(private val repository: FileLocalRepository) {

    suspend operator fun invoke(trackId: Long, segments: List<List<GpxPoint>>): File {
        repository.getCachedFile(trackId)?.let { return it }
        // Track 42, for example, is stored as track_42.gpx.
        return repository.cacheFile(trackId, "track_$trackId.gpx", buildGpx(segments))
    }

    private fun buildGpx(segments: List<List<GpxPoint>>): String {
        // A new formatter is made per call, so concurrent calls never share one. The literal Z is
        // right only because the zone is set to UTC: point.time 0 formats as 1970-01-01T00:00:00Z.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            append("<gpx version=\"1.1\" creator=\"org.brivotia.stadtradeln\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
            append("  <trk>\n")
            segments.forEach { points ->
                append("    <trkseg>\n")
                // Locale.US keeps a dot as the decimal separator, and %.7f turns 51.5 into
                // 51.5000000. Date reads point.time as epoch milliseconds. An empty list still
                // writes an empty trkseg.
                points.forEach { point ->
                    append(
                        String.format(
                            Locale.US,
                            "      <trkpt lat=\"%.7f\" lon=\"%.7f\"><time>%s</time></trkpt>\n",
                            point.lat,
                            point.lon,
                            timeFormat.format(Date(point.time))
                        )
                    )
                }
                append("    </trkseg>\n")
            }
            append("  </trk>\n")
            append("</gpx>\n")
        }
    }
}
