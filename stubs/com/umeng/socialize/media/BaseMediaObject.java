/* Stand-in for the umeng share SDK's shared media (see ShareAction): a link and a title. */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected final String url;
    private String title;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
