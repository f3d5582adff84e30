/*
 * Response bean whose data payload is a LoginInfo carrying the MQTT host, port and topic plus the
 * user id, with plain getters and setters.
 */
package com.quaneren.phonelocation.net;

public class LoginResponseBean extends ResponseBaseBean<LoginResponseBean.LoginInfo> {

    public static class LoginInfo {

        private String mqttHost;
        /**
         * An int, so it defaults to 0 until set, while the String fields default to null.
         */
        private int mqttPort;
        private String topic;
        private String userid;


        public String getMqttHost() {
            return mqttHost;
        }

        public int getMqttPort() {
            return mqttPort;
        }

        public String getTopic() {
            return topic;
        }

        public String getUserid() {
            return userid;
        }

        public void setMqttHost(String mqttHost) {
            this.mqttHost = mqttHost;
        }

        public void setMqttPort(int mqttPort) {
            this.mqttPort = mqttPort;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }


}
