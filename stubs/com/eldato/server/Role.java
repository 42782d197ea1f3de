package com.eldato.server;

/** Stand-in server (see GameServer): a role (character) of an account; the rest lives in data. */
public class Role extends Record {
	public final long id;
	public String name;

	public Role(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
