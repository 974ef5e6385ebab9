/*
 * Part of the backend stand-in (see BackendStandIn): the printers the app finds on its list and map and picks for a
 * job. Seeded with a few self-service printers around Bangkok (and two far away), each with its location, status,
 * facilities, price group and photos (served here), in the JSON shape of the app's Printer model
 * (com.dravonex.fastprint.models.data.printer.Printer). Favourites are kept per account.
 *
 *   GET    printers                 ?nextPageId&limit&q&latitude&longitude&priceMono&priceColor
 *                                   -> {"page": [...], "favorites": [...]} nearest first from latitude/longitude;
 *                                      q narrows by name or location id; page starts after nextPageId;
 *                                      priceMono / priceColor keep printers whose price group charges that price;
 *                                      favorites only for a signed-in account
 *   GET    printers/{printerId}     -> one printer (404 when unknown)
 *   GET    printerPhotos/{printerId}/{n}.png -> the printer's n-th photo, a placeholder PNG (404 when it has none)
 *   POST   printers/{id}/favorites  -> adds it to the signed-in account's favourites
 *   DELETE printers/{id}/favorites  -> removes it
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PrinterRoutes {

    public static final String READY = "Ready";
    public static final String OFFLINE = "Offline";

    /** Price group of most printers; its printers take any job. */
    public static final String GROUP_STANDARD = "standard";
    /** Price group of the campus printers, whose jobs cannot move to another group. */
    public static final String GROUP_CAMPUS = "campus";

    private static final Map<String, double[]> GROUP_PRICES = new HashMap<>();
    private static final Map<String, JsonObject> PRINTERS = new LinkedHashMap<>();
    /** Printer id -> how many photos it has. */
    private static final Map<String, Integer> PHOTOS = new HashMap<>();
    /** Colours of a printer's 1st, 2nd and 3rd photo. */
    private static final Color[] PHOTO_COLOURS = {new Color(0x455A64), new Color(0x00838F), new Color(0x8D6E63)};

    static {
        // mono, colour price per page
        GROUP_PRICES.put(GROUP_STANDARD, new double[]{1.0, 5.0});
        GROUP_PRICES.put(GROUP_CAMPUS, new double[]{0.5, 3.0});

        printer("P001", "Siam Square", "SQ01", READY, 13.7455, 100.5340, true, false, true, GROUP_STANDARD, 3);
        printer("P002", "Victory Monument", "VM01", READY, 13.7628, 100.5372, false, true, false, GROUP_STANDARD, 0);
        printer("P003", "Chatuchak Park", "CP01", READY, 13.8030, 100.5530, true, true, true, GROUP_STANDARD, 2);
        printer("P004", "Silom Complex", "SC01", OFFLINE, 13.7286, 100.5350, true, false, false, GROUP_STANDARD, 1);
        printer("P005", "Campus Library", "CL01", READY, 13.7384, 100.5320, false, false, false, GROUP_CAMPUS, 0);
        printer("P006", "Campus Engineering", "CE01", READY, 13.7365, 100.5330, true, false, false, GROUP_CAMPUS, 0);
        printer("P007", "Khao San Road", "KS01", READY, 13.7590, 100.4970, false, true, true, GROUP_STANDARD, 2);
        printer("P008", "Chiang Mai Old City", "CM01", READY, 18.7877, 98.9931, true, false, false, GROUP_STANDARD, 0);
        printer("P009", "Phuket Town", "PK01", READY, 7.8804, 98.3923, false, true, false, GROUP_STANDARD, 0);
        printer("P010", "Wat Arun", "WA01", READY, 13.7437, 100.4889, false, false, false, GROUP_STANDARD, 1);
        printer("P011", "Asok", "AS01", READY, 13.7370, 100.5603, true, true, true, GROUP_STANDARD, 0);
        printer("P012", "Don Mueang Airport", "DM01", READY, 13.9126, 100.6068, true, true, false, GROUP_STANDARD, 0);
    }

    private static void printer(String id, String name, String locationId, String status, double latitude,
                                double longitude, boolean haveParking, boolean open24Hours, boolean haveTopup,
                                String priceGroupId, int photos) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("locationId", locationId);
        json.addProperty("status", status);
        json.addProperty("latitude", latitude);
        json.addProperty("longitude", longitude);
        json.addProperty("haveParking", haveParking);
        json.addProperty("open24Hours", open24Hours);
        json.addProperty("haveTopup", haveTopup);
        json.addProperty("priceGroupId", priceGroupId);
        json.addProperty("canNotChangeGroup", GROUP_CAMPUS.equals(priceGroupId));
        PHOTOS.put(id, photos);
        PRINTERS.put(id, json);
    }

    /** A copy of the seeded printer with this id (without a favourite flag), or null. */
    public static JsonObject find(String id) {
        JsonObject printer = id == null ? null : PRINTERS.get(id);
        return printer == null ? null : printer.deepCopy();
    }

    /** Mono and colour price per page of a price group ({0, 0} for an unknown group). */
    public static double[] groupPrices(String priceGroupId) {
        double[] prices = priceGroupId == null ? null : GROUP_PRICES.get(priceGroupId);
        return prices == null ? new double[]{0, 0} : prices.clone();
    }

    /** Account id -> ids of its favourite printers. */
    private final Map<String, Set<String>> favorites = new HashMap<>();

    static void register(BackendStandIn backend) {
        PrinterRoutes routes = new PrinterRoutes();
        backend.on("GET", "printers", routes::printers);
        backend.on("GET", "printers/{printerId}", r -> routes.json(r, known(r.pathParam("printerId")), routes.favoritesOf(r)));
        backend.on("GET", "printerPhotos/{printerId}/{photo}", r -> photo(known(r.pathParam("printerId")), r.pathParam("photo")));
        backend.on("POST", "printers/{id}/favorites", r -> {
            String id = known(r.pathParam("id"));
            routes.favorites.computeIfAbsent(r.user().id, k -> new LinkedHashSet<>()).add(id);
            return BackendStandIn.status("Added to favourites");
        });
        backend.on("DELETE", "printers/{id}/favorites", r -> {
            String id = known(r.pathParam("id"));
            Set<String> mine = routes.favorites.get(r.user().id);
            if (mine != null) {
                mine.remove(id);
            }
            return BackendStandIn.status("Removed from favourites");
        });
    }

    private Object printers(Request r) throws BackendStandIn.Refusal {
        Double latitude = number(r, "latitude");
        Double longitude = number(r, "longitude");
        Double priceMono = number(r, "priceMono");
        Double priceColor = number(r, "priceColor");
        String query = r.param("q");
        String keyword = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        int limit = r.intParam("limit", 10);
        String nextPageId = r.param("nextPageId");
        Set<String> mine = favoritesOf(r);

        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject printer : PRINTERS.values()) {
            String name = printer.get("name").getAsString().toLowerCase(Locale.ROOT);
            String locationId = printer.get("locationId").getAsString().toLowerCase(Locale.ROOT);
            if (!keyword.isEmpty() && !name.contains(keyword) && !locationId.contains(keyword)) {
                continue;
            }
            double[] prices = GROUP_PRICES.get(printer.get("priceGroupId").getAsString());
            if ((priceMono != null && prices[0] != priceMono) || (priceColor != null && prices[1] != priceColor)) {
                continue;
            }
            matching.add(printer);
        }
        if (latitude != null && longitude != null) {
            matching.sort(Comparator.comparingDouble(p -> metres(latitude, longitude,
                    p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())));
        }

        JsonArray page = new JsonArray();
        JsonArray favoriteList = new JsonArray();
        boolean started = nextPageId == null || nextPageId.isEmpty();
        for (JsonObject printer : matching) {
            String id = printer.get("id").getAsString();
            if (mine.contains(id)) {
                favoriteList.add(json(r, id, mine));
            }
            if (started && page.size() < limit) {
                page.add(json(r, id, mine));
            }
            started |= id.equals(nextPageId);
        }
        JsonObject answer = new JsonObject();
        answer.add("page", page);
        answer.add("favorites", favoriteList);
        return answer;
    }

    /** The printer with its favourite flag and the URLs of its photos on this server. */
    private JsonObject json(Request r, String id, Set<String> mine) {
        JsonObject printer = find(id);
        printer.addProperty("favorite", mine.contains(id));
        JsonArray imageURLs = new JsonArray();
        for (int i = 1; i <= PHOTOS.get(id); i++) {
            imageURLs.add("http://" + r.header("Host") + "/api/v1/printerPhotos/" + id + "/" + i + ".png");
        }
        printer.add("imageURLs", imageURLs);
        return printer;
    }

    private static byte[] photo(String id, String photo) throws BackendStandIn.Refusal {
        int n = photo.matches("\\d\\.png") ? photo.charAt(0) - '0' : 0;
        return HomeRoutes.png(n >= 1 && n <= PHOTOS.get(id) ? PHOTO_COLOURS[n - 1] : null, 320, 240, photo);
    }

    /** Favourites of the signed-in account; none for a request without a session. */
    private Set<String> favoritesOf(Request r) {
        try {
            return favorites.getOrDefault(r.session().account.id, new LinkedHashSet<>());
        } catch (BackendStandIn.Refusal signedOut) {
            return new LinkedHashSet<>();
        }
    }

    private static String known(String id) throws BackendStandIn.Refusal {
        if (!PRINTERS.containsKey(id)) {
            throw new BackendStandIn.Refusal(404, "Printer " + id + " not found");
        }
        return id;
    }

    private static Double number(Request r, String name) throws BackendStandIn.Refusal {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new BackendStandIn.Refusal(400, name + " must be a number");
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
