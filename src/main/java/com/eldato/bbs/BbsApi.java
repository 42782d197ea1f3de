package com.eldato.bbs;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The forum's requests, sent to the game server through NetRequest. Each starts with the
 * session id; the replies are JSON texts:
 * 7 the boards {"forums":[{"fid","name","manager"}]};
 * 8 one page of a board's threads {"page","maxpage","threads":[...]} (page -1 asks for the last);
 * 10 one thread with its replies {"tid","subject","replies":[{"author","message","dateline"}]};
 * 11 a new thread, answered with the thread's id.
 */
final class BbsApi {
	static final int ACT_FORUMS = 7;
	static final int ACT_PAGE = 8;
	static final int ACT_CONTENT = 10;
	static final int ACT_POST = 11;

	private BbsApi() {
	}

	static void loadForums(TextListener listener) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = begin(buffer, ACT_FORUMS);
			send(ACT_FORUMS, buffer, out, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void loadPage(int fid, int page, TextListener listener) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = begin(buffer, ACT_PAGE);
			out.writeInt(fid);
			out.writeInt(page);
			send(ACT_PAGE, buffer, out, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void loadContent(int fid, int tid, TextListener listener) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = begin(buffer, ACT_CONTENT);
			out.writeInt(fid);
			out.writeInt(tid);
			send(ACT_CONTENT, buffer, out, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void post(int fid, String subject, String message, TextListener listener) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = begin(buffer, ACT_POST);
			out.writeInt(fid);
			out.writeUTF(subject);
			out.writeUTF(message);
			send(ACT_POST, buffer, out, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static DataOutputStream begin(ByteArrayOutputStream buffer, int act) throws IOException {
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeShort(act);
		out.writeUTF(GameData.userId != null ? GameData.userId : "");
		return out;
	}

	private static void send(int act, ByteArrayOutputStream buffer, DataOutputStream out, TextListener listener) throws IOException {
		out.close();
		NetRequest.send(act, buffer.toByteArray(), listener, "论坛(" + act + ")");
	}
}
