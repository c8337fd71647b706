// Stand-in school server: a student's classmates (paged) and teachers, and the student's leave
// history and leave applications.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static schoolserver.SchoolServer.str;

class MyClassRoutes {
    static final int PAGE = 3;

    static void register(SchoolServer s) {
        // myclass/{stuid}/{db}/pageno/0: [{genderid: number of pages}];
        // myclass/{stuid}/{db}/student/{n}: page n of the classmates {genderid, Gender, Name, photo (Base64 PNG)}.
        s.route("myclass", c -> {
            List<JsonObject> mates = new ArrayList<>();
            for (JsonObject o : ofClass(s, "classmates", c.arg(0), c.arg(1))) {
                if (!str(o, "stuid").equals(c.arg(0))) mates.add(o);
            }
            JsonArray out = new JsonArray();
            if (c.arg(2).equals("pageno")) {
                JsonObject o = new JsonObject();
                o.addProperty("genderid", String.valueOf((mates.size() + PAGE - 1) / PAGE));
                out.add(o);
            } else if (c.arg(2).equals("student")) {
                int page = Integer.parseInt(c.arg(3));
                for (int i = Math.max(0, (page - 1) * PAGE); i < Math.min(mates.size(), page * PAGE); i++) {
                    JsonObject m = mates.get(i), o = new JsonObject();
                    o.addProperty("genderid", str(m, "genderid"));
                    o.addProperty("Gender", str(m, "Gender"));
                    o.addProperty("Name", str(m, "Name"));
                    o.addProperty("photo", Base64.getEncoder().encodeToString(SchoolServer.png(str(m, "photo"))));
                    out.add(o);
                }
            } else {
                return null;
            }
            return LoginRoutes.result("myclassResult", out);
        });

        // myclass_staff/{stuid}/{db}/staff/1: the class's teachers {rcid, tag, Name, ImagePath, subname}.
        s.route("myclass_staff", c -> {
            JsonArray out = new JsonArray();
            if (!c.arg(2).equals("staff")) return null;
            if (c.arg(3).equals("1")) {
                for (JsonObject t : ofClass(s, "classteachers", c.arg(0), c.arg(1))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"rcid", "tag", "Name", "subname"}) o.addProperty(k, str(t, k));
                    o.addProperty("ImagePath", "http://localhost:" + SchoolServer.FILE_PORT + "/mycampuz/" + str(t, "photo"));
                    out.add(o);
                }
            }
            return LoginRoutes.result("myclass_staffResult", out);
        });

        // Leaves/{stuid}/{db}: the student's leaves, the latest application first.
        s.route("Leaves", c -> {
            JsonArray out = new JsonArray();
            if (student(s, c.arg(0), c.arg(1)) != null) {
                JsonArray all = s.where("stuleaves", "stuid", c.arg(0));
                for (int i = all.size() - 1; i >= 0; i--) out.add(all.get(i));
            }
            return LoginRoutes.result("GetLeavedataResult", out);
        });

        // POST Applyleave {stuid, frdt, todt, reason, DBPath} (dates dd-MM-yyyy): kept as Pending.
        s.route("Applyleave", c -> {
            JsonObject b = c.json();
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            f.setLenient(false);
            String msg = null;
            if (student(s, str(b, "stuid"), str(b, "DBPath")) == null) {
                msg = "No such student in this school";
            } else if (str(b, "reason").trim().isEmpty()) {
                msg = "A reason is required";
            } else {
                try {
                    if (f.parse(str(b, "todt")).before(f.parse(str(b, "frdt")))) msg = "To date is before From date";
                } catch (ParseException e) {
                    msg = "Dates must be dd-MM-yyyy";
                }
            }
            if (msg == null) {
                JsonObject o = new JsonObject();
                o.addProperty("stuid", str(b, "stuid"));
                o.addProperty("FrDt", str(b, "frdt"));
                o.addProperty("ToDt", str(b, "todt"));
                o.addProperty("Reason", str(b, "reason").trim());
                o.addProperty("Status", "Pending");
                o.addProperty("AppliedDt", f.format(new Date()));
                s.list("stuleaves").add(o);
            }
            return LoginRoutes.status("ApplyleaveResult", msg == null, msg == null ? "Leave applied" : msg);
        });
    }

    /** The student, when the database the app sent is the one of the student's school. */
    static JsonObject student(SchoolServer s, String stuid, String db) {
        JsonObject st = s.student(stuid), school = s.schoolByDb(db);
        return st != null && school != null && str(st, "school").equals(str(school, "id")) ? st : null;
    }

    /** The records of a list that belong to the student's class (school, clid, scid). */
    static List<JsonObject> ofClass(SchoolServer s, String key, String stuid, String db) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject st = student(s, stuid, db);
        if (st == null) return out;
        for (JsonElement e : s.list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "school").equals(str(st, "school")) && str(o, "clid").equals(str(st, "clid"))
                    && str(o, "scid").equals(str(st, "scid"))) out.add(o);
        }
        return out;
    }
}
