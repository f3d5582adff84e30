/*
 * Holds one missing-person record as sixteen strings covering names, dates, places, cause, contact
 * details, reward, physical details and a head image URL. Nothing is parsed or checked here:
 * dates, stature and reward stay as received, and any field never set reads back as null. Setters
 * return this, so a record can be filled in one chain, for example new
 * PeopleDetail().setName(n).setSex(s).
 */
package com.quaneren.phonelocation.bean;

public class PeopleDetail {

    /**
     * Dates are text, so comparing or sorting birthDate, missingDate or registerDate needs parsing
     * first. Their format is whatever the source sent.
     */
    private String birthDate;
    private String code;
    private String contactInfo;
    private String detailInfo;
    /**
     * Kept as a plain string; nothing here checks that it is a well-formed address.
     */
    private String headUrl;
    private String maybeGo;
    private String missingCause;
    private String missingDate;
    private String missingPlace;
    private String name;
    private String nativePlace;
    private String registerDate;
    /**
     * Stored as text, not a number, so words or currency marks are kept unchanged and any
     * arithmetic needs parsing.
     */
    private String reward;
    private String searchType;
    private String sex;
    /**
     * Also text, so the units depend on the source.
     */
    private String stature;

    public String getBirthDate() {
        return birthDate;
    }

    public String getCode() {
        return code;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getMaybeGo() {
        return maybeGo;
    }

    public String getMissingCause() {
        return missingCause;
    }

    public String getMissingDate() {
        return missingDate;
    }

    public String getMissingPlace() {
        return missingPlace;
    }

    public String getName() {
        return name;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getReward() {
        return reward;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getSex() {
        return sex;
    }

    public String getStature() {
        return stature;
    }

    /**
     * Returns this instead of void. Code that builds records by chaining relies on that, so
     * changing the return type breaks those callers.
     */
    public PeopleDetail setBirthDate(String birthDate) {
        this.birthDate = birthDate;
        return this;
    }

    public PeopleDetail setCode(String code) {
        this.code = code;
        return this;
    }

    public PeopleDetail setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
        return this;
    }

    public PeopleDetail setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
        return this;
    }

    public PeopleDetail setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
        return this;
    }

    public PeopleDetail setMaybeGo(String  maybeGo) {
        this.maybeGo = maybeGo;
        return this;
    }

    public PeopleDetail setMissingCause(String missingCause) {
        this.missingCause = missingCause;
        return this;
    }

    public PeopleDetail setMissingDate(String missingDate) {
        this.missingDate = missingDate;
        return this;
    }

    public PeopleDetail setMissingPlace(String missingPlace) {
        this.missingPlace = missingPlace;
        return this;
    }

    public PeopleDetail setName(String name) {
        this.name = name;
        return this;
    }

    public PeopleDetail setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
        return this;
    }

    public PeopleDetail setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
        return this;
    }

    public PeopleDetail setReward(String reward) {
        this.reward = reward;
        return this;
    }

    public PeopleDetail setSearchType(String searchType) {
        this.searchType = searchType;
        return this;
    }

    public PeopleDetail setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public PeopleDetail setStature(String stature) {
        this.stature = stature;
        return this;
    }
}
