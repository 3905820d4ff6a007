package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

/**
 * Builds the enable URL for one applet on one card. Request also carries a Body with
 * lock_instance_aid that generateUrl never reads, and Response holds a reply whose only field is a
 * tid.
 */
public interface IEnable {
	public static class Request extends AbstractDao {
		/**
		 * Body is a non-static inner class, so it needs an enclosing Request; this initializer
		 * makes body non-null on every new Request.
		 */
		public Body body								= new Body();

		/**
		 * Applet 활성화 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// A null nopAgent throws NullPointerException; a null iccid, aid or stagingYn is
			// written into the URL as the text null.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/enable?version=%s&staging=%s&nopAgent=%s",
					"https://api.sems.example",
					iccid,
					aid,
					"1",
					stagingYn,
					nopAgent.toString()
			);
			
			return url;
		}
		
		public class Body extends AbstractDao {
			public String lock_instance_aid				= null;
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfIEnable body						= null;

		public void setBody(BodyOfIEnable body) {
			this.body = body;
		}

		public BodyOfIEnable getBody() {
			return body;
		}
	}
	
	public static class BodyOfIEnable {
		protected String tid						= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}
	}
}
