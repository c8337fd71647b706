// Stand-in school server: diary notes (Assignmentsnew: today, pending, history pages, attachments),
// assignments (Assignments), worksheets and the online classroom (onlineclassRoom), answered from
// the records by the ids in the path. Note and class dates are kept as days from today ("day",
// "due") and sent as dd-MM-yyyy.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.str;

class DiaryRoutes {

    static final int NOTES_PER_PAGE = 3, SESSIONS_PER_PAGE = 2;

    static void register(SchoolServer s) {
        // Assignmentsnew/{clcd}/{aycd}/{stuid}/{today|history|pageno}/{n},
        // Assignmentsnew/{clcd}/{aycd}/{cnid}/atts/0 and Assignmentsnew/{stuid}/{db}/pending/0
        s.route("Assignmentsnew", c -> {
            JsonArray out = new JsonArray();
            if (c.arg(2).equals("pending")) {
                // Notes not yet due, grouped by the day they were given (RcId 1 = the newest day).
                List<JsonObject> due = new ArrayList<>();
                for (JsonObject o : notes(s, c.arg(0), year(s, c.arg(0), c.arg(1)))) {
                    if (o.get("due").getAsInt() >= 0) due.add(o);
                }
                Map<String, Integer> groups = new LinkedHashMap<>();
                for (JsonObject o : due) {
                    String dat = date(o, "day");
                    groups.putIfAbsent(dat, groups.size() + 1);
                    JsonObject r = new JsonObject();
                    r.addProperty("RcId", String.valueOf(groups.get(dat)));
                    r.addProperty("Dat", dat);
                    r.addProperty("status", str(o, "status"));
                    r.addProperty("type", str(o, "cntype"));
                    r.addProperty("Sub", str(o, "sunm"));
                    r.addProperty("Detail", str(o, "cncontent"));
                    r.addProperty("ddt", date(o, "due"));
                    r.addProperty("hwid", str(o, "cnid"));
                    out.add(r);
                }
                return LoginRoutes.result("Assignments_newResult", out);
            }
            String clcd = c.arg(0), aycd = c.arg(1), n = c.arg(4);
            if (c.arg(3).equals("atts")) {
                JsonObject note = s.first("diarynotes", "cnid", c.arg(2));
                if (note != null && clcd(s, str(note, "stuid")).equals(clcd) && str(note, "aycd").equals(aycd)) {
                    for (JsonElement a : s.where("diaryatts", "cnid", c.arg(2))) {
                        out.add(pick(a.getAsJsonObject(), "fpath", "ftype", "docnm"));
                    }
                }
                return LoginRoutes.result("Assignments_newResult", out);
            }
            String stuid = c.arg(2);
            List<JsonObject> notes = clcd(s, stuid).equals(clcd) ? notes(s, stuid, aycd) : new ArrayList<>();
            switch (c.arg(3)) {
                case "today":
                    for (JsonObject o : notes) {
                        if (o.get("day").getAsInt() != 0) continue;
                        JsonObject r = note(o);
                        r.addProperty("cndt", date(o, "day"));
                        out.add(r);
                    }
                    break;
                case "pageno":
                    // One entry per page; the last RcId is the page count.
                    for (int p = 1; (p - 1) * NOTES_PER_PAGE < notes.size(); p++) out.add(rcid(p));
                    break;
                case "history":
                    int page = Integer.parseInt(n);
                    for (int i = (page - 1) * NOTES_PER_PAGE; i >= 0 && i < Math.min(notes.size(), page * NOTES_PER_PAGE); i++) {
                        JsonObject r = note(notes.get(i));
                        r.addProperty("don", date(notes.get(i), "day"));
                        out.add(r);
                    }
                    break;
                default:
                    return null;
            }
            return LoginRoutes.result("Assignments_newResult", out);
        });

        // Assignments/{stuid}/{db}: the student's homework of that year.
        s.route("Assignments", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : notes(s, c.arg(0), year(s, c.arg(0), c.arg(1)))) {
                if (!str(o, "cntype").equals("Homework")) continue;
                JsonObject r = new JsonObject();
                r.addProperty("Dat", date(o, "day"));
                r.addProperty("Detail", str(o, "cncontent"));
                r.addProperty("Sub", str(o, "sunm"));
                r.addProperty("ddt", date(o, "due"));
                r.addProperty("hwid", str(o, "cnid"));
                r.addProperty("status", str(o, "status"));
                out.add(r);
            }
            return LoginRoutes.result("AssignmentsResult", out);
        });

        // worksheets/{clcd}/{aycd}/{stuid}/{clid}/{crid}: the class's worksheets.
        s.route("worksheets", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : rows(s, "worksheets", "clcd", c.arg(0), "aycd", c.arg(1), "clid", c.arg(3), "crid", c.arg(4))) {
                out.add(pick(o, "fnm", "rid", "ftype", "fpath", "crdt"));
            }
            JsonObject o = new JsonObject();
            o.add("arrworksheet", out);
            return o;
        });

        // onlineclassRoom/{stuid}/{db}/pageno/1 and .../history/{n}: the class's sessions, newest
        // first, SESSIONS_PER_PAGE a page; RcId numbers the sessions.
        s.route("onlineclassRoom", c -> {
            JsonObject st = s.student(c.arg(0));
            String aycd = year(s, c.arg(0), c.arg(1));
            Map<String, List<JsonObject>> sessions = new LinkedHashMap<>();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : s.list("classroom")) all.add(e.getAsJsonObject());
            all.sort((a, b) -> b.get("day").getAsInt() - a.get("day").getAsInt());
            for (JsonObject o : all) {
                if (st != null && str(o, "clcd").equals(clcd(s, c.arg(0))) && str(o, "aycd").equals(aycd)
                        && str(o, "clid").equals(str(st, "clid")) && str(o, "crid").equals(str(st, "crid"))) {
                    sessions.computeIfAbsent(str(o, "sid"), k -> new ArrayList<>()).add(o);
                }
            }
            JsonArray out = new JsonArray();
            if (c.arg(2).equals("pageno")) {
                for (int p = 1; (p - 1) * SESSIONS_PER_PAGE < sessions.size(); p++) out.add(rcid(p));
            } else if (c.arg(2).equals("history")) {
                int page = Integer.parseInt(c.arg(3)), rc = 0;
                for (List<JsonObject> items : sessions.values()) {
                    if (++rc <= (page - 1) * SESSIONS_PER_PAGE || rc > page * SESSIONS_PER_PAGE) continue;
                    for (JsonObject o : items) {
                        JsonObject r = pick(o, "AbType", "SubName", "filetitle", "pname", "ptime", "path_or_id", "AbFileType");
                        r.addProperty("RcId", String.valueOf(rc));
                        r.addProperty("CrDt", date(o, "day"));
                        out.add(r);
                    }
                }
            } else {
                return null;
            }
            return LoginRoutes.result("videoclassroomResult", out);
        });
    }

    /** The student's notes of a year, newest first. */
    static List<JsonObject> notes(SchoolServer s, String stuid, String aycd) {
        List<JsonObject> out = rows(s, "diarynotes", "stuid", stuid, "aycd", aycd);
        out.sort((a, b) -> b.get("day").getAsInt() - a.get("day").getAsInt());
        return out;
    }

    /** The records of a list whose fields equal the given values (field, value, field, value...). */
    static List<JsonObject> rows(SchoolServer s, String key, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonElement e : s.list(key)) {
            JsonObject o = e.getAsJsonObject();
            for (int i = 0; i < fieldValues.length; i += 2) {
                if (!str(o, fieldValues[i]).equals(fieldValues[i + 1])) continue next;
            }
            out.add(o);
        }
        return out;
    }

    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields) r.addProperty(f, str(o, f));
        return r;
    }

    static JsonObject note(JsonObject o) {
        JsonObject r = pick(o, "cnid", "cntype", "sunm", "cncontent");
        r.addProperty("cnduedt", date(o, "due"));
        return r;
    }

    static JsonObject rcid(int p) {
        JsonObject o = new JsonObject();
        o.addProperty("RcId", String.valueOf(p));
        return o;
    }

    /** The date a number of days ("day", "due") from today. */
    static String date(JsonObject o, String field) {
        return LocalDate.now().plusDays(o.get(field).getAsInt()).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** The code of the student's school ("" for an unknown student). */
    static String clcd(SchoolServer s, String stuid) {
        return str(s.first("schools", "id", str(s.student(stuid), "school")), "clcd");
    }

    /** The year whose database of the student's school is the one sent ("" when it is not that school's). */
    static String year(SchoolServer s, String stuid, String db) {
        JsonObject sc = s.schoolByDb(db);
        if (sc == null || !str(sc, "id").equals(str(s.student(stuid), "school"))) return "";
        for (Map.Entry<String, JsonElement> y : sc.getAsJsonObject("dbs").entrySet()) {
            String v = y.getValue().getAsString();
            if (v.equals(db) || v.replace("/", "-").equals(db)) return y.getKey();
        }
        return "";
    }
}
