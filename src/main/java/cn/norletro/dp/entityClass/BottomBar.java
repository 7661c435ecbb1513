/*
 * Holds one bottom tab entry, copied out of a JSON object by initJsonData with a default for each
 * missing or null key.
 */
package cn.norletro.dp.entityClass;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomBar {
    public int index = 0;
    public String iconName;
    public String iconActiveName;
    public String text;
    public String textColor;
    public String textActiveColor;
    public String UIStatusBarStyle;
    public String pageName;

    public void initJsonData(int index,JSONObject bottomItemObject){
        try {
            // Empty string is the default for the icons, status bar style and page name, "首页" for
            // the text and "#FFFFFF" for both colors. index is assigned last, so if a
            // JSONException stops the copy partway, the fields already read keep their new values
            // and index keeps its old one (0 on a fresh object).
            this.iconName = bottomItemObject.isNull("iconName") ? "" :bottomItemObject.getString("iconName") ;
            this.iconActiveName = bottomItemObject.isNull("iconActiveName") ? "" :bottomItemObject.getString("iconActiveName") ;
            this.text = bottomItemObject.isNull("text") ? "首页" :bottomItemObject.getString("text") ;
            this.textColor = bottomItemObject.isNull("textColor") ? "#FFFFFF" :bottomItemObject.getString("textColor") ;
            this.textActiveColor = bottomItemObject.isNull("textActiveColor") ? "#FFFFFF" :bottomItemObject.getString("textActiveColor") ;
            this.UIStatusBarStyle = bottomItemObject.isNull("UIStatusBarStyle") ? "" :bottomItemObject.getString("UIStatusBarStyle") ;
            this.pageName = bottomItemObject.isNull("pageName") ? "" :bottomItemObject.getString("pageName") ;
            this.index = index;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
