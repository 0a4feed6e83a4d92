/*
 * Wraps the list of FansClubDynamicUserInfo users for a new-members entry. The list reference is
 * stored and returned as given, and it is null until set.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class FansClubDynamicNewMember {

	private List<FansClubDynamicUserInfo> users;

	public List<FansClubDynamicUserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<FansClubDynamicUserInfo> users) {
		this.users = users;
	}

}
