/*
 * Top of a nested structure holding a list of ComboVersion, each with its own list of
 * ComboDuration, plus one PromotionCodeDetail. Both fields are null until set, and
 * getComboVersions returns the stored list itself rather than a copy.
 */
package com.beltatra.tici.module.bean;

import java.util.List;

public class RechargeListData {
    private List<ComboVersion> comboVersions;
    private PromotionCodeDetail promotionCodeDetail;

    public List<ComboVersion> getComboVersions() {
        return comboVersions;
    }

    public PromotionCodeDetail getPromotionCodeDetail() {
        return promotionCodeDetail;
    }

    public void setComboVersions(List<ComboVersion> comboVersions) {
        this.comboVersions = comboVersions;
    }

    public void setPromotionCodeDetail(PromotionCodeDetail promotionCodeDetail) {
        this.promotionCodeDetail = promotionCodeDetail;
    }

    /**
     * Prints every nested version and duration through the nested toString methods.
     */
    @Override
    public String toString() {
        return "RechargeListData{" +
                "comboVersions=" + comboVersions +
                ", promotionCodeDetail=" + promotionCodeDetail +
                '}';
    }
}
