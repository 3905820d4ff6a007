/*
 * Stand-in for the OTA server (update-server.example, HTTPS on 443) and the coupon server
 * (voucher-server.example, HTTPS on 8080): each answers a POSTed OTA work item with the APDU
 * script that stubs/data/ota.json holds for it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * ota.json: {"host": {"ICCID": {"OPCODE AID[ DEL]": ["APDU hex", ...]}}}. A work item is looked up
 * by its iccid, then by opcode, aid and (for issue_del "Y") " DEL". The reply is
 * {"header": {"result_code": "000", ...}, "apdus": [...]}; an item the file lacks gets result
 * code "E01" and no APDUs.
 */
public final class OtaServer {

	public static final String HOST = "update-server.example";
	public static final String COUPON_HOST = "voucher-server.example";

	private OtaServer() {
	}

	public static void start() throws Exception {
		JsonObject data = new Gson().fromJson(StandInServer.data("ota.json"), JsonObject.class);
		StandInServer.serve(HOST, 443, true, handler(data.getAsJsonObject(HOST)));
		StandInServer.serve(COUPON_HOST, 8080, true, handler(data.getAsJsonObject(COUPON_HOST)));
	}

	private static StandInServer.Handler handler(final JsonObject cards) {
		return request -> {
			if (!"POST".equals(request.method)) return new StandInServer.Reply(405, null);
			JsonObject item = new Gson().fromJson(request.body, JsonObject.class);
			String key = text(item, "opcode") + " " + text(item, "aid") + ("Y".equals(text(item, "issue_del")) ? " DEL" : "");
			JsonObject scripts = cards.getAsJsonObject(text(item, "iccid"));
			JsonElement script = scripts == null ? null : scripts.get(key);

			JsonObject header = new JsonObject();
			header.addProperty("component_id", text(item, "componentId"));
			header.addProperty("nop_id", text(item, "nopId"));
			header.addProperty("result_code", script == null ? "E01" : "000");
			header.addProperty("result_msg", script == null ? "no script for " + key : "OK");
			JsonObject reply = new JsonObject();
			reply.add("header", header);
			reply.add("apdus", script == null ? new JsonArray() : script);
			return new StandInServer.Reply(200, reply.toString());
		};
	}

	private static String text(JsonObject item, String name) {
		JsonElement value = item == null ? null : item.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
