/*
 * Builds the lock URL for one applet on one card and holds the tid from the reply. generateUrl
 * reads only its arguments, so one Request can build URLs for any card and applet.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ILock {
	public static class Request extends AbstractDao {
		/**
		 * Applet 잠금 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// stagingYn is placed after version and before nopAgent, and every argument is
			// inserted as given by String.format.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/lock?version=%s&staging=%s&nopAgent=%s",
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
		protected BodyOfILock body						= null;

		public void setBody(BodyOfILock body) {
			this.body = body;
		}

		public BodyOfILock getBody() {
			return body;
		}
	}
	
	public static class BodyOfILock extends AbstractDao {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
