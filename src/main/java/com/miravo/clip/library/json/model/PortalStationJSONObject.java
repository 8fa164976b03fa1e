package com.miravo.clip.library.json.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One station of the portal feed.
 */
public class PortalStationJSONObject extends JSONObject {

	public PortalStationJSONObject(String json) throws JSONException {
		super(json);
	}
}
