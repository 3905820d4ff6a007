/*
 * Builds the detail-lookup URL for a single applet and holds its reply. The applet's aid is the
 * only path key, and Response carries an STAppletDetailInfo body that stays null until setBody is
 * called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IAppletInfo {
	/**
	 * Applet 상세정보 조회을 요청한다.
	 */
	public static class Request extends AbstractDao {
		/**
		 * Applet 상세정보 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String aid, NOPAgent nopAgent) {
			String url = null;
			
			// For aid B2 the path ends in /nfc/applets/B2/info?version=1&nopAgent= followed by the
			// agent's toString().
			url = String.format(
					"%s/nfc/applets/%s/info?version=%s&nopAgent=%s",
					"https://api.sems.example",
					aid,
					"1",
					nopAgent.toString()
			);
			
			return url;
		}
	}
	
	/**
	 * Applet 상세정보 조회 Response
	 */
	public static class Response extends AbstractSemsResponse {
		protected STAppletDetailInfo body						= null;

		public void setBody(STAppletDetailInfo body) {
			this.body = body;
		}

		public STAppletDetailInfo getBody() {
			return body;
		}
	}
}
