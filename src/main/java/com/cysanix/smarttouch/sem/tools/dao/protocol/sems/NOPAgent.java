package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * This class stands for class declaration composed of definition for member variables and methods for their use.
 * @see
 */
public class NOPAgent extends AbstractDao {

    /**
     * This member variable is composed of client type variable, which is recognized among MNOenterprisesdistributed to
     * MNO, as string type.
     * @see
     */
    protected String client_type = null;

    /**
     * This member variable is script indicating unique ID for client distributed by MNO as string type.
     * @see
     */
    protected String client_id = null;

    /**
     * This member variable is composed of package name for nop service application on NOP device distributed and defined
     * to MNOas string type.
     * @see
     */
    protected String pkgName = null;

    /**
     * This member variable is composed of component ID as string type.
     * @see
     */
    protected String compId = null;

    /**
     * This member variable is composed of NOP ID distributed to MNO as string type.
     * @see
     */
    protected String nopId = null;

    /**
     * This is Constructor method for initializing class member variables that are client type, client ID, package
     * name,nop ID, and componentID, as string type.
     *
     * @param client_type
     * @param client_id
     * @param pkgName
     * @param compId
     * @param nopId
     *
     * @see
     */
    public NOPAgent(String client_type , String client_id , String pkgName , String compId , String nopId ) {
        // Arguments are stored as given and none is checked, so any of them may be null.
        this.client_type    =   client_type;
        this.client_id      =   client_id;
        this.pkgName        =   pkgName;
        this.compId         =   compId;
        this.nopId          =   nopId;
    }

    /**
     * This methodis to return variables for combining constant strings of agent class and semicolon format between
     * variables as string type.
     *
     * @return String
     *
     * @see
     */
    public String toString() {
        // Builds "client_type;client_id;pkgName;compId", four fields joined by semicolons, and
        // nopId is left out. For example, NOPAgent("t","c","p","m","n") yields "t;c;p;m". A null
        // field appears as the text "null", as in "t;null;p;m". The device Request classes put
        // this string into the nopAgent query parameter, so changing the order or separator
        // changes every URL they build.
        return new StringBuilder()//
                .append( this.client_type )//
                .append( ";" )//
                .append( this.client_id )//
                .append( ";" )//
                .append( this.pkgName )//
                .append( ";" )//
                .append( this.compId )//
                .toString();
    }

    /**
     * This method is to save client type distributed to MNO, as string type.
     *
     * @param clientType
     *
     * @see
     */
    public void setClientType(String clientType) {
        this.client_type = clientType;
    }

    /**
     * This method is to return client type, as string type.
     *
     * @return String
     *
     * @see
     */
    public String getClientType() {
        return this.client_type;
    }

    /**
     * This method is to save unique ID for client distributed by MNO, as string type.
     *
     * @param clientId
     *
     * @see
     */
    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    /**
     * This method is to return unique ID for client distributed by MNO, as string type.
     *
     * @return String
     *
     * @see
     */
    public String getClientId() {
        return this.client_id;
    }

    /**
     * This method is to save package name for nop service application on NOP device defined by MNO, as string type.
     *
     * @param pkgName
     *
     * @see
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * This method is to return package name for nop service application on NOP device distributed and defined by MNO,
     * as string type.
     *
     * @return String
     *
     * @see
     */
    public String getPkgName() {
        return this.pkgName;
    }


    /**
     * This method is to save component name for nop service application on NOP device defined by MNO, as string type
     *
     * @param compId
     *
     * @see
     */
    public void setCompId(String compId) {
        // Whatever is set here becomes the fourth segment of toString.
        this.compId = compId;
    }

    /**
     * This method is to return component name for nop service application on NOP device distributed and defined by MNO,
     * as string type.
     *
     * @return String
     *
     * @see
     */
    public String getCompId() {
        return this.compId;
    }

    /**
     * This method is to save NOP ID distributed by MNO, as string type
     *
     * @param nopId
     *
     * @see
     */
    public void setNopId(String nopId) {
        // nopId is held but never emitted by toString, so changing it has no effect on URLs built
        // from this agent.
        this.nopId = nopId;
    }

    /**
     * This method is to return NOP ID distributed by MNO, as string type.
     *
     * @return String
     *
     * @see
     */
    public String getNopId() {
        return this.nopId;
    }
}
// End of Declaration for NOPAgent class
