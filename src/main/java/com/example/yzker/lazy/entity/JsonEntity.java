package com.example.yzker.lazy.entity;

/**
 * One command to the PC, serialized by Gson as {"key":"...","value":"..."}.
 */
public class JsonEntity {
    private String key;
    private String value;

    public JsonEntity() {
    }

    public JsonEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
