/*
 * Builds the blocking URL for one applet on one card and holds the tid from the reply. The request
 * also owns a Body holding lock_instance_aid, which generateUrl does not read; the URL is built
 * from the method arguments alone.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IBlocking {
	public static class Request extends AbstractDao {
		/**
		 * Body is a non-static inner class, so it can only be created through a Request instance;
		 * this initializer gives every Request its own non-null Body.
		 */
		public Body body								= new Body();

		/**
		 * Applet 차단 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// Path order is iccid then aid, although stagingYn is the first argument; version is
			// always 1 and a null nopAgent throws NullPointerException.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/blocking?version=%s&staging=%s&nopAgent=%s",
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
	
	/**
	 * A separate type from IEnable.BodyOfIEnable despite the same simple name, so one cannot be
	 * assigned to the other.
	 */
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
