/*
 * Tree node of a type chosen by its caller that keeps a Code, Id and PId and displays as Code, a
 * space, then Name. It gets its server id, div code and user type by walking up to the nearest
 * ancestor of the matching NodeType. When no such ancestor exists it falls back to 0 or an empty
 * string.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class FtpUserTreeEnUsr extends FtpUserTreeNode implements Serializable {
	String Code;
	int Id;	
	int PId;
	boolean userEmpty=false;
	/**
	 * The caller picks the NodeType; this class puts no limit on it.
	 */
	public FtpUserTreeEnUsr(NodeType type, FtpUserTreeNode parent) {
		super(type, parent);
	}
	
	public int getPId() {
		return PId;
	}
	public void setPId(int pId) {
		PId = pId;
	}

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	@Override
	public String DisplayName() {
		return Code+" "+Name;
	}
	
	public int getSid() {
		FtpUserTreeServer ftpUserTreeServer = (FtpUserTreeServer)this.findParent(NodeType.Server);
		// Returns 0 when the walk up finds no Server-typed ancestor, for example when the node has
		// no parent.
		return ftpUserTreeServer!=null?ftpUserTreeServer.getSId():0;
	}
	
	public String getDiv() {
		FtpUserTreeDiv ftpUserTreeDiv = (FtpUserTreeDiv)this.findParent(NodeType.Div);
		// Returns an empty string, not null, when there is no Div ancestor.
		return ftpUserTreeDiv!=null?ftpUserTreeDiv.getCode():"";
	}
	
	public int getUserType() {
		FtpUserTreeType ftpUserTreeType = (FtpUserTreeType)this.findParent(NodeType.UType);
		// Reads the int set through FtpUserTreeType.make or setUserType, or 0 without a UType
		// ancestor.
		return ftpUserTreeType!=null?ftpUserTreeType.getUserType():0;
	}

	public boolean isUserEmpty() {
		return userEmpty;
	}

	public void setUserEmpty(boolean userEmpty) {
		this.userEmpty = userEmpty;
	}
}
