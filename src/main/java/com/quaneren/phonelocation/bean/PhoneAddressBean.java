/*
 * Wraps the result of a phone-number location lookup. It holds a status string and a result with
 * the number, a confidence value, a precise value, a level string and a latitude/longitude pair. A
 * coordinate is read as getResult().getLocation().getLat(), and each step can be null because
 * nothing sets defaults.
 */
package com.quaneren.phonelocation.bean;

public class PhoneAddressBean {

    private ResultBean result;
    private String status;

    public ResultBean getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class ResultBean {

        /**
         * Both int fields default to 0 when never set, so 0 also stands for absent.
         */
        private int confidence;
        private String level;
        private LocationBean location;
        private String phoneNumber;
        private int precise;

        public int getConfidence() {
            return confidence;
        }

        public String getLevel() {
            return level;
        }

        public LocationBean getLocation() {
            return location;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getPrecise() {
            return precise;
        }

        public void setConfidence(int confidence) {
            this.confidence = confidence;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        /**
         * The only setter in this file that returns this, so it is the only one that can be
         * chained; the others return void.
         */
        public ResultBean setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public void setPrecise(int precise) {
            this.precise = precise;
        }

        public static class LocationBean {

            /**
             * Both default to 0.0 when never set, which looks like a real coordinate, so check
             * that a location is present before using them.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }
    }
}
