package com.kakao.ad.common.report.data;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One crash report: a value for each ReportKey put, in the order put.
 */
public class CrashData {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(ReportKey key, String value) {
        values.put(key.name(), value);
    }

    /**
     * Each key under its enum name; the form that is sent and saved.
     */
    public JSONObject toJson() {
        return new JSONObject(values);
    }
}
