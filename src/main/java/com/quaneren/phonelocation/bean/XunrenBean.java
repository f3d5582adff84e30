/*
 * Holds the list of missing-person entries that XunrenAdapter shows. Each PeopleListBean is a set
 * of strings: name, a separate name-and-province text, summary, head image URL and detail URL.
 */
package com.quaneren.phonelocation.bean;

import java.util.List;

public class XunrenBean {

    /**
     * Null until set; XunrenAdapter treats a null list as zero rows.
     */
    private List<PeopleListBean> peopleList;

    public List<PeopleListBean> getPeopleList() {
        return peopleList;
    }

    public void setPeopleList(List<PeopleListBean> peopleList) {
        this.peopleList = peopleList;
    }

    public static class PeopleListBean {

        private String detailUrl;
        private String headUrl;
        private String name;
        /**
         * Stored on its own rather than built from name, so setName leaves it unchanged.
         */
        private String nameAndProvince;
        private String summary;

        public String getDetailUrl() {
            return detailUrl;
        }

        /**
         * XunrenAdapter passes this string straight to its image view.
         */
        public String getHeadUrl() {
            return headUrl;
        }

        public String getName() {
            return name;
        }

        public String getNameAndProvince() {
            return nameAndProvince;
        }

        public String getSummary() {
            return summary;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNameAndProvince(String nameAndProvince) {
            this.nameAndProvince = nameAndProvince;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }
}
