/*
 * Holds a channel, code, operator and hint for a short message. The channel, code and operator
 * accessors begin with capital Get and Set, while hint uses getHint and setHint. As a result,
 * tools that look for lowercase get/set prefixes see only hint as a property.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public class ShortMsgInfo implements Serializable {

    private static final long serialVersionUID = -7060210544600563481L;

    /**
     * 渠道号
     */
    private String channel;
    private String code;
    /**
     * 运营商
     */
    private String operator;
    private String hint;

    public String GetChannel() {
        return channel;
    }

    public String GetCode() {
        return code;
    }

    public String GetOperator() {
        return operator;
    }

    public void SetChannel(String channel) {
        this.channel = channel;
    }

    public void SetCode(String code) {
        this.code = code;
    }

    public void SetOperator(String operator) {
        this.operator = operator;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
