package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

/**
 * Request and response data of the telco user check, asked with an MDN and a resident number
 * (jumin).
 */
public interface ISKTUser {

    /**
     * Builds the request URL of the telco user check.
     */
    public class Request extends AbstractDao {

        /**
         * This method is to return request url on ISKTUser function. Values are put in as given,
         * without URL encoding.
         *
         * @param mdn
         * @param jumin
         * @param nopAgent
         * @return String
         */
        public String generateUrl(String mdn, String jumin, NOPAgent nopAgent) {
            String url = null;

            url = String.format(//
                    "%s/nfc/devices/%s/telco-user?jumin=%s&version=%s&nopAgent=%s",//
                    "https://apis.vendor.example",//
                    mdn,//
                    jumin,//
                    "1",//
                    nopAgent.toString() //
                                );

            return url;
        }
    }

    /**
     * Response of the telco user check; error data and header come from AbstractSemsResponse.
     */
    public class Response extends AbstractSemsResponse {

        protected BodyOfISKTUser body = null;

        public void setBody(BodyOfISKTUser body) {
            this.body = body;
        }

        public BodyOfISKTUser getBody() {
            return this.body;
        }
    }

    /**
     * Body of the telco user check. Both fields stay null until the reply fills them.
     */
    public class BodyOfISKTUser extends AbstractDao {

        /**
         * "Y" when the check passes, kept as the raw text.
         */
        protected String result_yn = null;

        protected String result_msg = null;

        /**
         * @return "Y" or "N" as received
         */
        public String getResultYn() {
            return this.result_yn;
        }

        /**
         * @return result message as received
         */
        public String getResultMsg() {
            return this.result_msg;
        }
    }
}
// End of declaration for ISKTUser interface
