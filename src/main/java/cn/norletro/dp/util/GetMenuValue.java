/*
 * Looks up a menu entry by numeric code inside a named list of the menu JSON returned by
 * TokenUtil.getMenu(), returning its text or key. Each call parses the menu again and replaces
 * listMenu, and the first entry with a matching code wins. The result is null when no code
 * matches, the list name is missing or the JSON is invalid.
 */
package cn.norletro.dp.util;

import cn.norletro.dp.entityClass.Menu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取menu中对应code的text或key
 */
public class GetMenuValue {
    /**
     * Shared by both methods and overwritten by each call.
     */
    List<Menu> listMenu = new ArrayList<>();
    Gson gson=new Gson();

    /**
     * 获取code对应的text
     * @param menuTextName menu中列表的名称
     * @param codeT code码
     * @return text
     */
    public String getTextFromCode(String menuTextName,int codeT){
        String textS=null;
        try {
            JSONObject jSONObjectL = new JSONObject(new TokenUtil().getMenu());
            // For the name "status", the value under "status" must be a JSON array of Menu
            // objects.
            listMenu = gson.fromJson(jSONObjectL.getString(menuTextName), new TypeToken<ArrayList<Menu>>() {
            }.getType());
            for (Menu menu : listMenu) {
                if (codeT==menu.getCode()) {
                    textS=menu.getText();
                    break;
                };
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textS;
    };

    /**
     * 获取code对应的key
     * @param menuTextName menu中列表的名称
     * @param codeT code码
     * @return key
     */
    public String getKeyFromCode(String menuTextName,int codeT){
        String textS=null;
        try {
            JSONObject jSONObjectL = new JSONObject(new TokenUtil().getMenu());
            listMenu = gson.fromJson(jSONObjectL.getString(menuTextName), new TypeToken<ArrayList<Menu>>() {
            }.getType());
            for (Menu menu : listMenu) {
                if (codeT==menu.getCode()) {
                    textS=menu.getKey();
                    break;
                };
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textS;
    };
}
