/*
 * Tree node of NodeType.UType that holds an int user type. The make factory turns a UserType
 * constant into that int plus a fixed display name.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class FtpUserTreeType extends FtpUserTreeNode implements Serializable {
	int userType;

	public enum UserType {
		MB,
		EN,
		CUSTOM
	}

	public FtpUserTreeType(FtpUserTreeNode parent) {
		super(NodeType.UType, parent);

	}

	public int getUserType() {
		return userType;
	}


	public void setUserType(int userType) {
		this.userType = userType;
	}


	/**
	 * Traced mapping: CUSTOM gives -9, EN gives 3 and MB gives 1, each with its own fixed name.
	 * The node is created under the given parent, and FtpUserTreeEnUsr.getUserType later reads the
	 * int from it.
	 */
	public static FtpUserTreeType make(UserType type, FtpUserTreeNode parent) {
		int userType = 0;
		String name="";
		
		switch (type) {
		case CUSTOM:
			userType = -9;
			name="其他用户";
			break;
		case EN:
			userType = 3;
			name = "单位用户";
			break;
		case MB:
			userType = 1;
			name = "财政用户";
			break;
		}

		FtpUserTreeType userTreeType = new FtpUserTreeType(parent);
		userTreeType.setUserType(userType);
		userTreeType.setName(name);

		return userTreeType;
	}
}
