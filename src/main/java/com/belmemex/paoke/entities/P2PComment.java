package com.belmemex.paoke.entities;

/**
 * 点对点评论实体
 */

public class P2PComment extends Comment {
    /**
     * Hash and equality use the two users and the comment id. The inherited news, content and time
     * are ignored.
     */
    private User commentUser;
    private User replyUser;

    /**
     * Leaves both users null, and such comments compare equal while their ids are equal.
     */
    public P2PComment() {
    }

    /**
     * commentTime is handed to Comment unchanged.
     */
    public P2PComment(News news, String content, User commentUser, User replyUser, long commentTime) {
        super(news, content, commentTime);
        this.commentUser = commentUser;
        this.replyUser = replyUser;
    }

    public User getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(User commentUser) {
        this.commentUser = commentUser;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((commentUser == null) ? 0 : commentUser.hashCode());
        // Mixes replyUser into the running hash. With both users null it is 31 * (31 * 1 + 0) + 0 =
        // 961 here.
        result = prime * result
                + ((replyUser == null) ? 0 : replyUser.hashCode());
        result = prime * result
                + ((getCommentId() == null) ? 0 : getCommentId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        P2PComment other = (P2PComment) obj;
        if (commentUser == null) {
            if (other.commentUser != null)
                return false;
        } else if (!commentUser.equals(other.commentUser))
            return false;
        if (replyUser == null) {
            if (other.replyUser != null)
                return false;
        } else if (!replyUser.equals(other.replyUser))
            return false;
        if (getCommentId() == null) {
            if (other.getCommentId() != null)
                return false;
        } else if (!getCommentId().equals(other.getCommentId()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "P2PComment [commentUser="
                + commentUser + ", replyUser=" + replyUser + "]";
    }
}
