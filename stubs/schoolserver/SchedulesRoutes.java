// Stand-in school server: timetable, calendar and assessments (StuSchedule), attendance
// (StuAttendance) and report card (StuReport), answered from the records by the ids in the path.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static schoolserver.SchoolServer.str;

class SchedulesRoutes {

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    static void register(SchoolServer s) {
        // StuSchedule/{clcd}/{aycd}/{stuid}/{clid}/{scid}/{day|0|assid}/{TT|Calender|ASSM|ASSD}
        s.route("StuSchedule", c -> {
            String clcd = c.arg(0), aycd = c.arg(1), clid = c.arg(3), scid = c.arg(4), key = c.arg(5);
            JsonArray out = new JsonArray();
            switch (c.arg(6)) {
                case "TT":
                    for (JsonObject o : rows(s, "timetable", "clcd", clcd, "clid", clid, "scid", scid, "day", key)) {
                        out.add(pick(o, "prnm", "sunm", "emnm", "prtype", "frtime", "totime"));
                    }
                    break;
                case "Calender":
                    for (JsonObject o : rows(s, "events", "clcd", clcd, "aycd", aycd)) {
                        out.add(pick(o, "dt", "nod", "occname"));
                    }
                    break;
                case "ASSM":
                    for (JsonObject o : rows(s, "assessments", "clcd", clcd, "aycd", aycd, "clid", clid, "scid", scid)) {
                        out.add(pick(o, "assid", "occname", "frdt", "todt", "status"));
                    }
                    break;
                case "ASSD":
                    for (JsonObject o : rows(s, "assessment_papers", "assid", key)) {
                        out.add(pick(o, "dt", "sunm", "portion", "status", "astpnm"));
                    }
                    break;
                default:
                    return null;
            }
            return LoginRoutes.result("GetSchedulesResult", out);
        });

        // StuAttendance/{clcd}/{aycd}/{stuid}/{subid|0}/{clid}/{month|subject|detailper}
        s.route("StuAttendance", c -> {
            String aycd = c.arg(1), stuid = c.arg(2), subid = c.arg(3);
            JsonArray out = new JsonArray();
            switch (c.arg(5)) {
                case "month": {
                    // One row per month of the day-wise register: working days, present, absent.
                    Map<String, int[]> months = new LinkedHashMap<>();
                    for (JsonObject o : rows(s, "attendance_days", "stuid", stuid, "aycd", aycd)) {
                        String[] d = str(o, "atdt").split("/");
                        String month = MONTHS[Integer.parseInt(d[1]) - 1] + " " + d[2];
                        int[] n = months.computeIfAbsent(month, k -> new int[2]);
                        n[0]++;
                        if (str(o, "atstatus").equals("P")) n[1]++;
                    }
                    for (Map.Entry<String, int[]> m : months.entrySet()) {
                        JsonObject o = summary(m.getValue());
                        o.addProperty("month", m.getKey());
                        o.addProperty("wrkdays", String.valueOf(m.getValue()[0]));
                        out.add(o);
                    }
                    break;
                }
                case "subject": {
                    // One row per subject of the period-wise register.
                    Map<String, int[]> subjects = new LinkedHashMap<>();
                    Map<String, String> names = new LinkedHashMap<>();
                    for (JsonObject o : rows(s, "attendance_periods", "stuid", stuid, "aycd", aycd)) {
                        names.put(str(o, "subid"), str(o, "sunm"));
                        int[] n = subjects.computeIfAbsent(str(o, "subid"), k -> new int[2]);
                        n[0]++;
                        if (str(o, "atstatus").equals("P")) n[1]++;
                    }
                    for (Map.Entry<String, int[]> m : subjects.entrySet()) {
                        JsonObject o = summary(m.getValue());
                        o.addProperty("subid", m.getKey());
                        o.addProperty("sunm", names.get(m.getKey()));
                        out.add(o);
                    }
                    break;
                }
                case "detailper":
                    for (JsonObject o : rows(s, "attendance_periods", "stuid", stuid, "aycd", aycd, "subid", subid)) {
                        out.add(pick(o, "atdt", "day", "atstatus"));
                    }
                    break;
                default:
                    return null;
            }
            return LoginRoutes.result("AttendanceResult", out);
        });

        // StuReport/{clcd}/{aycd}/{stuid}/{clid}/{scid}/{crid}/{0|Id}/{head|detail}
        s.route("StuReport", c -> {
            String aycd = c.arg(1), stuid = c.arg(2), id = c.arg(6);
            JsonArray out = new JsonArray();
            if (c.arg(7).equals("head")) {
                // Totals of each assessment's marks; Per is the score as a percentage of the maximum.
                for (JsonObject o : rows(s, "reportcard", "stuid", stuid, "aycd", aycd)) {
                    int max = 0, score = 0;
                    for (JsonElement m : o.getAsJsonArray("marks")) {
                        max += Integer.parseInt(str(m.getAsJsonObject(), "Max"));
                        score += Integer.parseInt(str(m.getAsJsonObject(), "Score"));
                    }
                    JsonObject r = pick(o, "Id", "Aname", "Min", "Grade");
                    r.addProperty("Max", String.valueOf(max));
                    r.addProperty("Score", String.valueOf(score));
                    r.addProperty("Per", percent(score, max));
                    out.add(r);
                }
            } else if (c.arg(7).equals("detail")) {
                for (JsonObject o : rows(s, "reportcard", "stuid", stuid, "aycd", aycd, "Id", id)) {
                    out.addAll(o.getAsJsonArray("marks"));
                }
            } else {
                return null;
            }
            return LoginRoutes.result("Resreportcard", out);
        });
    }

    /** The records of a list whose fields equal the given values (field, value, field, value...). */
    static java.util.List<JsonObject> rows(SchoolServer s, String key, String... fieldValues) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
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

    /** present, absent and attpercent from {days, present days}. */
    static JsonObject summary(int[] n) {
        JsonObject o = new JsonObject();
        o.addProperty("present", String.valueOf(n[1]));
        o.addProperty("absent", String.valueOf(n[0] - n[1]));
        o.addProperty("attpercent", percent(n[1], n[0]));
        return o;
    }

    static String percent(int part, int whole) {
        double p = whole == 0 ? 0 : part * 100.0 / whole;
        return p == Math.rint(p) ? String.valueOf((long) p) : String.format(java.util.Locale.US, "%.2f", p);
    }
}
