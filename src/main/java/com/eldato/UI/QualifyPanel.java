package com.eldato.UI;

import org.json.JSONArray;

/**
 * The faction group matches (帮派小组赛): the role's group match state ("initqualify" of the role
 * data) and the qualifiers lost ("qualifyfail").
 */
public class QualifyPanel {
    static JSONArray qualifyData;
    static JSONArray failData;

    public static void setQualifyData(JSONArray data) {
        qualifyData = data;
    }

    public static void setFailData(JSONArray data) {
        failData = data;
    }
}
