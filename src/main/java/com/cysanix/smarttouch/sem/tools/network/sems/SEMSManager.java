/*
 * Wraps a set of remote SEMS calls (USIM info, applet lookups, applet lifecycle changes and
 * subscriber checks) behind one shared object obtained from getInstance. Each public call first
 * builds a fresh NOPAgent from the caller's nopId, pkgName and compId plus the device's client
 * type and MDN. It hands that agent and its own identifiers to its request class to make a URL,
 * then passes the reply through the shared verifyResponse check. Lookup calls use the two-argument
 * Network.getServerMessage, while install, delete, PPSE and config setup, perso result, lock,
 * unlock, enable and blocking name POST, PUT or DELETE explicitly. The stagingYn flag on the
 * shared object feeds the URL of the version and installability lookups and of every call that
 * names an HTTP method.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.CGErrorData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.HeaderOfSems;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.IAvailable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.ISKTUser;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile.IUsimInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IBlocking;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IDelete;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IEnable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstall;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstallable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILockTrans;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IPerso;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetConfigDF;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetPPSE;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IUnlock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.Network;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

/**
 * Singleton client for SEMS calls. Every public method follows the same steps: build a URL from
 * its request object and a NOPAgent, send it through Network with appKey, parse the JSON reply
 * with Gson, check it in verifyResponse, and require a non-null body. Every failure surfaces as
 * STOpProcException or STSEMSProcException, including a reply that cannot be parsed.
 */
public class SEMSManager {

    /**
     * Created lazily by the first getInstance call and never cleared, so every caller in the
     * process shares one object and, with it, one stagingYn value.
     */
    private static SEMSManager instance = null;
    /**
     * Static and overwritten by every getInstance call, even once the instance exists.
     * generateNopAgent reads the device MDN through whichever context was passed last.
     */
    private static Context context = null;
    /**
     * Staging flag stored exactly as given, "N" until setStagingYn changes it. It is the first
     * argument to generateUrl in getAppletVersion, getInstallableYn and every call that sends
     * POST, PUT or DELETE; the other lookups never read it.
     */
    private String stagingYn = "N";

    /**
     * Private so that objects come only from getInstance. It does no setup beyond a log line, and
     * the context needed later lives in the static field rather than on the object.
     */
    private SEMSManager() {
        LOG.info(">> NetworkManager()");
    }

    /**
     * 인스턴스 가져오기
     * @param context
     * @return
     */
    public static SEMSManager getInstance(Context context) {
        LOG.info(">> getInstance()");
        SEMSManager.context = context;
        // Only the first call constructs the object. Later calls keep the existing instance and
        // replace nothing but the static context, so a stagingYn value set earlier survives
        // repeated getInstance calls.
        if(instance==null) {
            instance = new SEMSManager();
        }
        return instance;
    }

    /**
     * 스테이징 사용여부 설정
     * @param yn
     */
    public void setStagingYn(String yn) {
        LOG.info(">> setStagingYn()");
        LOG.info("++ yn : [%s]", yn);
        // No validation: any string, null included, is stored and later passed unchanged into URL
        // building. Because the object is shared, storing "Y" here makes a later install from any
        // caller build its URL with "Y".
        stagingYn  = yn;
    }

    public String getStagingYn() {
        LOG.info(">> getStagingYn()");
        LOG.info("-- returned : [%s]", stagingYn);
        return stagingYn;
    }

    /**
     * <pre>
     * USIM정보조회(cpfid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param pkgName
     * @param compId
     * @param cpf_id
     * @return
     * @throws Exception
     */
    public IUsimInfo.Response getUsimInfo(String appKey, String nopId, String pkgName, String compId, String cpf_id) throws Exception {
        LOG.info(">> getUsimInfo()");
        LOG.info("++ cpf_id : [%s]", cpf_id);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IUsimInfo.Request request = new IUsimInfo.Request();
        IUsimInfo.Response response = null;
        String jsonOfResponse = null;

        // A new NOPAgent is built on every call, so a changed context or device MDN shows up on
        // the next request. This lookup is keyed by cpf_id alone and does not use stagingYn.
        String url = request.generateUrl(cpf_id, generateNopAgent(nopId, pkgName, compId));
        // Uses the two-argument overload, with no request body and no explicit HTTP method string,
        // unlike the state-changing calls further down.
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            // Gson returns null for a null or empty string. That null reaches verifyResponse,
            // which throws "response is empty".
            response = gson.fromJson(jsonOfResponse, IUsimInfo.Response.class);
        }
        catch(Exception e) {
            // A parse error is only logged. response stays null, so verifyResponse still rejects
            // the reply and the caller never gets a half-parsed object.
            LOG.error(e);
        }

