/*
 * Same shape as RechargeListData, but holds a flat list of MemberCombo in place of the nested
 * ComboVersion entries, alongside one PromotionCodeDetail.
 */
package com.beltatra.tici.module.bean;

import java.util.List;

public class RechargeListDataV2 {
    /**
     * Null until set, and the getter hands back the same list object, so edits made through it
     * change this instance.
     */
    private List<MemberCombo> memberCombos;
    private PromotionCodeDetail promotionCodeDetail;

    public List<MemberCombo> getMemberCombos() {
        return memberCombos;
    }

    public PromotionCodeDetail getPromotionCodeDetail() {
        return promotionCodeDetail;
    }

    public void setMemberCombos(List<MemberCombo> memberCombos) {
        this.memberCombos = memberCombos;
    }

    public void setPromotionCodeDetail(PromotionCodeDetail promotionCodeDetail) {
        this.promotionCodeDetail = promotionCodeDetail;
    }

    @Override
    public String toString() {
        return "RechargeListDataV2{" +
                "memberCombos=" + memberCombos +
                ", promotionCodeDetail=" + promotionCodeDetail +
                '}';
    }
}
