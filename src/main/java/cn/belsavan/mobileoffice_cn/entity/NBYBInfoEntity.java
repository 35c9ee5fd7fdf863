/*
 * Plain record of one user's entry, with an id, user identifiers, a date string and an opinion. It
 * has only getters and, unlike the other beans here, does not implement Serializable itself.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class NBYBInfoEntity
{
	private int id;
	private String user_id;
	private String user_code;
	private String user_name;
	private String udate;
	private String opinion;

	public int getId()
	{
		return id;
	}

	public String getUser_id()
	{
		return user_id;
	}

	public String getUser_code()
	{
		return user_code;
	}

	public String getUser_name()
	{
		return user_name;
	}

	public String getUdate()
	{
		return udate;
	}

	public String getOpinion()
	{
		return opinion;
	}

}
