/*
 * The users of the API stand-in (ApiStub), shared by all its areas. Seeded from
 * seed/accounts.json, which holds the experience account. Not part of the app.
 */
package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;

public class Accounts {

	public static class User {
		public int id;
		public String name, password, token, loginId, encryptionKey, displayName, iconUrl;
		/** Anything an area keeps per user. */
		public Map<String, Object> data = new HashMap<String, Object>();
	}

	private final List<User> mUsers = new ArrayList<User>();

	synchronized void reset() {
		mUsers.clear();
		for (JsonNode n : ApiStub.seed("accounts").get("users")) {
			User user = add(n.get("name").getTextValue(), n.get("password").getTextValue());
			if (n.has("displayName")) {
				user.displayName = n.get("displayName").getTextValue();
			}
			if (n.has("iconUrl")) {
				user.iconUrl = n.get("iconUrl").getTextValue();
			}
		}
	}

	/** A new user with the next id; its display name is its name, its encryption key random. */
	public synchronized User add(String name, String plainPassword) {
		User user = new User();
		user.id = mUsers.size() + 1;
		user.name = name;
		user.password = plainPassword;
		user.loginId = String.valueOf(user.id);
		user.displayName = name;
		user.encryptionKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		mUsers.add(user);
		return user;
	}

	public synchronized User byName(String name) {
		for (User user : mUsers) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User user : mUsers) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	/** Gives the user a new token (the old one stops working) and returns it. */
	public synchronized String newToken(User user) {
		user.token = UUID.randomUUID().toString().replace("-", "");
		return user.token;
	}
}
