/*
 * Holds a team parsed from JSON: a missing id or name makes the constructor throw JSONException,
 * while servers is optional and stays null when the key is absent.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {

    private final int id;
    private final String name;
    private final JSONArray servers;

    public Team(JSONObject teamJson) throws JSONException {
        this.id = teamJson.getInt("id");
        this.name = teamJson.getString("name");
        this.servers = teamJson.has("servers") ? teamJson.getJSONArray("servers") : null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONArray getServersJson() {
        return servers;
    }
}
