/*
 * Carries one channel record as plain fields with matching getters and setters; none of them
 * parses or checks what it stores.
 */
package com.brineren.beans;

public class TD_Channel extends General {

    private static final long serialVersionUID = 1L;

    private String title;

    private String detail;

    private String prorate;

    private String singlemoney;

    /**
     * Defaults to 0, so a record whose value was never set reads the same as one explicitly set to
     * 0.
     */
    private int promax = 0;

    private String codeno;
    
    /**
     * Stored as an int beside the String singlemoney, also defaulting to 0; the two are set
     * independently and nothing here converts one into the other, so they can disagree.
     */
    private int singlemoney2 = 0;
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getProrate() {
        return prorate;
    }

    public void setProrate(String prorate) {
        this.prorate = prorate;
    }

    public String getSinglemoney() {
        return singlemoney;
    }

    public void setSinglemoney(String singlemoney) {
        this.singlemoney = singlemoney;
    }

    public int getPromax() {
        return promax;
    }

    public void setPromax(int promax) {
        this.promax = promax;
    }

    public String getCodeno() {
        return codeno;
    }

    public void setCodeno(String codeno) {
        this.codeno = codeno;
    }

    public int getSinglemoney2() {
        return singlemoney2;
    }

    public void setSinglemoney2(int singlemoney2) {
        this.singlemoney2 = singlemoney2;
    }
}
