/*
 * Stand-in for the SEIO agent app and the USIM behind it (a host app and a device, not rebuilt
 * here): a Binder that answers open / transmit / close from a card image data file.
 */
package standin;

import android.os.Binder;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.skplanet.utils.BinaryUtil;

/**
 * The card image (JSON): {"applets": {"AID": {"select": "reply", "apdus": {"command": "reply"}}},
 * "apdus": {"command": "reply"}}, all in hex. SELECT by name picks an applet (6A82 for one the
 * image lacks); other commands are answered from the selected applet's table, then from the
 * top-level table, else 6D00.
 */
public class SeioAgentStandIn extends Binder {

	public static final int TRANSACTION_OPEN = FIRST_CALL_TRANSACTION;
	public static final int TRANSACTION_TRANSMIT = FIRST_CALL_TRANSACTION + 1;
	public static final int TRANSACTION_CLOSE = FIRST_CALL_TRANSACTION + 2;

	private final JsonObject image;
	private JsonObject selected;
	private int openChannels;
	/** Every command APDU received, in hex, for tests to read. */
	public final List<String> received = new ArrayList<>();

	public SeioAgentStandIn(String cardImageFile) throws IOException {
		image = new Gson().fromJson(StandInServer.data(cardImageFile), JsonObject.class);
	}

	public synchronized int openChannels() {
		return openChannels;
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
		case TRANSACTION_OPEN:
			openChannels++;
			selected = null;
			reply.writeInt(1);
			return true;
		case TRANSACTION_TRANSMIT:
			reply.writeByteArray(BinaryUtil.parseHexString(answer(BinaryUtil.toHexString(data.createByteArray()))));
			return true;
		case TRANSACTION_CLOSE:
			if (openChannels > 0) openChannels--;
			selected = null;
			return true;
		default:
			return false;
		}
	}

	private String answer(String command) {
		received.add(command);
		if (command.startsWith("00A40400") && command.length() >= 10) {
			int lc = Integer.parseInt(command.substring(8, 10), 16);
			String aid = command.substring(10, Math.min(command.length(), 10 + 2 * lc));
			JsonObject applets = image.getAsJsonObject("applets");
			selected = applets == null ? null : applets.getAsJsonObject(aid);
			return selected == null ? "6A82" : selected.get("select").getAsString();
		}
		String reply = lookup(selected, command);
		if (reply == null) reply = lookup(image, command);
		return reply == null ? "6D00" : reply;
	}

	private static String lookup(JsonObject table, String command) {
		if (table == null || !table.has("apdus")) return null;
		JsonElement reply = table.getAsJsonObject("apdus").get(command);
		return reply == null ? null : reply.getAsString();
	}
}
