/*
 * Tree node fixed to NodeType.Div that adds a Code and displays it before the inherited Name.
 * Example: Code "01" and Name "A" display as "01 A".
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class FtpUserTreeDiv extends FtpUserTreeNode implements Serializable {
	String Code;

	public FtpUserTreeDiv(FtpUserTreeNode parent)
	{
		super(NodeType.Div, parent);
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
	
	
	
}
