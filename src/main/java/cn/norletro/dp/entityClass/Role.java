/*
 * Five role codes held as public static fields that are not final, so any code can reassign them.
 */
package cn.norletro.dp.entityClass;

public class Role {
    public static String Expert= "202";
    public static String doctor= "301";
    public static String service= "201";
    public static String siteRecorderOne = "101";
    public static String siteRecorderTwo = "102";
}
