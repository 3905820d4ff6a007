/*
 * Stand-in for the SEMS applet management server (api.sems.example and apis.vendor.example, HTTPS
 * on 443): answers each request by its method and path from stubs/data/sems.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * sems.json maps "METHOD /path" (query left out) to a JSON reply in the SEMS shape (header, body,
 * error). A reply with an "error" member goes with status 500, any other with 200; a path the file
 * lacks gets 404 with no body.
 */
public final class SemsServer {

	public static final String HOST = "api.sems.example";
	public static final String VENDOR_HOST = "apis.vendor.example";

	private SemsServer() {
	}

	public static void start() throws Exception {
		final JsonObject replies = new Gson().fromJson(StandInServer.data("sems.json"), JsonObject.class)
				.getAsJsonObject("replies");
		StandInServer.Handler handler = request -> {
			String path = request.uri.split("\\?", 2)[0];
			JsonElement reply = replies.get(request.method + " " + path);
			if (reply == null) return new StandInServer.Reply(404, null);
			int status = reply.getAsJsonObject().has("error") ? 500 : 200;
			return new StandInServer.Reply(status, reply.toString());
		};
		StandInServer.serve(HOST, 443, true, handler);
		StandInServer.serve(VENDOR_HOST, 443, true, handler);
	}
}
