package com.valdania.pedometer.goquan.bean;

/** The next article page to ask for in a category, kept in the "catepage" database; cateid is its key. */
public class CateData {

    private String cateid;
    private int curpage;

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }
}
