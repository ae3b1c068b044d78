/*
 * Holds one chat message in public fields that callers read and write directly. It covers the
 * text, time, sender and receiver names and icons, delivery flags and roles. The object can be
 * serialized, and toString prints only part of it.
 */
package com.jalvirex.caipiao.chat.entity;

import com.jalvirex.caipiao.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatInfo implements Serializable {

    /**
     * A fixed id lets serialized instances be read back after compatible class changes.
     */
    private static final long serialVersionUID = -6240488099748291325L;
    public String content;
    public long time;
    public String name;
    public String iconFromUrl;
    public int iconFromResId;
    public String iconToUrl;
    public String toName;
    public String toIconUrl;
    /** Local file of a voice or picture message (ChatAdapter plays or draws it). */
    public String toIconResId;
    /**
     * New messages start unread and not failed.
     */
    public boolean read = false;
    public int type;
    public int status;
    public boolean sending;
    public boolean failed = false;
    public int fromOrTo;

    /**
     * The remark starts empty rather than null.
     */
    public String remark = "";
    public ArrayList<UserInfo.Roles> roles;
    /**
     * Messages start visible.
     */
    public boolean visible = true;

    @Override
    public String toString() {
        // Leaves out receiver, type, status, flags and roles.
        return "ChatInfoEntity [iconFromResId=" + iconFromResId
                + ", iconFromUrl=" + iconFromUrl
                + ", content=" + content
                + ", time=" + time
                + ", name=" + name
                + ", fromOrTo=" + fromOrTo + "]";
    }
}
