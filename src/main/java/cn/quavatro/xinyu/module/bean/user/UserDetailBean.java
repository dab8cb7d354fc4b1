/*
 * Adds account data to the user profile: granted authorization ids kept in a plain int array, a
 * phone number, and a membership level with an expiry. The add, remove and contains methods treat
 * the array as a set. Each change builds a new array and swaps it in, so a reference fetched
 * earlier keeps the old contents. Membership is judged against the clock each time it is asked.
 */
package cn.quavatro.xinyu.module.bean.user;

import android.text.TextUtils;

public class UserDetailBean extends UserBean{
    private static final long serialVersionUID = -7033080142692564742L;
    private int [] authorization;
    private String phone;
    private int member_level;
    private long member_expiry;

    /**
     * Does nothing if the id is already present. Otherwise the new id is prepended ahead of the
     * existing ones: [3, 5] plus 7 gives [7, 3, 5], and a null array plus 7 gives [7].
     */
    public void addAuthorization(int id) {
        if (isAuthorization(id)) {
            return;
        }
        int [] update;
        if (authorization != null) {
            update = new int[authorization.length + 1];
        } else {
            update = new int [1];
        }
        update[0] = id;
        if (authorization != null) {
            for (int i = 0; i < authorization.length; i++) {
                update[i + 1] = authorization[i];
            }
        }
        authorization = update;
    }

    /**
     * Returns the stored array itself and may be null. Writing into it changes this bean.
     */
    public int[] getAuthorization() {
        return authorization;
    }

    /**
     * Masks characters 3 to 6 and keeps the first three and everything from index 7 on, so
     * "12345678901" becomes "123****8901". Strings shorter than 11 characters, or empty or null
     * phones, give "".
     */
    public String getEncryptPhone() {
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return "";
    }

    public long getMember_expiry() {
        return member_expiry;
    }

    public int getMember_level() {
        return member_level;
    }

    /**
     * A stored phone shorter than 10 characters is cleared to null on read. After that, this
     * getter and getEncryptPhone both see null.
     */
    public String getPhone() {
        if (phone != null && phone.length() < 10) {
            phone = null;
        }
        return phone;
    }

    public boolean isAuthorization(int id) {
        if (authorization == null) {
            return false;
        }
        for (int e : authorization) {
            if (e == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The expiry is compared with the current time in whole seconds, so it is read as Unix
     * seconds. A level of 0, or an expiry at or before now, is not a member.
     */
    public boolean isMember() {
        return member_level > 0 && member_expiry > System.currentTimeMillis() / 1000;
    }

    /**
     * Runs only when the id is present. It copies every other id, in order, into an array one
     * shorter than the current one.
     */
    public void removeAuthorization(int id) {
        if (isAuthorization(id) && authorization != null && authorization.length >= 1) {
            int [] update = new int [authorization.length - 1];
            int position = 0;
            for (int eid : authorization) {
                if (eid != id) {
                    update[position] = eid;
                    position += 1;
                }
            }
            authorization = update;
        }
    }

    /**
     * Stores the caller's array reference as given. Later changes to that array show through.
     */
    public void setAuthorization(int[] authorization) {
        this.authorization = authorization;
    }

    public void setMember_expiry(long member_expiry) {
        this.member_expiry = member_expiry;
    }

    public void setMember_level(int member_level) {
        this.member_level = member_level;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
