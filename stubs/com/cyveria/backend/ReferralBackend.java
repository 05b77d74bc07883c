/*
 * Stand-in for the SDK's referral backend, which is its maker's server and can't be had here.
 * It serves only what the SDK calls, on 127.0.0.1, from the apps and campaigns of backend.json;
 * users, referrals, clicks, conversions, rewards, impressions and social actions are kept in
 * memory, and every answer is computed from the request and that state.
 */
package com.cyveria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReferralBackend {
    private final JSONObject config;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private int nextId = 1000;

    /** Registered users by user key. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Clicks, conversions, rewards, impressions, socialactions, debugdevices, stats and attributions. */
    public final Map<String, List<JSONObject>> records = new LinkedHashMap<>();

    public ReferralBackend() throws Exception {
        try (InputStream in = ReferralBackend.class.getResourceAsStream("/backend.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject app(String apikey) throws Exception {
        JSONArray apps = config.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++)
            if (apps.getJSONObject(i).getString("apikey").equals(apikey)) return apps.getJSONObject(i);
        return null;
    }

    public List<JSONObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(1).split("/");
            if (path[0].equals("images")) {
                type = "image/png";
                try (InputStream in = ReferralBackend.class.getResourceAsStream("/placeholder.png")) {
                    body = in.readAllBytes();
                }
            } else if (path[0].equals("r")) {
                type = "text/plain";
                body = click(path[1], path[2]).getBytes(StandardCharsets.UTF_8);
            } else if (path[0].equals("ri")) {
                body = ri(exchange, path[2]).toString().getBytes(StandardCharsets.UTF_8);
            } else if (!tokens.contains(exchange.getRequestHeaders().getFirst(config.getString("tokenHeader")))) {
                status = 401;
                body = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = post(path, request).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** RI: a known enabled app gets a session token; an unknown or disabled one is refused. */
    private JSONObject ri(HttpExchange exchange, String apikey) throws Exception {
        JSONObject app = app(apikey);
        boolean enabled = app != null && !app.getBoolean("disabled");
        if (enabled) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            exchange.getResponseHeaders().set(config.getString("tokenHeader"), token);
            return new JSONObject().put("success", true);
        }
        return new JSONObject().put("success", false).put("disablesdk", app != null);
    }

    private JSONObject post(String[] path, JSONObject request) throws Exception {
        if (path[0].equals("stats")) {
            JSONObject stats = new JSONObject(decrypt(request.getString("message")));
            records("stats").add(stats);
            return new JSONObject().put("success", "true");
        }
        if (path[0].equals("checkforattribution")) return checkForAttribution(path[1], request);
        String op = path[1];
        JSONObject app = app(request.optString("apikey"));
        if (app == null || app.getBoolean("disabled")) return new JSONObject().put("success", false);
        if (op.equals("register") || op.equals("registeronsignup")) return register(app, request);
        JSONObject user = users.get(request.optString("userkey"));
        if (user == null) return new JSONObject().put("success", false);
        JSONObject campaign = app.getJSONObject("campaign");
        switch (op) {
            case "getcampaign":
                return getCampaign(user, campaign);
            case "updateappuserinfo":
                for (String key : new String[]{"EmailId", "AppUserName", "ProfileImage", "UserIdInstore", "city", "state", "country", "Phone", "pushDeviceToken", "isExistingUser"})
                    if (!request.isNull(key)) user.put(key, request.get(key));
                return new JSONObject().put("success", true);
            case "getuserpoints":
                return new JSONObject().put("message", "You have earned " + sum(user, "", null) + " " + campaign.getString("FriendRewardUnit"));
            case "getuserdata":
                return userData(user, campaign, request.has("showfriends"));
            case "getuserrewards":
                return new JSONObject().put("rewards", rewards(user).isEmpty() ? JSONObject.NULL : new JSONArray(rewards(user)));
            case "getusercoupons":
                return coupons(user, campaign);
            case "setcustomurl":
                user.put("customurl", request.getString("customUrlTag"));
                return new JSONObject().put("success", true);
            case "updaterewardstate":
                return updateRewardState(user, request.getJSONArray("rewards"));
            case "redeemrewards":
                return redeem(user, request.getJSONArray("rewards"));
            case "campaignterms":
                return new JSONObject().put("message", encode(campaign.getString("CampaignTerms")));
            case "setclickid":
                JSONObject clickRecord = find("clicks", "clickid", request.getString("ReferrerKey"));
                if (clickRecord != null) link(user, users.get(clickRecord.getString("referrer")));
                return userResponse(user, campaign);
            case "setreferrercode":
                boolean linked = !user.getBoolean("confirmed") && link(user, byCode(app, request.getString("ReferrerCode")));
                return userResponse(user, campaign).put("success", linked ? "True" : "False");
            case "saveconversionevent":
                return conversion(user, campaign, request);
            case "recordimpressionsclicks":
                return impression(user, request);
            case "recordsocialactions":
                records("socialactions").add(request);
                return new JSONObject().put("success", true);
            case "debugregister":
                records("debugdevices").add(new JSONObject().put("userkey", user.getString("userkey")).put("deviceId", request.opt("deviceId")));
                return new JSONObject().put("success", true);
            default:
                throw new IllegalArgumentException("unknown endpoint " + op);
        }
    }

    /** Creates the user, or finds the same device of the same app again, and links its referrer. */
    private JSONObject register(JSONObject app, JSONObject request) throws Exception {
        String device = decrypt(request.getString("unqkey"));
        JSONObject user = null;
        for (JSONObject known : users.values())
            if (known.getString("apikey").equals(app.getString("apikey")) && known.getString("device").equals(device)) user = known;
        if (user == null) {
            user = new JSONObject(request.toString()).put("device", device).put("confirmed", false)
                    .put("EmailId", new JSONObject(device).optString("EmailId")).put("existing", request.optBoolean("isExistingUser"))
                    .put("referralcode", "rc" + nextId).put("shortcode", "s" + nextId++).put("regdate", "2026-Dec-16");
            users.put(user.getString("userkey"), user);
            if (!user.getBoolean("existing")) {
                JSONObject referrer = byCode(app, request.optString("ReferrerCode"));
                JSONObject clickRecord = find("clicks", "clickid", request.optString("ReferrerKey"));
                if (referrer == null && clickRecord != null) referrer = users.get(clickRecord.getString("referrer"));
                link(user, referrer);
            }
        } else {
            user.put("existing", true);
        }
        return userResponse(user, app.getJSONObject("campaign"));
    }

    private boolean link(JSONObject user, JSONObject referrer) throws Exception {
        if (referrer == null || referrer == user || user.has("referrer") || user.getBoolean("existing")) return false;
        user.put("referrer", referrer.getString("userkey")).put("confirmed", true);
        return true;
    }

    private JSONObject byCode(JSONObject app, String code) throws Exception {
        for (JSONObject user : users.values())
            if (user.getString("apikey").equals(app.getString("apikey")) && user.getString("referralcode").equalsIgnoreCase(code)) return user;
        return null;
    }

    /** What parseUserResponse and parseCampaignResponse read. */
    private JSONObject userResponse(JSONObject user, JSONObject campaign) throws Exception {
        JSONObject referrer = users.get(user.optString("referrer"));
        JSONObject response = new JSONObject().put("userkey", user.getString("userkey"))
                .put("hasReferrer", referrer != null ? "True" : "False").put("isReferrerConfirmed", user.getBoolean("confirmed") ? "True" : "False")
                .put("attributionSetting", app(user.getString("apikey")).getString("attributionSetting"))
                .put("customurl", user.optString("customurl")).put("isExistingUser", String.valueOf(user.getBoolean("existing")))
                .put("ReferrerCode", referrer != null ? referrer.getString("referralcode") : "")
                .put("ReferrerName", referrer != null ? encode(referrer.optString("AppUserName")) : "")
                .put("ProfileImage", referrer != null ? url() + "/images/profile.png" : "")
                .put("WelcomeMessage", encode(campaign.getString("WelcomeMessage")));
        for (String key : new String[]{"UserMessage", "RewardType", "FriendReward", "FriendRewardUnit", "FriendIncentiveDesc",
                "FriendRewardEvent", "OfferTitleColor", "OfferDescriptionColor", "CampaignBGColor"})
            response.put(key, campaign.getString(key));
        return response;
    }

    private JSONObject getCampaign(JSONObject user, JSONObject campaign) throws Exception {
        JSONObject data = new JSONObject(campaign.toString()).put("shortcode", user.getString("shortcode"))
                .put("referralcode", user.getString("referralcode")).put("resourcepath", url() + "/images")
                .put("CampaignTerms", encode(campaign.getString("CampaignTerms")));
        JSONArray actions = data.getJSONArray("socialactions");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            names.add(action.getString("socialActionName"));
            if (!action.getString("shareImageUrl").equals("No-Image.png"))
                action.put("shareImageUrl", url() + "/images/" + action.getString("shareImageUrl"));
        }
        data.put("campaignsocialactions", String.join(",", names));
        JSONObject entry = new JSONObject().put("campaignid", campaign.getString("CampaignId")).put("growthhacktype", campaign.getString("growthhacktype"));
        return new JSONObject().put("currentcampaigns", new JSONArray().put(entry)).put("campaigndata", new JSONArray().put(data))
                .put("whitelabel", "False");
    }

    /** Records the event; a referred user's first friend-reward event credits both rewards. */
    private JSONObject conversion(JSONObject user, JSONObject campaign, JSONObject request) throws Exception {
        records("conversions").add(request);
        JSONObject response = new JSONObject().put("success", true).put("friend", JSONObject.NULL);
        if (user.has("referrer") && !request.has("onlyref") && find("rewards", "userkey", user.getString("userkey"), "kind", "friend") == null
                && request.getString("eventName").equalsIgnoreCase(campaign.getString("FriendRewardEvent"))) {
            JSONObject friendReward = credit(user, campaign, "friend", campaign.getString("FriendReward"));
            credit(users.get(user.getString("referrer")), campaign, "referrer", campaign.getString("ReferrerReward"));
            JSONObject friend = new JSONObject(friendReward.toString());
            response.put("friend", friend.put("rewarddtlid", friend.remove("rewardid")));
        }
        return response;
    }

    private JSONObject credit(JSONObject user, JSONObject campaign, String kind, String value) throws Exception {
        JSONObject reward = new JSONObject().put("rewardid", String.valueOf(nextId++)).put("userkey", user.getString("userkey"))
                .put("campaignid", campaign.getString("CampaignId")).put("kind", kind).put("reward", Integer.parseInt(value))
                .put("unit", campaign.getString("FriendRewardUnit")).put("state", "pending");
        records("rewards").add(reward);
        return reward;
    }

    private List<JSONObject> rewards(JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reward : records("rewards"))
            if (reward.getString("userkey").equals(user.getString("userkey"))) list.add(reward);
        return list;
    }

    /** Sum of the user's rewards in a state ("" for all), less what was redeemed when asked. */
    private int sum(JSONObject user, String state, String less) throws Exception {
        int total = 0;
        for (JSONObject reward : rewards(user))
            if (state.isEmpty() || reward.getString("state").equals(state)) total += reward.getInt("reward");
        return less == null ? total : total - user.optInt(less);
    }

    private JSONObject userData(JSONObject user, JSONObject campaign, boolean rewardsOnly) throws Exception {
        JSONObject points = new JSONObject().put("total", String.valueOf(sum(user, "", null))).put("pending", String.valueOf(sum(user, "pending", null)))
                .put("claimed", String.valueOf(sum(user, "claimed", null))).put("toredeem", String.valueOf(sum(user, "claimed", "redeemed")))
                .put("rewardtype", encode(campaign.getString("FriendRewardUnit")));
        JSONObject response = new JSONObject().put("userpoints", rewards(user).isEmpty() ? JSONObject.NULL : new JSONArray().put(points));
        if (rewardsOnly) return response.put("rewards", new JSONArray(rewards(user)));
        JSONArray friends = new JSONArray();
        for (JSONObject friend : users.values())
            if (user.getString("userkey").equals(friend.optString("referrer")))
                friends.put(new JSONObject().put("name", encode(friend.optString("AppUserName"))).put("emailid", friend.optString("EmailId"))
                        .put("profileimage", friend.optString("ProfileImage")).put("regdate", friend.getString("regdate")));
        return response.put("referredusers", friends);
    }

    private JSONObject coupons(JSONObject user, JSONObject campaign) throws Exception {
        JSONArray coupons = new JSONArray();
        for (JSONObject reward : rewards(user))
            coupons.put(new JSONObject().put("campaignID", reward.getString("campaignid")).put("campaignName", campaign.getString("CampaignName"))
                    .put("couponCode", "CPN" + reward.getString("rewardid")).put("couponUnit", reward.getString("unit"))
                    .put("couponExpiry", "2027-Jan-31").put("couponValue", String.valueOf(reward.getInt("reward"))));
        return new JSONObject().put("coupons", coupons.length() == 0 ? JSONObject.NULL : coupons);
    }

    private JSONObject updateRewardState(JSONObject user, JSONArray changes) throws Exception {
        boolean changed = false;
        for (int i = 0; i < changes.length(); i++)
            for (JSONObject reward : rewards(user))
                if (reward.getString("rewardid").equals(changes.getJSONObject(i).optString("rewardid"))) {
                    reward.put("state", changes.getJSONObject(i).getString("state"));
                    changed = true;
                }
        return new JSONObject().put("success", changed);
    }

    /** Redeems the amounts asked for while they stay within the claimed balance. */
    private JSONObject redeem(JSONObject user, JSONArray asked) throws Exception {
        int amount = 0;
        for (int i = 0; i < asked.length(); i++) amount += asked.getJSONObject(i).getInt("reward");
        boolean allowed = amount > 0 && amount <= sum(user, "claimed", "redeemed");
        if (allowed) user.put("redeemed", user.optInt("redeemed") + amount);
        return new JSONObject().put("success", allowed);
    }

    private JSONObject impression(JSONObject user, JSONObject request) throws Exception {
        if (Boolean.parseBoolean(request.getString("impression"))) {
            JSONObject impression = new JSONObject().put("statsid", String.valueOf(nextId++)).put("userkey", user.getString("userkey"))
                    .put("campaignid", request.getString("CampaignId")).put("clicked", false);
            records("impressions").add(impression);
            return new JSONObject().put("success", true).put("statsid", impression.getString("statsid"));
        }
        JSONObject impression = find("impressions", "statsid", request.optString("CampaignStatsId"));
        if (impression != null) impression.put("clicked", true);
        return new JSONObject().put("success", impression != null);
    }

    /** A share link opened: the click is recorded and answered with the install-referrer text. */
    private String click(String shortcode, String socialActionId) throws Exception {
        for (JSONObject user : users.values())
            if (user.getString("shortcode").equals(shortcode)) {
                String clickId = String.valueOf(nextId++);
                records("clicks").add(new JSONObject().put("clickid", clickId).put("referrer", user.getString("userkey")).put("socialActionId", socialActionId));
                return "avclk=" + clickId + "-" + user.getString("referralcode");
            }
        throw new IllegalArgumentException("unknown share link " + shortcode);
    }

    /** Resolves the referrer of a device that has not registered yet, by click id or by code. */
    private JSONObject checkForAttribution(String apikey, JSONObject request) throws Exception {
        records("attributions").add(request);
        JSONObject app = app(apikey);
        JSONObject clickRecord = find("clicks", "clickid", request.optString("referrerKey"));
        JSONObject referrer = clickRecord != null ? users.get(clickRecord.getString("referrer")) : byCode(app, request.optString("referrerCode"));
        String device = decrypt(request.getString("unqkey"));
        boolean existing = false;
        for (JSONObject user : users.values())
            existing |= user.getString("apikey").equals(apikey) && new JSONObject(user.getString("device")).optString("deviceId").equals(new JSONObject(device).optString("deviceId"));
        JSONObject campaign = app.getJSONObject("campaign");
        return new JSONObject().put("success", referrer != null).put("hasReferrer", referrer != null).put("isExistingUser", existing)
                .put("isReferrerConfirmed", false).put("profileImage", referrer != null ? url() + "/images/profile.png" : "")
                .put("referrerName", referrer != null ? referrer.optString("AppUserName") : "")
                .put("referrerCode", referrer != null ? referrer.getString("referralcode") : "")
                .put("friendReward", campaign.getString("FriendReward")).put("friendRewardUnit", campaign.getString("FriendRewardUnit"))
                .put("rewardType", campaign.getString("RewardType")).put("friendRewardEvent", campaign.getString("FriendRewardEvent"))
                .put("welcomeMessage", encode(campaign.getString("WelcomeMessage"))).put("offerTitleColor", campaign.getString("OfferTitleColor"))
                .put("offerDescriptionColor", campaign.getString("OfferDescriptionColor")).put("campaignBGColor", campaign.getString("CampaignBGColor"));
    }

    private JSONObject find(String kind, String... keyValues) throws Exception {
        for (JSONObject record : records(kind)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) match &= keyValues[i + 1].equals(record.optString(keyValues[i], null));
            if (match) return record;
        }
        return null;
    }

    private String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(config.getString("aesKey").getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
