/*
 * Builds the status-lookup URL for one applet on one card and holds the STAppletStatus reply.
 * Unlike the operation calls it takes no stagingYn, so its query carries only version and
 * nopAgent.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IStatus {
	public static class Request extends AbstractDao {
		/**
		 * Applet 상태정보 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// For iccid A1 and aid B2 the tail is
			// /nfc/usim/A1/applets/B2/status?version=1&nopAgent= plus the agent's toString().
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/status?version=%s&nopAgent=%s",
					"https://api.sems.example",
					iccid,
					aid,
					"1",
					nopAgent.toString()
			);
			
			return url;
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected STAppletStatus body						= null;

		public void setBody(STAppletStatus body) {
			this.body = body;
		}

		public STAppletStatus getBody() {
			return body;
		}
	}
}
