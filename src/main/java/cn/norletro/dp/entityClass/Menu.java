/*
 * Read-only item with an integer code, a text and a key, exposed only through getters.
 */
package cn.norletro.dp.entityClass;

/**
 * 登录时得到的字典（menu）里的一项
 */
public class Menu {
    private int code;
    private String text;
    private String key;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
