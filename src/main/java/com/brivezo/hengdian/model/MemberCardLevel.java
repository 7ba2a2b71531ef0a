package com.brivezo.hengdian.model;

/**
 * 会员卡等级
 */
public final class MemberCardLevel {

    /**
     * 白金卡
     */
    public final static int LEVEL_PLATINUM_CARD = 0;

    /**
     * 分账机构的会员卡
     */
    public final static int LEVEL_SHARE_CARD = 1;

    /**
     * 影城卡会员卡
     */
    public final static int LEVEL_COMPANY_CARD = 2;
}
