package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * Base of the issue data an OTA work item carries (coupon, ticket or membership).
 */
public class IssueData extends AbstractDao {
}
