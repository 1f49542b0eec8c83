/*
 * Turns server responses into objects. parseResult reads the common response envelope into a
 * Result. The lazily created singleton forwards typed parsing of objects and arrays to fastjson.
 */
package com.garritia.hd.utils;

import com.garritia.hd.http.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static JsonUtils instance = null;

	/**
	 * errcode and msg must be present, since getInt and getString throw JSONException otherwise;
	 * each field inside data is optional and keeps its default of null, 0 or false when absent.
	 */
	public static Result parseResult(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		int code = jsonObj.getInt("errcode");
		String msg = jsonObj.getString("msg");
		String accessToken = null;
		String cursor = null;
		long start = 0, next = 0;
		int count = 0;
        int coin = 0;
        int vipLevel = 0;
        String vipExpire = null;
        boolean isVip = false;
		int friendship = 0;
		JSONObject data = null;
		boolean isPraise = false;
		if (jsonObj.has("data")) {
			data = jsonObj.getJSONObject("data");
			if (data.has("accessToken")) {
				accessToken = data.getString("accessToken");
			}
			if (data.has("list")) {
				// The "list" value is read as a string and set on the result as its cursor after
				// construction.
				cursor = data.getString("list");
			}
			if (data.has("count"))
				count = data.getInt("count");
			if (data.has("friendship")) {
				friendship = data.getInt("friendship");
			}
			if (data.has("isPraise")) {
				isPraise = data.getBoolean("isPraise");
			}
			if (data.has("start")) {
				start = data.getLong("start");
			}
			if (data.has("next")) {
				next = data.getLong("next");
			}
			if (data.has("count")) {
				count = data.getInt("count");
			}
            if (data.has("coin")) {
                coin = data.getInt("coin");
            }
            if (data.has("vipLevel")) {
                vipLevel = data.getInt("vipLevel");
            }
            if (data.has("vipExpire")) {
                vipExpire = data.getString("vipExpire");
            }
            if (data.has("vip")) {
                isVip = data.getBoolean("vip");
            }

		}
        Date date = null;
        try {
            // vipExpire must match "yyyy-MM-dd HH:mm:ss"; a value that does not parse is logged
            // and leaves the date null instead of failing the call.
            date = vipExpire != null?new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(vipExpire):null;
        } catch (ParseException e) {
            e.printStackTrace();
        }


		// The whole data object and the raw json are passed along too, so callers can read fields
		// not extracted here.
		Result result = new Result(accessToken, start, next, count, 0, friendship, data, isPraise, code,  msg,  json, coin, vipLevel, date, isVip);

        result.text = json;
		result.setCursor(cursor);

		return result;
	}

	private JsonUtils() {
	}

	/**
	 * Creates the instance on first use, checking again inside the class lock.
	 */
	public final static JsonUtils getInstance() {

		if (instance == null) {
			synchronized (JsonUtils.class) {
				if (instance == null) {
					instance = new JsonUtils();
				}
			}
		}
		return instance;
	}

	public <T> T parseObject(String content, Class<T> cls) {
		return com.alibaba.fastjson.JSON.parseObject(content, cls);
	}

	public <T> ArrayList<T> parseArray(String content, Class<T> cls) {
		return (ArrayList<T>) com.alibaba.fastjson.JSON.parseArray(content, cls);
	}

}
