/*
 * Builds the version-lookup URL for one applet on one card and holds the STAppletVersion reply,
 * which stays null until setBody is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletVersion;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IVersion {
	public static class Request extends AbstractDao {
		/**
		 * Applet 버전정보 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// Unlike the status lookup, this call also sends staging, taken from stagingYn. For
			// example Y, A1 and B2 give a tail of
			// /nfc/usim/A1/applets/B2/version?version=1&staging=Y&nopAgent= plus the agent's
			// toString().
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/version?version=%s&staging=%s&nopAgent=%s",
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
		protected STAppletVersion body						= null;

		public void setBody(STAppletVersion body) {
			this.body = body;
		}

		public STAppletVersion getBody() {
			return body;
		}
	}
}
