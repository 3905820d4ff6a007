/*
 * Builds the delete URL for one applet on one card and holds the reply, whose only field is a tid
 * that stays null until setTid is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IDelete {
	public static class Request extends AbstractDao {
		/**
		 * Applet 삭제 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// stagingYn is copied into the staging parameter as given and version is always 1. For
			// iccid A1, aid B2 and stagingYn Y the tail is
			// /nfc/usim/A1/applets/B2/delete?version=1&staging=Y&nopAgent= plus the agent's
			// toString().
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/delete?version=%s&staging=%s&nopAgent=%s",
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
		protected BodyOfIDelete body						= null;

		public void setBody(BodyOfIDelete body) {
			this.body = body;
		}

		public BodyOfIDelete getBody() {
			return body;
		}
	}
	
	public static class BodyOfIDelete extends AbstractDao {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
