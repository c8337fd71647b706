// Stand-in school server: transport (today's trips, a route's staff, a trip's or a bus's position,
// transport leave history and applying for one, the student's bus) on the transport hosts and
// stutrpvehicle, and the uniform and book issues (Issuchecklist, StuChecklist).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static schoolserver.SchoolServer.str;

class TransportRoutes {

    static void register(SchoolServer s) {
        String api = "campus-api.example/mycapton/api/v1/";
        // mychamproute/{stuid}: the student's trips of today.
        s.page(api + "mychamproute/", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.where("transportroutes", "stuid", c.arg(0))) {
                out.add(pick(e.getAsJsonObject(), "stuid", "rtid", "rtnm", "vcno", "rstatus", "trid"));
            }
            return out;
        });
        // mychamptracking/{trid}: where the trip's vehicle is now.
        s.page(api + "mychamptracking/", c -> position(s, str(s.first("transportroutes", "trid", c.arg(0)), "vcno")));
        // mychampvehicle/{vcno}: where the vehicle is now (the vehurl that stutrpvehicle gives).
        s.page(api + "mychampvehicle/", c -> position(s, c.arg(0)));

        // mychampstaffdetailveh/{rtid}: the staff on the route's vehicle; photo is a full address.
        s.page("school.example/mycapton/api/v1/mychampstaffdetailveh/", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.where("transportstaff", "rtid", c.arg(0))) {
                JsonObject o = pick(e.getAsJsonObject(), "emid", "emnm", "emmobile", "desnm");
                o.addProperty("photo", "http://school.example/mycapton/" + str(e.getAsJsonObject(), "photo"));
                out.add(o);
            }
            return out;
        });
        s.page("school.example/mycapton/staff/", c -> SchoolServer.png("staff/" + c.arg(0)));

        // leavehistory/{stuid}
        s.page("school-portal.example/api/v1/leavehistory/", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.where("transportleaves", "stuid", c.arg(0))) {
                out.add(pick(e.getAsJsonObject(), "trdt", "rtnm", "tnastatus"));
            }
            return out;
        });
        // POST applyleave {stuid, frdt, todt, reason}: one pending row per day and route of the student.
        s.page("school-portal.example/api/v1/applyleave", c -> {
            JsonObject b = c.json();
            JsonArray routes = s.where("transportroutes", "stuid", str(b, "stuid"));
            JsonObject o = new JsonObject();
            LocalDate from, to;
            try {
                from = LocalDate.parse(str(b, "frdt"));
                to = LocalDate.parse(str(b, "todt"));
            } catch (java.time.format.DateTimeParseException e) {
                from = to = null;
            }
            String msg = routes.size() == 0 ? "The student has no transport route"
                    : from == null ? "The dates are not valid"
                    : to.isBefore(from) ? "The to date is before the from date"
                    : str(b, "reason").trim().isEmpty() ? "Enter the reason" : null;
            if (msg == null) {
                for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                    for (JsonElement r : routes) {
                        JsonObject l = new JsonObject();
                        l.addProperty("stuid", str(b, "stuid"));
                        l.addProperty("trdt", d.toString());
                        l.addProperty("rtnm", str(r.getAsJsonObject(), "rtnm"));
                        l.addProperty("tnastatus", "Pending");
                        l.addProperty("reason", str(b, "reason"));
                        s.list("transportleaves").add(l);
                    }
                }
            }
            o.addProperty("status", msg == null ? "1" : "0");
            o.addProperty("msg", msg == null ? "Transport leave applied" : msg);
            return o;
        });

        // stutrpvehicle/{stuid}/{db}: the student's bus, its driver and where to ask its position.
        s.route("stutrpvehicle", c -> {
            JsonObject st = s.student(c.arg(0));
            JsonObject sc = s.schoolByDb(c.arg(1));
            JsonObject rt = st == null || sc == null || !str(sc, "id").equals(str(st, "school")) ? null
                    : s.first("transportroutes", "stuid", str(st, "stuid"));
            JsonObject driver = null;
            if (rt != null) {
                for (JsonElement e : s.where("transportstaff", "rtid", str(rt, "rtid"))) {
                    if (str(e.getAsJsonObject(), "desnm").equals("Driver")) driver = e.getAsJsonObject();
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("vehurl", rt == null ? "" : "https://" + api + "mychampvehicle/" + str(rt, "vcno"));
            o.addProperty("EmId", str(driver, "emid"));
            o.addProperty("Name", str(driver, "emnm"));
            o.addProperty("Phoneno", str(driver, "emmobile"));
            o.addProperty("Photo", str(driver, "photo"));
            o.addProperty("VehNo", str(rt, "vcno"));
            return LoginRoutes.result("stutrpvehicleResult", o);
        });

        // Issuchecklist/{stuid}/{4 uniforms|5 books}/{db}
        s.route("Issuchecklist", c -> {
            JsonArray out = new JsonArray();
            JsonObject st = s.student(c.arg(0));
            JsonObject sc = s.schoolByDb(c.arg(2));
            if (st != null && sc != null && str(sc, "id").equals(str(st, "school"))) {
                for (JsonElement e : s.where("uniformissues", "stuid", c.arg(0))) {
                    JsonObject i = e.getAsJsonObject();
                    if (!str(i, "type").equals(c.arg(1))) continue;
                    JsonObject o = pick(i, "Status", "Quantity", "Item", "IsDt", "Ino");
                    o.addProperty("slno", String.valueOf(out.size() + 1));
                    out.add(o);
                }
            }
            return LoginRoutes.result("IssuchecklistResult", out);
        });

        // StuChecklist/{Ino}/{db}: the items of one issue.
        s.route("StuChecklist", c -> {
            JsonArray out = new JsonArray();
            JsonObject i = s.first("uniformissues", "Ino", c.arg(0));
            JsonObject sc = s.schoolByDb(c.arg(1));
            if (i != null && sc != null && str(sc, "id").equals(str(s.student(str(i, "stuid")), "school"))) {
                for (JsonElement e : i.getAsJsonArray("items")) {
                    out.add(pick(e.getAsJsonObject(), "Item", "Quantity", "IsDt", "Status"));
                }
            }
            return LoginRoutes.result("GetIssuchkResult", out);
        });
    }

    /** {lat, lng, place, time} of the vehicle, or null (404) for an unknown one. */
    static JsonObject position(SchoolServer s, String vcno) {
        JsonObject p = s.first("transportpositions", "vcno", vcno);
        return p == null ? null : pick(p, "lat", "lng", "place", "time");
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(from, k));
        return o;
    }
}
