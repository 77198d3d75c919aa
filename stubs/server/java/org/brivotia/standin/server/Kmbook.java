// Stand-in for the kilometre book of the campaign API server of the app: entries per user in
// memory, seeded from standin/kmbook.json, with the achievements that an added or edited entry
// makes the user's totals cross.
package org.brivotia.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Kmbook {

    private static final DateTimeFormatter FORM_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final int[] KM = {25, 50, 100, 250};
    private static final int[] TRACKS = {5, 10, 25, 50};
    private static final int[] STREAK = {3, 5, 7, 14, 21};

    /** One entry, in the fields and units of the list answer (date yyyy-MM-dd, km). */
    static final class Entry {
        int entry_id;
        String entry_date;
        String route_time;
        double route_distance;
        String route_comment;
        int route_persons = 1;
        int route_tracks;
        String route_movebis_id;
    }

    private final Map<Integer, List<Entry>> books = new HashMap<>();
    private int nextId = 1;

    Kmbook(JsonElement seed) {
        for (Map.Entry<String, JsonElement> book : seed.getAsJsonObject().entrySet()) {
            List<Entry> entries = entries(Integer.parseInt(book.getKey()));
            for (JsonElement element : book.getValue().getAsJsonArray()) {
                Entry entry = ApiStandIn.GSON.fromJson(element, Entry.class);
                entries.add(entry);
                nextId = Math.max(nextId, entry.entry_id + 1);
            }
        }
    }

    List<Entry> entries(int userId) {
        return books.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    ApiStandIn.Reply add(int userId, Map<String, String> form) {
        Entry entry = fromForm(form, new Entry());
        entry.entry_id = nextId++;
        return store(userId, entry, -1);
    }

    ApiStandIn.Reply edit(int userId, int entryId, Map<String, String> form) {
        int index = indexOf(userId, entryId);
        if (index < 0) return ApiStandIn.Reply.error(404, "no entry " + entryId);
        Entry old = entries(userId).get(index);
        Entry entry = fromForm(form, new Entry());
        entry.entry_id = entryId;
        entry.route_persons = old.route_persons;
        return store(userId, entry, index);
    }

    ApiStandIn.Reply delete(int userId, int entryId) {
        int index = indexOf(userId, entryId);
        if (index < 0) return ApiStandIn.Reply.error(404, "no entry " + entryId);
        entries(userId).remove(index);
        JsonObject answer = new JsonObject();
        answer.addProperty("deleted", entryId);
        return ApiStandIn.Reply.json(200, answer);
    }

    /** Adds (index -1) or replaces the entry and answers its id with the achievements crossed. */
    private ApiStandIn.Reply store(int userId, Entry entry, int index) {
        List<Entry> before = new ArrayList<>(entries(userId));
        List<Entry> book = entries(userId);
        if (index < 0) book.add(entry); else book.set(index, entry);

        LocalDate day = LocalDate.parse(entry.entry_date);
        List<String> achievements = new ArrayList<>();
        crossed(achievements, "KM", KM, kilometres(before), kilometres(book));
        crossed(achievements, "TRACKS", TRACKS, before.size(), book.size());
        crossed(achievements, "STREAK", STREAK, streak(before, day), streak(book, day));

        JsonObject answer = new JsonObject();
        answer.addProperty("entry_id", entry.entry_id);
        answer.add("achievements", ApiStandIn.GSON.toJsonTree(achievements));
        return ApiStandIn.Reply.json(200, answer);
    }

    /** Reads the form as the app sends it: entry_date dd.MM.yyyy, route_time HH:mm, route_distance km. */
    private static Entry fromForm(Map<String, String> form, Entry entry) {
        entry.entry_date = LocalDate.parse(form.get("entry_date"), FORM_DATE).toString();
        entry.route_time = LocalTime.parse(form.get("route_time"), TIME).format(TIME);
        entry.route_distance = Double.parseDouble(form.get("route_distance"));
        entry.route_tracks = Integer.parseInt(form.get("route_tracks"));
        entry.route_comment = form.getOrDefault("route_comment", "");
        entry.route_movebis_id = form.get("route_movebis_id");
        return entry;
    }

    private int indexOf(int userId, int entryId) {
        List<Entry> book = entries(userId);
        for (int i = 0; i < book.size(); i++) {
            if (book.get(i).entry_id == entryId) return i;
        }
        return -1;
    }

    private static void crossed(List<String> names, String prefix, int[] thresholds, double from, double to) {
        Arrays.stream(thresholds).filter(t -> from < t && t <= to).forEach(t -> names.add(prefix + t));
    }

    private static double kilometres(List<Entry> book) {
        return book.stream().mapToDouble(e -> e.route_distance).sum();
    }

    /** Consecutive days with entries ending at day, or at the day before when day has none. */
    private static int streak(List<Entry> book, LocalDate day) {
        Set<LocalDate> days = new HashSet<>();
        book.forEach(e -> days.add(LocalDate.parse(e.entry_date)));
        if (!days.contains(day)) day = day.minusDays(1);
        int count = 0;
        while (days.contains(day)) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }
}
