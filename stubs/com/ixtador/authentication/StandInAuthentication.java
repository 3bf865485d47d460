package com.ixtador.authentication;

import com.ixtador.util.Call;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: it holds only the user name it was
 * made with, and its copy for a task's Call is a new stand-in with the same name.
 */
public class StandInAuthentication implements IAuthentication {

	private final String userName;

	public StandInAuthentication(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public IAuthentication getClonedObj(Call callObj) {
		return new StandInAuthentication(userName);
	}
}
