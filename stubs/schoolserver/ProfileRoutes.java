// Stand-in school server: the student's profile and its edits, profile photos, the ID card and
// the school's contact details.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Base64;
import java.util.Locale;

import static schoolserver.SchoolServer.str;

class ProfileRoutes {
    static final String[] SHOWN = {"name", "house", "route", "dob", "bldgrp", "father", "mother", "address", "area",
            "city", "pincode", "Aadharname", "AadharNo", "edit_details", "edit_parentsphoto", "edit_profphoto"};
    static final String[] EDITED = {"name", "bldgrp", "father", "mother", "address", "area", "city", "pincode",
            "Aadharname", "AadharNo"};
    // The app sends the date of birth as yyyy-MMM-d (e.g. 2015-MAR-14) and reads it as dd MMM yyyy.
    static final DateTimeFormatter IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("yyyy-MMM-d").toFormatter(Locale.ENGLISH);
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    static void register(SchoolServer s) {
        // StuProfile/{clcd}/{aycd}/{stuid}: the student's profile, photo as Base64.
        s.route("StuProfile", c -> {
            JsonObject st = s.student(c.arg(2));
            JsonObject p = s.first("profiles", "stuid", c.arg(2));
            JsonObject sc = st == null ? null : s.first("schools", "id", str(st, "school"));
            if (p == null || !str(sc, "clcd").equals(c.arg(0)) || s.first("years", "AyId", c.arg(1)) == null) return null;
            JsonObject o = new JsonObject();
            o.addProperty("photo", photo(p, st, "student"));
            o.addProperty("class1", str(p, "class1"));
            o.addProperty("section", str(p, "section"));
            for (String k : SHOWN) o.addProperty(k, str(p, k));
            return LoginRoutes.result("GetProfileResult", o);
        });

        // Idcardinfo/{stuid}/{db}: the student's card first, then the father's and mother's photos.
        s.route("Idcardinfo", c -> {
            JsonObject st = s.student(c.arg(0));
            JsonObject p = s.first("profiles", "stuid", c.arg(0));
            JsonObject sc = s.schoolByDb(c.arg(1));
            if (p == null || sc == null || !str(sc, "id").equals(str(st, "school"))) return null;
            JsonArray out = new JsonArray();
            JsonObject card = new JsonObject();
            card.addProperty("Photo", photo(p, st, "student"));
            card.addProperty("name", str(p, "name"));
            card.addProperty("class1", str(p, "class1") + " " + str(p, "section"));
            card.addProperty("bldgrp", str(p, "bldgrp"));
            card.addProperty("dob", str(p, "dob"));
            card.addProperty("father", str(p, "father"));
            card.addProperty("address", str(p, "address") + ", " + str(p, "area") + ", " + str(p, "city") + " " + str(p, "pincode"));
            card.addProperty("mobile", str(p, "mobile"));
            out.add(card);
            for (String type : new String[]{"father", "mother"}) {
                JsonObject o = new JsonObject();
                o.addProperty("Photo", photo(p, st, type));
                out.add(o);
            }
            return LoginRoutes.result("IdcardinfoResult", out);
        });

        // POST Updstuprofile {"jsonprofiledata":{DBPath, stuid, name, dob, ...}}: a blank name or an
        // unreadable date is refused (an error status).
        s.route("Updstuprofile", c -> {
            JsonObject b = c.json().getAsJsonObject("jsonprofiledata");
            JsonObject p = owned(s, b);
            if (str(b, "name").trim().isEmpty()) throw new IllegalArgumentException("name is required");
            String dob = LocalDate.parse(str(b, "dob").trim(), IN).format(OUT);
            for (String k : EDITED) p.addProperty(k, str(b, k));
            p.addProperty("dob", dob);
            return LoginRoutes.status("UpdstuprofileResult", true, "Saved");
        });

        // POST Updateprofile {"jsonprofiledata":{photo (Base64), DBPath, type, stuid}}: the picture is
        // kept and served on the file port where the app looks for it.
        s.route("Updateprofile", c -> {
            JsonObject b = c.json().getAsJsonObject("jsonprofiledata");
            JsonObject p = owned(s, b);
            String type = str(b, "type");
            String path = path(p, s.student(str(b, "stuid")), type);
            if (path.isEmpty()) throw new IllegalArgumentException("unknown photo type " + type);
            byte[] bytes = Base64.getMimeDecoder().decode(str(b, "photo"));
            if (bytes.length == 0) throw new IllegalArgumentException("no photo");
            s.putFile("/mycampuz/" + path, bytes);
            p.addProperty(type + "_upload", Base64.getEncoder().encodeToString(bytes));
            return LoginRoutes.status("UpdateprofileResult", true, "Saved");
        });

        // Schoolinfo/{clcd}: the institution's contact details.
        s.route("Schoolinfo", c -> {
            JsonObject i = s.first("schoolinfo", "clcd", c.arg(0));
            if (i == null) return null;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"name", "address", "email", "landline", "mobile"}) o.addProperty(k, str(i, k));
            return LoginRoutes.result("SchoolinfoResult", o);
        });
    }

    /** The profile the POST names, when its database is the student's school's. */
    static JsonObject owned(SchoolServer s, JsonObject b) {
        JsonObject st = s.student(str(b, "stuid"));
        JsonObject p = s.first("profiles", "stuid", str(b, "stuid"));
        JsonObject sc = s.schoolByDb(str(b, "DBPath"));
        if (p == null || sc == null || !str(sc, "id").equals(str(st, "school"))) {
            throw new IllegalArgumentException("no such student in this school");
        }
        return p;
    }

    /** Where a photo is served under /mycampuz/: the student's is the one sign-in names. */
    static String path(JsonObject p, JsonObject st, String type) {
        if (type.equals("student")) return str(st, "dcpath");
        if (type.equals("father") || type.equals("mother")) return str(p, type + "photo");
        return "";
    }

    /** The photo as Base64: the uploaded one, else the file server's picture for its path. */
    static String photo(JsonObject p, JsonObject st, String type) {
        String up = str(p, type + "_upload");
        if (!up.isEmpty()) return up;
        String path = path(p, st, type);
        return path.isEmpty() ? "" : Base64.getEncoder().encodeToString(SchoolServer.png("/mycampuz/" + path));
    }
}
