/*
 * Abstract callbacks that a subclass implements to receive service connection, disconnection with
 * a reason and error code, API results and dispatched data.
 */
package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

public abstract class SEManagerConnection	{
    public abstract void onServiceConnected(String reason);
    public abstract void onServiceDisconnected(String reason, int error_code);
    public abstract void onResultAPI(SEMResultData result);
    public abstract void onDispatchAPI(SEMDispatchData data);
}
