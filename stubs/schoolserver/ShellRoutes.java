// Stand-in school server: the ad banner of the navigation shells (GetAddlinks), answered from the
// "ads" records of the school in the path.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.str;

class ShellRoutes {

    static void register(SchoolServer s) {
        // GetAddlinks/{school}: {"GetAddlinksResult":[{Adlink, Imgpath}]}, Imgpath under /mycampuz/
        // with the server's backslashes.
        s.route("GetAddlinks", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.where("ads", "school", c.arg(0))) {
                JsonObject o = new JsonObject();
                o.addProperty("Adlink", str(e.getAsJsonObject(), "Adlink"));
                o.addProperty("Imgpath", str(e.getAsJsonObject(), "Imgpath"));
                out.add(o);
            }
            return LoginRoutes.result("GetAddlinksResult", out);
        });
    }
}
