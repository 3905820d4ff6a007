/*
 * Builds the setConfigDF URL for one applet on one card and holds the reply, whose single tid
 * field starts null.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ISetConfigDF {
	public static class Request extends AbstractDao {
		/**
		 * Applet Config DF 설정 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// The path segment keeps the mixed case setConfigDF; version is fixed at 1, and a null
			// nopAgent throws NullPointerException before any URL is built.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/setConfigDF?version=%s&staging=%s&nopAgent=%s",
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
		protected BodyOfISetConfigDF body						= null;

		public void setBody(BodyOfISetConfigDF body) {
			this.body = body;
		}

		public BodyOfISetConfigDF getBody() {
			return body;
		}
	}
	
	public static class BodyOfISetConfigDF extends AbstractDao {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}		
}
