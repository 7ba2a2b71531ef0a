/*
 * Serializable data holder with ids, a cover, text fields, hit counts and two long timestamps,
 * plus plain accessors and a toString that prints every field.
 */
package com.brivezo.hengdian.model;

import java.io.Serializable;

public class Privilege implements Serializable{
    /**
     * A fixed serialVersionUID keeps stored streams readable after compatible field changes;
     * without it the JVM derives one from the class shape, and any field change would make older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1540083599133671710L;
    /**
     * The accessor names keep the underscores, for example setChannel_ids and getCreate_time, so
     * bean-style tools see properties named channel_ids and create_time.
     */
    private String channel_ids;
    private int cid;
    private String cover;
    private long create_time;
    private String description;
    private int id;
    private int init_hits;
    private String keywords;
    private int now_hits;
    private long push_time;
    private String source;
    private String title;

    public void setChannel_ids(String channel_ids) {
        this.channel_ids = channel_ids;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInit_hits(int init_hits) {
        this.init_hits = init_hits;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setNow_hits(int now_hits) {
        this.now_hits = now_hits;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannel_ids() {
        return channel_ids;
    }

    public int getCid() {
        return cid;
    }

    public String getCover() {
        return cover;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getInit_hits() {
        return init_hits;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getNow_hits() {
        return now_hits;
    }

    public long getPush_time() {
        return push_time;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes and numbers print raw; a null string prints as
        // 'null' with the quotes.
        return "Privilege{" +
                "channel_ids='" + channel_ids + '\'' +
                ", cid=" + cid +
                ", cover='" + cover + '\'' +
                ", create_time=" + create_time +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", init_hits=" + init_hits +
                ", keywords='" + keywords + '\'' +
                ", now_hits=" + now_hits +
                ", push_time=" + push_time +
                ", source='" + source + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
