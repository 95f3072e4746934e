/*
 * Holds a base string and a list of nested items. BannerItem is a non-static inner class, so each
 * instance needs an enclosing BannerBean to be created.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * 首页轮播广告Bean
 */
public class BannerBean {

    public String imgBase;
    public List<BannerItem> list;

    public class BannerItem {
        public String title;
        public String url;
        public String content;
        public int enable;
        public String filename;
        public String gUrl;
        public String gFilename;
        public int id;
        public int type;
        public int order;
    }
}
