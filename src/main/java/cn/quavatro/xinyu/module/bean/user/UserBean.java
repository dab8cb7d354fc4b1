/*
 * Holds a user's public profile and activity counters as plain mutable fields, each read and
 * written through a getter and setter with no validation. Counters are ints that start at 0, the
 * subscribe flag starts false and the string fields start null. Only the name getter replaces null
 * with an empty string, so callers must still null-check avatar and intro. UserDetailBean in this
 * package extends this class with account-only data.
 */
package cn.quavatro.xinyu.module.bean.user;

import cn.quavatro.base.bean.common.BaseBean;

public class UserBean extends BaseBean {
    /**
     * Fixed serialization id for this class. Its subclass declares its own id.
     */
    private static final long serialVersionUID = -3392943631508783780L;

    // 关注
    private int follow;
    // 粉丝数
    private int fans;
    private String name;
    private String avatar;
    private String intro;

    // 是否已关注改用户
    private boolean subscribe;

    /**
     * Sex and level are raw codes with no range check. Their meaning comes from whatever fills the
     * bean.
     */
    private int sex;
    private int level;
    // 作品
    private int posts;
    // 喜欢形象
    private int like;
    // 被喜欢形象
    private int oblike;
    // 被评论数
    private int comment;
    // 资源收藏数
    private int favor;
    // 分享数
    private int share;
    // 说说总数
    private int feeds;

    /**
     * May return null. Unlike getName, there is no fallback.
     */
    public String getAvatar() {
        return avatar;
    }

    public int getComment() {
        return comment;
    }

    public int getFans() {
        return fans;
    }

    public int getFavor() {
        return favor;
    }

    public int getFeeds() {
        return feeds;
    }

    public int getFollow() {
        return follow;
    }

    public String getIntro() {
        return intro;
    }

    public int getLevel() {
        return level;
    }

    public int getLike() {
        return like;
    }

    /**
     * Reads back "" both when the name was never set and when it was set to null, so callers can
     * concatenate it or show it without a check. The field itself still holds null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public int getOblike() {
        return oblike;
    }

    public int getPosts() {
        return posts;
    }

    public int getSex() {
        return sex;
    }

    public int getShare() {
        return share;
    }

    /**
     * Stays false until setSubscribe is called. setSubscribe is the only writer in this class.
     */
    public boolean isSubscribe() {
        return subscribe;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public void setFeeds(int feeds) {
        this.feeds = feeds;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOblike(int oblike) {
        this.oblike = oblike;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
