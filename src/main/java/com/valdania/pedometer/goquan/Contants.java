package com.valdania.pedometer.goquan;

public class Contants {

    /** Broadcast action asking MainActivity to show a tab; extra "position" is the tab index. */
    public static final String myTab = "com.valdania.pedometer.goquan.myTab";
}
