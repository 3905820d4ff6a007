/*
 * Builds the lockTrans URL for one applet on one card and holds the reply, which carries only a
 * tid.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ILockTrans {
	public static class Request extends AbstractDao {
		/**
		 * Applet lockTrans 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// Shares its query layout with the lock and unlock calls and differs only in the
			// lockTrans path segment, so any change to the common parameters has to be repeated in
			// each generateUrl.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/lockTrans?version=%s&staging=%s&nopAgent=%s",
					"https://api.sems.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString()
			);
			
			return url;
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfILockTrans body						= null;

		public void setBody(BodyOfILockTrans body) {
			this.body = body;
		}

		public BodyOfILockTrans getBody() {
			return body;
		}
	}
	
	public static class BodyOfILockTrans extends AbstractDao {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
