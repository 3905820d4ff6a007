/*
 * Holds the header of a SEMS response: client type, client id, package name and component name,
 * plus a result code and result message. Every field is a string that starts null. Setters store
 * values exactly as given, and getters return them unchanged, so nothing is validated or converted
 * here.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfSems extends AbstractDao {

    /*
     * header
     */
    protected String client_type            =   null;
    /**
     * A header whose setters were never called reports null for every field, including the result
     * code and message, rather than empty strings.
     */
    protected String client_id              =   null;
    protected String package_name           =   null;
    protected String component_name         =   null;
    protected String result_code            =   null;
    protected String result_msg             =   null;

    public void setClientType(String clientType) {
        this.client_type    =   clientType;
    }
    
    public String getClientType() {
        return  this.client_type;
    }
    
    public void setClientId(String clientId) {
        this.client_id  =   clientId;
    }
    
    public String getClientId() {
        return  this.client_id;
    }
    
    public void setPackageName(String packageName) {
        this.package_name   =   packageName;
    }
    
    public String getPackageName() {
        return  this.package_name;
    }
    
    public void setComponentName(String componentName) {
        this.component_name =   componentName;
    }
    
    public String getComponentName() {
        return  this.component_name;
    }
    
    /**
     * The result code is kept as text and never parsed, so any leading zeros or non-numeric codes
     * stay exactly as set.
     */
    public void setResultCode(String resultCode) {
        this.result_code    =   resultCode;
    }
    
    public String getResultCode() {
        return  this.result_code;
    }
    
    public void setResultMsg(String resultMsg) {
        this.result_msg =   resultMsg;
    }
    
    public String getResultMsg() {
        return  this.result_msg;
    }
}
// End of declaration for HeaderOfSems class
