package com.cysanix.smarttouch.sem.tools;

import com.cysanix.smarttouch.sem.SEMConstants;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

/**
 * Implementing or referencing this type exposes the constants of all three parent interfaces.
 */
public interface LibraryFeatures extends 
  SEMConstants,
  AppletFeatures ,  
  NetworkFeatures {
  
  /**
   *@ IS_RELEASE = true;  // 릴리즈
   *@ IS_RELEASE = false;  // 개발 
   */
  boolean IS_RELEASE = true;
  
  /**
   * 통신하는 서버를 결정한다. 
   * true : 운영 
   * false : 개발 
   */
  boolean IS_REAL_SERVER = true;
}
