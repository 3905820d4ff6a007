package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Common base of the data objects that are built from or sent as JSON.
 */
public class AbstractDao {
}
