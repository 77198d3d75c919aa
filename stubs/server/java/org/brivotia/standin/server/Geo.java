// Stand-in for the radar-report and geocoding servers of the app: reports of standin/radar.json
// within a radius, paged, and address search and reverse lookup over standin/addresses.json.
package org.brivotia.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Geo {

    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final double REVERSE_METRES = 1000;

    /** One report, in the fields of the location answer. */
    static final class Report {
        long id;
        double latitude;
        double longitude;
        long reportId;
        String reportDisplayId;
        String reportStatusKey;
        long reportCategoryGroupId;
    }

    static final class Address {
        String name;
        String street;
        String housenumber;
        String postcode;
        String city;
        String country;
        double lat;
        double lon;
    }

    private final List<Report> reports;
    private final List<Address> addresses;

    Geo(JsonElement reports, JsonElement addresses) {
        this.reports = Arrays.asList(ApiStandIn.GSON.fromJson(reports, Report[].class));
        this.addresses = Arrays.asList(ApiStandIn.GSON.fromJson(addresses, Address[].class));
    }

    /** GET /radar/api/v1/location?latitude&longitude&radius(m)&size&page */
    ApiStandIn.Reply reports(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("latitude"));
        double lon = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.get("radius"));
        int size = Integer.parseInt(query.get("size"));
        int page = Integer.parseInt(query.get("page"));

        List<Report> near = reports.stream()
                .filter(r -> metres(lat, lon, r.latitude, r.longitude) <= radius)
                .collect(Collectors.toList());
        int from = (int) Math.min((long) page * size, near.size());
        JsonObject answer = new JsonObject();
        answer.add("content", ApiStandIn.GSON.toJsonTree(near.subList(from, Math.min(from + size, near.size()))));
        answer.addProperty("number", page);
        answer.addProperty("totalPages", (near.size() + size - 1) / size);
        return ApiStandIn.Reply.json(200, answer);
    }

    /** GET /radar/geocode/search?q&lat&lon: addresses naming q, nearest first. */
    ApiStandIn.Reply search(Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        if (q.length() >= 4) {
            for (Address a : addresses) {
                if ((a.name + "\n" + a.street + "\n" + a.city).toLowerCase(Locale.ROOT).contains(q)) found.add(a);
            }
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        found.sort(Comparator.comparingDouble(a -> metres(lat, lon, a.lat, a.lon)));
        return ApiStandIn.Reply.json(200, featureCollection(found));
    }

    /** GET /radar/geocode/reverse?lat&lon: the nearest address within 1 km. */
    ApiStandIn.Reply reverse(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        List<Address> nearest = new ArrayList<>();
        addresses.stream()
                .filter(a -> metres(lat, lon, a.lat, a.lon) <= REVERSE_METRES)
                .min(Comparator.comparingDouble(a -> metres(lat, lon, a.lat, a.lon)))
                .ifPresent(nearest::add);
        return ApiStandIn.Reply.json(200, featureCollection(nearest));
    }

    private static JsonObject featureCollection(List<Address> found) {
        JsonArray features = new JsonArray();
        for (Address a : found) {
            JsonArray coordinates = new JsonArray();
            coordinates.add(a.lon);
            coordinates.add(a.lat);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coordinates);
            JsonObject properties = new JsonObject();
            properties.addProperty("name", a.name);
            properties.addProperty("street", a.street);
            properties.addProperty("housenumber", a.housenumber);
            properties.addProperty("postcode", a.postcode);
            properties.addProperty("city", a.city);
            properties.addProperty("country", a.country);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            features.add(feature);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection;
    }

    /** Great-circle distance (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
