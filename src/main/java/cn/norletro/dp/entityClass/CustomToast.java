/*
 * Holds one message string that can only be read through its getter.
 */
package cn.norletro.dp.entityClass;

public class CustomToast {
    private String message;

    public String getMessage() {
        return message;
    }
}
