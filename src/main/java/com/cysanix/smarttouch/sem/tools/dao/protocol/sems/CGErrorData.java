package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * This is the error part of a SEMS response ("error" in the JSON). The category tells where the
 * error arose ("system" for the operator side, "nfc" for SEMS); fields stay null when left out.
 */
public class CGErrorData extends AbstractDao {

    protected String category               =   null;
    protected String code                   =   null;
    protected String message                =   null;

    /**
     * @return error category, e.g. "system" or "nfc"
     */
    public String getCategory() {
        return  this.category;
    }

    /**
     * @return error code from the server
     */
    public String getCode() {
        return  this.code;
    }

    /**
     * @return error message from the server
     */
    public String getMessage() {
        return  this.message;
    }
}
// End of declaration for CGErrorData class
