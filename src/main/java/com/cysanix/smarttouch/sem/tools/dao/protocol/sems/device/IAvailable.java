package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

/**
 * This is a class declaration, composed of class declaration for Request and Response data on message about
 * IAvailableand class for request/response data on general body message.
 * @see
 */
public interface IAvailable {

    /**
     * This class stands for class declaration composed of markets for request/response data on IAvailable
     * message.
     * @see
     */
    public class Request extends AbstractDao {

        /**
         * This method is to return request url on IAvailable function, which is converted to string value.
         *
         * @param mdn
         * @param nopAgent
         * @return String
         *
         * @see
         */
        public String generateUrl(String mdn, NOPAgent nopAgent) {
            String url = null;

            url = String.format(//
                    "%s/nfc/devices/%s/available?version=%s&nopAgent=%s",//
                    "https://apis.vendor.example",//
                    mdn,//
                    "1",//
                    nopAgent.toString() //
                                );

            return url;
        }
    }

    /**
     * This class stands for class declaration composed of member variables for response data on IAvailable message.
     * @see
     */
    public class Response extends AbstractSemsResponse {

        /**
         * This member variable is composed of object for body information on IAvailable message.
         * @see
         */
        protected BodyOfIAvailable body = null;

        /**
         * This method is to save object for body information on IAvailable messages, of which type is
         * BodyOfIAvailable.
         *
         * @param body
         *
         * @see
         */
        public void setBody(BodyOfIAvailable body) {
            // The body stays null until set, while error data and header come from
            // AbstractSemsResponse.
            this.body = body;
        }

        /**
         * This method is to return object for body information on IAvailable messages with BodyOfIAvailable
         * type.
         *
         * @return BodyOfIAvailable
         *
         * @see
         */
        public BodyOfIAvailable getBody() {
            return this.body;
        }
    }

    /**
     * This class stands for class declaration composed of member variables and methods for the information variables on
     * body on IAvailable message.
     * @see
     */
    public class BodyOfIAvailable extends AbstractDao {

        /**
         * This member variable is composed of TID common Attribute Ids 094 as string type.
         * @see
         */
        protected String tid = null;

        /**
         * This member variable is composed of variable for result indicating possible service 094 or not, which is
         * string type.
         * @see
         */
        protected String result_yn = null;

        /**
         * This member variable is composed of result message on 094 possible service with string type.
         * @see
         */
        protected String result_msg = null;

        /**
         * This method is to save TID common Attribute Ids 094 as string type.
         *
         * @param tid
         *
         * @see
         */
        public void setTid(String tid) {
            // The tid is kept as the raw string from the body, with no format check.
            this.tid = tid;
        }

        /**
         * This method is to return TID common Attribute Ids 094 as string type.
         *
         * @return String
         *
         * @see
         */
        public String getTid() {
            return this.tid;
        }

        /**
         * This method is to save result for indicating service 094 or not, as string type.
         *
         * @param resultYn
         *
         * @see
         */
        public void setResultYn(String resultYn) {
            // result_yn is kept as the raw text. Nothing here maps it to a boolean, so callers
            // compare the string themselves.
            this.result_yn = resultYn;
        }

        /**
         * This method is to return result for indicating service 094 or not, as string type.
         *
         * @return String
         *
         * @see
         */
        public String getResultYn() {
            return this.result_yn;
        }

        /**
         * This method is to save result message on 094 possible service as string value
         *
         * @param resultMsg
         *
         * @see
         */
        public void setResultMsg(String resultMsg) {
            this.result_msg = resultMsg;
        }

        /**
         * This method is to return result message on 094 possible service as string value.
         *
         * @return String
         *
         * @see
         */
        public String getResultMsg() {
            return this.result_msg;
        }
    }
}
// End of declaration for IAvailable interface
