/*
 * Holds a float favour and an int favourDay, both zero until set, with no validation of either and
 * no relation enforced between them.
 */
package com.beltatra.tici.module.bean;

public class PromotionCodeDetail {
    /**
     * A float, so fractional amounts carry binary rounding.
     */
    private float favour;
    private int favourDay;

    public float getFavour() {
        return favour;
    }

    public int getFavourDay() {
        return favourDay;
    }

    public void setFavour(float favour) {
        this.favour = favour;
    }

    public void setFavourDay(int favourDay) {
        this.favourDay = favourDay;
    }

    @Override
    public String toString() {
        return "PromotionCodeDetail{" +
                "favour=" + favour +
                ", favourDay=" + favourDay +
                '}';
    }
}
