package com.eldato.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server (see GameServer): the pay glue's protocol. 2702 (role id, channel id, extend)
 * opens an order for the SDK purchase and answers its id as text; the orders stay in server.data
 * "sdk.orders" (order id -> [role id, channel, extend, paid]), unpaid: the SDK stand-in's billing
 * answers unpaid, so nothing here marks an order paid.
 */
final class SdkHandlers {

	private SdkHandlers() {
	}

	static void register(GameServer s) {
		s.on(2702, req -> {
			String roleId = req.in.readUTF();
			String channel = req.in.readUTF();
			String extend = req.in.readUTF();
			String orderId;
			synchronized (req.server) {
				orderId = "XM" + req.server.nextId();
				orders(req.server).put(orderId, new Object[] { roleId, channel, extend, Boolean.FALSE });
			}
			GameServer.log("order " + orderId + " for role " + roleId);
			return GameServer.Reply.ok(orderId);
		});
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object[]> orders(GameServer server) {
		return (Map<String, Object[]>) server.data.computeIfAbsent("sdk.orders", k -> new LinkedHashMap<String, Object[]>());
	}
}
