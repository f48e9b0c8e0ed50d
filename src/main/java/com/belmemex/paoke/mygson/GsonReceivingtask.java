/*
 * Turns a JSON array string into a list of ReceivingtaskGsonModle, converting each element with
 * Gson in array order. Input whose top level is not an array makes getAsJsonArray throw
 * IllegalStateException, and an empty array yields an empty list.
 */
package com.belmemex.paoke.mygson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belmemex.paoke.entities.ReceivingtaskGsonModle;

import java.util.ArrayList;

public class GsonReceivingtask {
	public static ArrayList<ReceivingtaskGsonModle>receiving(String json){
		  Gson mGson = new Gson();
		  JsonParser parser = new JsonParser();
	       JsonArray Jarray = parser.parse(json).getAsJsonArray();
	       ArrayList<ReceivingtaskGsonModle> rec=new ArrayList<ReceivingtaskGsonModle>();
	       for(JsonElement obj:Jarray ){
	           rec.add(mGson.fromJson(obj, ReceivingtaskGsonModle.class));
		            }
		return rec;
		
	}
	

}
