// Stand-in school server: guest mode (GLogin: a registered guest by mobile; Eventalbums and
// Eventpics: the school's own albums, not those of one class, and their pictures), answered from the
// "guests" and "albums" records by the school and year of the database string in the path.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.str;

class GuestRoutes {

    static final String[] GUEST = {"Name", "FatName", "MotName", "MotMobile", "GdName", "GdMobile"};

    static void register(SchoolServer s) {
        // GLogin/{mobile}/{db}: {"GuestLoginResult":{Name, FatName, ...}}; an unknown mobile gets empty fields.
        s.route("GLogin", c -> {
            JsonObject sc = s.schoolByDb(c.arg(1));
            JsonObject guest = null;
            for (JsonElement g : s.where("guests", "mobile", c.arg(0))) {
                if (sc != null && str(g.getAsJsonObject(), "school").equals(str(sc, "id"))) guest = g.getAsJsonObject();
            }
            JsonObject o = new JsonObject();
            for (String k : GUEST) o.addProperty(k, str(guest, k));
            return LoginRoutes.result("GuestLoginResult", o);
        });

        // Eventalbums/{db}: {"EventalbumsResult":[{abnm, abid, docpath}]}
        s.route("Eventalbums", c -> {
            JsonArray out = new JsonArray();
            JsonObject sc = s.schoolByDb(c.arg(0));
            if (sc != null) {
                for (JsonObject a : NoticeRoutes.albums(s, str(sc, "id"), NoticeRoutes.yearOfDb(sc, c.arg(0)))) {
                    if (!a.has("clid")) out.add(NoticeRoutes.cover(a));
                }
            }
            return LoginRoutes.result("EventalbumsResult", out);
        });

        // Eventpics/{album name}/{abid}/{db}: {"EventpicsResult":[":8082\\mycampuz\\gallery\\..."]}, the
        // picture's address after the image host, with the server's backslashes.
        s.route("Eventpics", c -> {
            JsonArray out = new JsonArray();
            JsonObject sc = s.schoolByDb(c.arg(2));
            if (sc != null) {
                for (JsonObject a : NoticeRoutes.albums(s, str(sc, "id"), NoticeRoutes.yearOfDb(sc, c.arg(2)))) {
                    if (a.has("clid") || !str(a, "abid").equals(c.arg(1)) || !str(a, "abnm").equals(c.arg(0))) continue;
                    for (JsonElement p : a.getAsJsonArray("pics")) {
                        out.add(":8082\\mycampuz\\" + p.getAsString().replace("/", "\\"));
                    }
                }
            }
            return LoginRoutes.result("EventpicsResult", out);
        });
    }
}
