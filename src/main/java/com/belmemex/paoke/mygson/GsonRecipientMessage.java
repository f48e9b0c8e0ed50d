/*
 * Maps a JSON object string directly onto RecipientMessage using a new Gson instance.
 */
package com.belmemex.paoke.mygson;

import com.google.gson.Gson;
import com.belmemex.paoke.entities.RecipientMessage;

public class GsonRecipientMessage {
	public static RecipientMessage  gsonRec(String json){
		  Gson mGson = new Gson();
		return mGson.fromJson(json,RecipientMessage.class);
		
	}

}
