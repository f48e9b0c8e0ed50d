/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the certification endpoints.
 * Types: 1 identity, 2 school, 3 work, 4 organization. States: 0 not applied, 1 rejected, 2 pending, 3 passed.
 *
 * endpoint (Constent.Urls)  | request fields                                  | reply data             | codes
 * CERTIFICATION_URL         | uid, type, name, idcardnum (identity), note, auth_cer_pic1..3 (URLs of UPLOAD_IMG_URL; 3 for identity) | - | 10000 pending, 10001 pending or passed already, 10009
 * CHAXUNCERTIFICATION_URL   | uid, atid (type), state                         | records only, no code element (GsonChaxunCertificaion reads each element as one):
 *                           |   {auth_id, auth_type, auth_state, auth_realname (name), auth_cer_num (idcardnum), auth_cer_remark (note),
 *                           |    auth_cer_pic1..3, auth_reason, auth_date (s)}, latest first
 * PANDUANCERTIFICATION_URL  | uid                                             | {identity, school, job, org: "0".."3"} | 10000, 10009
 * /stub/reviewCertification (the stand-in's review desk, not in Constent) | id, pass (1 passes), reason | - | 10000 (a pass gives 5 points), 10008 nothing pending
 */
package stubserver;

import stubserver.Store.UserRec;

import java.util.ArrayList;
import java.util.List;

import static stubserver.AccountApi.map;
import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.UNKNOWN;
import static stubserver.PaokeServer.BAD_ARGS;
import static stubserver.PaokeServer.NO_DATA;
import static stubserver.PaokeServer.reply;

class CertApi {
	static class Cert {
		int id, uid, type, state;
		String name, num, note, pic1, pic2, pic3, reason = "";
		long time;
	}

	CertApi(PaokeServer server) {
		final Store s = server.store;
		server.route("/runners/userCertifiAction!certification.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			int type = r.getInt("type", 0);
			Cert c = new Cert();
			c.name = r.get("name", "");
			c.num = r.get("idcardnum", "");
			c.pic1 = r.get("auth_cer_pic1", "");
			c.pic2 = r.get("auth_cer_pic2", "");
			c.pic3 = r.get("auth_cer_pic3", "");
			if (u == null || type < 1 || type > 4 || c.name.isEmpty() || c.pic1.isEmpty()
					|| type == 1 && (c.num.isEmpty() || c.pic2.isEmpty() || c.pic3.isEmpty()))
				return reply(BAD_ARGS);
			if (state(s, u.uid, type) >= 2) return reply(UNKNOWN);
			c.id = s.nextId();
			c.uid = u.uid;
			c.type = type;
			c.state = 2;
			c.note = r.get("note", "");
			c.time = System.currentTimeMillis() / 1000;
			s.certs.add(c);
			System.out.println("Certification " + c.id + " of user " + c.uid + " waits: /stub/reviewCertification?id=" + c.id + "&pass=1");
			return reply(OK);
		});
		server.route("/runners/userInfoAction!myAuthInfo.action", r -> {
			int uid = r.getInt("uid", -1), type = r.getInt("atid", -1), state = r.getInt("state", -1);
			List<Object> out = new ArrayList<>();
			for (Cert c : s.certs)
				if (c.uid == uid && c.type == type && (state < 0 || c.state == state))
					out.add(0, map("auth_id", c.id, "auth_type", c.type, "auth_state", c.state, "auth_realname", c.name,
							"auth_cer_num", c.num, "auth_cer_remark", c.note, "auth_cer_pic1", c.pic1, "auth_cer_pic2", c.pic2,
							"auth_cer_pic3", c.pic3, "auth_reason", c.reason, "auth_date", c.time));
			return out;
		});
		server.route("/runners/userInfoAction!myAllAuthInfo.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(BAD_ARGS);
			return reply(OK, map("identity", "" + state(s, u.uid, 1), "school", "" + state(s, u.uid, 2),
					"job", "" + state(s, u.uid, 3), "org", "" + state(s, u.uid, 4)));
		});
		server.route("/stub/reviewCertification", r -> {
			int id = r.getInt("id", -1);
			for (Cert c : s.certs)
				if (c.id == id && c.state == 2) {
					c.state = "1".equals(r.get("pass")) ? 3 : 1;
					c.reason = r.get("reason", "");
					if (c.state == 3) WalletApi.addPoints(s, s.user(c.uid), 5, "认证通过");
					return reply(OK);
				}
			return reply(NO_DATA);
		});
	}

	/** The state of a user's latest certification of the type, 0 when none. */
	static int state(Store s, int uid, int type) {
		int state = 0;
		for (Cert c : s.certs)
			if (c.uid == uid && c.type == type) state = c.state;
		return state;
	}
}
