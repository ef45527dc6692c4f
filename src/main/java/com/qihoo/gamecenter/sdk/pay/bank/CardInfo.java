/*
 * Mutable holder filled field by field through setters. Only cardLastNo can be read back, and
 * toString is the only other way the values leave the object.
 */
package com.qihoo.gamecenter.sdk.pay.bank;

import org.json.JSONArray;

/** A bank card as the quick-pay server describes it: bank, card kind, limits and the fields to ask for. */
public class CardInfo {
    private String bankName;
    private String bankType;
    /**
     * Stored but left out of toString, which shows only cardLastNo, so printing a card never
     * includes this field.
     */
    private String cardNo;
    private String cardLastNo;
    private long maxMoney;
    private String cardType;
    private String channelType;
    /**
     * active and highRisk are kept as raw ints; nothing in this class interprets them.
     */
    private int active;
    private int highRisk;
    private String subBankCode;
    /**
     * Holds the JSONArray reference as given; toString prints it through JSONArray's own toString.
     */
    private JSONArray uiFields;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardLastNo(String cardLastNo) {
        this.cardLastNo = cardLastNo;
    }

    public String getCardLastNo() {
        return cardLastNo;
    }

    public void setMaxMoney(long maxMoney) {
        this.maxMoney = maxMoney;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    public void setUiFields(JSONArray uiFields) {
        this.uiFields = uiFields;
    }

    @Override
    public String toString() {
        // Lists every field except cardNo in a fixed order; null strings print as "null".
        return "CardInfo{bank=" + bankName + ", bankType=" + bankType + ", cardType=" + cardType
                + ", channelType=" + channelType + ", cardLastNo=" + cardLastNo + ", maxMoney=" + maxMoney
                + ", active=" + active + ", highRisk=" + highRisk + ", subBankCode=" + subBankCode
                + ", uiFields=" + uiFields + "}";
    }
}
