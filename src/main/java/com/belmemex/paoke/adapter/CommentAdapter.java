/*
 * Binds a list of comments to rows of view_news_comment_item, reusing each row's views through a
 * ViewHolder kept as the row tag. A P2PComment row shows the replying user as author and adds a
 * reply label naming the commented user. Every other Comment is read as a NewsComment and hides
 * that label. Each bind attaches a new handler to the reply view, which hands the bound comment to
 * the listener from setOnReplyClickedListener. That listener is read only when the view is tapped,
 * and addDataToFirst puts a comment at the top and redraws.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Comment;
import com.belmemex.paoke.entities.NewsComment;
import com.belmemex.paoke.entities.P2PComment;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;

import java.util.ArrayList;

public class CommentAdapter extends ListAdapter<Comment> {
    /**
     * May stay null; the click handler checks it, so a tap on reply before a listener is set does
     * nothing.
     */
    public OnReplyClickedListener mOnReplyClickedListener;

    public CommentAdapter(ArrayList<Comment> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a new row pays for inflation and the six lookups; a recycled row brings back its
        // holder through the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getLayoutinfInflater().inflate(R.layout.view_news_comment_item, parent, false);
            vh.tvReplyUserName = (TextView) convertView.findViewById(R.id.tv_view_news_comment_item_reply_username);
            vh.tvReply = (TextView) convertView.findViewById(R.id.tv_view_news_comment_item_reply);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_view_news_comment_item_content);
            vh.tvUserName = (TextView) convertView.findViewById(R.id.tv_view_news_comment_item_username);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_view_news_comment_item_time);
            vh.ivHeader = (ImageView) convertView.findViewById(R.id.iv_view_news_comment_item_user_header);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Comment data = datas.get(position);

        if (data instanceof P2PComment) {
            // Visibility is set in both branches because a recycled row may last have shown the
            // other kind of comment.
            vh.tvReplyUserName.setVisibility(View.VISIBLE);
            P2PComment p2pComment = (P2PComment) data;
            // For a reply, the header, name and content belong to getReplyUser as author, while
            // getCommentUser only fills the reply_xxx format string.
            imageLoader.displayImage(p2pComment.getReplyUser().getUserIcon(), vh.ivHeader);
            vh.tvUserName.setText(p2pComment.getReplyUser().getUserName());
            vh.tvContent.setText("\t\t".concat(p2pComment.getContent()));
            vh.tvReplyUserName.setText(String.format(mContext.getString(R.string.reply_xxx), p2pComment.getCommentUser().getUserName()));
        } else {
            vh.tvReplyUserName.setVisibility(View.INVISIBLE);
            // Any Comment that is not a P2PComment must be a NewsComment, or this cast throws
            // ClassCastException.
            NewsComment newsComment = (NewsComment) data;
            imageLoader.displayImage(newsComment.getCommentUser().getUserIcon(), vh.ivHeader);
            vh.tvUserName.setText(newsComment.getCommentUser().getUserName());
            vh.tvContent.setText("\t\t".concat(newsComment.getContent()));
        }
        vh.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext,
                data.getCommentTime()));
        addListener(vh, data, position);
        return convertView;
    }

    private void addListener(ViewHolder holder, Comment data, int position) {
        // A new listener on each bind captures this row's comment, so a recycled view reports the
        // comment it now shows.
        holder.tvReply.setOnClickListener(new ReplyClcikedListener(data));
    }

    public void setOnReplyClickedListener(OnReplyClickedListener replyClickedListener) {
        this.mOnReplyClickedListener = replyClickedListener;
    }

    public interface OnReplyClickedListener {
        public void onReply(Comment comment);
    }

    private class ReplyClcikedListener implements View.OnClickListener {
        private Comment mComment;

        public ReplyClcikedListener(Comment comment) {
            this.mComment = comment;
        }

        @Override
        public void onClick(View v) {
            if (mOnReplyClickedListener != null) {
                mOnReplyClickedListener.onReply(mComment);
            }
        }
    }

    private class ViewHolder {
        TextView tvReplyUserName;
        TextView tvReply;
        TextView tvContent;
        TextView tvTime;
        TextView tvUserName;
        ImageView ivHeader;
    }

    public void addDataToFirst(Comment comment) {
        if (this.datas == null) {
            // The insert below needs datas to be non-null once setData(null) returns.
            setData(null);
        }
        this.datas.add(0, comment);
        notifyDataSetChanged();
    }
}
