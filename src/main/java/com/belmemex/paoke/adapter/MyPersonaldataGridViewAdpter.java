/*
 * Grid adapter that shows each user's icon in a RoundedImageView, one cell per user in the list.
 * getView inflates a cell only when none is offered for reuse, keeps its image view in a tagged
 * holder, and loads the icon through the Universal Image Loader singleton on every bind.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyPersonaldataGridViewAdpter extends BaseAdapter {
    Context mContext;
    private ArrayList<User> users;

    public MyPersonaldataGridViewAdpter(ArrayList<User> users, Context mContext) {
        this.users = users;
        this.mContext = mContext;
    }
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return users == null ? 0 : users.size();
    }
    public Object getItem(int position) {
        return users == null ? 0 : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyPersonaldataGridViewItem mItem;
        if (convertView == null) {
            // Inflating with no parent means the root layout params from the XML are not applied
            // to the cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_personaldata_gridview, null);
            mItem = new MyPersonaldataGridViewItem();
            mItem.item_img = (RoundedImageView) convertView.findViewById(R.id.item_img_gridView_personaldata);
            convertView.setTag(mItem);
        } else {
            mItem = (MyPersonaldataGridViewItem) convertView.getTag();
        }
        User user=users.get(position);
        // The icon is loaded again on every bind, so a reused cell does not keep the previous
        // user's picture.
        ImageLoader.getInstance().displayImage(user.getUserIcon(), mItem.item_img);
        return convertView;
    }
    public class MyPersonaldataGridViewItem {
        RoundedImageView item_img; //头像
    }
}
