/*
 * Package-private set of view fields for one list row, with no constructor or logic of its own.
 */
package com.belmemex.paoke.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder{
	ImageView iv;
	TextView tv;
	ProgressBar pb;
	ImageView staus_iv;
	ImageView iv_avatar;
	TextView tv_usernick;
	TextView tv_ack;
	TextView tv_delivered;
	TextView size;
	ImageView iv_read_status;
	
}
