package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * Base of the extra parameters an OTA work item carries (e.g. the Config DF data).
 */
public class ParamData extends AbstractDao {
}
