/*
 * Holds a url, a version string and a list of message lines.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * Bean类 用于检验更新结果返回
 */

public class UpdateBean {
    public String url;
    public String version;
    public List<String> updateMsg;
}
