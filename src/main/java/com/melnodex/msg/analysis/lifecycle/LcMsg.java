/*
 * Builds lifecycle messages: LcMsgBuilder collects a name and lifecycle type, copies them into an
 * LcMsg, and wraps its fastjson serialization in a Message of type EVENT_TYPE_LIFECYCLE. fastjson
 * reads the public getters, so the JSON carries lcType and name.
 */
package com.melnodex.msg.analysis.lifecycle;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.analysis.message.Message;

/**
 * 生命周期消息
 */
public class LcMsg {

    private int lcType;
    private String name;

    public int getLcType() {
        return lcType;
    }

    public String getName() {
        return name;
    }

    public static class LcMsgBuilder {
        public int lcType;
        public String name;

        public Message build() {
            LcMsg msg = new LcMsg();
            msg.lcType = lcType;
            msg.name = name;
            // Each build creates a new Message, which advances the stored message ID counter.
            return new Message(Message.EVENT_TYPE_LIFECYCLE, JSON.toJSONString(msg));
        }

        public LcMsgBuilder setLcType(int lcType) {
            this.lcType = lcType;
            return this;
        }

        public LcMsgBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
