// Stand-in school server: notifications (Notification: a student's list, newest first, and one
// notice's attachments) and the event gallery (Eventgallery: a student's albums and an album's
// pictures), answered from the "notices" and "albums" records by the school, year, class and
// student in the path. A notice or album with "stuid" or "clid" is only for that student or class.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.str;

class NoticeRoutes {

    static void register(SchoolServer s) {
        // Notification/{clcd}/{aycd}/{stuid}/a, Notification/{clcd}/{aycd}/{nid}/natts and the older
        // Notification/{stuid}/a/{db} (TestService): {"GetNotificationResult":[...]}.
        s.route("Notification", c -> {
            JsonArray out = new JsonArray();
            if (c.arg(1).equals("a")) {
                JsonObject st = s.student(c.arg(0));
                JsonObject sc = s.schoolByDb(c.arg(2));
                if (st != null && sc != null && str(st, "school").equals(str(sc, "id"))) {
                    for (JsonObject n : notices(s, sc, yearOfDb(sc, c.arg(2)), st)) out.add(row(n));
                }
            } else if (c.arg(3).equals("natts")) {
                JsonObject sc = s.first("schools", "clcd", c.arg(0));
                for (JsonElement e : s.where("notices", "nid", c.arg(2))) {
                    JsonObject n = e.getAsJsonObject();
                    if (sc != null && str(n, "school").equals(str(sc, "id")) && str(n, "ayid").equals(c.arg(1))) {
                        out = n.getAsJsonArray("atts").deepCopy();
                    }
                }
            } else if (c.arg(3).equals("a")) {
                JsonObject sc = s.first("schools", "clcd", c.arg(0));
                JsonObject st = s.student(c.arg(2));
                if (sc != null && st != null && str(st, "school").equals(str(sc, "id"))) {
                    for (JsonObject n : notices(s, sc, c.arg(1), st)) out.add(row(n));
                }
            }
            return LoginRoutes.result("GetNotificationResult", out);
        });

        // Eventgallery/{clcd}/{aycd}/{stuid}/{clid}/{scid}/{crid}/head: {"arreventgal":[{abnm, abid, docpath}]};
        // Eventgallery/{clcd}/{aycd}/{abid}/0/0/0/detail: {"arreventgal":[{imgpath}]}.
        s.route("Eventgallery", c -> {
            JsonArray out = new JsonArray();
            JsonObject sc = s.first("schools", "clcd", c.arg(0));
            String school = str(sc, "id");
            if (c.arg(6).equals("head")) {
                for (JsonObject a : albums(s, school, c.arg(1))) {
                    if (!a.has("clid") || str(a, "clid").equals(c.arg(3))) out.add(cover(a));
                }
            } else if (c.arg(6).equals("detail")) {
                for (JsonObject a : albums(s, school, c.arg(1))) {
                    if (!str(a, "abid").equals(c.arg(2))) continue;
                    for (JsonElement p : a.getAsJsonArray("pics")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("imgpath", p.getAsString());
                        out.add(o);
                    }
                }
            }
            return LoginRoutes.result("arreventgal", out);
        });
    }

    /** The notices of a school and year for the whole school, the student's class or the student, newest first. */
    static List<JsonObject> notices(SchoolServer s, JsonObject school, String ayid, JsonObject student) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.where("notices", "school", str(school, "id"))) {
            JsonObject n = e.getAsJsonObject();
            if (!str(n, "ayid").equals(ayid)) continue;
            if (n.has("stuid") && !str(n, "stuid").equals(str(student, "stuid"))) continue;
            if (n.has("clid") && !str(n, "clid").equals(str(student, "clid"))) continue;
            out.add(n);
        }
        out.sort((a, b) -> Integer.parseInt(str(b, "nid")) - Integer.parseInt(str(a, "nid")));
        return out;
    }

    static JsonObject row(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"nid", "Ndate", "NfTag", "nmsg", "Nflink"}) o.addProperty(k, str(n, k));
        return o;
    }

    /** A school's albums of one year (class albums included). */
    static List<JsonObject> albums(SchoolServer s, String school, String ayid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.where("albums", "school", school)) {
            if (str(e.getAsJsonObject(), "ayid").equals(ayid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject cover(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"abnm", "abid", "docpath"}) o.addProperty(k, str(a, k));
        return o;
    }

    /** The year (AyId) whose database string is the one the app sent. */
    static String yearOfDb(JsonObject school, String db) {
        for (Map.Entry<String, JsonElement> y : school.getAsJsonObject("dbs").entrySet()) {
            String v = y.getValue().getAsString();
            if (v.equals(db) || v.replace("/", "-").equals(db)) return y.getKey();
        }
        return "";
    }
}
