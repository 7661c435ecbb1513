/*
 * Image addresses plus the index of the one to show first. It is Serializable so it can travel as
 * the "imageBrowser" extra that PinchActivity reads.
 */
package cn.norletro.dp.entityClass;

import java.io.Serializable;
import java.util.List;

/**
 * 图片浏览：图片地址和先显示的一张
 */
public class ImageBrowser implements Serializable {
    private List<String> images;
    private int index;

    public List<String> getImages() {
        return images;
    }

    public int getIndex() {
        return index;
    }
}
