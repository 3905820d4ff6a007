package com.cysanix.smarttouch.sem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.SEIOSmartcard;

import java.util.ArrayList;
import java.util.List;

import kr.co.skplanet.utils.LOG;

/**
 * One per process: holds the app's rights from the registry server and the smartcard of the
 * bound SEIO agent, and connects the components to them.
 */
public class GlobalRepository implements LibraryFeatures {

	/** The SEIO agent app and the action of its smartcard service. */
	public static final String SEIO_PACKAGE_NAME = "com.cysanix.seio";
	public static final String SEIO_SERVICE_ACTION = "com.cysanix.seio.action.SMARTCARD";

	private static GlobalRepository instance = null;

	private final Context m_oContext;
	private final Handler m_oHandler = new Handler(Looper.getMainLooper());

	private SEMAppInfo m_oAppInfo;
	private AbstractSmartcard m_oSmartcard;
	private boolean m_bBinding;
	/** Components waiting for the agent's binder. */
	private final List<Pending> m_listPending = new ArrayList<Pending>();

	private static class Pending {
		final AbstractSEM sem;
		final SEManagerConnection connection;

		Pending(AbstractSEM sem, SEManagerConnection connection) {
			this.sem = sem;
			this.connection = connection;
		}
	}

	private final ServiceConnection m_oServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.info(">> onServiceConnected() [%s]", name);
			if (service == null) {
				finishBind(EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
				return;
			}
			synchronized (GlobalRepository.this) {
				m_oSmartcard = new SEIOSmartcard(service);
			}
			finishBind(EVENT_STATE_CONNECTED);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.info(">> onServiceDisconnected() [%s]", name);
			synchronized (GlobalRepository.this) {
				m_oSmartcard = null;
			}
		}
	};

	private GlobalRepository(Context context) {
		m_oContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GlobalRepository getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalRepository(context);
		}
		return instance;
	}

	/**
	 * Binds with rights: fetches the app's rights for appKey from the registry server off the
	 * main thread, then binds the SEIO agent.
	 */
	public void requestBind(final AbstractSEM sem, final String appKey, String nopKey,
			final SEManagerConnection connection) {
		LOG.info(">> requestBind() [%s]", sem.getCompID());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int code = fetchAppInfo(appKey);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (code == EVENT_STATE_CONNECTED)
							bindAgent(sem, connection);
						else
							fail(sem, connection, code);
					}
				});
			}
		}, "GlobalRepository").start();
	}

	/**
	 * Binds the SEIO agent only, without asking the registry server.
	 */
	public void requestBindWithoutRight(final AbstractSEM sem, String nopKey,
			final SEManagerConnection connection) {
		LOG.info(">> requestBindWithoutRight() [%s]", sem.getCompID());
		m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				bindAgent(sem, connection);
			}
		});
	}

	/**
	 * @return the smartcard once the agent is bound, else null
	 */
	public synchronized AbstractSmartcard getISmartcard() {
		return m_oSmartcard;
	}

	/**
	 * @return the app's rights from the registry server, or null before a bind with rights
	 */
	public synchronized SEMAppInfo getAppInfo(String compId) {
		return m_oAppInfo;
	}

	public synchronized void checkPermissionComponents(String compId)
			throws STIllegarCompPermissionException {
		if (m_oAppInfo == null || m_oAppInfo.getComponents() == null
				|| !m_oAppInfo.getComponents().contains(compId))
			throw new STIllegarCompPermissionException();
	}

	public synchronized void checkPermissionPartners(String partnerType, String partnerCd)
			throws STIllegarPartnerPermissionException {
		List<String> codes = m_oAppInfo == null || m_oAppInfo.getPartners() == null ? null
				: m_oAppInfo.getPartners().get(partnerType);
		if (codes != null && partnerCd != null) {
			for (String code : codes) {
				if (partnerCd.equalsIgnoreCase(code)) return;
			}
		}
		throw new STIllegarPartnerPermissionException();
	}

	public synchronized void checkPermissionApplets(String aid)
			throws STIllegarAidPermissionException {
		if (m_oAppInfo != null && m_oAppInfo.getAids() != null && aid != null) {
			for (String permitted : m_oAppInfo.getAids()) {
				if (aid.equalsIgnoreCase(permitted)) return;
			}
		}
		throw new STIllegarAidPermissionException();
	}

	/**
	 * @return EVENT_STATE_CONNECTED when the registry knows appKey, else the error state
	 */
	private int fetchAppInfo(String appKey) {
		try {
			String json = Network.getServerMessage((IS_REAL_SERVER ? NRMS_DOMAIN_NAME_R : NRMS_DOMAIN_NAME_D) + "/apps", appKey);
			SEMAppInfo appInfo = new Gson().fromJson(json, SEMAppInfo.class);
			if (appInfo == null || appInfo.getPkgName() == null)
				return EVENT_STATE_INVAILD_APPKEY_ERROR;
			synchronized (this) {
				m_oAppInfo = appInfo;
			}
			return EVENT_STATE_CONNECTED;
		} catch (Exception e) {
			LOG.error(e);
			return EVENT_STATE_UNKNOWN_ERROR;
		}
	}

	/** Runs on the main thread. */
	private void bindAgent(AbstractSEM sem, SEManagerConnection connection) {
		if (getISmartcard() != null) {
			connected(sem, connection);
			return;
		}
		m_listPending.add(new Pending(sem, connection));
		if (m_bBinding) return;
		try {
			Intent intent = new Intent(SEIO_SERVICE_ACTION).setPackage(SEIO_PACKAGE_NAME);
			m_bBinding = m_oContext.bindService(intent, m_oServiceConnection, Context.BIND_AUTO_CREATE);
			if (!m_bBinding) finishBind(EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
		} catch (Exception e) {
			LOG.error(e);
			finishBind(EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
		}
	}

	/** Tells every waiting component the outcome of the bind. Runs on the main thread. */
	private void finishBind(int code) {
		if (code != EVENT_STATE_CONNECTED && m_bBinding) {
			m_oContext.unbindService(m_oServiceConnection);
		}
		m_bBinding = false;
		List<Pending> pending = new ArrayList<Pending>(m_listPending);
		m_listPending.clear();
		for (Pending p : pending) {
			if (code == EVENT_STATE_CONNECTED)
				connected(p.sem, p.connection);
			else
				fail(p.sem, p.connection, code);
		}
	}

	private void connected(AbstractSEM sem, SEManagerConnection connection) {
		// the component's reads that skip the state check (isAppletIssued, readRecordPurse) use it
		sem.m_oSmartcard = getISmartcard();
		sem.setState(EVENT_STATE_CONNECTED);
		if (connection != null) connection.onServiceConnected(sem.getCompID());
	}

	private void fail(AbstractSEM sem, SEManagerConnection connection, int code) {
		sem.setState(code);
		if (connection != null) connection.onServiceDisconnected(sem.getCompID(), code);
	}
}
