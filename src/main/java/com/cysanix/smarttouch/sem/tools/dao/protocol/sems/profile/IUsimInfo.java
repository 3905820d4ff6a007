/*
 * Builds the lookup URL for one profile's info and holds the typed reply. Request.generateUrl
 * produces the address, and Response returns the STUsimCardInfo body only after something has
 * called setBody; until then getBody returns null.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IUsimInfo {
	/**
	 * USIM기본정보 조회를 요청한다.
	 */
	public static class Request extends AbstractDao {
		/**
		 * USIM기본정보 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String cpf_id, NOPAgent nopAgent) {
			String url = null;
			
			// cpf_id fills the path segment as given and version is fixed at 1; a null nopAgent
			// throws NullPointerException here, before any formatting.
			url = String.format(
					"%s/nfc/profiles/%s/info?version=%s&nopAgent=%s",
					"https://api.sems.example",
					cpf_id,
					"1",
					nopAgent.toString()
			);
			
			return url;
		}
	}
	
	/**
	 * USIM기본정보 Response
	 */
	public static class Response extends AbstractSemsResponse {
		protected STUsimCardInfo body						= null;

		public void setBody(STUsimCardInfo body) {
			this.body = body;
		}

		public STUsimCardInfo getBody() {
			return body;
		}
	}
}
