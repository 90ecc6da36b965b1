/*
 * Holds two chat message strings under the ME and From properties, with plain accessors; each
 * stays null until set.
 */
package com.zenrirel.chat;

public class MessageBean {
    private String ChatMessagesME;
    private String ChatMessagesFrom;

    public String getChatMessagesME() {
        return ChatMessagesME;
    }
    public void setChatMessagesME(String value) {
        ChatMessagesME = value;
    }
    public String getChatMessagesFrom() {
        return ChatMessagesFrom;
    }
    public void setChatMessagesFrom(String value) {
        ChatMessagesFrom = value; }
}
