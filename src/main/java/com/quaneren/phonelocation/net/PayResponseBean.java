/*
 * Response bean whose data payload is a PayInfo holding an order string and a platform number.
 */
package com.quaneren.phonelocation.net;

public class PayResponseBean extends ResponseBaseBean<PayResponseBean.PayInfo> {

    public class PayInfo {
        private String payorder;
        private String payplatformno;

        public String getPayorder() {
            return payorder;
        }

        public String getPayplatformno() {
            return payplatformno;
        }

        /**
         * Setters return the same PayInfo so they can be chained, as
         * setPayorder(a).setPayplatformno(b).
         */
        public PayInfo setPayorder(String payorder) {
            this.payorder = payorder;
            return this;
        }

        public PayInfo setPayplatformno(String payplatformno) {
            this.payplatformno = payplatformno;
            return this;
        }
    }


}
