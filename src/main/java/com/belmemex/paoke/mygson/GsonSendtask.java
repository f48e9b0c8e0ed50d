/*
 * Converts a JSON array string into a list of SendtaskGsonModle, one per element in array order. A
 * non-array top level makes getAsJsonArray throw IllegalStateException.
 */
package com.belmemex.paoke.mygson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belmemex.paoke.entities.SendtaskGsonModle;

import java.util.ArrayList;

public class GsonSendtask {
	public static ArrayList<SendtaskGsonModle>sendtask(String json){
		  Gson mGson = new Gson();
		  JsonParser parser = new JsonParser();
	 JsonArray Jarray = parser.parse(json).getAsJsonArray();
	       ArrayList<SendtaskGsonModle> sen=new ArrayList<SendtaskGsonModle>();
	       for(JsonElement obj:Jarray ){
	           sen.add(mGson.fromJson(obj, SendtaskGsonModle.class));
		            }
		return sen;
		
	}

}
