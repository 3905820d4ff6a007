/*
 * Builds the install URL for one applet on one card and holds the reply's tid. It takes the same
 * arguments and query shape as the other per-applet operations; only the install path segment
 * differs.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IInstall {
	public static class Request extends AbstractDao {
		/**
		 * Applet 설치 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// Example: iccid A1, aid B2 and stagingYn N give a path ending
			// /nfc/usim/A1/applets/B2/install?version=1&staging=N&nopAgent= followed by the
			// agent's toString().
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/install?version=%s&staging=%s&nopAgent=%s",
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
		protected BodyOfIInstall body						= null;

		public void setBody(BodyOfIInstall body) {
			this.body = body;
		}

		public BodyOfIInstall getBody() {
			return body;
		}
	}
	
	public static class BodyOfIInstall extends AbstractDao {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
