/*
 * Holds the title, description, link and image URL of one share; the accessors add a Share prefix
 * that the field names lack.
 */
package cn.norletro.dp.entityClass;

public class Share {
    private String title;
    /**
     * Starts as an empty string while the other three fields start null, so getShareDesc returns
     * null only if it is set to null.
     */
    private String desc ="";
    private String link;
    private String imgUrl;

    public String getShareTitle() {
        return title;
    }

    public void setShareTitle(String share_title) {
        this.title = share_title;
    }

    public String getShareDesc() {
        return desc;
    }

    public void setShareDesc(String share_desc) {
        this.desc = share_desc;
    }

    public String getShareLink() {
        return link;
    }

    public void setShareLink(String share_link) {
        this.link = share_link;
    }

    public String getShareImgUrl() {
        return imgUrl;
    }

    public void setShareImgUrl(String share_icoUrl) {
        this.imgUrl = share_icoUrl;
    }
}
