// Stand-in school server: academic years, school databases, parents' sign-in and passwords.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.str;

class LoginRoutes {

    static void register(SchoolServer s) {
        s.route("GetAcYear", c -> result("GetAcYearResult", s.list("years")));

        // Getcldb/{school}/{AyId}: the school's database for that year ("" when it has none).
        s.route("Getcldb", c -> {
            JsonObject sc = s.first("schools", "id", c.arg(0));
            JsonObject o = new JsonObject();
            o.addProperty("AyName", str(s.first("years", "AyId", c.arg(1)), "AyName"));
            o.addProperty("ClNm", str(sc, "clnm"));
            o.addProperty("Attendance_Type", str(sc, "attendancetype"));
            o.addProperty("Facebook_Link", str(sc, "Facebook_Link"));
            o.addProperty("Youtube_Link", str(sc, "Youtube_Link"));
            o.addProperty("DbCnString", sc == null ? "" : str(sc.getAsJsonObject("dbs"), c.arg(1)));
            o.addProperty("LibraryDB", str(sc, "LibraryDB"));
            o.addProperty("MasClId", str(sc, "masclid"));
            o.addProperty("Ins_Type", str(sc, "instype"));
            return result("GetcldbstrResult", o);
        });

        // Getcldbnew/{school}: the school's current year and database.
        s.route("Getcldbnew", c -> {
            JsonObject sc = s.first("schools", "id", c.arg(0));
            String ayid = str(sc, "ayid");
            JsonObject o = new JsonObject();
            o.addProperty("ayname", str(s.first("years", "AyId", ayid), "AyName"));
            o.addProperty("clnm", str(sc, "clnm"));
            o.addProperty("attendancetype", str(sc, "attendancetype"));
            o.addProperty("Facebook_Link", str(sc, "Facebook_Link"));
            o.addProperty("Youtube_Link", str(sc, "Youtube_Link"));
            o.addProperty("cldbstr", sc == null ? "" : str(sc.getAsJsonObject("dbs"), ayid));
            o.addProperty("LibraryDB", str(sc, "LibraryDB"));
            o.addProperty("masclid", str(sc, "masclid"));
            o.addProperty("clcd", str(sc, "clcd"));
            o.addProperty("ayid", ayid);
            o.addProperty("instype", str(sc, "instype"));
            return result("GetcldbstrnewResult", o);
        });

        // Login/{mobile}/{password}/{db}: one entry per child; a wrong password gets lgnmsg "0".
        s.route("Login", c -> {
            JsonObject sc = s.schoolByDb(c.arg(2));
            JsonObject parent = parent(s, sc == null ? "" : str(sc, "id"), c.arg(0), c.arg(1));
            JsonArray out = new JsonArray();
            for (JsonObject st : children(s, parent)) {
                JsonObject o = new JsonObject();
                o.addProperty("lgnmsg", str(st, "stuid"));
                o.addProperty("name", str(st, "username"));
                o.addProperty("cls", str(st, "cls"));
                o.addProperty("MOT", str(st, "MOT"));
                o.addProperty("photo", str(st, "dcpath"));
                o.addProperty("AdmNo", str(st, "admno"));
                out.add(o);
            }
            if (out.size() == 0) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"lgnmsg", "name", "cls", "MOT", "photo", "AdmNo"}) {
                    o.addProperty(k, k.equals("lgnmsg") ? "0" : "");
                }
                out.add(o);
            }
            return result("CheckloginResult", out);
        });

        // POST mychamplogin {username, password, scode}: one entry per child; a wrong password
        // gets one entry with stuid "0".
        String[] keys = {"stuid", "username", "cls", "MOT", "dcpath", "admno", "clid", "scid", "crid"};
        s.route("mychamplogin", c -> {
            JsonObject b = c.json();
            JsonObject parent = parent(s, str(b, "scode"), str(b, "username"), str(b, "password"));
            JsonArray out = new JsonArray();
            for (JsonObject st : children(s, parent)) {
                JsonObject o = new JsonObject();
                for (String k : keys) o.addProperty(k, str(st, k));
                out.add(o);
            }
            if (out.size() == 0) {
                JsonObject o = new JsonObject();
                for (String k : keys) o.addProperty(k, k.equals("stuid") ? "0" : "");
                out.add(o);
            }
            return result("CheckloginResult", out);
        });

        // POST mychampforgotpass {scode, username}: the password goes to the registered mobile.
        s.route("mychampforgotpass", c -> {
            JsonObject b = c.json();
            boolean known = false;
            for (JsonElement p : s.where("parents", "mobile", str(b, "username"))) {
                known |= str(p.getAsJsonObject(), "school").equals(str(b, "scode"));
            }
            return status("ForgotPasswordResult", known, known
                    ? "Your password has been sent to your registered mobile number"
                    : "No parent with this mobile number in this school");
        });

        // POST mychampchangepass {username, oldpassword, newpassword, scode}
        s.route("mychampchangepass", c -> {
            JsonObject b = c.json();
            JsonObject parent = parent(s, str(b, "scode"), str(b, "username"), str(b, "oldpassword"));
            if (parent != null) parent.addProperty("password", str(b, "newpassword"));
            return status("ChangePasswordResult", parent != null,
                    parent != null ? "Password changed" : "The old password is wrong");
        });
    }

    static JsonObject parent(SchoolServer s, String school, String mobile, String password) {
        for (JsonElement p : s.where("parents", "mobile", mobile)) {
            JsonObject o = p.getAsJsonObject();
            if (str(o, "school").equals(school) && str(o, "password").equals(password)) return o;
        }
        return null;
    }

    static java.util.List<JsonObject> children(SchoolServer s, JsonObject parent) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (parent != null) {
            for (JsonElement id : parent.getAsJsonArray("children")) out.add(s.student(id.getAsString()));
        }
        return out;
    }

    static JsonObject result(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject status(String key, boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "1" : "0");
        o.addProperty("msg", msg);
        return result(key, o);
    }
}
