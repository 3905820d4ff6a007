package com.cysanix.smarttouch.sem.telco;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.sems.SEMSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.co.skplanet.utils.LOG;

/**
 * 
 * 외부 제품(사)에 보안 Element(SE puglin)를 간편하게 배포할 수 있는 유틸리티 클래스
 *
 */
public class SEUtility {

	/** 
	 * mime Type
	 */
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/** 
	 * SeioAgent APK File Name
	 */
	private static final String SEIO_APK_FILE_NAME = "SEIOAgent.apk";

	/** 
	 * SeioAgent Package Name
	 */
	private static final String SEIO_PACKAGE_NAME = "com.cysanix.seio";

	/** 
	 * T 스토어를 통한 설치 상품 ID
	 */
	private static final String TSTORE_PRODUCT_ID = "0000397902";

	/**
	 * 설치 경로 구분
	 */
	public static final byte INSTALL_FROM_ASSET = 48;
	public static final byte INSTALL_FROM_TSTORE = 49;
	public static final byte INSTALL_FROM_GOOGLE = 50;

	/** 
	 * T 스토어 결제 적용 URL
	 */
	private static final String PRODUCT_VIEW_URL_FORMAT = "PRODUCT_VIEW/%s/0";
	
	/** 
	 * T-Store Package Name
	 */
    private static final String TSTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
	
    
    /** 
	 * T-Store App ID
	 */
    private static final String TSTORE_APP_ID = "A000Z00040";
    
	/** 
	 * Marketing URL
	 */
	private static final String MARKET_URL_PREFIX = "market://details?id=";

