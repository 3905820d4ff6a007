/*
 * Builds the URL that asks whether one applet can be installed on one card, and holds a reply with
 * a tid and an installable_yn value. Both fields start null and are filled only through their
 * setters.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IInstallable {
	public static class Request extends AbstractDao {
		/**
		 * Applet 설치 가능 여부 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String stagingYn, String iccid, String aid, NOPAgent nopAgent) {
			String url = null;
			
			// The installable segment sits where other operations put their verb, with the same
			// version, staging and nopAgent parameters.
			url = String.format(
					"%s/nfc/usim/%s/applets/%s/installable?version=%s&staging=%s&nopAgent=%s",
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
		protected BodyOfIInstallable body						= null;

		public void setBody(BodyOfIInstallable body) {
			this.body = body;
		}

		public BodyOfIInstallable getBody() {
			return body;
		}
	}
	
	public static class BodyOfIInstallable extends AbstractDao {
		protected String tid						= null;
		/**
		 * Kept as the raw String from the reply with no conversion to boolean; its accessors are
		 * named InstallableYn in camelCase while the field keeps the underscore.
		 */
		protected String installable_yn				= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setInstallableYn(String installableYn) {
			this.installable_yn = installableYn;
		}

		public String getInstallableYn() {
			return installable_yn;
		}
	}
}
