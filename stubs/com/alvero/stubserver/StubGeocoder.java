// Stands in for Google's Geocoding web service (GET maps/api/geocode/json?address=..&key=.., as google-maps-services
// sends it; AddAddressFragment reaches it through the setting alvero.geocoding.url). It knows only the area of the
// data set: the towns of the restaurants in data.json (city, state, zip; centre = the mean of their restaurants) and
// the restaurants' own addresses and names, found where the restaurant is. Any other street in a known town gets a
// made-up but repeatable position within about a mile of the town's centre: the street's name picks a point, the house
// number moves along the street (100 numbers a block of 0.1 mile). An address in no known town finds nothing.
// Reverse geocoding (latlng=..) gives the nearest restaurant's address, with its parts; none more than 2 miles from
// every restaurant (outside the towns).
package com.alvero.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alvero.stubserver.StubServer.str;

final class StubGeocoder {

    private static final Pattern HOUSE = Pattern.compile("(\\d{1,6})[a-z]?\\s+(.+)");

    private final StubServer s;

    StubGeocoder(StubServer s) {
        this.s = s;
    }

    void route() {
        s.on("GET", "maps/api/geocode/json", r -> r.q("latlng") != null ? reverse(r.q("latlng"))
                : geocode(r.q("address") == null ? "" : r.q("address")));
    }

    /** Lower case, no punctuation, the usual street suffixes shortened: "120 Main Street." -> "120 main st". */
    static String normal(String street) {
        String out = " " + street.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim() + " ";
        String[][] suffixes = {{"street", "st"}, {"avenue", "ave"}, {"road", "rd"}, {"drive", "dr"}, {"boulevard", "blvd"}, {"lane", "ln"}};
        for (String[] suffix : suffixes) out = out.replace(" " + suffix[0] + " ", " " + suffix[1] + " ");
        return out.trim();
    }

    /** Whether a part of the address text names the town of this address: its city, or its zip ("LA 70801"). */
    static boolean names(JsonObject address, String part) {
        return part.equalsIgnoreCase(str(address, "city")) || part.matches("(.*\\s)?" + str(address, "zip"));
    }

    JsonObject geocode(String address) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        out.add("results", results);
        String[] parts = address.trim().split("\\s*,\\s*");
        if (parts[0].isEmpty()) {
            out.addProperty("status", "INVALID_REQUEST");
            out.addProperty("error_message", "Invalid request. Missing the 'address' parameter.");
            return out;
        }
        JsonObject town = null;
        for (JsonObject rest : s.restaurants.values()) for (String part : parts) if (names(rest.getAsJsonObject("address"), part)) town = rest.getAsJsonObject("address");
        if (town == null) {
            out.addProperty("status", "ZERO_RESULTS");
            return out;
        }
        double lat = 0, lon = 0;
        int n = 0;
        for (JsonObject rest : s.restaurants.values()) {
            if (!str(rest.getAsJsonObject("address"), "zip").equals(str(town, "zip"))) continue;
            lat += StubServer.lat(rest);
            lon += StubServer.lon(rest);
            n++;
        }
        lat /= n;
        lon /= n;
        String place = place(town);
        String street = parts[0];
        for (JsonObject rest : s.restaurants.values()) {
            JsonObject ra = rest.getAsJsonObject("address");
            boolean byName = normal(street).equals(normal(str(rest, "name")));
            if (str(ra, "zip").equals(str(town, "zip")) && (byName || normal(street).equals(normal(str(ra, "line_1"))))) {
                results.add(result(str(ra, "line_1") + ", " + place, StubServer.lat(rest), StubServer.lon(rest),
                        byName ? "establishment" : "street_address", "ROOFTOP"));
            }
        }
        if (results.size() == 0) {
            if (names(town, street)) {
                results.add(result(place, lat, lon, "locality", "APPROXIMATE"));
            } else {
                Matcher house = HOUSE.matcher(normal(street));
                boolean numbered = house.matches();
                int h = (numbered ? house.group(2) : normal(street)).hashCode();
                double bearing = 2 * Math.PI * (h & 0xffff) / 65536.0, miles = 0.2 + 0.8 * ((h >>> 16) & 0xff) / 255.0;
                double along = numbered ? (Integer.parseInt(house.group(1)) % 1000 - 500) / 1000.0 : 0;
                double north = miles * Math.cos(bearing) - along * Math.sin(bearing), east = miles * Math.sin(bearing) + along * Math.cos(bearing);
                results.add(result(street + ", " + place, lat + north / 69.17, lon + east / (69.17 * Math.cos(Math.toRadians(lat))),
                        numbered ? "street_address" : "route", numbered ? "RANGE_INTERPOLATED" : "GEOMETRIC_CENTER"));
            }
        }
        out.addProperty("status", "OK");
        return out;
    }

    /** The town line of an address: "Riverton, LA 70801, USA". */
    static String place(JsonObject address) {
        return str(address, "city") + ", " + str(address, "state") + " " + str(address, "zip") + ", USA";
    }

    JsonObject reverse(String latlng) {
        String[] at = latlng.split(",");
        double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]), nearestMiles = 2;
        JsonObject nearest = null;
        for (JsonObject rest : s.restaurants.values()) {
            double miles = StubServer.miles(lat, lon, StubServer.lat(rest), StubServer.lon(rest));
            if (miles <= nearestMiles) {
                nearest = rest;
                nearestMiles = miles;
            }
        }
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        out.add("results", results);
        out.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        if (nearest != null) {
            JsonObject a = nearest.getAsJsonObject("address");
            JsonObject result = result(str(a, "line_1") + ", " + place(a), StubServer.lat(nearest), StubServer.lon(nearest), "street_address", "ROOFTOP");
            JsonArray parts = new JsonArray();
            Matcher house = HOUSE.matcher(str(a, "line_1"));
            boolean numbered = house.matches();
            String[][] named = {{numbered ? house.group(1) : null, "street_number"}, {numbered ? house.group(2) : str(a, "line_1"), "route"},
                    {str(a, "city"), "locality"}, {str(a, "state"), "administrative_area_level_1"}, {str(a, "zip"), "postal_code"}, {str(a, "country"), "country"}};
            for (String[] part : named) {
                if (part[0] == null) continue;
                JsonObject component = new JsonObject();
                component.addProperty("long_name", part[0]);
                component.addProperty("short_name", part[0]);
                JsonArray types = new JsonArray();
                types.add(part[1]);
                component.add("types", types);
                parts.add(component);
            }
            result.add("address_components", parts);
            results.add(result);
        }
        return out;
    }

    static JsonObject result(String formatted, double lat, double lng, String type, String precision) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", precision);
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", formatted);
        result.add("geometry", geometry);
        result.add("types", types);
        return result;
    }
}