    /**
     * <strong>해당함수는 Context를 전달받아 서버구분(Test/Live)하는 함수 입니다.</strong>
     * <p>
     * - SEMSManager와 OTAManager의 Staging 여부를 설정합니다.
	 * </p>
     * 
     * @param context  [필수] 해당함수를 호출한 Application의 Context
     * @param isStaging  [필수] true일 경우 Staging 서버(Test) / false 일 경우 Production 서버(Live)
     * @return true : 성공 / false : 실패 (context가 null 인 경우 포함)
     */   
    public static boolean setServerType(Context context, boolean isStaging) {
        LOG.info(">> setServerType()");
        LOG.info("++ isStaging : [%s]", isStaging);

        boolean bRet = true;
        try {
            if( context == null ) {
                throw new IllegalArgumentException( "***** invalid context" );
            }
                // Both managers receive the same flag. If the first call throws, the second is
                // skipped and false is returned, so the two settings can disagree.
                SEMSManager.getInstance( context ).setStagingYn( isStaging ? "Y" : "N");
                OTAManager.getInstance(context).setStagingYn(isStaging ? "Y" : "N");

        } catch ( Exception e ) {
            LOG.error( e );
            bRet = false;
        }
        return bRet;  
    }
	
	
    /**
     * SEM의 Underlay 함수.
     * <p>
     * SeioAgent를 Assets에 담겨있는 APK를 최신 버전으로 설치한다.<br>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param nMajor
     *            설치할 SEIO의 Major Version
     * @param nMinor
     *            설치할 SEIO의 minor Version
     * @return true 성공 / false 실패
     */
    public static boolean installSEIOAgent(Context objContext, int nMajor, int nMinor) {
        try {
            // Installs only when the installed major or minor is below the requested one. False
            // covers both "already current" and failure.
            boolean isUpgrade = isSeioUpgradeRequired(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
            if (!isUpgrade) {
                return false;
            }

            return installAssetsAPK(objContext, SEIO_APK_FILE_NAME);

        } catch (Exception e) {
            LOG.error(e);
            return false;
        }
    }

    /**
     * SEM의 underlay 함수.<br>
     * 앱 실행중에 SeioAgent 설치나 업그레이드시 T스토어 설치 페이지를 연다.
     * <p>
     * 업그레이드일 경우 T스토어를 이용해서 설치를 수행합니다.<br>
     * T스토어 결제 페이지를 연 경우 true, T스토어가 없어 PlayStore에서 설치하도록 처리한 경우나 실패한 경우 false 를 반환합니다.<br>
     * </p>
     * 
     * 
     * @param objContext
     *            Context
     * @param nMajor
     *            설치할 SEIO의 Major버전
     * @param nMinor
     *            설치할 SEIO의 Minor버전
     * @return boolean True/False
     */
    public static boolean installSEIOAgentByStore(Context objContext, int nMajor, int nMinor) {
        boolean result = false;
        try {
            boolean isUpgrade = isSeioUpgradeRequired(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
            if (isUpgrade) {
                try {
                    // The store page is tried first. The market page is a fallback only on
                    // ActivityNotFoundException, which launchTStorePayment raises when the store
                    // package or its launch intent is missing. openMarketPage returns false even
                    // after opening the page, so result stays false on that path.
                    result = launchTStorePayment(objContext, TSTORE_PRODUCT_ID);
                } catch (ActivityNotFoundException e) {
                    LOG.error(e);
                    if (!result) {
                        result = openMarketPage(objContext, SEIO_PACKAGE_NAME);
                    }
                } catch (Exception e) {
                    LOG.error(e);
                }

            }
        } catch (Exception e) {
            LOG.error(e);
        }
        return result;
    }

    /**
     * SEM의 Underlay 함수. <br>
     * Assets에 지정된 파일을 설치한다.
     * <p>
     * Asset에 있는 APK로부터 설치를 수행합니다.<br>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param strAPKName
     *            APK 파일명
     * @return True/False
     * 
     * @throws IOException
     *             Asset 파일을 열거나 저장하지 못한 경우 Exception을 발생시킨다.
     */
    public static boolean installAssetsAPK(Context objContext, String strAPKName) throws IOException {
        // AssetManager.open throws IOException for a missing asset, and it propagates to the
        // caller. installSEIOAgent turns it into false.
        InputStream is = objContext.getAssets().open(strAPKName);

        if (is == null) {
            return false;
        }

        File objFile;
        try {
            objFile = saveAssetToFile(objContext, is, strAPKName);
        } finally {
            is.close();
        }
        if (objFile == null) {
            return false;
        }

        return executeInstall(objContext, objFile);
    }

    /**
     * SEM의 Underlay 함수. <br>
     * 지정된 파일을 설치합니다.
     * <p>
     * APK를 설치합니다.<br>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param objFile
     *            파일
     * @return True/False
     * 
     */
    public static boolean executeInstall(Context objContext, File objFile) {
        if( objContext == null || objFile == null ) return false;
    	Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK is needed because the context may not be an Activity. True only means the
        // installer was started, not that installation finished.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);

        installIntent.setDataAndType(Uri.fromFile(objFile), APK_MIME_TYPE);

        try {
            objContext.startActivity(installIntent);
        } catch (ActivityNotFoundException anfe) {
            LOG.error(anfe);
            return false;
        }

        return true;
    }

    private static boolean isTStoreInstalled(Context objContext) {
        PackageManager pm = objContext.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        ApplicationInfo app = null;
        int nSize = appList.size();
        for (int i = 0; i < nSize; i++) {
            app = appList.get(i);
            // Substring match, so any installed package whose name contains TSTORE_PACKAGE_NAME
            // counts.
            if (app.packageName.indexOf(TSTORE_PACKAGE_NAME) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * SEM의 Underlay 함수. <br>
     * PRODUCT_VIEW_URL_FORMAT에 pID를 대입시키고 타입을 붙여 URL을 생성합니다.
     * <p>
     * strType이 null이면 타입을 붙이지 않습니다.<br>
     * </p>
     * 
     * @param strPID
     *            T-Store상품 고유값
     * @param strType
     *            상품 타입
     * @return URL(PRODUCT_VIEW_URL_FORMAT + pID + "/" + strType)
     */
    private static String buildProductUrl(String strPID, String strType) {
        // With TSTORE_PRODUCT_ID and "PAYMENT" this gives "PRODUCT_VIEW/0000397902/0/PAYMENT".
        String strUrl = String.format(PRODUCT_VIEW_URL_FORMAT, strPID);
        if (strType != null) {
            strUrl = strUrl + "/" + strType;
        }
        LOG.debug("-- return() strUrl : " + strUrl);
        return strUrl;
    }

    /**
     * SEM의 Underlay 함수. <br>
     * pID에 해당 결제가 걸린 T-Store로 바로 이동합니다.
     * <p>
     * buildProductUrl를 이용하여 pID에 해당하는 결제창을 엽니다.<br>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param strPID
     *            T-Store 상품 ID 값
     * @return True/False
     * @throws Exception
     *             T-Store가 설치되지 않은 경우 ActivityNotFoundException
     */
    private static boolean launchTStorePayment(Context objContext, String strPID) throws Exception {

        boolean result = false;
        String strUrl = buildProductUrl(strPID, "PAYMENT");

        // Both checks raise ActivityNotFoundException so installSEIOAgentByStore can fall back to
        // the market page.
        if (!isTStoreInstalled(objContext)) {
            throw new ActivityNotFoundException("T store is not intalled");
        }

        PackageManager pm = objContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(TSTORE_PACKAGE_NAME);
        if (intent == null) {
            throw new ActivityNotFoundException("T store is not intalled");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Replaces the component from the launch intent with a fixed activity class, and the
        // action with COLLAB_ACTION.
        intent.setClassName(TSTORE_PACKAGE_NAME, "com.skt.skaf.A000Z00040.A000Z00040");
        intent.setAction("COLLAB_ACTION");
        // The URL is passed as bytes in the platform default charset, not as a String extra.
        intent.putExtra("com.skt.skaf.COL.URI", strUrl.getBytes());
        intent.putExtra("com.skt.skaf.COL.REQUESTER", TSTORE_APP_ID );
        objContext.startActivity(intent);
        result = true;
        return result;
    }

    /**
     * SEM의 Underlay 함수. <br>
     * 마켓의 패키지 상세 페이지를 연다.
     *
     * @param objContext
     *            Context
     * @param strPackageName
     *            package Name
     * @return 항상 false
     */
    private static boolean openMarketPage(Context objContext, String strPackageName) {
        boolean result = false;
        // OPEN Market Page
        String strUrl = MARKET_URL_PREFIX + strPackageName;
        if (strUrl != null && strUrl.length() > 0) {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            objContext.startActivity(intent);
            return result;
        }
        return false;
    }

    /**
     * SEM의 Underlay 함수. <br>
     * SEIOAgent의 설치 유무를 Boolean 값으로 반환한다.
     * SEM의 functionality<br>
     * Application의 패키지 정보를 얻어서 SEIOAgent가 설치되었는지 유무를 반환한다.
     * <p>
     * </p>
     * 
     * @param objContext
     *            Context
     * @return True/False
     */
    public static boolean isInstalledSeioAgent(Context objContext) {
        String strInstallVersionName = getInstalledVersionName(objContext, SEIO_PACKAGE_NAME);
        // A null or blank versionName counts as not installed. getInstalledVersionName returns ""
        // when the package is missing.
        if (strInstallVersionName == null || strInstallVersionName.trim().length() <= 0) {
            LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
            return false;
        }

        return true;
    }
    
    /**
     * SEM의 Underlay 함수.<br>
     *
     * @param objContext  Context
     */
    public static String getPackageName(Context objContext) {
    	String strResult = null;
    	try {
    		if( objContext == null ) {
    			throw new IllegalArgumentException("***** context is null");
    		}
    		PackageManager pm = objContext.getPackageManager(); 
    		// Looks up this app's own package, so a successful result equals
    		// objContext.getPackageName(). The result is null on a null context or a lookup
    		// failure.
    		PackageInfo info = pm.getPackageInfo(objContext.getPackageName(), 0 );
    		strResult = info.packageName;
    	} catch( Exception e ) {
    		LOG.error( e );
    	}
    	return strResult;
    }

    /**
     * SEM의 Underlay 함수.<br>
     * Asset의 파일을 읽어들여 App 폴더의 파일로 저장한다. 설치 프로그램이 읽을 수 있도록 다른 application도 읽을 수 있는 모드로 저장한다.
     * <p>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param objInputStream
     *            InputStream
     * @param strOutputFileName
     *            전환 파일명
     * @return 반환값
     */
    private static File saveAssetToFile(Context objContext, InputStream objInputStream, String strOutputFileName)
            throws IOException {
        if (objContext == null || objInputStream == null || strOutputFileName == null
                || strOutputFileName.trim().length() == 0) {
            return null;
        }

        // Written into the app's own files directory under the asset's name, replacing any earlier
        // copy.
        FileOutputStream fos = objContext.openFileOutput(strOutputFileName,
        // MODE_WORLD_READABLE
                Context.MODE_WORLD_READABLE);

        byte[] buffer = new byte[1024];
        int byteRead = 0;
        // Copies in 1024-byte chunks until end of stream, writing only the bytes read each time.
        while ((byteRead = objInputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, byteRead);
        }
        fos.close();

        // Returns the path of the file just written, for executeInstall to use.
        return objContext.getFileStreamPath(strOutputFileName);
    }

    /**
     * SEIOAgent upgrade가 필요한지 반환합니다.<br>
     * SEIOAgent version규칙은 아래와 같습니다.<br>
     * " MAJOR_VERSION.MINOR_VERSION.RELEASE_ISSUE.REVISION_NUMBER"<br>
     * 기본설치되는 SEIOAgent의 버전체계와 SEM사이트에서 가지고 있는MAJOR_VERSION, MINOR_VERSION과
     * 비교하여업그레이드가 필요한지 확인합니다.
     * </p>
     * 
     * @param objContext
     *            Context
     * @param nMajor
     *            SEM사이드 MAJOR_VERSION
     * @param nMinor
     *            SEM사이드 MINOR_VERSION
     * @return True/False
     */
    public static boolean isNeedUpgradeSEIOAgent(Context objContext, int nMajor, int nMinor) {
    	boolean isUpgrade = false;
        try {
            isUpgrade = isSeioUpgradeRequired(objContext, SEIO_PACKAGE_NAME, nMajor, nMinor);
        } catch (Exception e) {
        	LOG.error(e);
        }
        return isUpgrade;
    }

    /**
     * SEIOAgent upgrade가 필요한지 반환합니다.<br>
     * SEIOAgent version규칙은 아래와 같습니다.<br>
     * " MAJOR_VERSION.MINOR_VERSION.RELEASE_ISSUE.REVISION_NUMBER"<br>
     * 기본설치되는 SEIOAgent의 버전체계와 SEM사이트에서 가지고 있는MAJOR_VERSION, MINOR_VERSION과
     * 비교하여업그레이드가 필요한지 확인합니다.
     * </p>
     * 
     * @param objContext
     *            Context
     * @param strPackageName
     *            패키지 명
     * @param nMajor
     *            SEM사이드 MAJOR_VERSION
     * @param nMinor
     *            SEM사이드 MINOR_VERSION
     * @return True/False
     * @throws IllegalArgumentException
     *             Context나 패키지 명이 올바르지 않을 시 IllegalArgumentException을 발생시킨다.
     */
    private static boolean isSeioUpgradeRequired(Context objContext, String strPackageName, int nMajor, int nMinor)
            throws Exception {

        // 버전 체계에 따라 업그레이드가 필요한지 계산
        if (objContext == null || strPackageName == null || strPackageName.trim().length() <= 0) {
            // Null or blank inputs throw. Public callers catch this and return false.
            throw new IllegalArgumentException();
        }

        String strInstallVersionName = getInstalledVersionName(objContext, strPackageName);
        // No installed version, or a blank one, always means an upgrade is needed.
        if (strInstallVersionName == null || strInstallVersionName.trim().length() <= 0) {
            LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
            return true;
        }
        String[] astrInstallVersion = strInstallVersionName.split("\\.");

        final int nSIZE_VERSION = (astrInstallVersion.length > 2 ? 2 : astrInstallVersion.length);
        if (nSIZE_VERSION == 0) {
            LOG.info("-- return nSize is 0..!!");
            return true;
        }

        final int nMY_MAJOR_VERSION = 0;
        // A non-numeric part reads as 0, so "a.5" is treated as major 0 and needs an upgrade
        // whenever nMajor is above 0.
        int nInstallMajor = parseIntOrDefault(astrInstallVersion[nMY_MAJOR_VERSION], 0);
        if (nInstallMajor < nMajor) { // 업데이트 필요
            LOG.info("-- return MAJOR_VERSION..!!");
            return true;
        }
        if (nInstallMajor > nMajor) { // a higher major needs no upgrade
            return false;
        }

        final int nMY_MINOR_VERSION = 1;
        // Reached only when the installed major equals nMajor. Example: installed "2.5" with
        // requested 2 and 6 gives true; with requested 2 and 5 it gives false.
        int nInstallMinor = parseIntOrDefault(astrInstallVersion[nMY_MINOR_VERSION], 0);
        if (nInstallMinor < nMinor) { // 업데이트 필요
            LOG.info("-- return MINOR_VERSION..!!");
            return true;
        }

        return false;
    }

    /**
     * SEM의 Underlay 함수.<br>
     * Application의 패키지 정보를 얻어서 설치된 VersionName을 String으로 반환한다.
     * <p>
     * </p>
     * 
     * @param objContext
     *            Context
     * @param strPackageName
     *            패키지 명
     * @return 버전명, 설치되어 있지 않으면 빈 문자열
     */
    private static String getInstalledVersionName(Context objContext, String strPackageName) {
        PackageInfo info;
        String strRetVal = "";

        try {
            // Flag 0 requests basic package info only. Any failure, including a missing package,
            // returns "" rather than null, though versionName itself may still be null.
            info = objContext.getPackageManager().getPackageInfo(strPackageName, 0);
            strRetVal = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (Exception e) {
            return "";
        }

        LOG.debug("-- return() strRetVal : " + strRetVal);

        return strRetVal;
    }

    /**
     * SEM의 Underlay 함수.<br>
     * String을 int로 변환하여 에러발생시 기본값(nDefault)를 반환한다.
     * <p>
     * </p>
     * 
     * @param strString
     *            문자열
     * @param nDefault
     *            기본값
     * @return 반환값
     */
    private static int parseIntOrDefault(String strString, int nDefault) {
        // Any parse failure, including null input, yields nDefault.
        int nParseData = nDefault;
        try {
            nParseData = Integer.parseInt(strString);
        } catch (Exception e) {
            nParseData = nDefault;
        }
        return nParseData;
    }
}
