/*
 * One reply to a user message: its time and its text, both exposed for JSON. With the no-argument
 * constructor, tm stays null.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserBoardReply implements Serializable {

    private static final long serialVersionUID = -5732948184501023530L;
    
    @Expose
    public Long tm;
    
    @Expose
    public String content;
    
    public UserBoardReply() {}
    
    public UserBoardReply(long tm, String content) {
        this.tm = tm;
        this.content = content;
    }
}
