/*
 * Backs a list of news posts and picks one of three row layouts from each item's type: 1 for plain
 * text, 2 for a task with route and reward, and 3 for text with up to four images. getView
 * inflates a row or reuses one and caches its views in a ViewHolder, then initContent fills in the
 * item's data and addListener wires the buttons. Clicks on comment, praise, forward, delete and
 * images go through small inner listeners. Each one hands the bound News, or the image data, to
 * whatever callback the host has set. The list, context, inflater and image loader come from the
 * ListAdapter parent.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;
import com.belmemex.paoke.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 动态列表的适配器
 */
public class MyNewsAdapter extends ListAdapter<News> {
    public static final String TAG = "MyNewsAdapter";
    /**
     * Fixed at construction. It only takes effect when a row is inflated, where it makes the
     * delete control VISIBLE or INVISIBLE; an INVISIBLE control still takes up its space.
     */
    private final boolean deletable;
    //评论按钮事件的回调监听器
    private OnCommentClickedListener mOnCommentClickedListener;
    //点赞按钮的回调监听器
    private OnAddPraiseClickedListener mOnAddPraiseClickedListener;
    //转发按钮的回调监听器
    private OnForwardClickedListener mOnForwardClickedListener;
    /**
     * Like the other callbacks, this stays null until its setter runs, and until then its clicks
     * do nothing.
     */
    private OnDeleteClickedListener mOnDeleteClickedListener;
    private OnImgClickedListener mOnImgClickedListener;
    //构造器，传入处理好的动态列表
    public MyNewsAdapter(ArrayList<News> datas, Context context,boolean deletable) {
        super(datas, context);
        this.deletable=deletable;
    }
    //更新点赞状态的方法
    public void updateNewsAddPraiseState(News news) {
        // indexOf matches by News.equals, so the argument may be a different instance that equals
        // the stored item; only its praise flag is copied into the stored item.
        int index = datas.indexOf(news);
        datas.get(index).setPraise(news.isPraise());
        // Rebinding the visible rows makes initContent push the new flag into each praise
        // CheckedTextView.
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        News data = datas.get(position);
        // A recycled row is reused only when its holder was built for the same type, because each
        // type inflates a different layout with different views. For example, a task row offered
        // for a text item is dropped and a text row is inflated instead.
        ViewHolder vh;
        // 处理好ViewHolder
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == data.getType()) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            vh = new ViewHolder();
            vh.type = data.getType();
            // Each case inflates the layout for one type and looks up only the views that type
            // needs, so the other type-specific holder fields stay null.
            switch (vh.type) {
                case 1:
                    convertView = getLayoutinfInflater().inflate(R.layout.view_text_news_item, parent, false);
                    vh.tvTextAndImgContent = (TextView) convertView.findViewById(R.id.tv_view_text_news_item_content);
                    break;
                case 2:
                    convertView = getLayoutinfInflater().inflate(R.layout.view_task_news_item, parent, false);
                    vh.tvTaskName = (TextView) convertView.findViewById(R.id.tv_view_task_news_item_theme);
                    vh.tvStartAddress = (TextView) convertView.findViewById(R.id.tv_view_task_news_item_start_point);
                    vh.tvTargetAddress = (TextView) convertView.findViewById(R.id.tv_view_task_news_item_end_point);
                    vh.tvMoney = (TextView) convertView.findViewById(R.id.tv_view_task_news_item_money);
                    break;
                case 3:
                    convertView = getLayoutinfInflater().inflate(R.layout.view_text_and_img_news_item, parent, false);
                    vh.tvTextAndImgContent = (TextView) convertView.findViewById(R.id.tv_view_text_and_img_news_item_content);
                    // The four image slots are taken by position, so the container's first four
                    // children must be these ImageViews, in this order.
                    LinearLayout imgsContainer=(LinearLayout) convertView.findViewById(R.id.ll_view_text_and_img_news_item_imgs_container);
                    vh.ivImgZero=(ImageView)imgsContainer.getChildAt(0);
                    vh.ivImgOne=(ImageView)imgsContainer.getChildAt(1);
                    vh.ivImgTwo=(ImageView)imgsContainer.getChildAt(2);
                    vh.ivImgThree=(ImageView)imgsContainer.getChildAt(3);
                    break;
            }
            // Views common to all three layouts are looked up after the switch, so every row
            // layout has to contain these ids.
            vh.tvDelete=(TextView)convertView.findViewById(R.id.tv_view_news_item_time);
            // The icon is decoded on each inflation and given bounds equal to its bitmap's pixel
            // size, because setCompoundDrawables draws nothing without bounds already set.
            Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_news_garbage);
            BitmapDrawable drawable=new BitmapDrawable(mContext.getResources(),bitmap);
            drawable.setBounds(0,0,drawable.getBitmap().getWidth(),drawable.getBitmap().getHeight());
            vh.tvDelete.setText(null);
            vh.tvDelete.setCompoundDrawables(drawable,null,null,null);
            vh.tvDelete.setVisibility(deletable?View.VISIBLE:View.INVISIBLE);
            //初始化时间显示
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_view_news_item_browser_num);
            // The fixed text and the cleared icon are only initial values; initContent overwrites
            // this text with the fuzzy publish time on every bind.
            vh.tvTime.setText("10:19");
            vh.tvTime.setCompoundDrawables(null,null,null,null);
            vh.tvTime.setTextColor(0xFF9a9a9a);
            //初始化评论按钮
            vh.tvComment = (TextView) convertView.findViewById(R.id.tv_view_news_item_comment);
            //初始化转发按钮
            vh.tvForward = (TextView) convertView.findViewById(R.id.tv_view_news_item_forward);
            //初始化点赞按钮
            vh.tvAddPraise = (CheckedTextView) convertView.findViewById(R.id.tv_view_news_item_praise);
            //初始化用户信息显示
            vh.ivUserHeader = (ImageView) convertView.findViewById(R.id.iv_view_news_item_user_header_icon);
            vh.tvUserName = (TextView) convertView.findViewById(R.id.tv_view_news_item_user_name);

            // The tag is what the type check above reads when this row comes back for reuse.
            convertView.setTag(vh);
        }
        //初始化数据
        initContent(vh, position);
        //初始化监听
        addListener(vh, position);
        return convertView;
    }

    /**
     * 初始化content
     *
     * @param holder   listView item的holder
     * @param position listView item's position
     */
    private void initContent(ViewHolder holder, int position) {
        // Every bind resets each shown field from this item, since a recycled row still holds the
        // previous item's values.
        News news = datas.get(position);
        //显示用户基本信息
        User user=news.getUser();
        imageLoader.displayImage(user.getUserIcon(), holder.ivUserHeader);
        holder.tvUserName.setText(user.getUserName());
        //设置是否点赞
        holder.tvAddPraise.setChecked(news.isPraise());
        //显示发布时间，通过FuzzyDateTimeFormatter工具类，转换成"大概"的时间
        holder.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, news.getPublishTime()));
        //根据动态类型显示内容
        switch (news.getType()) {
            // The casts rely on type 1 items being TextNews, type 3 being TextAndImgNews and type
            // 2 being TaskNews.
            case 1:
                //如果是TextNews
                TextNews text = (TextNews) news;
                holder.tvTextAndImgContent.setText(text.getText());
                break;
            case 3:
                //如果是TextAndImgNews
                TextAndImgNews textAndImg = (TextAndImgNews) news;
                holder.tvTextAndImgContent.setText(textAndImg.getText());
                showImgs(holder, textAndImg.getImgs());
                break;
            // The money value is divided by 100 before formatting, so 1250 gives 12.5f and prints
            // "¥12.50". Locale.CHINA keeps '.' as the decimal separator.
            case 2:
                //如果是TaskNews
                Task task = ((TaskNews) news).getTask();
                //显示金钱，并且格式化小数点
                holder.tvMoney.setText(String.format(Locale.CHINA,"¥%.2f",task.getMoney()/100f));
                //分别显示任务的起点和终点
                holder.tvStartAddress.setText(task.getTaskStartAddress().location);
                holder.tvTargetAddress.setText(task.getTaskDestinationAddress().location);
                //显示任务名称
                holder.tvTaskName.setText(task.getTaskName());
                break;
            default:
                // Any other type is only logged, and the row keeps whatever its views showed
                // before.
                Log.e(TAG, "invalidate type" + news.getType());
                break;
        }
    }

    /**
     * 为文字和图片项设置网格图片UI
     */
    private void showImgs(ViewHolder holder,ArrayList<String> imgs){
        // Old listeners are cleared first, so a recycled row never opens the previous item's
        // images from a slot that is now hidden or reused.
        holder.ivImgZero.setOnClickListener(null);
        holder.ivImgOne.setOnClickListener(null);
        holder.ivImgTwo.setOnClickListener(null);
        holder.ivImgThree.setOnClickListener(null);
        // A null or empty list hides all four slots.
        if(imgs == null||imgs.isEmpty()){
            holder.ivImgZero.setVisibility(View.GONE);
            holder.ivImgOne.setVisibility(View.GONE);
            holder.ivImgTwo.setVisibility(View.GONE);
            holder.ivImgThree.setVisibility(View.GONE);
            return;
        }
        // The count decides how many leading slots are shown. For three images, slots 0–2 are
        // shown and loaded and slot 3 is hidden. Each visible slot gets a listener that carries
        // the whole list, its own URL and its index; only counts from one to four have a case.
        switch (imgs.size()){
            case 1: {
                holder.ivImgZero.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imgs.get(0),holder.ivImgZero);
                holder.ivImgOne.setVisibility(View.GONE);
                holder.ivImgTwo.setVisibility(View.GONE);
                holder.ivImgThree.setVisibility(View.GONE);
                holder.ivImgZero.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(0),0));
                break;
            }
            case 2: {
                holder.ivImgZero.setVisibility(View.VISIBLE);
                holder.ivImgOne.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imgs.get(0),holder.ivImgZero);
                imageLoader.displayImage(imgs.get(1),holder.ivImgOne);
                holder.ivImgTwo.setVisibility(View.GONE);
                holder.ivImgThree.setVisibility(View.GONE);
                holder.ivImgZero.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(0),0));
                holder.ivImgOne.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(1),1));
                break;
            }
            case 3: {
                holder.ivImgZero.setVisibility(View.VISIBLE);
                holder.ivImgOne.setVisibility(View.VISIBLE);
                holder.ivImgTwo.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imgs.get(0),holder.ivImgZero);
                imageLoader.displayImage(imgs.get(1),holder.ivImgOne);
                imageLoader.displayImage(imgs.get(2),holder.ivImgTwo);
                holder.ivImgZero.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(0),0));
                holder.ivImgOne.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(1),1));
                holder.ivImgTwo.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(2),2));
                holder.ivImgThree.setVisibility(View.GONE);
                break;
            }
            case 4: {
                holder.ivImgZero.setVisibility(View.VISIBLE);
                holder.ivImgOne.setVisibility(View.VISIBLE);
                holder.ivImgTwo.setVisibility(View.VISIBLE);
                holder.ivImgThree.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imgs.get(0),holder.ivImgZero);
                imageLoader.displayImage(imgs.get(1),holder.ivImgOne);
                imageLoader.displayImage(imgs.get(2),holder.ivImgTwo);
                imageLoader.displayImage(imgs.get(3),holder.ivImgThree);
                holder.ivImgZero.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(0),0));
                holder.ivImgOne.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(1),1));
                holder.ivImgTwo.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(2),2));
                holder.ivImgThree.setOnClickListener(new DefaultImgsClickedListener(imgs,imgs.get(3),3));
                break;
            }
        }
    }
    /**
     * 设置监听器 item上的评论listener，forward listener，delete listener，praise listener
     */
    private void addListener(ViewHolder vh, int position) {
        // New listeners are made on every bind, so each one holds the News now at this position,
        // not the one the recycled row showed last.
        News data = getDatas().get(position);
        vh.tvComment.setOnClickListener(new DefaultCommentListener(data));
        vh.tvDelete.setOnClickListener(new DeleteListener(data));
        vh.tvAddPraise.setOnClickListener(new DefaultAddPraiseClickedListener(data));
        vh.tvForward.setOnClickListener(new DefaultForwardClickedListener(data));

    }


    //评论按钮事件监听器
    private class DefaultCommentListener implements View.OnClickListener {
        private News news;

        public DefaultCommentListener(News news) {
            this.news = news;
        }

        @Override
        public void onClick(View v) {
            // The callback field is read at click time, so a callback set after the row was bound
            // still receives the click.
            if (mOnCommentClickedListener != null) {
                mOnCommentClickedListener.onCommentClicked(news);
            }
        }
    }


    //ListViewItem的ViewHolder
    private class ViewHolder {
        /**
         * Holds the news type the row was inflated for; getView compares it with the next item's
         * type before it reuses the row.
         */
        private int type;
        private CheckedTextView tvAddPraise;
        private TextView tvTime;
        private TextView tvForward;
        private TextView tvComment;
        private TextView tvDelete;
        /**
         * Fields that belong to one layout stay null in rows of the other types.
         */
        public ImageView ivUserHeader;
        public TextView tvUserName;
        public TextView tvTextAndImgContent;
        public ImageView ivImgZero;
        public ImageView ivImgOne;
        public ImageView ivImgTwo;
        public ImageView ivImgThree;
        public TextView tvTaskName;
        public TextView tvStartAddress;
        public TextView tvTargetAddress;
        public TextView tvMoney;


    }

    //转发按钮监听器
    private class DefaultForwardClickedListener implements View.OnClickListener {
        private final News mNews;

        public DefaultForwardClickedListener(News news) {
            mNews = news;
        }

        @Override
        public void onClick(View v) {
            if (mOnForwardClickedListener != null) {
                mOnForwardClickedListener.onForwardClicked(mNews);
            }
        }
    }

    //点赞按钮的点击监听器
    private class DefaultAddPraiseClickedListener implements View.OnClickListener {
        private final News mNews;

        public DefaultAddPraiseClickedListener(News news) {
            mNews = news;
        }

        @Override
        public void onClick(View v) {
            if (mOnAddPraiseClickedListener != null) {
                mOnAddPraiseClickedListener.onAddPraiseClicked(mNews);
            }
        }
    }

    private class DeleteListener implements View.OnClickListener {
        private News mNews;
        public DeleteListener(News news){
            this.mNews=news;
        }
        @Override
        public void onClick(View v) {
            if(mOnDeleteClickedListener!=null){
                mOnDeleteClickedListener.onDelete(mNews);
            }
        }
    }

    //图片点击监听器
    private class DefaultImgsClickedListener implements View.OnClickListener {
        /**
         * Reports the item's whole image list with the clicked URL and its slot index; for
         * example, tapping the second of three images gives index 1.
         */
        private final ArrayList<String> mGroupImgs;
        private final String mAddress;
        private final int mIndex;
        public DefaultImgsClickedListener(ArrayList<String> groupImgs,String address,int index){
            this.mGroupImgs=groupImgs;
            this.mAddress=address;
            this.mIndex=index;
        }
        @Override
        public void onClick(View v) {
            if(mOnImgClickedListener!=null){
                mOnImgClickedListener.onImgClicked(mGroupImgs,mAddress,mIndex);
            }
        }
    }

    //接口声明，评论，删除，点赞，转发，图片点击
    public interface OnCommentClickedListener {
        public void onCommentClicked(News news);
    }
    public interface OnDeleteClickedListener {
        public void onDelete(News news);
    }

    public interface OnAddPraiseClickedListener {
        public void onAddPraiseClicked(News news);
    }

    public interface OnForwardClickedListener {
        public void onForwardClicked(News news);
    }
    public interface OnImgClickedListener {
        /**
         * index is the position of address within imgs.
         */
        public void onImgClicked(ArrayList<String> imgs, String address, int index);
    }

    /**
     * Each setter just replaces the stored callback, and passing null turns that action off.
     */
    public void setOnCommentClickedListener(OnCommentClickedListener occl) {
        this.mOnCommentClickedListener = occl;
    }

    public void setOnAddPraiseClickedListener(OnAddPraiseClickedListener oapcl) {
        this.mOnAddPraiseClickedListener = oapcl;
    }

    public void setOnForwardClickedListener(OnForwardClickedListener ofcl) {
        this.mOnForwardClickedListener = ofcl;
    }
    public void setOnDeleteClickedListener(OnDeleteClickedListener odcl) {this.mOnDeleteClickedListener=odcl;}
    public void setOnImgClickedListener(OnImgClickedListener onImgClickedListener){this.mOnImgClickedListener=onImgClickedListener;}
}
