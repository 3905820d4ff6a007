package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * This class stands for class declaration composed of definition for member variables and methods for their use.
 * @see
 */
public abstract class AbstractSemsResponse extends AbstractDao {

    /**
     * This member variable is composed of class, which controls error data from SEMS and informed to server, as object
     * type.
     * @see
     */
    protected CGErrorData error = null;

    /**
     * This member variable is composed of class, which controls data about header from SEMS and informed to server, as
     * object type.
     * @see
     */
    protected HeaderOfSems header = null;

    /**
     * This method is to save object for error information generated from SEMS as object type.
     *
     * @param error
     *
     * @see
     */
    public void setSemsErrorData(CGErrorData error) {
        // Both error and header are null until set, so callers must check them for null before
        // reading a response.
        this.error = error;
    }

    /**
     * This method is to return object for error information generated from SEMS as object type.
     *
     * @return CGErrorData
     *
     * @see
     */
    public CGErrorData getSemsErrorData() {
        // The accessor is named getSemsErrorData while the field is error. Returns null when no
        // error data was set.
        return this.error;
    }

    /**
     * This method is to save object for header information on SEMS as HeaderOfSems type.
     *
     * @param header
     *
     * @see
     */
    public void setHeader(HeaderOfSems header) {
        // The header is shared by every SEMS response type, while each subclass adds its own body.
        this.header = header;
    }

    /**
     * This method is to return object for header information on SEMS as HeaderOfSems type.
     *
     * @return HeaderOfSems
     *
     * @see
     */
    public HeaderOfSems getHeader() {
        return header;
    }
}
// End of declaration for AbstractSemsResponse class
