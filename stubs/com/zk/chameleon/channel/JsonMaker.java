// Stand-in for the aggregation host's JSON helper (com.zk.chameleon.channel.JsonMaker).
package com.zk.chameleon.channel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    /** The channel's login answer: the sign the channel got from its SDK login. */
    public static JSONObject makeLoginResponseV2(String sign) {
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