        // Must run before getBody. It throws on a null response, so the body check below can
        // dereference response without a NullPointerException.
        verifyResponse(response);

        // A reply that passes the header check with result code "000" can still lack a body. That
        // case is rejected here rather than returned to the caller.
        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }


    /**
     * <pre>
     * Applet 목록 조회(iccid)
     * </pre>
     * @param appKey
     * @param iccid
     * @return
     * @throws Exception
     */
    public IApplets.Response getAppletListByAll(String appKey, String nopId,  String iccid, String pkgName, String compId) throws Exception {
        LOG.info(">> getAppletListByAll()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IApplets.Request request = new IApplets.Request();
        IApplets.Response response = null;
        String jsonOfResponse = null;

        // Takes the plain iccid form of generateUrl. requestTransportationList uses the same
        // request class with an extra "TRANS" argument.
        String url = request.generateUrl(iccid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IApplets.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        // Same failure path as getUsimInfo: a parse error leaves response null, and verifyResponse
        // turns that into STOpProcException.
        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }


    /**
     * <pre>
     * 교통용 Applet 목록 조회(iccid)
     * </pre>
     * @param appKey
     * @param iccid
     * @return
     * @throws Exception
     */
    public IApplets.Response requestTransportationList(String appKey, String nopId, String iccid, String pkgName, String compId ) throws Exception {
        LOG.info(">> requestTransportationList()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IApplets.Request request = new IApplets.Request();
        IApplets.Response response = null;
        String jsonOfResponse = null;

        // The only difference from getAppletListByAll is the third argument "TRANS". Request and
        // response types are identical, so callers read both lists with the same code.
        String url = request.generateUrl(iccid, generateNopAgent(nopId, pkgName, compId), "TRANS");
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IApplets.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * Applet 정보 조회(aid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param aid
     * @return
     * @throws Exception
     */
    public IAppletInfo.Response getAppletInfo(String appKey, String nopId, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> getAppletInfo()");
        LOG.info("++ nopId : [%s]", nopId);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ aid : [%s]", aid);

        Gson gson = new Gson();
        IAppletInfo.Request request = new IAppletInfo.Request();
        IAppletInfo.Response response = null;
        String jsonOfResponse = null;

        // Keyed by aid alone; no iccid is passed into this URL, unlike the lifecycle and version
        // lookups below.
        String url = request.generateUrl(aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IAppletInfo.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }
    /**
     * <pre>
     * Applet LifeCycle 조회(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public IStatus.Response getAppletLifeCycle(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> getAppletLifeCycle()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IStatus.Request request = new IStatus.Request();
        IStatus.Response response = null;
        String jsonOfResponse = null;

        // Argument order is iccid, then aid, then agent. Both identifiers are Strings, so a swap
        // would still compile; keep this order in step with IStatus.Request.
        String url = request.generateUrl(iccid, aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IStatus.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;

    }

    /**
     * <pre>
     * Applet 버전 정보 조회(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public IVersion.Response getAppletVersion(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> getAppletVersion()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IVersion.Request request = new IVersion.Request();
        IVersion.Response response = null;
        String jsonOfResponse = null;

        // The first lookup to pass stagingYn, ahead of iccid and aid. The value read is whatever
        // setStagingYn last stored on the shared instance.
        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IVersion.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * 설치 가능 여부 조회(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public IInstallable.Response getInstallableYn(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> getInstallableYn()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IInstallable.Request request = new IInstallable.Request();
        IInstallable.Response response = null;
        String jsonOfResponse = null;

        // Same argument order as getAppletVersion: stagingYn, iccid, aid, agent.
        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IInstallable.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * aid를 이용한 설치 (iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param aid
     * @param mdn
     * @return
     * @throws Exception
     */
    public IInstall.Response install(String appKey, String nopId, String iccid, String pkgName, String compId, String aid, String mdn) throws Exception {
        LOG.info(">> install()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);

        Gson gson = new Gson();
        IInstall.Request request = new IInstall.Request();
        IInstall.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // POST with a null request body, so iccid, aid, the staging flag and the agent reach the
        // server only through the URL built above.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "POST");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IInstall.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;

    }

    /**
     * <pre>
     * Delete
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param aid
     * @param mdn
     * @return
     * @throws Exception
     */
    public IDelete.Response delete(String appKey, String nopId, String iccid, String pkgName, String compId, String aid, String mdn) throws Exception {
        LOG.info(">> delete()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);

        Gson gson = new Gson();
        IDelete.Request request = new IDelete.Request();
        IDelete.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // Sends DELETE with no body. The reply goes through the same checks, so a result code
        // other than "000" surfaces as an exception rather than as a returned Response.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "DELETE");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IDelete.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * PPSE 등록(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public ISetPPSE.Response setPpse(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> setPpse()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        ISetPPSE.Request request = new ISetPPSE.Request();
        ISetPPSE.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // PUT with a null body. setConfigDF, lock, unlock and lockTrans follow the same pattern,
        // while enable and blocking are the PUT calls that send a JSON body.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, ISetPPSE.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * ReaderConfig 파일 등록(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public ISetConfigDF.Response setConfigDF(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> setConfigDf()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        ISetConfigDF.Request request = new ISetConfigDF.Request();
        ISetConfigDF.Response response = null;
        String jsonOfResponse = null;

        // Same URL inputs as setPpse; only the request class that builds the URL differs.
        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));

        jsonOfResponse = Network.getServerMessage(url, appKey, null, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, ISetConfigDF.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * 2차 Perso 결과 통지(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param aid
     * @return
     * @throws Exception
     */
    public IPerso.Response postSecondPersoResult(String appKey, String nopId, String iccid, String pkgName, String compId, String aid) throws Exception {
        LOG.info(">> postSecondPersoResult()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);


        Gson gson = new Gson();
        IPerso.Request request = new IPerso.Request();
        IPerso.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // POST like install, with no body. Only the identifiers carried in the URL go out from
        // this method.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "POST");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IPerso.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * Card Image Lock
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param aid
     * @param mdn
     * @return
     * @throws Exception
     */
    public ILock.Response lock(String appKey, String nopId, String iccid, String pkgName, String compId, String aid, String mdn) throws Exception {
        LOG.info(">> lock()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        ILock.Request request = new ILock.Request();
        ILock.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // lock and unlock take the same inputs and both use PUT with no body. Which one runs
        // depends only on the request class that built the URL.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, ILock.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * Card Image Unlock(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param aid
     * @param mdn
     * @return
     * @throws Exception
     */
    public IUnlock.Response unlock(String appKey, String nopId, String iccid, String pkgName, String compId, String aid, String mdn) throws Exception {
        LOG.info(">> unlock()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IUnlock.Request request = new IUnlock.Request();
        IUnlock.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IUnlock.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;

    }

    /**
     * <pre>
     * Applet Enable(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param mdn
     * @param aid
     * @return
     * @throws Exception
     */
    public IEnable.Response enable(String appKey, String nopId, String iccid, String pkgName, String compId, String mdn, String aid) throws Exception {
        LOG.info(">> enable()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ aid : [%s]", aid);

        Gson gson = new Gson();
        IEnable.Request request = new IEnable.Request();
        IEnable.Response response = null;
        String jsonOfRequest = null;
        String jsonOfResponse = null;

        // aid is used twice: in the URL below and as lock_instance_aid in the JSON body. It must
        // be set before toJson, because the string is produced once here and later changes to
        // request.body would not be sent.
        request.body.lock_instance_aid = aid;
        // Only request.body is serialized, not the whole request. A default Gson skips null
        // fields, so a null aid yields a body without lock_instance_aid.
        jsonOfRequest = gson.toJson(request.body);

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // The four-argument overload carries jsonOfRequest as the PUT body. Most other calls here
        // pass null in that position.
        jsonOfResponse = Network.getServerMessage(url, appKey, jsonOfRequest, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IEnable.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * Applet Blocking(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param mdn
     * @param aid
     * @return
     * @throws Exception
     */
    public IBlocking.Response blocking(String appKey, String nopId, String iccid, String pkgName, String compId, String mdn, String aid) throws Exception {
        LOG.info(">> blocking()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ aid : [%s]", aid);

        Gson gson = new Gson();
        IBlocking.Request request = new IBlocking.Request();
        IBlocking.Response response = null;
        String jsonOfRequest = null;
        String jsonOfResponse = null;

        // Same body handling as enable: lock_instance_aid is filled before serialization, and the
        // same aid also goes into the URL.
        request.body.lock_instance_aid = aid;
        jsonOfRequest = gson.toJson(request.body);

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey, jsonOfRequest, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IBlocking.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * 교통카드 Lock(iccid)
     * </pre>
     * @param appKey
     * @param nopId
     * @param iccid
     * @param pkgName
     * @param compId
     * @param aid
     * @param mdn
     * @return
     * @throws Exception
     */
    public ILockTrans.Response lockTrans(String appKey, String nopId, String iccid, String pkgName, String compId, String aid, String mdn) throws Exception {
        LOG.info(">> lockTrans()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);


        Gson gson = new Gson();
        ILockTrans.Request request = new ILockTrans.Request();
        ILockTrans.Response response = null;
        String jsonOfResponse = null;

        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent(nopId, pkgName, compId));
        // PUT with no body, in the same form as lock. The separate request class is what
        // distinguishes this call from lock.
        jsonOfResponse = Network.getServerMessage(url, appKey, null, "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, ILockTrans.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * NFC 서비스 대상자 확인
     * </pre>
     * @param appKey
     * @param nopId
     * @param pkgName
     * @param compId
     * @param mdn
     * @return
     * @throws Exception
     */
    public IAvailable.Response authNfcYn(String appKey, String nopId, String pkgName, String compId, String mdn ) throws Exception {
        LOG.info(">> authNfcYn()");
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        IAvailable.Request request = new IAvailable.Request();
        IAvailable.Response response = null;
        String jsonOfResponse = null;

        // The caller's mdn goes into the URL builder separately from the device MDN that
        // generateNopAgent reads through the stored context, so the two need not match.
        String url = request.generateUrl(mdn, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, IAvailable.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }

    /**
     * <pre>
     * SKT 가입자 여부 조회(mdn, jumin)
     * </pre>
     * @param appKey
     * @param nopId
     * @param pkgName
     * @param compId
     * @param mdn
     * @param jumin
     * @return
     * @throws Exception
     */
    public ISKTUser.Response getSktUserYn(String appKey, String nopId, String pkgName, String compId, String mdn, String jumin)  throws Exception  {
        LOG.info(">> getSktUserYn()");
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        Gson gson = new Gson();
        ISKTUser.Request request = new ISKTUser.Request();
        ISKTUser.Response response = null;
        String jsonOfResponse = null;

        // jumin is handed to the URL builder but, unlike mdn, pkgName and compId, it is not
        // written to the log above.
        String url = request.generateUrl(mdn, jumin, generateNopAgent(nopId, pkgName, compId));
        jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

        try {
            response = gson.fromJson(jsonOfResponse, ISKTUser.Response.class);
        }
        catch(Exception e) {
            LOG.error(e);
        }

        verifyResponse(response);

        if(response.getBody()==null) {
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }


    /**
     * NopAgent 생성
     * @return
     */
    private NOPAgent generateNopAgent(String nopId, String pkgName, String compId) {
        LOG.info(">> generateNopAgent()");
        LOG.info("++ nopId : [%s]", nopId);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);

        String clientType = null;
        String clientId = null;

        // clientType is "EMUL" on an emulator and "PHONE" otherwise; no third value is produced.
        if(Telephone.isEmulator()) {
            clientType = "EMUL";
        }
        else {
            clientType = "PHONE";
        }

        // clientId is the device's own MDN read through the static context, not the mdn argument
        // that some public methods take.
        clientId = Telephone.getMdn(context);

        // NOPAgent takes nopId last, although it is the first parameter here. Keep this order when
        // changing either signature.
        return new NOPAgent(clientType, clientId, pkgName, compId, nopId);
    }


    /**
     * 수신된 응답에서 Header 정보가 정상적인지 체크한다.
     *
     * @param response
     * @throws Exception
     */
    private void verifyResponse(AbstractSemsResponse response) throws Exception {
        LOG.info(">> verifyResponse()");
        LOG.info("++ response : [%s]", response);

        // Null covers both an empty reply and a reply Gson could not parse, since every caller
        // passes on the null left by a failed parse.
        if(response==null) {
            throw new STOpProcException("***** response is empty");
        }

        // The error object is examined before the header, so an error with category "system" or
        // "nfc" is thrown even when the header carries "000". Any other category, or a null one,
        // falls through to the header checks.
        CGErrorData error = response.getSemsErrorData();
        if(error != null) {
            // Category matching is exact and case-sensitive, and putting the constant first
            // tolerates a null category. For example, category "nfc" with code c raises
            // STSEMSProcException carrying c, while "system" with code c raises STOpProcException
            // carrying c.
            if ("system".equals(error.getCategory())) {
                throw new STOpProcException("***** op system error !!", error.getCode());
            }
            else if ("nfc".equals(error.getCategory())) {
                throw new STSEMSProcException("***** sems system error !!", error.getCode());
            }
        }

        HeaderOfSems header = response.getHeader();
        // A reply without a header is rejected even when no error object was present.
        if (header == null) {
            throw new STOpProcException("***** response header is empty");
        }
        // Any code other than "000" fails, including a missing one: a null result code makes
        // equalsIgnoreCase return false and is thrown with a null code. For example, "001" throws
        // STOpProcException carrying "001".
        if (!"000".equalsIgnoreCase(header.getResultCode())) {
            throw new STOpProcException("***** header.result_code is not '000'", header.getResultCode());
        }
    }
}
