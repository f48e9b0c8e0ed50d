/*
 * Backs a list of conversations whose rows are LeftScrollMore views that slide to reveal a delete
 * button. The open or closed slide state is kept by row position in opendItemTable. Slide
 * callbacks update that table, recount the open rows and report count changes to an
 * OnItemOpendCountChangedListener, while getView reapplies the stored state each time a row is
 * bound. A row is rebuilt when the recycled view has a different theme, and theme 15 also shows
 * the last message with smileys and its time. replaceConversation and triedAdd insert at the top
 * and first shift the stored positions, so each open state stays with its conversation.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.ui.customviews.LeftScrollMore;
import com.belmemex.paoke.ui.customviews.PointView;
import com.belmemex.paoke.utils.SmileUtils;
import com.belmemex.paoke.utils.TimeFormat;
import com.belmemex.paoke.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class ConversationAdapter extends BaseAdapter {
    public static final String TAG = "ConversationAdapter";
    private ArrayList<Conversation> datas;
    private final Context mContext;
    private final LayoutInflater layoutInflater;
    private final ImageLoader mImageloader;
    /**
     * Keys are row positions, held in ascending order by SparseBooleanArray; a missing key reads
     * as false, meaning closed.
     */
    private SparseBooleanArray opendItemTable;  // Item is opend,ornot key==position
    /**
     * Cached number of true values in opendItemTable, recomputed by opendItemChanged and compared
     * there to decide whether to notify.
     */
    private int opendItemCount;
    private OnItemOpendCountChangedListener mOnItemOpendCountChangedListener;
    private ListAdapter.OnItemClickedListener mOnItemClickedListener;
    private OnDeleteConversationClickedListener mOnDeleteConversationClickedListener;


    public ConversationAdapter(ArrayList<Conversation> datas, final Context context) {
        opendItemTable = new SparseBooleanArray(10);
        this.datas = datas;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mImageloader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Conversation getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Dropping the entry makes the next bind of this row call promptlyCloseBlack.
     */
    public void loseSwipeBtnState(final int position) {
        opendItemTable.delete(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Conversation conversation = datas.get(position);
        // onInit runs before any getter below, including getUITheme, is read.
        conversation.onInit(mContext);
        ViewHolder vh;
        // A recycled view is reused only when its holder was built for the same theme, since theme
        // 15 and the others inflate layouts with different children; the tag must be this class's
        // ViewHolder.
        if (convertView == null || ((ViewHolder) convertView.getTag()).uiTheme != conversation.getUITheme()) {
            switch (conversation.getUITheme()) {
                case 15:
                    convertView = layoutInflater.inflate(R.layout.view_conversation_list_item, parent, false);
                    break;
                default:
                    convertView = layoutInflater.inflate(R.layout.view_conversation_list_push_message_item, parent, false);
                    break;
            }
            vh = new ViewHolder(conversation.getUITheme(), convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // judge state
        if (opendItemTable.get(position)) {
            ((LeftScrollMore) convertView).promptlyShowBlack();
        } else {
            ((LeftScrollMore) convertView).promptlyCloseBlack();
        }
        ((LeftScrollMore) convertView).setMenuState(conversation.deletable() ?
                LeftScrollMore.LeftSlidingMenuState.open : LeftScrollMore.LeftSlidingMenuState.close);
        // init
        switch (conversation.getDisplayNameType()) {
            // Display name type 10 holds a CharSequence and 11 a string resource id; any other
            // type leaves the text the recycled row had.
            case 10:
                vh.tvName.setText((CharSequence) conversation.getDisplayName());
                break;
            case 11:
                vh.tvName.setText((Integer) conversation.getDisplayName());
                break;
        }
        switch (conversation.getHeaderImageType()) {
            // Header image type 1 is a drawable resource id, 2 a Bitmap, 3 a URL loaded
            // asynchronously by the universal image loader, 4 a Drawable; other types leave the
            // previous image.
            case 1:
                vh.ivHeaderIcon.setImageResource((Integer) conversation.getHeaderImage());
                break;
            case 2:
                vh.ivHeaderIcon.setImageBitmap((Bitmap) conversation.getHeaderImage());
                break;
            case 3:
                this.mImageloader.displayImage((String) conversation.getHeaderImage(), vh.ivHeaderIcon);
                break;
            case 4:
                vh.ivHeaderIcon.setImageDrawable((Drawable) conversation.getHeaderImage());
                break;
        }
        switch (conversation.getUITheme()) {
            // Only the theme 15 holder has tvMsg and tvTime, so other themes skip them.
            case 15:
                Spannable span = SmileUtils.getSmiledText(mContext, conversation.getLastMessageContent());
                vh.tvMsg.setText(span, TextView.BufferType.SPANNABLE);
                vh.tvTime.setText(TimeFormat.formatToMinute(conversation.getLastMessageTime()));
                break;
        }

        // Listeners are set again on each bind so they capture this row's current position and
        // holder.
        setListener((LeftScrollMore) convertView, position, vh, convertView);
        vh.pvUnreadNumber.setNumber(conversation.getUnReadNumber());
        return convertView;
    }

    /**
     * The slide callbacks write this position's state into opendItemTable and recount. The delete
     * and content clicks read datas.get(position) when tapped, so they report whichever
     * conversation sits at that position at that moment.
     */
    private void setListener(LeftScrollMore lsm, final int position, final ViewHolder holder, final View convertView) {
        lsm.setOnSlideStateChangeListener(new LeftScrollMore.OnSlideStateChangedListener() {
            @Override
            public void onOpened() {
                opendItemTable.put(position, true);
                opendItemChanged();
            }

            @Override
            public void onClosed() {
                opendItemTable.put(position, false);
                opendItemChanged();
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteConversationClickedListener != null) {
                    mOnDeleteConversationClickedListener.onDelete(position, datas.get(position));
                }
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickedListener != null) {
                    mOnItemClickedListener.onClicked(datas.get(position));
                }
            }
        });
    }

    public void setOnItemClickedListener(ListAdapter.OnItemClickedListener itemClickedListener) {
        this.mOnItemClickedListener = itemClickedListener;
    }

    public void setOnDeleteClickedListener(OnDeleteConversationClickedListener onDeleteConversationClickedListener) {
        this.mOnDeleteConversationClickedListener = onDeleteConversationClickedListener;
    }

    /**
     * Counts the true values; for example {0: true, 3: false, 5: true} gives 2. The listener fires
     * only when this count differs from the cached one, so a slide that leaves the count unchanged
     * is not reported.
     */
    private void opendItemChanged() {
        int count = 0;
        for (int i = 0; i < opendItemTable.size(); i++) {
            if (opendItemTable.get(opendItemTable.keyAt(i))) {
                count++;
            }
        }
        int preOpendItemCount = opendItemCount;
        opendItemCount = count;
        if (mOnItemOpendCountChangedListener != null && preOpendItemCount != opendItemCount) {
            mOnItemOpendCountChangedListener.onItemCountChanged(preOpendItemCount, opendItemCount);
        }
    }

    /**
     * Keys are walked in ascending order, so this returns the smallest open position: for {2:
     * false, 4: true, 7: true} it returns 4. It returns -1 when the cached count is zero or no
     * true value is found.
     */
    public int getFirstOpendItemPosition() {
        if (opendItemCount > 0) {
            for (int i = 0; i < opendItemTable.size(); i++) {
                int position = opendItemTable.keyAt(i);
                if (opendItemTable.get(position)) {
                    return position;
                }
            }
        }

        return -1;
    }

    public int getOpendItemCount() {
        return opendItemCount;
    }

    public void setOnOpendItemChangedListener(OnItemOpendCountChangedListener itemChangedListener) {
        this.mOnItemOpendCountChangedListener = itemChangedListener;
        notifyDataSetChanged();
    }

    public interface OnItemOpendCountChangedListener {
        void onItemCountChanged(int preCount, int curCount);
    }

    public interface OnDeleteConversationClickedListener {
        void onDelete(int position, Conversation conversation);
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvMsg;
        TextView tvTime;
        Button btnDelete;
        PointView pvUnreadNumber;
        ImageView ivHeaderIcon;
        View contentView;
        int uiTheme;

        public ViewHolder(int uiTheme, View convertView) {
            this.uiTheme = uiTheme;
            // The main area gets a fixed width of ViewUtils.screenSize()[0] and its parent's
            // height, as LinearLayout params for its parent.
            contentView = convertView.findViewById(R.id.rel_view_conversation_list_item_main_area);
            contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.screenSize()[0], LinearLayout.LayoutParams.MATCH_PARENT));
            ivHeaderIcon = (ImageView) convertView.findViewById(R.id.iv_view_conversation_list_item_header_icon);
            tvName = (TextView) convertView.findViewById(R.id.tv_view_conversation_list_item_name);
            btnDelete = (Button) convertView.findViewById(R.id.btn_view_conversation_list_item_delete);
            pvUnreadNumber = (PointView) convertView.findViewById(R.id.pv_view_conversation_list_item_unread_number);
            ((LeftScrollMore) convertView).setBlackWidth(60,
                    -1);
            // tvMsg and tvTime exist only in the theme 15 layout and stay null for other themes.
            switch (uiTheme) {
                case 15:
                    tvMsg = (TextView) convertView.findViewById(R.id.tv_view_conversation_list_item_content);
                    tvTime = (TextView) convertView.findViewById(R.id.tv_view_conversation_list_item_time);
                    break;
            }
        }
    }

    /**
     * Linear scan in list order that skips null entries and returns the first whose conversation
     * id equals the given one, or null if none matches.
     */
    public Conversation findConversationByConversationId(String conversationId) {
        Iterator<Conversation> it = datas.iterator();
        while (it.hasNext()) {
            Conversation temp = it.next();
            if (temp == null) {
                continue;
            }
            Log.e(TAG, "temp Id === " + conversationId + ",conversationId ==== " + temp.getConversationId());
            if (temp.getConversationId().equals(conversationId)) {
                return temp;
            }
        }
        return null;
    }

    public void replaceConversation(Conversation conversation) {
        Conversation replacedConversation = findConversationByConversationId(conversation.getConversationId());
        // The open state is shifted before the list changes. An existing conversation moves from
        // its old index to the top, and a new one counts as coming from datas.size(), so every
        // stored row moves down by one.
        moveOpendStateToTop(replacedConversation != null ? this.datas.indexOf(replacedConversation) : this.datas.size());
        if (replacedConversation != null) {
            this.datas.remove(replacedConversation);
        }
        // The conversation always ends at index 0, whether it replaced an old entry or is new.
        this.datas.add(0, conversation);
        notifyDataSetChanged();
    }

    /**
     * Add if the conversation is not exist. Otherwise, replace it
     */
    public void triedAdd(Conversation conversation) {
        // A null conversation is ignored and causes no redraw.
        if (conversation != null) {
            if (this.datas == null) {
                this.datas = new ArrayList<>();
            }
            // contains and indexOf use Conversation.equals; a match is swapped in at the same
            // index, so positions and open states stay where they are.
            if (this.datas.contains(conversation)) {
                int oldConversationIndex = this.datas.indexOf(conversation);
                this.datas.remove(oldConversationIndex);
                this.datas.add(oldConversationIndex, conversation);
            } else {
                // A new conversation goes on top, so the stored open states first move down one
                // row.
                moveOpendStateToTop(this.datas.size());
                this.datas.add(0, conversation);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps each open state with its conversation when the one at position from moves to the top
     * (from is the old size for a new one): the rows above from move down by one.
     */
    private void moveOpendStateToTop(int from) {
        SparseBooleanArray moved = new SparseBooleanArray(opendItemTable.size());
        for (int i = 0; i < opendItemTable.size(); i++) {
            int position = opendItemTable.keyAt(i);
            // Example with from = 3 and entries at 1, 3 and 5: 1 becomes 2, 3 becomes 0, and 5
            // stays 5, since rows below the moved one keep their index.
            moved.put(position == from ? 0 : (position < from ? position + 1 : position), opendItemTable.valueAt(i));
        }
        opendItemTable = moved;
    }

    public void triedAddNotAdded(ArrayList<Conversation> localConversations) {
        if (localConversations != null && !localConversations.isEmpty()) {
            if (this.datas == null) {
                this.datas = new ArrayList<Conversation>();
            }
            // Each new conversation is put at index 0 in turn, so new ones appear at the top in
            // reverse order: for [A, B] both new, the list starts B, A. Known ones are replaced
            // where they are.
            for (int i = 0, count = localConversations.size(); i < count; i++) {
                Conversation conversation = localConversations.get(i);
                int oldConversationIndex = this.datas.indexOf(conversation);
                if (oldConversationIndex == -1) {
                    this.datas.add(0, conversation);
                } else {
                    this.datas.remove(oldConversationIndex);
                    this.datas.add(oldConversationIndex, conversation);
                }
            }
            // One redraw covers the whole batch.
            notifyDataSetChanged();
        }
    }

}
