/*
 * Groups the request, response and body types for a device iccid lookup. Response inherits the
 * error and header holders from AbstractSemsResponse and adds a BodyOfIICCID that holds tid and
 * iccid strings.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IICCID {

    public class Request extends AbstractDao {

        public String generateUrl(String mdn, NOPAgent nopAgent) {
            String url = null;
            
            // The URL uses a fixed host, mdn as a path segment, version 1, and
            // nopAgent.toString(), with no encoding. For example, mdn "010" with agent fields a,
            // b, c, d gives ".../nfc/devices/010/iccid?version=1&nopAgent=a;b;c;d". A null
            // nopAgent throws NullPointerException.
            url = String.format(//
                    "%s/nfc/devices/%s/iccid?version=%s&nopAgent=%s",//
                    "https://apis.vendor.example",//
                    mdn,//
                    "1",//
                    nopAgent.toString()//
                );
            
            return url;
        }
    }
    
    public class Response extends AbstractSemsResponse {

        /**
         * Body stays null until setBody is called.
         */
        protected  BodyOfIICCID body = null;
        
        public void setBody( BodyOfIICCID body)  {
            this.body   =   body;
        }

        public  BodyOfIICCID getBody() {
            return  this.body;
        }
    }

    public class BodyOfIICCID extends AbstractDao {

        /*
         * iccid list
         */
        protected String                tid                                     =   null;
        protected String                iccid                                   =   null;
        
        public void setTid( String tid ) {
            this.tid    =   tid;
        }

        public String getTid( ) {
            return  this.tid;
        }

        public void setIccid( String iccid ) {
            this.iccid  =   iccid;
        }
        
        public  String getIccid( ) {
            return  this.iccid;
        }
    }
    
    
}
