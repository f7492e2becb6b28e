/*
 * Defines event types as nested subclasses of one abstract base, two of them carrying a single int
 * field.
 */
package com.valdania.pedometer.goquan.event;

public abstract class Event {
    public static class UpdateTabEvent extends Event
    {
        /**
         * Stays 0 until setTabIndex is called.
         */
        private  int tabIndex=0;

        public int getTabIndex() {
            return tabIndex;
        }

        public void setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }
    public static class HomeBgEvent extends Event
    {}
    public static class ShareEvent extends Event
    {
        private  int tag=0;

    }
    public static class WebViewReturnEvent extends Event
    {}
}
