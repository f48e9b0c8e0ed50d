/*
 * Maps a JSON object string straight onto PersonaldataGsonModle with a fresh Gson instance.
 */
package com.belmemex.paoke.mygson;

import com.google.gson.Gson;
import com.belmemex.paoke.entities.PersonaldataGsonModle;

public class GsonPersonaldata {
	public static PersonaldataGsonModle gsonPersonaldata(String json){
		 Gson mGson = new Gson();
		return mGson.fromJson(json,PersonaldataGsonModle.class);
		
		
	}

}
