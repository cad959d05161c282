/*
 * Holds a reply that lists comment records: a result code and a list of entries. Each entry has
 * ids, a creation time, content, a read flag, a school id, a number, and nested sender and
 * receiver profiles. Every value is kept as a String, and the classes only store and return them.
 */
package net.calririo.entities;

import java.util.List;

public class CommentData {

    /**
     * Other parsers in this document treat 0 as success; this class stores the code without
     * checking it.
     */
    private int result;
    private List<QueryBean> query;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    /**
     * One comment record. The flat ids and the nested info objects are stored independently, with
     * no check that SendId matches sendInfo's UserId.
     */
    public static class QueryBean {

        private String Id;
        /**
         * The creation time stays as text; nothing here parses it into a date.
         */
        private String CreaTime;
        private String SendId;
        private String ReceiveId;
        private String Content;
        /**
         * The read flag is a String, so callers compare text rather than a boolean.
         */
        private String IfRead;
        private String SchoolId;
        /**
         * Number is text as well, so any numeric use needs parsing by the caller.
         */
        private String Number;
        private SendInfoBean sendInfo;
        private ReceiveInfoBean receiveInfo;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getCreaTime() {
            return CreaTime;
        }

        public void setCreaTime(String CreaTime) {
            this.CreaTime = CreaTime;
        }

        public String getSendId() {
            return SendId;
        }

        public void setSendId(String SendId) {
            this.SendId = SendId;
        }

        public String getReceiveId() {
            return ReceiveId;
        }

        public void setReceiveId(String ReceiveId) {
            this.ReceiveId = ReceiveId;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getIfRead() {
            return IfRead;
        }

        public void setIfRead(String IfRead) {
            this.IfRead = IfRead;
        }

        public String getSchoolId() {
            return SchoolId;
        }

        public void setSchoolId(String SchoolId) {
            this.SchoolId = SchoolId;
        }

        public String getNumber() {
            return Number;
        }

        public void setNumber(String Number) {
            this.Number = Number;
        }

        public SendInfoBean getSendInfo() {
            return sendInfo;
        }

        public void setSendInfo(SendInfoBean sendInfo) {
            this.sendInfo = sendInfo;
        }

        public ReceiveInfoBean getReceiveInfo() {
            return receiveInfo;
        }

        public void setReceiveInfo(ReceiveInfoBean receiveInfo) {
            this.receiveInfo = receiveInfo;
        }

        /**
         * Sender and receiver profiles have the same three fields but are separate types, so one
         * cannot be assigned where the other is expected.
         */
        public static class SendInfoBean {

            private String RealName;
            private String HeadUrl;
            private String UserId;

            public String getRealName() {
                return RealName;
            }

            public void setRealName(String RealName) {
                this.RealName = RealName;
            }

            public String getHeadUrl() {
                return HeadUrl;
            }

            public void setHeadUrl(String HeadUrl) {
                this.HeadUrl = HeadUrl;
            }

            public String getUserId() {
                return UserId;
            }

            public void setUserId(String UserId) {
                this.UserId = UserId;
            }
        }

        /**
         * Mirrors SendInfoBean field for field, for the receiving user.
         */
        public static class ReceiveInfoBean {

            private String RealName;
            private String HeadUrl;
            private String UserId;

            public String getRealName() {
                return RealName;
            }

            public void setRealName(String RealName) {
                this.RealName = RealName;
            }

            public String getHeadUrl() {
                return HeadUrl;
            }

            public void setHeadUrl(String HeadUrl) {
                this.HeadUrl = HeadUrl;
            }

            public String getUserId() {
                return UserId;
            }

            public void setUserId(String UserId) {
                this.UserId = UserId;
            }
        }
    }
}
