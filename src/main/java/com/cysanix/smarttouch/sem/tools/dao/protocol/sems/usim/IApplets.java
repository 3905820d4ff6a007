/*
 * Builds the URL that lists the applets on one card, keyed by iccid, with an optional appletType
 * filter chosen by which generateUrl overload is called. The reply body, BodyOfIApplets, pairs a
 * tid with a list of STAppletInfo entries, and Response only stores and returns it.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

import java.util.List;

public interface IApplets {
	/**
	 * 설치된 Applet목록 조회을 요청한다.
	 */
	public static class Request extends AbstractDao {
		/**
		 * 설치된 Applet 목록 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String iccid, NOPAgent nopAgent) {
			String url = null;
			
			url = String.format(
					"%s/nfc/usim/%s/applets?version=%s&nopAgent=%s",
					"https://api.sems.example",
					iccid,
					"1",
					nopAgent.toString()
			);
			
			return url;
		}
		
		/**
		 * 설치된 Applet 목록 조회 요청 URL을 생성한다.
		 */
		public String generateUrl(String iccid, NOPAgent nopAgent, String appletType) {
			// Same address as the two-argument overload plus an appletType query parameter;
			// String.format writes a null appletType as the text null rather than leaving it out,
			// so use the shorter overload when no filter is wanted.
			String url = null;
			
			url = String.format(
					"%s/nfc/usim/%s/applets?version=%s&nopAgent=%s&appletType=%s",
					"https://api.sems.example",
					iccid,
					"1",
					nopAgent.toString(),
					appletType
			);
			
			return url;
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfIApplets body						= null;

		public void setBody(BodyOfIApplets body) {
			this.body = body;
		}

		public BodyOfIApplets getBody() {
			return body;
		}
	}
	
	public static class BodyOfIApplets extends AbstractDao {
		protected String tid						= null;
		/**
		 * Stays null until setList is called, so a reply that was never filled differs from one
		 * with an empty list.
		 */
		protected List<STAppletInfo> list 			= null;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setList(List<STAppletInfo> list) {
			this.list = list;
		}

		public List<STAppletInfo> getList() {
			return list;
		}
	}
}
