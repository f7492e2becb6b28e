/* Stand-in for the umeng share SDK's web link (see ShareAction): a link with a description and a thumbnail. */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        super(url);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
