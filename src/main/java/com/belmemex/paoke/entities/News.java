/*
 * Abstract, serializable base for a feed news item: its type code, author, publish time, browse
 * record, praise and forward flags, and forward, comment and praise counters. Identity rests on
 * newsId alone, because hash and equals ignore every other field, so two items with the same
 * newsId and class are equal whatever their counts. Subclasses supply toParamArray for
 * RequestParamterEntity. BaseNews is the nested concrete form, and its toParamArray returns null.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * 新闻实体
 *
 */
public abstract class News implements Serializable, RequestParamterEntity {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_TEXT_NEWS = 1;
    public static final int TYPE_TASK_NEWS = 2;
    public static final int TYPE_TEXT_AND_IMG_NEWS = 3;
    /**
     * Separate from newsId: the full constructor never sets it, and it plays no part in equality.
     */
    private int id;
    private int type;//新闻类型：1 文字类型；2 任务类型；3 文字及图片类型。
    /**
     * Has no constructor parameter and is set only through setIsForwardNews; it is distinct from
     * isForward.
     */
    private boolean isForwardNews;
    private String newsId;
    private int browserRecord;
    private User user;
    private long publishTime;
    private boolean isPraise;
    private boolean isForward;
    private int forwardNumber;
    private int commentNumber;
    private int praiseNumber;

    /**
     * Leaves newsId null, and items of the same class that all have a null newsId compare equal.
     */
    public News() {
    }

    public News(int type, String newsId, int browserRecord, User user,
                long publishTime, boolean isPraise, boolean isForward,
                int forwardNumber, int commentNumber, int praiseNumber) {
        super();
        this.type = type;
        this.newsId = newsId;
        this.browserRecord = browserRecord;
        this.user = user;
        this.publishTime = publishTime;
        this.isPraise = isPraise;
        this.isForward = isForward;
        this.forwardNumber = forwardNumber;
        this.commentNumber = commentNumber;
        this.praiseNumber = praiseNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isForwardNews() {
        return isForwardNews;
    }

    public void setIsForwardNews(boolean isForwardNews) {
        this.isForwardNews = isForwardNews;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public int getBrowserRecord() {
        return browserRecord;
    }

    public void setBrowserRecord(int browserRecord) {
        this.browserRecord = browserRecord;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isForward() {
        return isForward;
    }

    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }

    public int getForwardNumber() {
        return forwardNumber;
    }

    public void setForwardNumber(int forwardNumber) {
        this.forwardNumber = forwardNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((newsId == null) ? 0 : newsId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a BaseNews and another News subclass with the same
        // newsId are not equal.
        if (getClass() != obj.getClass())
            return false;
        News other = (News) obj;
        if (newsId == null) {
            if (other.newsId != null)
                return false;
        } else if (!newsId.equals(other.newsId))
            return false;
        return true;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    /**
     * Concrete News with no fields of its own, usable wherever an instance of the abstract type is
     * needed.
     */
    public static class BaseNews extends News {

        private static final long serialVersionUID = 1L;

        @Override
        public String[] toParamArray() {
            // Returns null rather than a parameter array.
            return null;
        }
    }
}
