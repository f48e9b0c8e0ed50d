/*
 * Binds local conversation messages to two row layouts chosen by getRoughlyType: type 2 rows are
 * friend messages with an operation button, and other rows show a time. Each bind reads the icon,
 * title and content through source-type codes that say how to cast the stored value. Taps on a row
 * go to the inherited onItemClickedListener, and taps on the operation button go to the
 * OnFriendsAgreeClickedListener. updateFriendsMessageState copies a new friend state into the
 * stored message and redraws.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.FriendsMessage;
import com.belmemex.paoke.entities.LocalConversationMessage;
import com.belmemex.paoke.utils.TimeFormat;

import java.util.ArrayList;

/**
 * 会话详情界面的列表适配器
 *
 * @see LocalConversationMessage
 */
public class ConversationDetailsListAdapter extends ListAdapter<LocalConversationMessage> {
    private OnFriendsAgreeClickedListener mOnFriendsAgreeClickedListener;


    public ConversationDetailsListAdapter(ArrayList<LocalConversationMessage> datas, Context context) {
        super(datas, context);
    }

    public void setOnFriendsAgreeClickedListener(OnFriendsAgreeClickedListener onFriendsAgreeClickedListener) {
        this.mOnFriendsAgreeClickedListener = onFriendsAgreeClickedListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalConversationMessage data = datas.get(position);
        // onInit is called before the type and source getters are read.
        data.onInit(mContext);
        ViewHolder vh;
        // A recycled row is reused only when its holder was made for the same rough type, because
        // the two layouts have different child views.
        if (convertView == null || ((ViewHolder) convertView.getTag()).messageType != data.getRoughlyType()) {
            switch (data.getRoughlyType()) {
                case 2:
                    convertView = getLayoutinfInflater().inflate(R.layout.view_conversation_details_friends_list_item, parent, false);
                    break;
                default:
                    convertView = getLayoutinfInflater().inflate(R.layout.view_conversation_details_other_list_item, parent, false);
                    break;
            }
            vh = new ViewHolder(data.getRoughlyType(), convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        switch (data.getIconSourceType()) {
            // Icon source 1 is a drawable resource id, 2 a Bitmap, 3 a URL for the image loader, 4
            // a Drawable; any other code is also loaded as a URL string.
            case 1:
                vh.ivIcon.setImageResource((Integer) data.getIcon());
                break;
            case 2:
                vh.ivIcon.setImageBitmap((Bitmap) data.getIcon());
                break;
            case 3:
                this.imageLoader.displayImage((String) data.getIcon(), vh.ivIcon);
                break;
            case 4:
                vh.ivIcon.setImageDrawable((Drawable) data.getIcon());
                break;
            default:
                this.imageLoader.displayImage((String) data.getIcon(), vh.ivIcon);
                break;
        }
        switch (data.getTitleSourceType()) {
            // Title and content both use 10 for a CharSequence and 11 for a string resource id;
            // other codes leave the recycled text.
            case 10:
                vh.tvTitle.setText((CharSequence) data.getTitle());
                break;
            case 11:
                vh.tvTitle.setText((Integer) data.getTitle());
                break;
        }
        switch (data.getRoughlyType()) {
            case 2:
                // Type 2 messages must be FriendsMessage instances, or this cast throws
                // ClassCastException.
                FriendsMessage fm = (FriendsMessage) data;
                switch (fm.getFriendOperatorState()) {
                    // Only state 0 keeps the button enabled with the agree label; states 1 to 3
                    // disable it, so touch taps no longer reach the listener set below.
                    case 0:
                        vh.tvFriendOperation.setEnabled(true);
                        vh.tvFriendOperation.setText(R.string.agree);
                        break;
                    case 1:
                        vh.tvFriendOperation.setEnabled(false);
                        vh.tvFriendOperation.setText(R.string.agreed);
                        break;
                    case 2:
                        vh.tvFriendOperation.setEnabled(false);
                        vh.tvFriendOperation.setText(R.string.rejected);
                        break;
                    case 3:
                        vh.tvFriendOperation.setEnabled(false);
                        vh.tvFriendOperation.setText(R.string.out_of_date);
                        break;
                }
                // The listener is set in every state and captures this row's message.
                vh.tvFriendOperation.setOnClickListener(new DefaultFriendOperatorClickedListener((FriendsMessage) data));
                break;
            default:
                // tvTime exists only in the other layout, which is why only this branch sets it.
                vh.tvTime.setText(TimeFormat.formatToMinute(data.getTime()));
                break;
        }
        switch (data.getContentSourceType()) {
            case 10:
                vh.tvContent.setText((CharSequence) data.getContent());
                break;
            case 11:
                vh.tvContent.setText((Integer) data.getContent());
                break;
        }
        // The handler keeps the position and reads datas only when tapped.
        convertView.setOnClickListener(new ConversationDetailsListAdapter.OnItemClickedListener(position));
        return convertView;
    }

    public void updateFriendsMessageState(FriendsMessage message) {
        // indexOf matches by equals, so the stored entry may be a different object from message.
        // Only its state is copied, and an unknown message is ignored without a redraw.
        int index = datas.indexOf(message);
        if (index >= 0) {
            ((FriendsMessage) datas.get(index)).setFriendOperatorState(message.getFriendOperatorState());
            notifyDataSetChanged();
        }
    }

    private class OnItemClickedListener implements View.OnClickListener {
        private final int mPosition;

        public OnItemClickedListener(final int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // onItemClickedListener is inherited and may be null, in which case the tap does
            // nothing.
            if (onItemClickedListener != null) {
                onItemClickedListener.onClicked(datas.get(mPosition));
            }
        }
    }

    private class DefaultFriendOperatorClickedListener implements View.OnClickListener {
        private final FriendsMessage mMsg;

        public DefaultFriendOperatorClickedListener(FriendsMessage msg) {
            mMsg = msg;
        }

        @Override
        public void onClick(View v) {
            if (mOnFriendsAgreeClickedListener != null) {
                mOnFriendsAgreeClickedListener.onAgreeClicked(mMsg);
            }
        }
    }

    private class ViewHolder {
        int messageType;

        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvFriendOperation;
        private TextView tvTime;

        public ViewHolder(int messageType, View view) {
            this.messageType = messageType;
            // Each layout fills only its own fields: tvFriendOperation stays null for other rows
            // and tvTime stays null for type 2 rows.
            switch (messageType) {
                case 2:
                    ivIcon = (ImageView) view.findViewById(R.id.iv_view_conversation_details_friends_list_item_user_icon);
                    tvTitle = (TextView) view.findViewById(R.id.tv_view_conversation_details_friends_list_item_username);
                    tvContent = (TextView) view.findViewById(R.id.tv_view_conversation_details_friends_list_item_content);
                    tvFriendOperation = (TextView) view.findViewById(R.id.tv_view_conversation_details_friends_list_item_btn_operation);
                    break;
                default:
                    ivIcon = (ImageView) view.findViewById(R.id.iv_view_conversation_details_other_list_item_icon);
                    tvTitle = (TextView) view.findViewById(R.id.tv_view_conversation_details_other_list_item_title);
                    tvContent = (TextView) view.findViewById(R.id.tv_view_conversation_details_other_list_item_content);
                    tvTime = (TextView) view.findViewById(R.id.tv_view_conversation_details_other_list_item_time);
                    break;
            }
        }
    }


    public interface OnFriendsAgreeClickedListener {
        public void onAgreeClicked(FriendsMessage msg);
    }
}
