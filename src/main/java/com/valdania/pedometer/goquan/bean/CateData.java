package com.valdania.pedometer.goquan.bean;

import com.valdania.pedometer.goquan.utils.DbUtils;

/** The next article page to ask for in a category, kept in the "catepage" database, by category. */
public class CateData {

    @DbUtils.Key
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
