/*
 * Holds an account's id, name, password and roles; role() finds a role by id and gives null when
 * none matches.
 */
package com.eldato.server;

import java.util.ArrayList;
import java.util.List;

/** Stand-in server (see GameServer): an account and its roles. */
public class Account extends Record {
	public final long id;
	public final String name;
	public String password;
	public final List<Role> roles = new ArrayList<Role>();

	public Account(long id, String name, String password) {
		this.id = id;
		this.name = name;
		this.password = password;
	}

	public Role role(long roleId) {
		for (Role r : roles)
			if (r.id == roleId)
				return r;
		return null;
	}
}
