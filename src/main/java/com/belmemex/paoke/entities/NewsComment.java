package com.belmemex.paoke.entities;

/**
 * 新闻评论实体
 */

public class NewsComment extends Comment {

    /**
     * Hash and equality use this field and the comment id. The news, content and time held in
     * Comment are ignored, so two comments by the same user differ by their ids.
     */
    private User commentUser;//评论用户

    public NewsComment(News news, String content, User commentUser, long commentTime) {
        super(news, content, commentTime);
        this.commentUser = commentUser;
    }

    /**
     * Leaves commentUser and the id null, which hashes to 961 and equals another such comment.
     */
    public NewsComment() {
    }

    public User getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(User commentUser) {
        this.commentUser = commentUser;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((commentUser == null) ? 0 : commentUser.hashCode());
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
        NewsComment other = (NewsComment) obj;
        if (commentUser == null) {
            if (other.commentUser != null)
                return false;
        } else if (!commentUser.equals(other.commentUser))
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
        return "NewsComment [comment=" + commentUser + "]";
    }

}
