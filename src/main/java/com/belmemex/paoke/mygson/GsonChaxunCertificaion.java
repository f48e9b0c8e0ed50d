/*
 * Parses a JSON array string into a list of SuccessfulCertification, mapping each element with
 * Gson in array order. An empty array gives an empty list. Input whose top level is not an array
 * makes getAsJsonArray throw IllegalStateException.
 */
package com.belmemex.paoke.mygson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belmemex.paoke.entities.SuccessfulCertification;

import java.util.ArrayList;

public class GsonChaxunCertificaion {
	public static ArrayList<SuccessfulCertification>gsonChaxuanCer(String json){
		  Gson mGson = new Gson();
		  JsonParser parser = new JsonParser();
	       JsonArray Jarray = parser.parse(json).getAsJsonArray();
	       ArrayList<SuccessfulCertification> cer=new ArrayList<SuccessfulCertification>();
	       for(JsonElement obj:Jarray ){
	           cer.add(mGson.fromJson(obj, SuccessfulCertification.class));
		            }
		return cer;
		
	}

}
