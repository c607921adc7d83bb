/*
 * Plain data holder for one banner entry, with a getter and setter per field and no validation or
 * logic; values start as Java defaults, zero for ints and null for strings and objects.
 */
package com.lantalix.fd.infos;

public class BannerBean {
    private int a_id;
    private String a_title;
    private String a_imgurl;
    private int a_type;
    /**
     * Kept as an int rather than a boolean, and the bean puts no range on the value.
     */
    private int a_isredirect;
    /**
     * Typed Object, so callers must cast whatever was stored; the bean never inspects it, and the
     * same holds for the info field.
     */
    private Object a_redirecturl;
    /**
     * Stored as text; nothing here parses or checks its format.
     */
    private String a_datetime;
    private int a_stat;
    private Object a_info;

    public int getA_id() {
        return a_id;
    }

    public void setA_id(int a_id) {
        this.a_id = a_id;
    }

    public String getA_title() {
        return a_title;
    }

    public void setA_title(String a_title) {
        this.a_title = a_title;
    }

    public String getA_imgurl() {
        return a_imgurl;
    }

    public void setA_imgurl(String a_imgurl) {
        this.a_imgurl = a_imgurl;
    }

    public int getA_type() {
        return a_type;
    }

    public void setA_type(int a_type) {
        this.a_type = a_type;
    }

    public int getA_isredirect() {
        return a_isredirect;
    }

    public void setA_isredirect(int a_isredirect) {
        this.a_isredirect = a_isredirect;
    }

    public Object getA_redirecturl() {
        return a_redirecturl;
    }

    public void setA_redirecturl(Object a_redirecturl) {
        this.a_redirecturl = a_redirecturl;
    }

    public String getA_datetime() {
        return a_datetime;
    }

    public void setA_datetime(String a_datetime) {
        this.a_datetime = a_datetime;
    }

    public int getA_stat() {
        return a_stat;
    }

    public void setA_stat(int a_stat) {
        this.a_stat = a_stat;
    }

    public Object getA_info() {
        return a_info;
    }

    public void setA_info(Object a_info) {
        this.a_info = a_info;
    }
}
