/*
 * Stand-in for the registry server (NRMS_DOMAIN_NAME_R): knows each app key and the rights it
 * grants, from stubs/data/registry.json; refuses unknown keys.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /apps with the app key in the X-App-Key header answers the app's rights
 * ({"pkg_name", "components", "partners", "aids"}); an unknown key gets 403.
 */
public final class RegistryServer {

	public static final String HOST = "registry-server.example";

	private RegistryServer() {
	}

	public static void start() throws Exception {
		final JsonObject apps = new Gson().fromJson(StandInServer.data("registry.json"), JsonObject.class)
				.getAsJsonObject("apps");
		StandInServer.serve(HOST, 8443, true, request -> {
			if (!"GET".equals(request.method) || !request.uri.startsWith("/apps"))
				return new StandInServer.Reply(404, null);
			JsonElement app = request.appKey == null ? null : apps.get(request.appKey);
			if (app == null) return new StandInServer.Reply(403, "{\"error\":\"unknown app key\"}");
			return new StandInServer.Reply(200, app.toString());
		});
	}
}
