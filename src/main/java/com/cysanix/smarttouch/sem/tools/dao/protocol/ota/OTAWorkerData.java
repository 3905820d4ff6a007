/*
 * Holds one OTA protocol message as a set of mutable fields: an opcode, several string
 * identifiers, issue_type and issue_del strings, and nested IssueData and ParamData objects. Each
 * field starts null and is changed only through its own setter. Setters store the given value
 * without checks, and getters return it unchanged. The accessors do not depend on one another, so
 * callers may fill the fields in any order.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class OTAWorkerData extends AbstractDao {
    
    //++ protocol data
    protected OpCodeEnum    opcode                      =   null;
    /**
     * Every field defaults to null, so a getter called before its setter returns null rather than
     * an empty value.
     */
    protected String        nopId                       =   null;
    protected String        componentId                 =   null;
    protected String        aid                         =   null;
    protected String        version                     =   null;
    protected String        tid                         =   null;
    protected String        iccid                       =   null;
    protected String        issue_type                  =   null;
    protected String        issue_del                   =   null;
    protected IssueData     issue_data                  =   null;
    protected ParamData     param_data                  =   null;
    //~~ protocol data
    
    public void setOpCode( OpCodeEnum opcode ) {
        this.opcode    =   opcode;
    }
    
    public OpCodeEnum getOpCode() {
        return  this.opcode;
    }

    public void setNopId(String nopId) {
        this.nopId = nopId;
    }

    public String getNopId() {
        return this.nopId;
    }

    /**
     * The accessor names here and in the next two pairs differ from their fields: CompId maps to
     * componentId, InstanceAid maps to aid, and AppletVersion maps to version.
     */
    public void setCompId(String compId) {
        this.componentId = compId;
    }

    public String getCompId() {
        return this.componentId;
    }

    public void setInstanceAid(String aid) {
        this.aid = aid;
    }

    public String getInstanceAid() {
        return this.aid;
    }

    public void setAppletVersion(String version) {
        this.version = version;
    }

    public String getAppletVersion() {
        return this.version;
    }

    public void setTid(String tid) {
        this.tid = tid;        
    }

    public String getTid() {
        return this.tid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;        
    }

    public String getIccid() {
        return this.iccid;
    }
    
    /**
     * These accessors use camel-case names, while their fields keep underscores.
     */
    public void setIssueType(String issueType) {
        this.issue_type = issueType;
    }
    
    public String getIssueType() {
        return this.issue_type;
    }
    
    public void setIssueDel(String issueDel) {
        this.issue_del = issueDel;
    }

    public String getIssueDel() {
        return this.issue_del;
    }

    /**
     * The object is held by reference, so later changes the caller makes to this IssueData also
     * show through getIssueData.
     */
    public void setIssueData(IssueData issueData) {
        this.issue_data    =   issueData;
    }
    
    public IssueData getIssueData( ) {
        return  this.issue_data;
    }

    public void setParamData(ParamData paramData) {
        this.param_data    =   paramData;
    }
    
    public ParamData getParamData( ) {
        return  this.param_data;
    }
}
