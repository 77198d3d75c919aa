// Stand-in for the OAuth server of the app (and the user info of the campaign API): password and
// refresh grants over the users of standin/users.json, with random expiring tokens kept in memory.
package org.brivotia.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Oauth {

    static final long ACCESS_SECONDS = 3600;
    static final long REFRESH_SECONDS = 30L * 24 * 3600;

    private final Map<String, JsonObject> usersByName = new HashMap<>();
    private final Map<String, JsonObject> usersByEmail = new HashMap<>();
    private final Map<Integer, JsonObject> usersById = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The user a token was issued to and when it runs out. */
    private static final class Grant {
        final int userId;
        final Instant expires;

        Grant(int userId, long seconds) {
            this.userId = userId;
            this.expires = Instant.now().plusSeconds(seconds);
        }

        boolean valid() {
            return Instant.now().isBefore(expires);
        }
    }

    Oauth(JsonElement users) {
        for (JsonElement element : users.getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            JsonObject uinfo = user.getAsJsonObject("uinfo");
            usersByName.put(uinfo.get("username").getAsString(), user);
            usersByEmail.put(user.get("email").getAsString(), user);
            usersById.put(uinfo.get("user_id").getAsInt(), user);
        }
    }

    /** POST /auth/oauth/access_token */
    ApiStandIn.Reply token(Map<String, String> form) {
        String grantType = form.getOrDefault("grant_type", "");
        if (grantType.equals("password")) {
            String name = form.getOrDefault("username", "");
            JsonObject user = usersByName.get(name);
            if (user == null && usersByEmail.containsKey(name)) {
                return ApiStandIn.Reply.text(409, "Must use username to log in");
            }
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                return ApiStandIn.Reply.error(400, "invalid_grant");
            }
            return ApiStandIn.Reply.json(200, issue(user.getAsJsonObject("uinfo").get("user_id").getAsInt()));
        }
        if (grantType.equals("refresh_token")) {
            Grant grant = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            if (grant == null || !grant.valid()) return ApiStandIn.Reply.error(401, "invalid refresh token");
            return ApiStandIn.Reply.json(200, issue(grant.userId));
        }
        return ApiStandIn.Reply.error(400, "unsupported_grant_type");
    }

    /** Issues a new access and refresh token pair in the shape of the token endpoint's answer. */
    private JsonObject issue(int userId) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Grant(userId, ACCESS_SECONDS));
        refreshTokens.put(refresh, new Grant(userId, REFRESH_SECONDS));
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", ACCESS_SECONDS);
        token.addProperty("refresh_token", refresh);
        return token;
    }

    /** The user id of a valid, unexpired "Bearer ..." header, else null. */
    Integer userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Grant grant = accessTokens.get(authorization.substring("Bearer ".length()).trim());
        return grant != null && grant.valid() ? grant.userId : null;
    }

    JsonObject uinfo(int userId) {
        return usersById.get(userId).getAsJsonObject("uinfo");
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
